/*
 * Image view that draws its picture shifted by an offset set through setPosition, starting from an
 * identity image matrix.
 */
package com.cyrazo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class MoveImageView extends AppCompatImageView {

    private float mPosX = 0;
    private float mPosY = 0;

    public MoveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageMatrix(new Matrix());
    }

    public void setPosition(float x, float y) {
        mPosX = x;
        mPosY = y;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Translating before the superclass draws moves the whole image without changing the
        // view's layout bounds.
        canvas.translate(mPosX, mPosY);
        super.onDraw(canvas);
    }
}
