/*
 * An ImageView that draws its image shifted by the offsets given to setPosition, which stores them
 * and invalidates so onDraw translates the canvas before normal drawing.
 */
package com.cyrazo.androidfree.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MoveImageView extends ImageView {
	
	private float mPosX = 0f;
	private float mPosY = 0f;

	public MoveImageView(Context context, AttributeSet attr) {
		super(context, attr);
		setImageMatrix(new Matrix());
	}
	
	public void setPosition(float posX, float posY) {
		mPosX = posX;
		mPosY = posY;
		invalidate();
	}
	
	public void onDraw(Canvas canvas) {
		canvas.translate(mPosX, mPosY);
		super.onDraw(canvas);
	}

}
