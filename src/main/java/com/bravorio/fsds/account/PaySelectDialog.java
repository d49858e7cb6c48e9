package com.bravorio.fsds.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.bravorio.fsds.ads.banner.PayBean;
import com.galtenor.kxqp.pay.PayType;
import com.galtenor.kxqp.pay.ali.OrderConfig;

import java.util.ArrayList;
import java.util.List;

import netrequest.NetRequestUtil;

import paymodel.PayTypeItem;

/**
 * The pay-type picker of an order: offers the pay types of the stored order configuration
 * (Alipay alone when there is none). onSelect gets the chosen type; WeChat without the WeChat app
 * is paid on the H5 page, answered as type 21 with the offered type kept as the original type.
 * With show off the preselected type is taken without showing the picker. onDismiss gets the
 * chosen type, or -1 when the picker was closed without a choice.
 */
public class PaySelectDialog extends DialogFragment {

    private static final String TAG = "PaySelectDialog";

    /** JD Baitiao installments are offered above this amount; -1 turns them off. */
    public static double floorPrice = -1;

    private PayBean payBean;
    private String pathId;
    private boolean show = true;
    private OnPayListener onPayListener;
    private int originalPayType = -1;
    private int selectedPayType = -1;
    private boolean autoSelected;
    private final List<PayTypeItem> payTypes = new ArrayList<>();

    public interface OnPayListener {
        void onSelect(int payType);

        void onDismiss(int payType);
    }

    public void setPayBean(PayBean payBean) {
        this.payBean = payBean;
    }

    public PayBean getPayBean() {
        return payBean;
    }

    public void setPathId(String pathId) {
        this.pathId = pathId;
    }

    public String getPathId() {
        return pathId;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setOnPayListener(OnPayListener onPayListener) {
        this.onPayListener = onPayListener;
    }

    /** The pay type as offered, before a WeChat choice was turned into the H5 type 21. */
    public int getOriginalPayType() {
        return originalPayType;
    }

    private void loadPayTypes(Context context) {
        payTypes.clear();
        PayInterfaceUtil util = PayInterfaceUtil.getInstance();
        OrderConfig config = NetRequestUtil.INSTANCE.getOrderConfig(context);
        int checked = -1;
        if (config != null && config.getPayTypes() != null) {
            for (OrderConfig.PayTypeConfig typeConfig : config.getPayTypes()) {
                PayTypeItem item = util.buildPayType(context, typeConfig.getId());
                if (item == null) {
                    continue;
                }
                item.setId(typeConfig.getId());
                item.setType(typeConfig.getType());
                if (typeConfig.getDefaultChecked() == 1 && checked == -1) {
                    checked = payTypes.size();
                    item.setChecked(true);
                }
                payTypes.add(item);
            }
        }
        if (payTypes.isEmpty()) {
            PayTypeItem ali = util.buildPayType(context, PayType.ALI);
            ali.setId(PayType.ALI);
            ali.setType(PayType.ALI);
            ali.setChecked(true);
            payTypes.add(ali);
        } else if (checked == -1) {
            payTypes.get(0).setChecked(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!show) {
            setShowsDialog(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (show || autoSelected) {
            return;
        }
        // Without the picker the preselected type is paid at once.
        autoSelected = true;
        Context context = requireContext();
        loadPayTypes(context);
        for (PayTypeItem item : payTypes) {
            if (item.isChecked()) {
                select(context, item.getId());
                break;
            }
        }
        dismissAllowingStateLoss();
        notifyDismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = requireContext();
        loadPayTypes(context);
        String[] names = new String[payTypes.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = payTypes.get(i).getName();
        }
        return new AlertDialog.Builder(context)
                .setItems(names, (dialog, which) -> {
                    PayTypeItem item = payTypes.get(which);
                    select(context, item.getId());
                })
                .create();
    }

    private void select(Context context, int payType) {
        originalPayType = payType;
        int answer = payType;
        if ((payType == PayType.WX) && !PayInterfaceUtil.isWeChatInstalled(context)) {
            answer = PayType.WX_H5;
        }
        selectedPayType = answer;
        Log.d(TAG, "select: payType=" + payType + ", answer=" + answer + ", pathId=" + pathId);
        if (onPayListener != null) {
            onPayListener.onSelect(answer);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        notifyDismiss();
    }

    private void notifyDismiss() {
        if (onPayListener != null) {
            onPayListener.onDismiss(selectedPayType);
        }
    }
}
