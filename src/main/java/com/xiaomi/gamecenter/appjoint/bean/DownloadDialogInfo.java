/*
 * Carries download details: URL, MD5, size, force flag, guide link and guide word. They are passed
 * in directly or copied from a LoginProto.CheckSdkVersionRsp. Both constructors fill the same six
 * fields, and any of them can be changed afterwards through its setter.
 */
package com.xiaomi.gamecenter.appjoint.bean;

import org.xiaomi.gamecenter.milink.msg.LoginProto;

public class DownloadDialogInfo {
    private String mDownloadUrl;
    private String mMd5;
    private long mSize;
    private boolean mForce;
    private String mGuideLink;
    private String mGuideWord;

    /**
     * The arguments follow the field order, so two adjacent String arguments such as guideLink and
     * guideWord are easy to swap by mistake.
     */
    public DownloadDialogInfo(String downloadUrl, String md5, long size, boolean force, String guideLink, String guideWord) {
        mDownloadUrl = downloadUrl;
        mMd5 = md5;
        mSize = size;
        mForce = force;
        mGuideLink = guideLink;
        mGuideWord = guideWord;
    }

    /**
     * Copies the six values once at construction, so the response is not kept; a null rsp throws
     * NullPointerException on the first getter call.
     */
    public DownloadDialogInfo(LoginProto.CheckSdkVersionRsp rsp) {
        mDownloadUrl = rsp.getServiceDownloadUrl();
        mMd5 = rsp.getMd5();
        mSize = rsp.getSize();
        mForce = rsp.getForce();
        mGuideLink = rsp.getGuideLink();
        mGuideWord = rsp.getGuideWord();
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public String getGuideLink() {
        return mGuideLink;
    }

    public String getGuideWord() {
        return mGuideWord;
    }

    public String getMd5() {
        return mMd5;
    }

    public long getSize() {
        return mSize;
    }

    public boolean isForce() {
        return mForce;
    }

    public void setDownloadUrl(String downloadUrl) {
        mDownloadUrl = downloadUrl;
    }

    public void setForce(boolean force) {
        mForce = force;
    }

    public void setGuideLink(String guideLink) {
        mGuideLink = guideLink;
    }

    public void setGuideWord(String guideWord) {
        mGuideWord = guideWord;
    }

    public void setMd5(String md5) {
        mMd5 = md5;
    }

    public void setSize(long size) {
        mSize = size;
    }
}
