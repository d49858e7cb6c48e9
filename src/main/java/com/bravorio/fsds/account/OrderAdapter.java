/*
 * Sizes and fills order cards for a RecyclerView list of OrderInfo items, and forwards taps on
 * each card's decrease, increase and body to one OnOrderClickListener. setOrders stores the batch
 * flag before handing the new list to the base adapter, and onBindViewHolder reads that flag when
 * it decides how to hide a card's batch area. Binding works out the card width and the displayed
 * price, which comes from getDisplayPrice for product "107" and from getPrice otherwise, and it
 * picks colours by checked state and text layout by A/B test group. Click listeners are attached
 * once per holder in onCreateViewHolder, and each reads the adapter position only when the tap
 * happens.
 */
package com.bravorio.fsds.account;

import com.mibelor.maid.core.ScreenUtil;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.ui.ScreenChangeHelper;
import com.bravorio.version.R;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.ads.banner.CommonViewHolder;
import com.bravorio.fsds.account.banner.CommonAdapter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import app.abtest.ABTestManager;
import device.DeviceUtil;

public class OrderAdapter extends CommonAdapter<OrderInfo>  {

    public boolean batchMode = false;
    public OnOrderClickListener listener;

    /**
     * Returns the adapter's listener field as it is, which is null until setOnOrderClickListener
     * has been called.
     */
    public static OnOrderClickListener getListener(OrderAdapter adapter) {
        return adapter.listener;
    }

    public interface OnOrderClickListener {
        void onReduceClick(View view, int position);
        void onAddClick(View view, int position);
        void onItemClick(View view, int position);
    }

    public OrderAdapter(Context context, int layoutId, List<OrderInfo> mDatas) {
        super(context, layoutId, mDatas);
    }

    public void setOnOrderClickListener(OnOrderClickListener listener) {
        this.listener = listener;
    }

    /**
     * batchMode is stored before the list goes to upDateData so that any bind that follows already
     * sees the new mode.
     */
    public void setOrders(List<OrderInfo> data, boolean batchMode) {
        this.batchMode = batchMode;
        super.upDateData(data);
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int pos) {
        OrderInfo info = mDatas.get(pos);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();

        int newWidth;

        // In the open-screen state every card has a fixed width of 100dp; otherwise about 3.4
        // cards fill the screen after a 37dp margin, e.g. a 1080 px screen with a 111 px margin
        // gives (1080 - 111) / 3.4 = 285 px.
        if(ScreenChangeHelper.isOpenScreen) {
            newWidth = ScreenUtil.dip2px(mContext,100f);
        } else {
            newWidth = (int) ((ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 37f)) / 3.4f);
        }

        // This changes the holder's existing LayoutParams object in place, so the new width
        // applies without calling setLayoutParams.
        params.width = newWidth;
        Log.d("OrderAdapter", "convert: " + holder.itemView.getLayoutParams().width);
        ViewGroup orderLayout = (ViewGroup)holder.getView(R.id.ll_order_root);
        TextView tvTime = (TextView)holder.getView(R.id.tv_order_time);
        TextView symbol = (TextView)holder.getView(R.id.tv_symbol);
        TextView tvPrice = (TextView)holder.getView(R.id.tv_order_price);
        TextView tvOldPrice = (TextView)holder.getView(R.id.tv_order_old_price);
        TextView tvContent = (TextView)holder.getView(R.id.tv_order_content);
        TextView perPrice = (TextView)holder.getView(R.id.price_per_day);
        LinearLayout batchLandoutLayout = (LinearLayout)holder.getView(R.id.auto_order_batch_layout);

        TextView amountView = (TextView)holder.getView(R.id.order_amount);
        amountView.setText(String.valueOf(info.getAmount()));

        // INVISIBLE still takes layout space and GONE does not, so in batch mode a card without
        // batch support keeps the batch area's space while staying blank.
        batchLandoutLayout.setVisibility(info.isBatchEnabled() ? View.VISIBLE : (batchMode ? View.INVISIBLE : View.GONE));

        //普通样式处理
        if(info.isChecked()) {
            orderLayout.setBackgroundResource(R.drawable.shape_order_bg_checked);
            tvPrice.setTextColor(mContext.getResources().getColor(R.color.color_ff5f5e));
            symbol.setTextColor(mContext.getResources().getColor(R.color.color_ff5f5e));
        } else {
            orderLayout.setBackgroundResource(R.drawable.shape_order_bg_normal);
            tvPrice.setTextColor(mContext.getResources().getColor(R.color.pay_order_money));
            symbol.setTextColor(mContext.getResources().getColor(R.color.pay_order_money));
        }

