package lockmode;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravorio.fsds.account.AppItem;

/** One row of the lock-mode list: icon, name and space number of a clone. */
public class LockModeItem extends RecyclerView.ViewHolder {
    public final ImageView icon;
    public final TextView name;
    public final TextView space;
    public AppItem app;

    public LockModeItem(@NonNull View itemView, ImageView icon, TextView name, TextView space) {
        super(itemView);
        this.icon = icon;
        this.name = name;
        this.space = space;
    }
}
