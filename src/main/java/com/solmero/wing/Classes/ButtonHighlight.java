/*
 * Gives press feedback to a button: on touch-down it greys the text of the Button, or tints the
 * ImageButton with a translucent grey when no Button was given, and on release or cancel it
 * restores black text or a fully transparent tint. The Button takes priority, so imageButton is
 * used only when button is null.
 */
package com.solmero.wing.Classes;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

public class ButtonHighlight implements View.OnTouchListener{

    final ImageButton imageButton;
    final Button button;

    public ButtonHighlight(ImageButton imageButton, Button button) {
        this.imageButton = imageButton;
        this.button = button;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (button == null) {
                imageButton.setColorFilter(Color.argb(155, 185, 185, 185));
            } else {
                button.setTextColor(Color.GRAY);
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            if (button == null) {
                imageButton.setColorFilter(Color.argb(0, 185, 185, 185));
            } else {
                button.setTextColor(Color.BLACK);
            }
        }
        // Returning false leaves the event unconsumed, so the view's own click and press handling
        // still runs after the highlight.
        return false;
    }
}
