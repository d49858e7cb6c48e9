package com.bravorio.fsds.core.widget;

import android.view.View;

/**
 * Click handler of the home menu items (each item view carries its name as tag). A subclass
 * handles the plain items in {@link #onClick} and then calls super, which hands the item on to
 * {@link #onCheckedChanged} for the switch items (e.g. "ib_lock").
 */
public abstract class MenuClickHandler implements View.OnClickListener {

    /**
     * @param checked true when the click was already handled as a plain item; the switch items act
     *                only when it is false
     */
    public abstract void onCheckedChanged(View view, boolean checked);

    @Override
    public void onClick(View view) {
        onCheckedChanged(view, false);
    }
}
