package com.galtenor.kxqp.model;

/**
 * The notice shown before a WeChat clone starts, as the server configures it (kept in
 * "user_phone_info"/"wechat_start_tips"). type 1 shows the dialog; title and content replace the
 * default texts when set, '#' in content marking a line break.
 */
public class WechatTipsBean {
    private int type;
    private String title;
    private String content;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "WechatTipsBean{type=" + type + ", title=" + title + ", content=" + content + "}";
    }
}
