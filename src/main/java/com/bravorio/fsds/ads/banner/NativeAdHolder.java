/*
 * Inflates the bd_nativead layout with no parent and keeps its root together with the media image
 * and button found in it, for a caller to fill and add to a container.
 */
package com.bravorio.fsds.ads.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravorio.version.R;

public class NativeAdHolder {
    public ViewGroup root;
    public ImageView mediaView;
    public TextView adButton;

    public NativeAdHolder(Context context) {
        this.root = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.bd_nativead, null);
        this.mediaView = this.root.findViewById(R.id.native_ad_media);
        this.adButton = this.root.findViewById(R.id.ad_but);
    }
}
