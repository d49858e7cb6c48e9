package com.bravorio.fsds.account;

import android.content.Context;
import android.view.View;

/**
 * Finds views under a root view for one screen. The tagged lookups also put a number on the view
 * (its tag), which the screen's click handler uses to tell its buttons apart.
 */
public class ViewFinder {

    private final Context context;

    private ViewFinder(Context context) {
        this.context = context;
    }

    public static ViewFinder getInstance(Context context) {
        return new ViewFinder(context);
    }

    public static ViewFinder from(Context context) {
        return new ViewFinder(context);
    }

    public static ViewFinder of(Context context) {
        return new ViewFinder(context);
    }

    public static ViewFinder create(Context context) {
        return new ViewFinder(context);
    }

    public Context getContext() {
        return context;
    }

    /** The view with the given id under root, or null. */
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id, View root) {
        if (root == null || id == 0) {
            return null;
        }
        return (T) root.findViewById(id);
    }

    public <T extends View> T findView(int id, View root) {
        return findViewById(id, root);
    }

    public <T extends View> T find(int id, View root) {
        return findViewById(id, root);
    }

    /** The view with the given id under root, tagged with tag; null when there is none. */
    public <T extends View> T findView(View root, int id, int tag) {
        T view = findViewById(id, root);
        if (view != null) {
            view.setTag(tag);
        }
        return view;
    }

    public <T extends View> T findTaggedView(View root, int id, int tag) {
        return findView(root, id, tag);
    }
}
