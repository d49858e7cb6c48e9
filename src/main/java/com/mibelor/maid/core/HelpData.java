/*
 * Builds the help screen's numbered list of questions and answers, held by a process-wide
 * singleton. loadItems clears the list, then on API 26 and above adds a notification help entry
 * whose answer holds a tinted link to the app settings page. On one ROM it also adds a second
 * entry with two links into system settings. It then appends entries from string resources named
 * by a key plus an index counting up from 1, switching to a ROM- or brand-prefixed key set when
 * that set's first question exists. Each question is numbered from the list size at the moment it
 * is added, so numbering stays continuous across both parts.
 */
package com.mibelor.maid.core;

import com.bravorio.fsds.account.HelpItem;

import com.bravorio.fsds.account.AppState;

import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import com.mibelor.maid.core.util.StringLookup;
import device.DeviceUtil;
import com.bravorio.fsds.ads.banner.RomUtil;
import com.mibelor.maid.core.util.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class HelpData {
    /**
     * Created lazily under the class lock in getInstance; the context passed there is not stored.
     */
    private static HelpData instance;
    private String TAG = "HelpData";
    /**
     * Public and changed in place by loadItems, so anyone holding this reference sees it rebuilt
     * on each call.
     */
    public List<HelpItem> items = new ArrayList<>();

    private HelpData(Context context) {
    }

    public static synchronized HelpData getInstance(Context context) {
        if (instance == null) {
            instance = new HelpData(context);
        }
        return instance;
    }

    public void loadItems(final Context context) {
        items.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //帮助信息，新增通知消息疑问帮助信息
            String questionPart1 = String.format(ResourceHelper.getString(context, "help_notification_question_part1"), StringLookup.getString(context, "title_name"));
            String questionPart2 = ResourceHelper.getString(context, "help_notification_question_part2");
            List<HelpItem> helpItemList = items;
            if (helpItemList != null) {
                // The list was just cleared, so this entry is numbered 1.
                int posi = helpItemList.size();
                String question = String.format(ResourceHelper.getString(context, "help_notification_question_majia"), questionPart1);

                SpannableStringBuilder ssb = new SpannableStringBuilder(question);
                // indexOf gives -1 when the part is absent; the start is then clamped to 0, while
                // the end was already computed as -1 plus the part length.
                int linkstart1 = question.indexOf(questionPart1);
                int linkend1 = linkstart1 + questionPart1.length();
                if (linkstart1 < 0) {
                    linkstart1 = 0;
                }
                ClickableSpan clickableSpan1 = new ClickableSpan() {
                    // Not calling super leaves out the default underline; only the text colour is
                    // set.
                    @Override
                    public void updateDrawState(TextPaint ds) {            //重写父类updateDrawState
                        ds.setColor(ResourceHelper.getColor(context, "add_title_bg"));
                    }

                    @Override
                    public void onClick(View widget) {
                        com.bravorio.fsds.ads.banner.MarketUtil.openAppSettings(context, context.getPackageName());
                    }
                };

                ssb.setSpan(clickableSpan1, linkstart1, linkend1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                String value = ResourceHelper.getString(context, "help_notification_ask");
                // An empty ask string or question skips only this entry; the Huawei entry and
                // every resource-driven item below are still added.
                if (!TextUtils.isEmpty(question) && !TextUtils.isEmpty(value)) {
                    HelpItem helpItem = new HelpItem();
                    helpItem.setQuestion((posi + 1) + ". " + value);
                    helpItem.setAnswer(ssb);
                    items.add(helpItem);
                }
            }

            // Runs only when RomUtil reports the ROM name compared below. This entry is numbered
            // after whatever is already listed.
            if (items != null) {
                // 华为手机需要额外帮助
                if (TextUtils.equals(RomUtil.getRomName(context), "huawei")) {
                    //帮助信息，新增通知消息疑问帮助信息
                    String questionPart3 = ResourceHelper.getString(context, "go_setting");

                    int posi = items.size();
                    String lastPart = ResourceHelper.getString(context, "how_setting");
                    String question = String.format(ResourceHelper.getString(context, "help_huawei_notification_question"), lastPart, questionPart3);

                    SpannableStringBuilder ssb = new SpannableStringBuilder(question);
                    int linkstart1 = question.indexOf(questionPart3);
                    int linkend1 = linkstart1 + questionPart3.length();
                    if (linkstart1 < 0) {
                        linkstart1 = 0;
                    }
                    ClickableSpan clickableSpan1 = new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {            //重写父类updateDrawState
                            ds.setColor(ResourceHelper.getColor(context, "add_title_bg"));
                        }

                        @Override
                        public void onClick(View widget) {
                            com.bravorio.fsds.ads.banner.HuaweiSettings.openSettings(context);
                        }
                    };

                    ClickableSpan clickableSpan2 = new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {            //重写父类updateDrawState
                            ds.setColor(ResourceHelper.getColor(context, "add_title_bg"));
                        }

                        @Override
                        public void onClick(View widget) {
                            com.bravorio.fsds.ads.banner.HuaweiSettings.showSettingGuide(context);
                        }
                    };
                    // The second link covers the how-to text and opens a guide; the first link, on
                    // the go-to-settings text, opens the settings screen.
                    int linkstart2 = question.indexOf(lastPart);
                    int linkend2 = linkstart2 + lastPart.length();
                    if (linkstart2 < 0) {
                        linkstart2 = 0;
                    }
                    ssb.setSpan(clickableSpan1, linkstart1, linkend1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(clickableSpan2, linkstart2, linkend2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    String value = ResourceHelper.getString(context, "help_huawei_notification_ask");
                    if (!TextUtils.isEmpty(question) && !TextUtils.isEmpty(value)) {
                        HelpItem helpItem = new HelpItem();
                        helpItem.setQuestion((posi + 1) + ". " + value);
                        helpItem.setAnswer(ssb);
                        items.add(helpItem);
                    }
                }
            }
        }


        String question_key = "ad_help_center_question";
        String answer_key = "ad_help_center_ask";
        /*  针对不同的rom版本，设置不同的帮助问题  */
        String pre = RomUtil.getRomName(context) + "_";
        // If the ROM-prefixed first question exists, both stems get that prefix; for example a ROM
        // name "abc" gives "abc_ad_help_center_question1". Otherwise the device brand, lowercased
        // with spaces turned into underscores, is tried the same way, and if both fail the plain
        // stems stay.
        String str = ResourceHelper.getString(context, pre + "ad_help_center_question1");
        Log.v(TAG, pre + " string:" + str);
        if (!TextUtils.isEmpty(str)) {
            question_key = pre + question_key;
            answer_key = pre + answer_key;
        } else {
            /*  针对特殊品牌，使用不同的帮助问题  */
            String pre_brand = DeviceUtil.getBrand(context).toLowerCase().replace(" ", "_") + "_";
            str = ResourceHelper.getString(context, pre_brand + "ad_help_center_question1");
            if (!TextUtils.isEmpty(str)) {
                question_key = pre_brand + question_key;
                answer_key = pre_brand + answer_key;
            }
        }
        AppState.prepare(context);
        AppState.sync(context);
        String appname = ResourceHelper.getString(context, "app_name");
        // The loop ends at the first index with no question resource; the counter condition would
        // only end it on int overflow. For the "com.mibelor.multiopen" package, at most indices 1
        // to 8 are read.
        for (int i = 1; i > 0; i++) {
            if (TextUtils.equals("com.mibelor.multiopen", context.getPackageName()) && i > 8) {
                break;
            }
            int question_id = context.getResources().getIdentifier(question_key + i, "string", context.getPackageName());
            if (question_id > 0) {
                HelpItem item = new HelpItem();
                String question = context.getString(question_id);
                if (!TextUtils.isEmpty(question)) {
                    // Example: with two items already listed, the resource "1. How to %s" becomes
                    // "3. How to <app name>". Text without a leading number and dot keeps its form
                    // and gets no prefix.
                    String prefix = (items == null ? 0 : items.size()) + 1 + ". ";
                    String title = String.format(question, appname);
                    title = title.replaceFirst("^\\d+\\. ?", prefix);
                    item.setQuestion(title);
                }
                // An empty question skips this index, but the loop carries on, unlike a missing
                // resource, which ends it.
                if (Build.VERSION.SDK_INT >= 9) {
                    // Exclude item if the string is empty.
                    if (question.isEmpty()) {
                        continue;
                    }
                }
                int answer_id = context.getResources().getIdentifier(answer_key + i, "string", context.getPackageName());
                // Answer texts get the app name through String.format, the same way questions do.
                if (answer_id > 0) {
                    // The first parameter is the app name.
                    String answer = context.getString(answer_id);
                    if (!TextUtils.isEmpty(answer)) {
                        item.setAnswer(String.format(answer, appname));
                    }
                }
                // Only items whose answer text is non-empty are added.
                if (item.getAnswer().toString().length() > 0 && !"".equals(item.getAnswer().toString()) && item.getAnswer().toString() != null) {

                    items.add(item);
                }
            } else {
                break;
            }
        }
    }
}
