/*
 * Binds a list of Ticket objects to item_ticket rows, reusing inflated rows through a ViewHolder
 * stored in each view's tag. Every bind decides whether the ticket has expired against nowSeconds
 * and whether it can be used. It then applies default colours, with the active BuildFlags styles
 * layered over them in a fixed order. The ticket type picks the number, unit and title text.
 * Callers replace data with setTickets and setNowSeconds, and receive taps on the action button
 * through OnUseClickListener with the row position.
 */
package com.bravorio.fsds.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.util.resource.ResourceUtil;
import com.bravorio.version.R;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.List;

import com.galtenor.kxqp.util.ButtonStyler;

public class TicketAdapter extends BaseAdapter {

    /**
     * The list may be null, in which case getCount reports 0 and getView binds nothing but the
     * click handler.
     */
    public List<Ticket> tickets;
    public final Context context;
    public OnUseClickListener listener;
    /*
     * 当前时间，秒
     */
    public long nowSeconds;

    public interface OnUseClickListener {
        void onUseClick(int index);
    }

    public class ViewHolder {
        public RelativeLayout rootLayout;
        public TextView numberText;
        public TextView unitText;
        public TextView titleText;
        public TextView detailText;
        public TextView contentText;
        public TextView timeTitleText;
        public TextView dueTimeText;
        public TextView actionText;
        public ImageView statusIcon;
    }

    public TicketAdapter(Context context, List<Ticket> tickets) {
        this.context = context;
        this.tickets = tickets;
    }

    @Override
    public int getCount() {
        return tickets != null ? tickets.size() : 0;
    }

