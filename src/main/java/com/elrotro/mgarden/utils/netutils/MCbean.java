/*
 * Describes one message-centre entry: owner uid, numeric message id, title, content, source,
 * creation time and a status code. Because it extends NetResult, it also carries the result fields
 * of a server answer.
 */
package com.elrotro.mgarden.utils.netutils;

/** A message of the message centre. */
public class MCbean extends NetResult {
    private String uid;
    private int msgId;
    private String title;
    private String content;
    private String source;
    /**
     * The creation time is kept as the string that was set and is never parsed here.
     */
    private String createTimeS;
    /**
     * The status is a plain int whose values are not checked by this bean.
     */
    private int status;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getCreateTimeS() {
        return createTimeS;
    }

    public void setCreateTimeS(String createTimeS) {
        this.createTimeS = createTimeS;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
