/*
 * Shows a contact screen whose list rows come from the appsConfig preferences and string
 * resources, and sends a tapped row to a dialer, a QQ group join or an email composer. onCreate
 * fills the titles and details lists in step and hands both to ContactAdapter. It also stores
 * phoneName, phone, qqGroup and emailName in fields, which handleContactClick later looks for
 * inside the tapped row's text. The QQ group row is left out when FeatureFlags is enabled and a
 * chat URL starting with http is configured. If the layout inflates to null, nothing else is set
 * up.
 */
package com.bravorio.fsds.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.bravorio.version.GameUtil;
import com.bravorio.version.R;
import com.bravorio.fsds.common.SpM;

import java.util.ArrayList;
import java.util.List;

import com.galtenor.kxqp.util.ButtonStyler;
import com.galtenor.kxqp.util.LayoutInflaterUtil;

/**
 * 联系我们-界面
 */
public class ContactActivity extends BaseActivity2{
    private static final String TAG = "ContactActivity";
    public Context context;
    public SharedPreferences prefs;

    public ListView listView;
    public ContactAdapter adapter;
    public List<String> titles;
    public List<String> details = new ArrayList<>();
    public String phoneName;
    public String phone;
    public String email;

    public long[] mHits = new long[3];
    public String qqGroupName;
    public String emailName;
    public int tempResId;
    public String qqGroup;

