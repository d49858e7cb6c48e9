package com.bravorio.fsds.account;

/** Told when the home grid guide (GuideOverlayManager) has been taken off the screen. */
public interface GuideCallback {
    void onGuideFinished();
}
