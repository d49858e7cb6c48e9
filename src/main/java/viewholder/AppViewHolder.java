package viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import model.ListItem;

/**
 * Holder of one home grid row. The adapter calls {@link #bind}; holders override bind or
 * bindData to fill the row, and say whether the row reacts to taps and long presses and whether a
 * divider is drawn under it.
 */
public abstract class AppViewHolder extends RecyclerView.ViewHolder {

    public AppViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /** Fills the row with {@code data}. */
    public void bind(@NonNull ListItem data) {
        bindData(data);
    }

    /** Fills the row with {@code data}; the default leaves it as inflated. */
    public void bindData(@NonNull ListItem data) {
    }

    public boolean showsDivider() {
        return true;
    }

    public boolean isClickable() {
        return true;
    }

    public boolean isLongClickable() {
        return true;
    }
}
