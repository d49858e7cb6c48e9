/*
 * Builds the help and feedback list held in the singleton's shared items list. loadHelpItems
 * clears the list. On Android 8.0 and later it then adds a notification entry and, on a ROM named
 * huawei, a Huawei settings entry; each of these has clickable spans that open settings screens.
 * It then appends numbered question and answer pairs read from string resources, named with a ROM
 * or brand prefix, until the first missing question. getElveTixRulesSpan turns a JSON rule stored
 * in preferences into clickable text, which the loader appends to the thirteenth answer for VIP
 * users.
 */
package com.bravorio.fsds.account;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import com.android.app.util.resource.ResourceUtil;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.bravorio.version.GameUtil;
import com.bravorio.version.R;
import device.DeviceUtil;
import com.bravorio.fsds.ads.banner.HuaweiSettings;
import com.bravorio.fsds.ads.banner.MarketUtil;
import com.bravorio.fsds.ads.banner.RomUtil;
import com.bravorio.fsds.common.SpM;
import com.bravorio.fsds.util.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpData {
    /**
     * getInstance sets this on its first call; items is shared, so each loadHelpItems call
     * rebuilds the list for every holder of the instance.
     */
    public static HelpData instance;
    public List<HelpItem> items = new ArrayList<>();
    public final String tag = "HelpData";

    /**
     * Synchronized so that two threads making the first call at once cannot create two instances.
     */
    public static synchronized HelpData getInstance() {
        if (instance == null) {
            instance = new HelpData();
        }
        return instance;
    }

    /**
     * 循环包月描述 可点击
     */
    public SpannableString getElveTixRulesSpan(final Context context) {
        // Reads the stored rule JSON under cycle_pay_rules, defaulting to empty; with nothing
        // stored the method returns null.
        String elveTixRule = SpM.getString(context, "alipay", "cycle_pay_rules", "");
        LogUtil.debug(tag, "getElveTixRulesSpan: elveTixRule=" + elveTixRule);
        SpannableString spannableString = null;
        if (!TextUtils.isEmpty(elveTixRule)) {
            try {
                // The expected shape is an object with a rule string and an optional replace array
                // of words to link.
                JSONObject jsonObject = new JSONObject(elveTixRule);
                String rule = jsonObject.optString("rule");
                Log.d(tag, "onSuccess: rule=" + rule);
                // Each # becomes a line break, so "Line one#Line two" shows on two lines.
                String replace = rule.replaceAll("#", "\n");
                spannableString = new SpannableString(replace);

                JSONArray replaceArray = jsonObject.optJSONArray("replace");
                if (replaceArray != null) {
                    for (int n = 0; n < replaceArray.length(); n++) {
                        String word = replaceArray.optString(n);
                        // Only the first occurrence of each word gets a span, and a word not found
                        // in the text is skipped.
                        int start = spannableString.toString().indexOf(word);
                        if (start != -1) {
                            int end = start + word.length();
                            spannableString.setSpan(
                                    new ClickableSpan() {
                                        @Override
                                        public void onClick(View widget) {
                                            // The action is built from the app's own package, and
                                            // setPackage limits the intent to this app's
                                            // components.
                                            Intent intent = new Intent(context.getPackageName() + ".action.customer.consult");
                                            intent.setPackage(context.getPackageName());
                                            context.startActivity(intent);
                                        }

                                        @Override
                                        public void updateDrawState(TextPaint ds) {
                                            ds.setColor(context.getResources().getColor(R.color.color_4267b2));
                                            ds.setUnderlineText(true);
                                        }
                                    },
                                    start,
                                    end,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse failure or any other exception is only printed; the method then returns
                // what was built so far, which is null if the JSON itself failed to parse.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return spannableString;
    }


    /**
     * 加载帮助和反馈项
     */
    public void loadHelpItems(final Context context) {
        // Cleared first so repeated calls do not duplicate entries; numbering below comes from the
        // list size, so it restarts at 1.
        items.clear();
        // The notification and Huawei entries are added only on API 26 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The title is help_notification_question_part1 formatted with title_name, and it is
            // placed into the majia sentence below.
            String title = String.format(ResourceUtil2.getString(context, R.string.help_notification_question_part1), ResourceUtil2.getString(context, R.string.title_name));
            ResourceUtil2.getString(context, R.string.help_notification_question_part2);
            // The phone-login build skips this entry.
            if (items != null && !FeatureFlags.isPhoneLoginVersion()) {
                // The size is taken before adding, so with the list just cleared this entry is
                // numbered 1.
                int itemsSize = items.size();
                String question1 = String.format(ResourceUtil2.getString(context, R.string.help_notification_question_majia), title);

                SpannableStringBuilder question1Builder = new SpannableStringBuilder(question1);
                // The span covers the title inside the sentence; tapping it opens this app's
                // settings page.
                int index1 = question1.indexOf(title);
                int end1 = index1 + title.length();
                if (index1 < 0) {
                    index1 = 0;
                }
                question1Builder.setSpan(
                        new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                MarketUtil.openAppSettings(context, context.getPackageName());
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(ResourceUtil2.getColor(context, R.color.add_title_bg));
                            }
                        },
                        index1,
                        end1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                String answer1 = ResourceUtil2.getString(context, R.string.help_notification_ask);
                // An empty text skips only this entry; the Huawei entry and the resource based
                // entries below are still added.
                if (!TextUtils.isEmpty(question1) && !TextUtils.isEmpty(answer1)) {
                    HelpItem item = new HelpItem();
                    // The question line is the number plus help_notification_ask, e.g. "1. "
                    // followed by that text, while the spanned sentence becomes the answer.
                    String question = itemsSize + 1 + ". " + answer1;
                    item.setQuestion(question);
                    item.setAnswer(question1Builder);
                    items.add(item);
                }
            }

            if (items != null) {
                // This runs only when the ROM name is exactly huawei.
                if (TextUtils.equals(RomUtil.getRomName(context), "huawei")) {
                    String question2part2 = ResourceUtil2.getString(context, R.string.go_setting);
                    // The entry is numbered after whatever is already in the list: 2 if the
                    // notification entry was added, otherwise 1.
                    int itemsSize = items.size();
                    String question2part1 = ResourceUtil2.getString(context, R.string.how_setting);
                    // Both how_setting and go_setting are formatted into one sentence, and each
                    // gets its own span.
                    String question2 = String.format(ResourceUtil2.getString(context, R.string.help_huawei_notification_question), question2part1, question2part2);

                    SpannableStringBuilder question2Builder = new SpannableStringBuilder(question2);
                    // The go_setting text opens the Huawei settings screen.
                    int indexHuawei1 = question2.indexOf(question2part2);
                    int endHuawei1 = indexHuawei1 + question2part2.length();
                    if (indexHuawei1 < 0) {
                        indexHuawei1 = 0;
                    }
                    question2Builder.setSpan(
                            new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    HuaweiSettings.openSettings(context);
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    ds.setColor(ResourceUtil2.getColor(context, R.color.add_title_bg));
                                }
                            },
                            indexHuawei1,
                            endHuawei1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // The how_setting text shows the setting guide instead.
                    int indexHuawei2 = question2.indexOf(question2part1);
                    question2Builder.setSpan(
                            new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    HuaweiSettings.showSettingGuide(context);
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    ds.setColor(ResourceUtil2.getColor(context, R.color.add_title_bg));
                                }
                            },
                            (indexHuawei2 < 0) ? 0 : indexHuawei2,
                            indexHuawei2 + question2part1.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    String answer2 = ResourceUtil2.getString(context, R.string.help_huawei_notification_ask);
                    if (!TextUtils.isEmpty(question2) && !TextUtils.isEmpty(answer2)) {
                        HelpItem item = new HelpItem();
                        String question = itemsSize + 1 + ". " + answer2;
                        item.setQuestion(question);
                        item.setAnswer(question2Builder);
                        items.add(item);
                    }
                }
            }
        }

        // The generic entries are first looked up with the ROM name as prefix; ROM "abc" gives
        // abc_ad_help_center_question1.
        String pre = RomUtil.getRomName(context) + '_';
        String suffixQuestion = "ad_help_center_question";
        String suffixAsk = "ad_help_center_ask";
        String str = pre + suffixQuestion + 1;
        String value = ResourceUtil.getString(context, str);
        Log.v(tag, pre + " string:" + value);
        // If there is no ROM-specific text, the brand is tried next; if that has none either, the
        // names stay unprefixed (ad_help_center_question1 and so on).
        if (TextUtils.isEmpty(value)) {
            // The brand is lower-cased with spaces turned to underscores, so brand "Abc Def" gives
            // the prefix abc_def_.
            pre = DeviceUtil.getBrand(context).toLowerCase().replace(" ", "_") + '_';
            value = ResourceUtil.getString(context, pre + suffixQuestion + 1);
            if (!TextUtils.isEmpty(value)) {//有手机品牌的文案
                suffixQuestion = pre + suffixQuestion;
                suffixAsk = pre + suffixAsk;
            }
        } else {//有rom品牌的文案
            suffixQuestion = pre + suffixQuestion;
            suffixAsk = pre + suffixAsk;
        }
        // The app name fills the %s in every question and answer below.
        String appName = ResourceUtil2.getString(context, R.string.app_name);
        // i counts resources from 1. The lite build stops after 7 and the phone-login build after
        // 10, and the smaller cap applies when both hold. Otherwise the loop runs until a question
        // is missing.
        for (int i = 1; i > 0 && (!FeatureFlags.isLiteVersion() || i <= 7) && (!FeatureFlags.isPhoneLoginVersion() || i <= 10); i++) {
            String questionName = suffixQuestion + i;
            String answerName = suffixAsk + i;
            // getIdentifier returns 0 when no such string exists, which sends the loop to the end
            // branch below.
            int questionIdStr = context.getResources().getIdentifier(questionName, "string", context.getPackageName());
            if (questionIdStr > 0) {
                HelpItem item = new HelpItem();
                String question = context.getString(questionIdStr);
                if (!TextUtils.isEmpty(question)) {
                    String prefix = (items == null ? 0 : items.size()) + 1 + ". ";
                    // A leading "N." or "N. " in the text is replaced with the next list number;
                    // with two entries present, "1. How does %s work" becomes "3. How does App
                    // work".
                    String replace = String.format(question, appName).replaceFirst("^\\d+\\. ?", prefix);
                    item.setQuestion(replace);
                }
                // An empty question skips the whole item.
                if (!question.isEmpty()) {
                    int answerIdStr = context.getResources().getIdentifier(answerName, "string", context.getPackageName());
                    if (answerIdStr > 0) {
                        String string = context.getString(answerIdStr);
                        if (!TextUtils.isEmpty(string)) {
                            String answer = String.format(string, appName);
                            // The 13th answer gets the cycle rules after a blank line when the
                            // feature is on and the user is VIP; if no rules are stored, only the
                            // answer and the blank line remain.
                            if (FeatureFlags.isElveTixEnabled() && i == 13 && VipUtil.isVip(context, false)) {//如果用户还是会员,并且走循环包月开关。则显示帮助和反馈文案
                                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(answer + "\n\n");
                                SpannableString elveTixRulesSpan = getElveTixRulesSpan(context);
                                if (elveTixRulesSpan != null && !TextUtils.isEmpty(elveTixRulesSpan.toString())) {
                                    spannableStringBuilder = spannableStringBuilder.append(elveTixRulesSpan);
                                }
                                item.setAnswer(spannableStringBuilder);
                            } else if (FeatureFlags.isPhoneLoginVersion() && i == 2) {
                                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(answer);
                                String str2 = "前往会员中心，先登录手机号再购买";
                                int indexStr = answer.indexOf(str2);
                                if (indexStr != -1) {
                                    int end = indexStr + str2.length();
                                    spannableStringBuilder.setSpan(
                                            new ClickableSpan() {
                                                @Override
                                                public void onClick(View widget) {
                                                    GameUtil.openMemberCenter(context);
                                                }

                                                @Override
                                                public void updateDrawState(TextPaint ds) {
                                                    ds.setColor(ResourceUtil2.getColor(context, R.color.button_bg));
                                                    ds.setUnderlineText(true);
                                                }
                                            },
                                            indexStr,
                                            end,
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                                item.setAnswer(spannableStringBuilder);
                            } else {
                                item.setAnswer(answer);
                            }
                        }
                    }
                    // The item is added only when its answer text is non-empty, so later items
                    // keep consecutive numbers.
                    if (item.getAnswer().toString().length() > 0 && !"".equals(item.getAnswer().toString()) && item.getAnswer().toString() != null) {
                        items.add(item);
                    }
                }
            } else {
                // Setting i to -1 lets i++ make it 0, so i > 0 fails and the loop ends at the
                // first missing question; with questions 1 to 5 present and 6 missing, question 7
                // is never read.
                i = -1;
            }
        }
    }

}
