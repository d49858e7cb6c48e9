package com.galtenor.kxqp.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * One feedback: what the user wrote on the feedback page (type, text, contact, pictures) and, in
 * the feedback record list from the server or the local copy, its id, time and the reply.
 * The picture names ("a.jpg|b.jpg", or picture addresses) are those uploaded for it.
 */
public class FeedbackInfo {
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    @SerializedName("feedback_id")
    private String feedbackId;

    @SerializedName("type")
    private int type;

    @SerializedName("category")
    private int category;

    @SerializedName("source")
    private int source;

    @SerializedName("content")
    private String content;

    @SerializedName("contact")
    private String contact;

    @SerializedName("app_name")
    private String appName;

    @SerializedName("images")
    private String picNames;

    @SerializedName("time")
    private String time;

    /** 1 when the feedback was answered. */
    @SerializedName("status")
    private int status;

    @SerializedName("reply_content")
    private String replyContent;

    @SerializedName("reply_sub_text")
    private String replySubText;

    /** Local pictures chosen for upload; not part of the record. */
    private transient ArrayList<String> picPaths = new ArrayList<>();

    public String getFeedbackId() {
        return feedbackId;
    }

    public void setFeedbackId(String feedbackId) {
        this.feedbackId = feedbackId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getContent() {
        return content;
    }

    public String content() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** The text sent to the server: the content, plus what the sender appends. */
    public String getMessage() {
        return content;
    }

    public void setMessage(String message) {
        this.content = message;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    /** The contact when it is a mobile number, else "". */
    public String getMobile() {
        return contact != null && MOBILE.matcher(contact).matches() ? contact : "";
    }

    /** The contact when it is not a mobile number (a QQ number), else "". */
    public String getQq() {
        return contact != null && !MOBILE.matcher(contact).matches() ? contact : "";
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPicNames() {
        return picNames;
    }

    public String images() {
        return picNames;
    }

    public void setPicNames(String picNames) {
        this.picNames = picNames;
    }

    public ArrayList<String> getPicPaths() {
        if (picPaths == null) {
            picPaths = new ArrayList<>();
        }
        return picPaths;
    }

    public void setPicPaths(ArrayList<String> picPaths) {
        this.picPaths = picPaths == null ? new ArrayList<>() : picPaths;
    }

    public void setImagePaths(ArrayList<String> imagePaths) {
        setPicPaths(imagePaths);
    }

    public String getTime() {
        return time;
    }

    public String feedbackTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public int replyStatus() {
        return status;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public String replyContent() {
        return replyContent;
    }

    public String replySubText() {
        return replySubText;
    }

    @Override
    public String toString() {
        return "FeedbackInfo{feedbackId=" + feedbackId + ", type=" + type + ", category=" + category
                + ", content=" + content + ", picNames=" + picNames + ", time=" + time + ", status="
                + status + "}";
    }
}