    @Override
    public Ticket getItem(int i) {
        if (tickets != null) {
            // An index outside the list throws from List.get; nothing here checks the bounds.
            return tickets.get(i);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        View view = convertView;
        // Rows are inflated and have their child views looked up only once. Recycled rows take
        // their ViewHolder back from the tag set below.
        if (view == null) {
            Log.d("ActivityTicketAdapter", "null" + " position = " + position);
            view = LayoutInflater.from(context).inflate(R.layout.item_ticket, null);
            holder = new ViewHolder();
            holder.rootLayout = (RelativeLayout) view.findViewById(R.id.rl_root);
            holder.statusIcon = (ImageView) view.findViewById(R.id.iv_ticket_status);
            holder.numberText = (TextView) view.findViewById(R.id.tv_number);
            holder.unitText = (TextView) view.findViewById(R.id.tv_unit);
            holder.titleText = (TextView) view.findViewById(R.id.tv_title);
            holder.detailText = (TextView) view.findViewById(R.id.tv_ticket_detial);
            holder.contentText = (TextView) view.findViewById(R.id.tv_content);
            holder.timeTitleText = (TextView) view.findViewById(R.id.tv_time_title);
            holder.dueTimeText = (TextView) view.findViewById(R.id.tv_due_time);
            holder.actionText = (TextView) view.findViewById(R.id.tv_go_to_use);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (tickets != null) {
            Ticket ticket = tickets.get(position);

            boolean overdue;//是否过期
            // The time is filled lazily here so that a caller that never called setNowSeconds
            // still gets a correct comparison.
            if(nowSeconds == 0){
                nowSeconds = System.currentTimeMillis() / 1000;
            }
            long difftime = ticket.getTicketEndTime() - nowSeconds;
            // An end time equal to now counts as expired, because the comparison uses <= 0.
            if (difftime <= 0) {
                overdue = true;
            } else {
                overdue = false;
            }
            //如果有需要使用or失效 图标 就显示
            holder.statusIcon.setVisibility(View.GONE);
            Log.d("ActivityTicketAdapter", "getView: overdue=" + overdue + ", " + ticket.isCanUse());
            int color666 = context.getResources().getColor(R.color.color_666666);
            int color999 = context.getResources().getColor(R.color.color_999999);
            int colorffffff = context.getResources().getColor(R.color.color_ffffff);

            // Expired or unusable tickets hide the action button and grey out the text. Only
            // expired ones also show the overdue icon.
            if (overdue || !ticket.isCanUse()) {
                //已过期 or 不可使用
                holder.actionText.setVisibility(View.GONE);
                if (overdue) {
                    holder.statusIcon.setImageResource(R.drawable.ticket_duetime);
                    holder.statusIcon.setVisibility(View.VISIBLE);
                }
                int ticketGoneColor = context.getResources().getColor(R.color.ticket_gone_color);
                holder.numberText.setTextColor(ticketGoneColor);
                holder.unitText.setTextColor(ticketGoneColor);
                holder.titleText.setTextColor(ticketGoneColor);
                holder.contentText.setTextColor(ticketGoneColor);
                holder.timeTitleText.setTextColor(ticketGoneColor);
                holder.dueTimeText.setTextColor(ticketGoneColor);
                // Card style runs after the grey colours, so its colours override them. For
                // expired tickets it also shows the button again, labelled as expired.
                if(BuildFlags.isCardStyle()){
                    ButtonStyler.setBgDrawable(holder.rootLayout, context.getResources().getDrawable(R.drawable.ticket_overdue_bg), "rl_root");//背景过期
                    holder.titleText.setTextColor(color666);
                    holder.contentText.setTextColor(color999);
                    holder.timeTitleText.setTextColor(color999);
                    holder.dueTimeText.setTextColor(color999);
                    if(overdue){
                        //已过期：
                        holder.actionText.setVisibility(View.VISIBLE);
                        holder.actionText.setText(R.string.has_due_time);
                        holder.actionText.setBackgroundResource(R.drawable.overdue_ticket_btn);
                    }
                }
                // Selectable-button style shows the expired label as an unselected button.
                // Unusable tickets that have not expired keep the button hidden.
                if(BuildFlags.isSelectableButtonStyle()){
                    if(overdue){
                        holder.actionText.setVisibility(View.VISIBLE);
                        holder.actionText.setText(R.string.has_due_time);
                        holder.actionText.setSelected(false);
                        holder.actionText.setTextColor(color666);
                    }
                }
            } else {
                //可使用状态
                holder.actionText.setVisibility(View.VISIBLE);
                String bindTicketId = SpStateNative.getInstance().getRid(context);
                int rid = ticket.getRid();
                Log.d("ActivityTicketAdapter", "getView: " + bindTicketId + ", " + rid);
                // "Go to use" appears when the user is logged in and the bound id string equals
                // this ticket's rid. It also appears for any type 5 ticket, whatever the binding;
                // every other case asks the user to bind the ticket.
                if ((SpStateNative.getInstance().isLoggedIn(context) && bindTicketId.equals("" + rid)) || ticket.getTicketType() == 5) {
                    holder.actionText.setText(R.string.go_to_use);
                } else {
                    holder.actionText.setText(R.string.not_bind_ticket);
                }
                //使用时间 <=3
                long diffTime = ticket.getTicketEndTime() - nowSeconds;
                // Rounds up the remaining seconds to whole days: 90000 s is about 1.04 days, which
                // becomes 2, while exactly 86400 s gives 1. This branch runs only when diffTime >
                // 0, so lastTime is at least 1 here. Values 1–3 pick drawables ticket_duetime_01
                // to ticket_duetime_03.
                int lastTime = (int) Math.ceil(diffTime * 1.0 / (24 * 60 * 60));//剩余天数
                Log.d("ActivityTicketAdapter", "lastTime = " + lastTime + ", difftime = " + diffTime);
                if (lastTime <= 3 && lastTime > 0) {
                    holder.statusIcon.setImageResource(ResourceUtil.getIdOfDrawable(context, "ticket_duetime_0" + lastTime));
                    holder.statusIcon.setVisibility(View.VISIBLE);
                }
                holder.numberText.setTextColor(context.getResources().getColor(R.color.ticket_number_life_color));
                holder.unitText.setTextColor(context.getResources().getColor(R.color.ticket_number_life_color));
                holder.titleText.setTextColor(context.getResources().getColor(R.color.ticket_title_life_color));
                holder.contentText.setTextColor(context.getResources().getColor(R.color.ticket_content_life_color));
                holder.timeTitleText.setTextColor(context.getResources().getColor(R.color.ticket_time_space_life_color));
                holder.dueTimeText.setTextColor(context.getResources().getColor(R.color.ticket_time_space_life_color));

                // Card style replaces the default colours and background. Dark-text style is only
                // considered when card style is off.
                if(BuildFlags.isCardStyle()){
                    ButtonStyler.setBgDrawable(holder.rootLayout, context.getResources().getDrawable(R.drawable.ticket_bg), "rl_root");//背景普通
                    holder.titleText.setTextColor(context.getResources().getColor(R.color.color_222222));
                    holder.contentText.setTextColor(color666);
                    holder.timeTitleText.setTextColor(color666);
                    holder.dueTimeText.setTextColor(color666);
                    holder.actionText.setBackgroundResource(R.drawable.ticket_to_use);
                }else if (BuildFlags.isDarkTextStyle()){
                    int color222222 = context.getResources().getColor(R.color.color_222222);
                    holder.titleText.setTextColor(color222222);
                    holder.contentText.setTextColor(color222222);
                    holder.timeTitleText.setTextColor(color222222);
                    holder.dueTimeText.setTextColor(color222222);
                }
                // Selected state with white text marks the button as active in this style.
                if(BuildFlags.isSelectableButtonStyle()){
                    //按钮选中态
                    holder.actionText.setSelected(true);
                    holder.actionText.setTextColor(colorffffff);
                }
                // Brown style comes last in this branch, so its colours win over the defaults and
                // over card or dark-text colours.
                if(BuildFlags.isBrownStyle()){
                    holder.numberText.setTextColor(context.getResources().getColor(R.color.color_5e4626));
                    holder.unitText.setTextColor(context.getResources().getColor(R.color.color_5e4626));
                    holder.titleText.setTextColor(context.getResources().getColor(R.color.color_333333));
                    holder.detailText.setTextColor(context.getResources().getColor(R.color.color_333333));
                    holder.contentText.setTextColor(color666);
                    holder.timeTitleText.setTextColor(color666);
                    holder.dueTimeText.setTextColor(color666);
                }
            }
            // This applies after both branches, so card style always has white number and unit
            // text. It also hides any overdue or days-left icon set above.
            if(BuildFlags.isCardStyle()){
                holder.numberText.setTextColor(colorffffff);
                holder.unitText.setTextColor(colorffffff);
                holder.statusIcon.setVisibility(View.GONE);
            }
            int ticketType = ticket.getTicketType();
            String date = formatDate(ticket.getTicketEndTime());

            // An empty or null ticket text hides the content line rather than leaving a blank gap.
            if(TextUtils.isEmpty(ticket.getTicketText())){
                holder.contentText.setVisibility(View.GONE);
            }else {
                holder.contentText.setVisibility(View.VISIBLE);
            }
            holder.contentText.setText(ticket.getTicketText());
            holder.dueTimeText.setText(date);
            // Types 1 to 5 each set their own number, unit and title text.
            switch (ticketType) {
                case 1:
                    holder.numberText.setText("" + ticket.getTicketDiscount());
                    holder.unitText.setText("折");
                    holder.titleText.setText("折扣券");
                    holder.detailText.setText("");
                    holder.detailText.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    // The cast truncates toward zero, so a fixed price of 9.9 is shown as 9.
                    holder.numberText.setText("" + (int) ticket.getFixedPrice());
                    holder.unitText.setText("元");
                    holder.titleText.setText("定额券");
                    holder.detailText.setText("");
                    holder.detailText.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    holder.numberText.setText("" + (int) ticket.getReducePrice());
                    holder.unitText.setText("元");
                    holder.titleText.setText("满减券");
                    try {
                        Log.d("ActivityTicketAdapter", "fullPrice = " + ticket.getFullPrice());
                        // The detail line states the threshold and reduction, for example
                        // "(满100减20)" for a full price of 100 and a reduction of 20.
                        holder.detailText.setText("(满" + (int) ticket.getFullPrice() + "减" + (int) ticket.getReducePrice() + ")");
                        holder.detailText.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    holder.numberText.setText("" + ticket.getExperienceDays());
                    holder.unitText.setText("天");
                    holder.titleText.setText("体验券");
                    holder.detailText.setText("");
                    holder.detailText.setVisibility(View.GONE);
                    break;
                case 5:
                    holder.numberText.setText("" + (int) ticket.getReducePrice());
                    holder.unitText.setText("元");
                    holder.titleText.setText("立减券");
                    holder.detailText.setText("");
                    holder.detailText.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

        }

        // A new listener is attached on every bind so that recycled rows report their current
        // position. The listener field is read at click time, so setListener takes effect even
        // after the rows were bound.
        holder.actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUseClick(position);
                }
            }
        });

        return view;
    }

    public List<Ticket> getTickets() {
        return tickets;
    }

    /**
     * 更新当前列表
     */
    public void setTickets(List<Ticket> tickets) {
        // Only swaps the reference; the view will not show the new list until the adapter is
        // refreshed.
        this.tickets = tickets;
    }

    /**
     * 更新时间
     */
    public void setNowSeconds(long time){
        // Passing 0 makes the next getView take the current time again.
        this.nowSeconds = time;
    }

    public void setListener(OnUseClickListener listener) {
        this.listener = listener;
    }

    public static String formatDate(long timestamp) {
        // SimpleDateFormat uses the device's default time zone and locale.
        Format format = new SimpleDateFormat("yyyy.MM.dd");
        String date = null;
        try {
            // The timestamp is in seconds and is converted to milliseconds for formatting. If
            // formatting throws, null is returned.
            date = format.format(timestamp * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

}
