/*
 * Base bindable view state: click and long-click handlers that do nothing until a subclass
 * overrides them, plus observable flags a layout can bind to.
 */
package viewstate;

import android.view.View;

import androidx.databinding.BaseObservable;
import androidx.databinding.ObservableBoolean;

public class ClickableViewModel extends BaseObservable implements View.OnClickListener, View.OnLongClickListener {
    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed, so the view can still deliver a normal
        // click.
        return false;
    }

    public final transient ObservableBoolean selected = new ObservableBoolean();
    public final transient ObservableBoolean pressed = new ObservableBoolean();
    public final transient ObservableBoolean visible = new ObservableBoolean();
    /**
     * Enabled alone starts true; the other flags start false.
     */
    public final transient ObservableBoolean enabled = new ObservableBoolean(true);
    public final transient ObservableBoolean focused = new ObservableBoolean();
    /**
     * Checked is also exposed through getChecked and setChecked, which ListViewModel uses to mark
     * a successful result.
     */
    public final transient ObservableBoolean checked = new ObservableBoolean();

    public boolean getChecked() {
        return checked.get();
    }

    public void setChecked(boolean newValue) {
        checked.set(newValue);
    }
}
