package lockmode;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravorio.fsds.account.AppItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of the lock mode: every clone of every space, one row each. A click on a row and a
 * long click (which enters edit mode) go to the listener.
 */
public class LockModeAdapter extends RecyclerView.Adapter<LockModeItem> {

    public interface OnItemListener {
        void onItemClick(LockModeItem item, View view);

        void onItemLongClick(LockModeItem item, View view);
    }

    private final Context context;
    private final List<AppItem> data = new ArrayList<>();
    private OnItemListener listener;
    private boolean editMode;

    public LockModeAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemListener(OnItemListener listener) {
        this.listener = listener;
    }

    public void setData(List<AppItem> apps) {
        data.clear();
        if (apps != null) {
            data.addAll(apps);
        }
        notifyDataSetChanged();
    }

    public int getDataSize() {
        return data.size();
    }

    public AppItem getItem(int position) {
        return data.get(position);
    }

    /** The row of the package in space uid, -1 when it is not in the list. */
    public int indexOf(String pkg, int uid) {
        for (int i = 0; i < data.size(); i++) {
            AppItem app = data.get(i);
            if (app.getUid() == uid && TextUtils.equals(app.getPackageName(), pkg)) {
                return i;
            }
        }
        return -1;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void enterEditMode() {
        if (!editMode) {
            editMode = true;
            notifyDataSetChanged();
        }
    }

    public void exitEditMode() {
        if (editMode) {
            editMode = false;
            notifyDataSetChanged();
        }
    }

    /** The page went to the background: edit mode ends. */
    public void onStop() {
        exitEditMode();
    }

    @NonNull
    @Override
    public LockModeItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * density);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView icon = new ImageView(context);
        int size = (int) (40 * density);
        row.addView(icon, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(context);
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
        nameParams.leftMargin = pad;
        row.addView(name, nameParams);
        TextView space = new TextView(context);
        row.addView(space, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new LockModeItem(row, icon, name, space);
    }

    @Override
    public void onBindViewHolder(@NonNull LockModeItem holder, int position) {
        AppItem app = data.get(position);
        holder.app = app;
        Bitmap bitmap = app.getAppIcon();
        holder.icon.setImageBitmap(bitmap);
        holder.name.setText(app.getAppName());
        // Space numbers are shown from 1; uid 0 is the first space.
        holder.space.setText(String.valueOf(app.getUid() + 1));
        holder.itemView.setAlpha(editMode ? 0.8F : 1.0F);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(holder, v);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onItemLongClick(holder, v);
                return true;
            }
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
