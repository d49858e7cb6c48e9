package com.bravorio.fsds.ads.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bravorio.fsds.account.AppItem;
import com.bravorio.fsds.account.ConnectionChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * The icon on the PIN screen: either a drawable set directly, or the icon of the clone that is
 * being unlocked, given as a one-item list.
 */
public class LockIconView extends ImageView {
    private final List<AppItem> mDatas = new ArrayList<>();

    public LockIconView(Context context) {
        super(context);
    }

    public LockIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the icon of the first item (the clone being unlocked). */
    public void setmDatas(List<AppItem> datas) {
        mDatas.clear();
        if (datas != null) {
            mDatas.addAll(datas);
        }
        if (mDatas.isEmpty() || mDatas.get(0) == null) {
            return;
        }
        Bitmap icon = mDatas.get(0).getIconBitmap();
        if (icon == null) {
            icon = ConnectionChecker.loadIcon(mDatas.get(0), getContext());
        }
        if (icon != null) {
            setImageBitmap(icon);
        }
    }

    public List<AppItem> getmDatas() {
        return mDatas;
    }
}