    @Override
    @NonNull
    public String getPageName() {
        return "联系我们";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        BiReport.builder().putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate").apply("da_ui_activity_event");

        context = this;
        prefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        View rootView = LayoutInflaterUtil.inflateLayout(context, "lyl_contact");
        // When inflation yields null, the list, adapter and value fields stay null and the screen
        // shows no content.
        if (rootView != null) {
            setContentView(rootView);
            initBackButton();
            TextView title = findViewById(R.id.title);
            title.setTextColor(ResourceUtil2.getColor(context, R.color.color_333333));
            title.setOnClickListener(this::onTitleClick);
            titles = new ArrayList<>();
            SharedPreferences appsConfig = getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
            // The tel entry is optional; null or empty leaves phone null, and a tapped phone row
            // then does nothing.
            String telephone = appsConfig.getString("tel", null);
            Log.d(TAG, "telephone = " + telephone);

            tempResId = R.string.work_time;
            getResources().getString(tempResId);

            // titles and details are parallel lists. Every add to one is matched by an add to the
            // other, because ContactAdapter.getView reads details.get(position) for each title
            // index.
            details.clear();

            tempResId = R.string.phone_name;
            // phoneName must be non-empty or handleContactClick ignores every tap, since that
            // check runs before any row is matched.
            phoneName = getResources().getString(tempResId);
            tempResId = R.layout.lyl_contact;

            if(telephone != null && telephone.length() != 0 && tempResId > 0){
                phone = telephone;
            }

            Log.d(TAG, "status = " + SpStateNative.getInstance().getValue(prefs, CommonData.USER_STATUS));

            String toChatUrl = SpM.getString(context, "customer_service_info", "to_chat_url", "");
            // A chat URL counts only when FeatureFlags.isEnabled() returns true and the URL begins
            // with http; in that case no QQ group row is added.
            boolean isOpenWhiteList = FeatureFlags.isEnabled() && !TextUtils.isEmpty(toChatUrl) && toChatUrl.startsWith("http");
            if (!isOpenWhiteList) {
                String qq_group = appsConfig.getString("qg", null);
                Log.d(TAG, "qq_group = " + qq_group);
                // A configured qg value wins; otherwise the group number comes from the qq_group
                // string resource. Either way the row text is the label followed by the number, so
                // a later tap can be matched by searching for qqGroup inside it.
                if(qq_group != null && qq_group.length() != 0){
                    tempResId = R.string.qq_group_name;
                    qqGroupName = getResources().getString(tempResId);
                    qqGroup = qq_group;
                    String group = qqGroupName + qqGroup;
                    titles.add(group);
                    details.add("");
                }else {
                    tempResId = R.string.qq_group;
                    qqGroup = getResources().getString(tempResId);
                    tempResId = R.string.qq_group_name;
                    qqGroupName = getResources().getString(tempResId);
                    String group = qqGroupName + qqGroup;
                    titles.add(group);
                    details.add("");
                }
            }

            // The email row is added whenever the layout inflated, so the list ends with one row,
            // or two when the QQ group row is present.
            tempResId = R.string.email;
            email = getResources().getString(tempResId);
            tempResId = R.string.email_name;
            emailName = getResources().getString(tempResId);
            titles.add(emailName + email);
            details.add("");

            tempResId = R.id.lv_contact;
            listView = findViewById(R.id.lv_contact);
            // The adapter keeps references to these same lists, not copies, so it shows whatever
            // they hold when the list view asks for rows.
            adapter = new ContactAdapter(this, titles, details);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this::onItemClick);
        }
    }

    private void onTitleClick(View v) {
        Log.d(TAG, "onClick: BuildConfig.BUILD_LOG_SWITCH = false");
    }

    /**
     * Sets the back icon and click handler, then gives the button's parent the drawable named
     * add_title_bg_blue as background; the instanceof check guards the cast because getParent()
     * can return a parent that is not a View.
     */
    public final void initBackButton() {
        tempResId = R.id.ib_conact_back;
        ImageButton imageButton = findViewById(R.id.ib_conact_back);
        tempResId = R.drawable.button_back_normal_black;
        Drawable backDrawable = getResources().getDrawable(tempResId);
        imageButton.setImageDrawable(backDrawable);
        imageButton.setOnClickListener(this::onBackClick);
        String bgResName = "add_title_bg" + "_blue";
        ViewParent viewParent = imageButton.getParent();
        if (viewParent != null && viewParent instanceof View) {
            ButtonStyler.setBgColor((View) viewParent, LayoutInflaterUtil.getDrawableByName(context, bgResName), "viewParent");
        }
    }

    /**
     * Finishes first, then hides the soft keyboard with the tapped view's window token; finish()
     * only schedules teardown, so the token is still usable here.
     */
    private void onBackClick(View v) {
        ContactActivity.this.finish();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * The list position indexes titles directly, which lines up because the adapter draws its rows
     * from this same titles list.
     */
    private void onItemClick(AdapterView<?> parentView, View convertView, int position, long id) {
        handleContactClick(titles, position);
    }

    /**
     * Binds the title and detail at the same index into each lyl_contact_item row.
     */
    public class ContactAdapter extends BaseAdapter {

        public List<String> details;
        public List<String> titles;
        public Context context;

        public class ViewHolder {
            public TextView titleView;
            public TextView detailView;

            public ViewHolder(View view) {
                titleView = view.findViewById(R.id.tv_contact_item);
                detailView = view.findViewById(R.id.tv_contact_item2);
            }
        }

        public ContactAdapter(Context context, List<String> titles, List<String> details) {
            this.context = context;
            this.titles = titles;
            this.details = details;
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Object getItem(int position) {
            return titles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A non-null convertView is a recycled row whose tag holds the ViewHolder made when it
            // was inflated, so findViewById runs once per row view rather than on every bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.lyl_contact_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.titleView.setText(titles.get(position));
            viewHolder.detailView.setText(details.get(position));
            return convertView;
        }

    }

    /**
     * Chooses the action by substring match on the tapped row's text, testing phone, then QQ
     * group, then email, and the first match wins. For example, with qqGroupName "Group: " and
     * qqGroup "123", the row "Group: 123" goes to the QQ branch unless it also contains phoneName.
     */
    public void handleContactClick(List<String> items, int pos) {
        // An empty list returns before items.get(pos) is reached.
        if(items == null || items.size() <= 0) {
            return;
        }
        if(phoneName == null || phoneName.length() <= 0) {
            return;
        }

        if(items.get(pos).toString().contains(phoneName)) {
            Intent intent = null;
            // Without a configured tel value there is no number to dial.
            if(phone == null || phone.length() <= 0)  return;
            try {
                // ACTION_DIAL only opens the dialer with the number filled in. If it cannot be
                // started, for example when no dialer app exists, the error is caught and logged.
                intent = new Intent(Intent.ACTION_DIAL , Uri.parse("tel:" +phone));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "e:" + e.getLocalizedMessage());
            }
        } else if( qqGroup != null && titles.get(pos).toString().contains(qqGroup)) {
            SharedPreferences appsConfig = getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
            // The join key comes from the qgk entry, falling back to the qq_group_key string
            // resource when that entry is missing or empty.
            String key = appsConfig.getString("qgk", null);
            if(key == null || key.length() == 0) {
                tempResId = R.string.qq_group_key;
                key = getResources().getString(tempResId);
            }
            GameUtil.joinQqGroup(context, key);
        } else if(items.get(pos).toString().contains(emailName)) {
            Log.d(TAG, "email");
            if (TextUtils.isEmpty(email))
                return;

            // ACTION_SENDTO with a mailto: URI targets email apps. If none can handle it,
            // startActivity throws and the catch logs the message.
            Intent data = new Intent(Intent.ACTION_SENDTO);
            data.setData(Uri.parse("mailto:" + email));
            try {
                startActivity(data);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                Log.d(TAG, "exception = " + throwable.getMessage());
            }
        }
    }

}
