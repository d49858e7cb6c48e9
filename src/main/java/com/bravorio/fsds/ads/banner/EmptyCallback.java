package com.bravorio.fsds.ads.banner;

/**
 * Listener that adds no behaviour of its own.
 */
public class EmptyCallback implements ClickCallbacks.ClickListener {
}
