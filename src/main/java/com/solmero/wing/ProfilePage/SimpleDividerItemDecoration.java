/*
 * Draws a divider line under each visible row of a RecyclerView, spanning the list's width inside
 * its padding, and skips the divider under the third row when exactly three rows are visible.
 */
package com.solmero.wing.ProfilePage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solmero.wing.R;

public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable mDivider;

    public SimpleDividerItemDecoration(Context context) {
        mDivider = context.getResources().getDrawable(R.drawable.divider);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts just past the child's bottom margin and is as tall as the
            // drawable; a child ending at 120 with no margin and a 2 px drawable gets bounds 120
            // to 122.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            // Skip the divider below the third child when exactly three children are shown
            if (i == 2 && childCount == 3){
                System.out.println("I see it, but chose to ignore");
            } else{
                mDivider.draw(c);
            }

        }
    }
}
