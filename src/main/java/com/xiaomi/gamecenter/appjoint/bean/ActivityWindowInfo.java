/*
 * A mutable bean describing a pop-up window linked to an activity: button settings, name and
 * title, vertical and horizontal picture URLs, send counters, timestamps and a status value. It
 * has only the implicit no-argument constructor, so every field starts at 0 or null until its
 * setter is called. Each field has one getter and one setter that store and return the value with
 * no checks or conversion. toString prints every field for logging, quoting the string fields.
 */
package com.xiaomi.gamecenter.appjoint.bean;

public class ActivityWindowInfo {
    /**
     * The window's own id is a long, while activityId further down is a String, so the two are not
     * directly comparable.
     */
    private long id;//弹窗id
    private int userType;//用户类型
    /**
     * Stored as an int rather than a boolean, so any value passes through unchanged; what each
     * value means is left to the code that reads it.
     */
    private int buttonUsed;//设置是否使用（button）
    private String buttonName;//button名称,按钮名称（例如：领取礼包）
    private String buttonUrl;//button_url点击后的点击链接
    private String windowName;//窗口名称
    private String windowTitle;//窗口标题
    private String pictureVertical;//窗口图片链接的url
    private String pictureHorizon;//窗口图片链接的url
    /**
     * The daily and overall counters are independent fields, and nothing here keeps allSendTimes
     * at or above daySendTimes.
     */
    private long daySendTimes;//每天发放总次数
    private long allSendTimes;//活动至今总发放次数
    private int activityType;//活动类型
    private String activityId;//活动id关联是哪个活动
    /**
     * Both timestamps are kept as plain strings, unlike the long times in the other beans, so no
     * parsing or format check happens when they are set.
     */
    private String createTime;//活动添加时间
    private String updateTime;//活动修改时间
    /**
     * An int, not a boolean; the setter accepts any value, including ones outside whatever set the
     * reader expects.
     */
    private int status;//是否为有效数据
    /**
     * The unit of this value is not fixed by this class; it is stored and returned exactly as
     * given.
     */
    private int windowShowtime;// 窗口显示时间

    public String getActivityId() {
        return activityId;
    }

    public int getActivityType() {
        return activityType;
    }

    public long getAllSendTimes() {
        return allSendTimes;
    }

    public String getButtonName() {
        return buttonName;
    }

    public String getButtonUrl() {
        return buttonUrl;
    }

    public int getButtonUsed() {
        return buttonUsed;
    }

    public String getCreateTime() {
        return createTime;
    }

    public long getDaySendTimes() {
        return daySendTimes;
    }

    public long getId() {
        return id;
    }

    public String getPictureHorizon() {
        return pictureHorizon;
    }

    public String getPictureVertical() {
        return pictureVertical;
    }

    public int getStatus() {
        return status;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public int getUserType() {
        return userType;
    }

    public String getWindowName() {
        return windowName;
    }

    public int getWindowShowtime() {
        return windowShowtime;
    }

    public String getWindowTitle() {
        return windowTitle;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public void setAllSendTimes(long allSendTimes) {
        this.allSendTimes = allSendTimes;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    public void setButtonUrl(String buttonUrl) {
        this.buttonUrl = buttonUrl;
    }

    public void setButtonUsed(int buttonUsed) {
        this.buttonUsed = buttonUsed;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDaySendTimes(long daySendTimes) {
        this.daySendTimes = daySendTimes;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPictureHorizon(String pictureHorizon) {
        this.pictureHorizon = pictureHorizon;
    }

    public void setPictureVertical(String pictureVertical) {
        this.pictureVertical = pictureVertical;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setWindowName(String windowName) {
        this.windowName = windowName;
    }

    public void setWindowShowtime(int windowShowtime) {
        this.windowShowtime = windowShowtime;
    }

    public void setWindowTitle(String windowTitle) {
        this.windowTitle = windowTitle;
    }

    /**
     * String fields are wrapped in single quotes by concatenation, so a field that was never set
     * prints as 'null'; for example, an unset buttonName gives buttonName='null'. Numeric fields
     * that were never set print as 0.
     */
    @Override
    public String toString() {
        return "ActivityWindowInfo{" +
                "id=" + id +
                ", userType=" + userType +
                ", buttonUsed=" + buttonUsed +
                ", buttonName='" + buttonName + '\'' +
                ", buttonUrl='" + buttonUrl + '\'' +
                ", windowName='" + windowName + '\'' +
                ", windowTitle='" + windowTitle + '\'' +
                ", pictureVertical='" + pictureVertical + '\'' +
                ", pictureHorizon='" + pictureHorizon + '\'' +
                ", daySendTimes=" + daySendTimes +
                ", allSendTimes=" + allSendTimes +
                ", activityType=" + activityType +
                ", activityId='" + activityId + '\'' +
                ", createTime='" + createTime + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", status=" + status +
                ", windowShowtime=" + windowShowtime +
                '}';
    }
}
