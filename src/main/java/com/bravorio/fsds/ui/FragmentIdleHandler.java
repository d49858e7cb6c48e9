/*
 * Runs deferred MainFragment setup once the message queue it is added to goes idle. queueIdle may
 * first show the recommendation view when the never-channel check holds, then updates the
 * recommendation grid and attaches the adapter again, and finally calls initAfterIdle. Returning
 * false removes the handler from the queue, so each registration runs once.
 */
package com.bravorio.fsds.ui;

import android.os.MessageQueue;
import android.view.View;

import com.bravorio.fsds.account.ChannelChecker;

public class FragmentIdleHandler implements MessageQueue.IdleHandler {
    private final MainFragment fragment;

    public FragmentIdleHandler(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean queueIdle() {
        if(ChannelChecker.isNever(fragment.getActivity())){
            if(MainFragment.getRecommAdapter(fragment) != null && MainFragment.getRecommView(fragment) != null){
                if(MainFragment.getRecommView(fragment).getVisibility() == View.GONE) {
                    fragment.setRecommVisibility(View.VISIBLE);
                }
            }
        }
        if(MainFragment.getRecommAdapter(fragment) != null && MainFragment.getRecommGridView(fragment) != null){
            MainFragment.updateRecommGrid(fragment);
            MainFragment.getRecommGridView(fragment).setAdapter(MainFragment.getRecommAdapter(fragment));
        }

        fragment.initAfterIdle();
        return false;
    }
}