        // Only product "107" can show a cycle price from getDisplayPrice; every other product
        // shows getPrice.
        String orderPrice = TextUtils.equals(info.getProductId(), "107") ? getDisplayPrice(mContext, info) :info.getPrice();
        // parseFloat throws on a null or non-numeric price, so the price strings must be plain
        // numbers.
        float price = Float.parseFloat(orderPrice);

        tvTime.setText(info.getTime());

        // "#.##" keeps at most two decimals and drops trailing zeros, and the US symbols force a
        // dot separator in any locale, e.g. 30.0 becomes "30", 12.5 stays "12.5" and 9.999 becomes
        // "10".
        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        String priceStr = df.format(price);
        // In groups D and E the large price view shows the per-day price, and the small view shows
        // the total behind the "合计￥" prefix.
        if (ABTestManager.isGroupD() || ABTestManager.isGroupE()) {
            SpannableString spannableString = new SpannableString(info.getPerDayPrice());
            // Shrinks the last two characters to 10dp. A per-day price shorter than two characters
            // is shrunk whole.
            spannableString.setSpan(
                    new AbsoluteSizeSpan(10, true),
                    Math.max(0, spannableString.length() - 2), spannableString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            tvPrice.setText(spannableString);
            perPrice.setText("合计￥" + priceStr);
            perPrice.setTextColor(Color.parseColor(info.isChecked() ? "#F6390D" : "#A76D42"));
        } else {
            // In the other groups an empty per-day price only makes its view INVISIBLE, so the
            // card height does not change.
            perPrice.setVisibility(!TextUtils.isEmpty(info.getPerDayPrice()) ? View.VISIBLE : View.INVISIBLE);
            perPrice.setText(info.getPerDayPrice());
            tvPrice.setText(priceStr);
        }

        // Both branches set visibility explicitly because a recycled holder keeps whatever the
        // previous row left.
        if(DeviceUtil.shouldHideOldPrice(mContext)) {
            tvOldPrice.setVisibility(View.GONE);
        } else {
            tvOldPrice.setVisibility(View.VISIBLE);
            tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // concat needs a non-null old price and appends it directly to the localized label.
            String showOldPrice = mContext.getString(R.string.old_order_price).concat(info.getOldPrice());
            tvOldPrice.setText(showOldPrice);
        }
        String content = info.getContent();
        // An empty or null content string hides the line; otherwise the view is shown again, which
        // undoes a GONE left by a recycled row.
        if (TextUtils.isEmpty(content)) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setText(content);
            tvContent.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 获取用于UI显示的价格
     */
    public static String getDisplayPrice(Context context, OrderInfo mItem) {
        // 获取连续订阅状态
        int hasElveTix = SpM.getInt(context, "USERINFO", "has_cycle_payment", 0);
        // A stored value of 0, the default when nothing is saved under "has_cycle_payment", means
        // the cycle price is never used.
        Log.d("OrderAdapter", "getOrderItemNewBeans: hasElveTix=" + hasElveTix);
        String cyclePrice = mItem.getCyclePrice();
        final String displayPrice;
        // Falls back to the normal price when the flag is 0 or the cycle price is empty, e.g. a
        // flag of 1 with cycle price "15" returns "15", and a flag of 1 with an empty cycle price
        // returns getPrice().
        if (hasElveTix == 0 || TextUtils.isEmpty(cyclePrice)) {
            displayPrice = mItem.getPrice();
        } else {
            final String nonExpirPrice = cyclePrice;
            displayPrice = nonExpirPrice;
        }
        return displayPrice;
    }


    /**
     * Listeners are attached here, once per created holder, instead of on every bind, so rebinding
     * never stacks duplicate listeners.
     */
    @Override
    @NonNull
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final CommonViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
        viewHolder.getView(R.id.decrease).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time because one holder is rebound to different rows
                // as the list scrolls.
                int pos = viewHolder.getAdapterPosition();
                // getAdapterPosition returns NO_POSITION when the holder is no longer tied to an
                // item, for example after its item was removed, so such taps are ignored.
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                if (listener != null) {
                    listener.onReduceClick(viewHolder.itemView, viewHolder.getAdapterPosition());
                }
            }
        });
        viewHolder.getView(R.id.increase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = viewHolder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                if (listener != null) {
                    listener.onAddClick(viewHolder.itemView, viewHolder.getAdapterPosition());
                }
            }
        });
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onItemClick(viewHolder.itemView, viewHolder.getAdapterPosition());
                }
            }
        });
        return viewHolder;
    }

}
