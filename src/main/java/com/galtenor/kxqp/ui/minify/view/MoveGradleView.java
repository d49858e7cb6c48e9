/*
 * A GridView that, whenever its previous measured width differs from the last one it recorded, has
 * the adapter build the view at position 0 before normal measuring. It also turns raw screen touch
 * coordinates into window-relative ones. captureWindowOffset must run before getRelativeX or
 * getRelativeY, because offsetX and offsetY start at zero.
 */
package com.galtenor.kxqp.ui.minify.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListAdapter;

public class MoveGradleView extends GridView {

    int lastMeasuredWidth = 0;
    private int offsetX,offsetY;

    public MoveGradleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoveGradleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ListAdapter adapter = getAdapter();
        if (lastMeasuredWidth != getMeasuredWidth() && adapter != null) {
            lastMeasuredWidth = getMeasuredWidth();
            adapter.getView(0, null, this);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public int getRelativeX(MotionEvent motionEvent){
        int x = (int) (motionEvent.getRawX() - offsetX);
        return x;
    }

    public int getRelativeY(MotionEvent motionEvent){
        int y = (int) (motionEvent.getRawY() - offsetY);
        return y;
    }

    public void captureWindowOffset(){
        int[] locationInWindow = new int[]{0,0};
        getLocationInWindow(locationInWindow);

        int[] locationOnScreen = new int[]{0,0};
        getLocationOnScreen(locationOnScreen);

        // Screen position minus window position is where the window sits on screen. For example, a
        // view at window y 100 and screen y 172 gives offsetY 72, so a raw y of 300 maps to 228.
        offsetX = locationOnScreen[0] - locationInWindow[0];
        offsetY = locationOnScreen[1] - locationInWindow[1];
    }
}
