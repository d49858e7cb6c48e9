package com.bravorio.fsds.account;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One legend row under the memory bar: a coloured dot, the name of the part (system, this app,
 * free) and its size in MB.
 */
public class MemoryItemView extends LinearLayout {
    private final ImageView dotView;
    private final TextView nameView;
    private final TextView memoryView;

    public MemoryItemView(Context context) {
        this(context, null);
    }

    public MemoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        dotView = new ImageView(context);
        addView(dotView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        nameView = new TextView(context);
        nameView.setPadding(pad, 0, pad, 0);
        addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        memoryView = new TextView(context);
        addView(memoryView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Sets the dot from a drawable resource. */
    public void setDrawableName(int drawableResId) {
        dotView.setImageResource(drawableResId);
    }

    public void setNameText(int stringResId) {
        nameView.setText(stringResId);
    }

    /** Size in MB, as formatted text. */
    public void setMemoryText(String memory) {
        memoryView.setText(memory + " M");
    }

    public TextView getNameView() {
        return nameView;
    }

    public TextView getMemoryView() {
        return memoryView;
    }
}
