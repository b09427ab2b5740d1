/*
 * Adds the same fixed pixel offsets around each row of a RecyclerView, whatever its position.
 */
package com.solmero.wing.GlobalFuncs;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

// Gives every row of a RecyclerView the same offsets, in pixels
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int top, bottom, left, right;

    public SpacingItemDecoration(int top, int bottom, int left, int right) {
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Rect.set takes left, top, right, bottom, so the constructor's top, bottom, left, right
        // order is rearranged here.
        outRect.set(left, top, right, bottom);
    }
}
