package unblock;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bravorio.version.R;
import com.mibelor.maid.core.DialogHelper;

/**
 * Asks whether to unblock the WeChat account. Confirming calls the listener and leaves the
 * dialog open (the caller dismisses it once the unblock is under way); cancelling closes it.
 */
public class UnblockDialog extends DialogFragment {

    public interface OnConfirmListener {
        void onConfirm();
    }

    private OnConfirmListener listener;

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Same as {@link #setListener(OnConfirmListener)}.
     */
    public void setOnConfirm(OnConfirmListener listener) {
        setListener(listener);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = DialogHelper.createDialog(requireContext(), getString(R.string.account_unblock_mm), false,
                getString(R.string.dialog_cancel), getString(R.string.dialog_sure), new DialogHelper.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog d) {
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onClickRight(Dialog d) {
                        if (listener != null) {
                            listener.onConfirm();
                        } else {
                            dismissAllowingStateLoss();
                        }
                    }
                });
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
