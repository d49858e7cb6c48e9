/*
 * Holds a message's title, content and tail, each starting as an empty string rather than null.
 * Only content and tail have getters.
 */
package com.bravorio.fsds.account;

public class MessageInfo {

    public String title = "";
    public String content = "";
    public String tail = "";

    public String getTail() {
        return tail;
    }

    public String getContent() {
        return content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTail(String tail) {
        this.tail = tail;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
