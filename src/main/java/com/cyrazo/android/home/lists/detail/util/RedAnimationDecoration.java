package com.cyrazo.android.home.lists.detail.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Item decoration that fills the vertical gap left while rows slide during an item animation with
 * a solid red band across the full width.
 */
public class RedAnimationDecoration extends RecyclerView.ItemDecoration {

    Drawable background;
    boolean initiated;

    private void init() {
        background = new ColorDrawable(Color.RED);
        initiated = true;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        // The drawable is built lazily on the first draw and then reused on every later frame.
        if (!initiated) {
            init();
        }

        // Assumes an item animator is set; with no animator this call has nothing to query.
        if (parent.getItemAnimator().isRunning()) {

            // only draw while the item animator is running

            int left = 0;
            int right = parent.getWidth();

            View lastViewComingDown = null;
            View firstViewComingUp = null;

            int top = 0;
            int bottom = 0;

            // this is just border detection
            int childCount = parent.getLayoutManager().getChildCount();
            // Children are walked in layout order, so the last negative-translation child is the
            // lowest one still moving down and the first positive one is the highest moving up.
            for (int i = 0; i < childCount; i++) {
                View child = parent.getLayoutManager().getChildAt(i);

                // this means that the child will move somewhere (could be a removal or shift or whatever...)
                if (child.getTranslationY() < 0) {
                    // view is coming down
                    lastViewComingDown = child;
                } else if (child.getTranslationY() > 0) {
                    // view is coming up
                    if (firstViewComingUp == null) {
                        firstViewComingUp = child;
                    }
                }
            }

            // this is just logic for different cases
            if (lastViewComingDown != null && firstViewComingUp != null) {
                // views are coming down AND going up to fill the void
                top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                // The band runs from the drawn bottom of the lowest downward mover to the drawn
                // top of the highest upward mover, e.g. bottom 300 with translation -40 gives top
                // 260.
                bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
            } else if (lastViewComingDown != null) {
                // views are going down to fill the void
                top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                // Only downward movers: the band spans from the view's current drawn bottom to its
                // final laid-out bottom.
                bottom = lastViewComingDown.getBottom();
            } else if (firstViewComingUp != null) {
                // views are coming up to fill the void
                top = firstViewComingUp.getTop();
                // Only upward movers: the band spans from the final laid-out top to where the view
                // is drawn now.
                bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
            }

            // With no translated children, top and bottom stay 0, so the bounds have zero height
            // and nothing visible is drawn.
            background.setBounds(left, top, right, bottom);
            background.draw(c);

        }
        super.onDraw(c, parent, state);
    }


}
