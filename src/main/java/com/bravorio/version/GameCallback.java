package com.bravorio.version;

/** Told when a game step started by GameUtil has finished. */
public interface GameCallback {
    void onFinished(boolean success);
}
