package com.example.de.myapplication.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Signal-strength bar of a group list row: a horizontal progress bar whose progress is the
 * device's signal value.
 */
public class SignalBar extends ProgressBar {
    public SignalBar(Context context, AttributeSet attrs) {
        // Passing the horizontal style as the default style makes this a bar rather than the
        // default spinning wheel.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
