/*
 * Builds a row that shows an app icon with a memory figure and a name beside it, placing the three
 * children by hand. The constructor creates the children in a fixed order, and onMeasure and
 * onLayout rely on that order by indexing children 0 to 2. Setters look up drawable and string
 * resources either by id or by name. Lookups by name go through getResourceId, which also stores
 * the id it finds in iconResId.
 */
package com.bravorio.fsds.account;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.util.ResourceUtil2;
import com.bravorio.version.R;

public class AppItemView extends RelativeLayout {

    public Context context;
    public ImageView iconView;
    public TextView memoryView;
    public TextView nameView;
    public String packageName;
    public Resources resources;
    /**
     * Widest measured child from the last onMeasure pass.
     */
    public int maxChildWidth;
    /**
     * Id from the last lookup by name, whether drawable or string, so after setNameText it holds a
     * string id.
     */
    public int iconResId;

    public AppItemView(Context context) {
        this(context, null);
    }

    public AppItemView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AppItemView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.context = context;
        this.resources = context.getResources();
        this.packageName = context.getPackageName();
        initChildViews();
    }

    /**
     * Returns 0 when no resource of that name and type exists in this app's package; callers use
     * the id only when it is positive.
     */
    public final int getResourceId(String name, String type) {
        return iconResId = resources.getIdentifier(name, type, packageName);
    }

    public final void initChildViews() {
        // The icon and the memory text share one wrap-content params object; the name gets its
        // own, with a fixed 60dp width, so that single-line ellipsizing can cut long names at the
        // end.
        LayoutParams wrapLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        iconView = new ImageView(context);
        iconView.setLayoutParams(wrapLayoutParams);
        memoryView = new TextView(context);
        memoryView.setLayoutParams(wrapLayoutParams);
        memoryView.setTextSize(14.0f);
        int memoryTextColor = ResourceUtil2.getColor(context, R.color.tv_memory_color);
        memoryView.setTextColor(memoryTextColor);
        LayoutParams params2 = new LayoutParams(DensityUtil.dip2px(context, 60.0f),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        nameView = new TextView(context);
        nameView.setTextSize(12.0f);
        int nameTextColor = ResourceUtil2.getColor(context, R.color.tv_name_color);
        nameView.setTextColor(nameTextColor);
        nameView.setSingleLine();
        nameView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        nameView.setLayoutParams(params2);
        // The add order fixes the child indexes as 0 icon, 1 memory, 2 name, which onMeasure and
        // onLayout assume.
        addView(iconView);
        addView(memoryView);
        addView(nameView);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            View childAt = getChildAt(index);
            int childWidth = childAt.getMeasuredWidth();
            int childHeight = childAt.getMeasuredHeight();
            // Padding is cleared on every layout pass, so padding set on a child elsewhere does
            // not survive the next layout.
            childAt.setPadding(0, 0, 0, 0);
            int l = 0;
            int t = 0;
            int rWidth = 20;
            // The icon stays at the origin. The memory text sits 20px right of the icon, with t
            // equal to (iconHeight - memoryHeight) / 2 so that their centers line up. The name
            // sits below the memory text with a 10px gap.
            if (index != 0) {
                if (index != 1) {
                    if (index == 2) {
                        l = getChildAt(0).getMeasuredWidth() + rWidth;
                        t = getChildAt(1).getMeasuredHeight() + 10;
                    }
                } else {
                    l = getChildAt(0).getMeasuredWidth() + rWidth;
                    t = -(getChildAt(1).getMeasuredHeight() - getChildAt(0).getMeasuredHeight()) / 2;
                }
            }

            // Every child then shifts right by (viewWidth - 5*iconWidth - 20) / 2. For a 300px
            // view and a 40px icon that is (300 - 200 - 20) / 2 = 40, which puts the memory text
            // at 40 + 20 + 40 = 100.
            l += (getMeasuredWidth() - getChildAt(0).getMeasuredWidth() * 5 - rWidth) / 2;
            childAt.layout(l, t, l + childWidth, t + childHeight);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Children are measured with the parent's own specs, so each one can be as large as the
        // whole row.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int childCount = getChildCount();
        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            int childWidth = childAt.getMeasuredWidth();
            int childHeight = childAt.getMeasuredHeight();
            maxWidth = (maxWidth > childWidth) ? maxWidth : childWidth;
            maxHeight = (maxHeight > childHeight) ? maxHeight : childHeight;

        }

        maxChildWidth = maxWidth;
        int topPadding = 20;
        int bottomPadding = 20;
        // The natural size is twice the largest child plus 20 in each direction. With a widest
        // child of 60 and a tallest of 30, w = 140 and h = 80.
        int w = (maxWidth * 2) + Math.max(topPadding, bottomPadding);
        int h = (maxHeight * 2) + Math.max(topPadding, bottomPadding);
        int width = w;
        int height = h;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            // Any mode other than EXACTLY ignores widthSize and adds 20 more, so the example width
            // becomes 160.
            width = w + 20;
        }

        // Height likewise ignores heightSize unless the mode is EXACTLY.
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        }

        setMeasuredDimension(width, height);
    }


    /**
     * Sets the icon straight from a known drawable id, with no check that it exists.
     */
    public void setDrawableName(int id) {
        iconView.setImageDrawable(resources.getDrawable(id));
    }

    /**
     * An unknown name leaves the current icon unchanged.
     */
    public void setDrawableName(String name) {
        iconResId = getResourceId(name, "drawable");
        if (iconResId > 0) {
            iconView.setImageDrawable(resources.getDrawable(iconResId));
        }
    }

    /**
     * Looks the name up as a string resource and shows its text; an unknown name leaves the
     * current text unchanged.
     */
    public void setNameText(String str) {
        this.iconResId = getResourceId(str, "string");
        if (iconResId > 0 && nameView != null) {
            nameView.setText(resources.getString(iconResId));
        }
    }

    public void setNameText(int id) {
        nameView.setText(resources.getString(id));
    }


    /**
     * Appends a space and M to whatever is passed, so 128 becomes "128 M".
     */
    public void setMemoryText(String str) {
        memoryView.setText(str + " M");
    }
}
