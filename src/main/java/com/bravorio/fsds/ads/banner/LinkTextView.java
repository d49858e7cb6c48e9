/*
 * A TextView whose touches count as handled only when a ClickableSpan took them. When
 * LinkClickMethod is its movement method, that method finds the span under a down or up touch,
 * selects it on down, clicks it on up and sets clickedSpan; onTouchEvent clears the flag before
 * calling the super class and, with consumeClicks on, returns it, so touches off any link are left
 * to the parent views.
 */
package com.bravorio.fsds.ads.banner;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkTextView extends TextView {
    public boolean consumeClicks = true;
    public boolean clickedSpan;

    public LinkTextView(Context context) {
        super(context);
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Reporting nothing focusable lets containers that check hasFocusable treat this view as plain
     * content.
     */
    @Override
    public boolean hasFocusable() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // clickedSpan is set by LinkClickMethod when a link span handles the touch.
        clickedSpan = false;
        boolean handledClick = super.onTouchEvent(event);
        return consumeClicks ? clickedSpan : handledClick;
    }

    /**
     * Dispatches clicks to ClickableSpans and marks the LinkTextView
     * as having handled a link.
     */
    public static class LinkClickMethod extends LinkMovementMethod {
        public static LinkClickMethod instance;

        public static LinkClickMethod getInstance() {
            if (instance == null) {
                instance = new LinkClickMethod();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                // Maps the touch into layout space by removing padding and adding scroll, then
                // finds the line and character offset under it.
                int x = (int) event.getX();
                int y = (int) event.getY();

                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // Only the first span at that offset is acted on.
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(widget);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    }

                    if (widget instanceof LinkTextView) {
                        ((LinkTextView) widget).clickedSpan = true;
                    }
                    return true;
                } else {
                    // No link here: the selection is cleared and Touch handles the event, but
                    // false reports it as unused.
                    Selection.removeSelection(buffer);
                    Touch.onTouchEvent(widget, buffer, event);
                    return false;
                }
            }
            // Moves and other actions go to Touch, whose result is returned.
            return Touch.onTouchEvent(widget, buffer, event);

        }
    }
}
