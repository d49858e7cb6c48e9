package com.bravorio.fsds.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The panel at the bottom of the home page that is shown while a grid is edited (its actions act
 * on the selected clone); back closes it first.
 */
public class BottomPanel extends LinearLayout {

    public BottomPanel(Context context) {
        this(context, null);
    }

    public BottomPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
