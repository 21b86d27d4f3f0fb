/*
 * Holds the metadata of one playable track or story and carries it between Android components as a
 * Parcelable. Several getters do not return their field as stored: id, name, subtitle and
 * description fall back to class_id or class_name when empty, the URL switches to a local file URI
 * once downloadSavePath is set, and the two count strings are built from raw counts when no text
 * is stored. writeToParcel and the Parcel constructor move every field in one fixed order, so the
 * two lists must change together. Two static helpers turn counts into short labels, scaling values
 * of 10000 or more into units of 10000.
 */
package com.elrotro.media;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.UUID;

/**
 * Encapsulates metadata for a single playable track.
 */
public class Track implements Parcelable{

    /**
     * Set to a random UUID by the no-argument constructor. getId falls back to class_id only when
     * this is null or empty, and equals compares ids through getId.
     */
    String id;
    /**
     * Remote address, returned by getUrl only while downloadSavePath is empty.
     */
    String url;

    /**
     * 下载的文件路径
     */
    String downloadSavePath;

    /**
     * 故事名称
     */
    String name;
    /**
     * 故事的副标题
     */
    String nameSubtitle;
    String pkg_name;
    /**
     * Separate from the isPay field: each has its own accessors and parcel slot, so setting one
     * leaves the other unchanged.
     */
    int is_pay;
    int version;
    /**
     * class_name - 故事名称
     */
    String class_name;
    int update;
    /**
     * 主要用到描述
     */
    String description;

    String class_id;

    /**
     * 课时数
     */
    String lessions;

    public String getClassType() {
        return classType;
    }

    public void setClassType(String classType) {
        this.classType = classType;
    }

    String classType;
    long update_time;
    int play_type;


    String class_cover;

    public String getStageName() {
        return stageName;
    }

    public void setStageName(String stageName) {
        this.stageName = stageName;
    }

    String stageName;

    public int getIsPay() {
        return isPay;
    }

    public void setIsPay(int isPay) {
        this.isPay = isPay;
    }

    int isPay;

    public int getEnter() {
        return enter;
    }

    public void setEnter(int enter) {
        this.enter = enter;
    }

    int enter;

    boolean free;

    int isDownload;

    private int bannerType;
    private int count;
    private long createTime;
    private String imgUrl;
    private int lengthTime;
    private int numJoin;
    private int number;
    private int pointPraise;
    private String screen;
    private float size;
    private int star;
    private int status;
    private String title;
    private String userId;
    private boolean voted;
    private int historyId;
    /**
     * Stored display text. When it is empty, getNumJoinStr builds the text from numJoin instead.
     */
    private String numJoinStr;
    private String pointPraiseStr;
    private String typeStr;

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public int getBannerType() {
        return bannerType;
    }

    public void setBannerType(int bannerType) {
        this.bannerType = bannerType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getLengthTime() {
        return lengthTime;
    }

    public void setLengthTime(int lengthTime) {
        this.lengthTime = lengthTime;
    }

    public int getNumJoin() {
        return numJoin;
    }

    public void setNumJoin(int numJoin) {
        this.numJoin = numJoin;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getPointPraise() {
        return pointPraise;
    }

    public void setPointPraise(int pointPraise) {
        this.pointPraise = pointPraise;
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public float getSize() {
        return size;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isVoted() {
        return voted;
    }

    public void setVoted(boolean voted) {
        this.voted = voted;
    }

    public int getHistoryId() {
        return historyId;
    }

    public void setHistoryId(int historyId) {
        this.historyId = historyId;
    }

    public String getTypeStr() {
        return typeStr;
    }

    public void setTypeStr(String typeStr) {
        this.typeStr = typeStr;
    }

    public int getIsDownload() {
        return isDownload;
    }

    public void setIsDownload(int isDownload) {
        this.isDownload = isDownload;
    }

    @Override
    public boolean equals(Object obj) {
        // Uses the exact runtime class, so an instance of a subclass never equals a plain Track.
        // Ids are compared case-insensitively after the class_id fallback in getId.
        if(obj.getClass() != getClass()) {
            return false;
        }
        return ((Track)obj).getId().equalsIgnoreCase(getId());
    }

    public void setSize(float size) {
        this.size = size;
    }

    public Track(){
        // Because id is non-empty from here on, getId returns this UUID rather than class_id until
        // setId stores a null or empty value. Two Tracks built this way do not compare equal
        // unless one of their ids is changed.
        id = UUID.randomUUID().toString();
    }

    public String getId() {
        // TextUtils.isEmpty is true for both null and "", so either value falls through to
        // class_id, which may itself be null.
        return TextUtils.isEmpty(id)?getClass_id():id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return TextUtils.isEmpty(downloadSavePath)?url: Uri.fromFile(new File(downloadSavePath)).toString();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDownloadSavePath() {
        return downloadSavePath;
    }

    public void setDownloadSavePath(String downloadSavePath) {
        this.downloadSavePath = downloadSavePath;
    }

    public String getName() {
        // Falls back to class_name, so the result is null only when both are unset.
        return TextUtils.isEmpty(name)?getClass_name():name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameSubtitle() {
        // The subtitle falls back to class_name, not to name.
        return TextUtils.isEmpty(nameSubtitle)?getClass_name():nameSubtitle;
    }

    public void setNameSubtitle(String nameSubtitle) {
        this.nameSubtitle = nameSubtitle;
    }

    public String getPkg_name() {
        return pkg_name;
    }

    public void setPkg_name(String pkg_name) {
        this.pkg_name = pkg_name;
    }

    public int getIs_pay() {
        return is_pay;
    }

    public void setIs_pay(int is_pay) {
        this.is_pay = is_pay;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public int getUpdate() {
        return update;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    public String getDescription() {
        // Same class_name fallback as getName.
        return TextUtils.isEmpty(description)?getClass_name():description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getLessions() {
        return lessions;
    }

    public void setLessions(String lessions) {
        this.lessions = lessions;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public int getPlay_type() {
        return play_type;
    }

    public void setPlay_type(int play_type) {
        this.play_type = play_type;
    }

    public String getClass_cover() {
        return class_cover;
    }

    public void setClass_cover(String class_cover) {
        this.class_cover = class_cover;
    }

    public String getNumJoinStr() {
        // With no stored text, numJoin 8000 gives "8000人参与" and 25000 gives "2.50万人参与".
        return TextUtils.isEmpty(numJoinStr)?humanNumJoin(numJoin):numJoinStr;
    }

    public void setNumJoinStr(String numJoinStr) {
        this.numJoinStr = numJoinStr;
    }

    public String getPointPraiseStr() {
        // With no stored text, the count goes through humanNumJoin. With stored text, counts under
        // 10000 still ignore it: pointPraise 42 gives "42人". The stored string is returned only at
        // 10000 or more.
        return TextUtils.isEmpty(pointPraiseStr)?humanNumJoin(pointPraise):(pointPraise<10000?pointPraise+"人":pointPraiseStr);
    }

    public void setPointPraiseStr(String pointPraiseStr) {
        this.pointPraiseStr = pointPraiseStr;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format: the Parcel constructor reads fields back purely by
        // position, so inserting, removing or reordering one line here without the same change
        // there shifts every later value.
        dest.writeString(this.id);
        dest.writeString(this.url);
        dest.writeString(this.downloadSavePath);
        dest.writeString(this.name);
        dest.writeString(this.nameSubtitle);
        dest.writeString(this.pkg_name);
        dest.writeInt(this.is_pay);
        dest.writeInt(this.version);
        dest.writeString(this.class_name);
        dest.writeInt(this.update);
        dest.writeString(this.description);
        dest.writeString(this.class_id);
        dest.writeString(this.lessions);
        dest.writeLong(this.update_time);
        dest.writeInt(this.play_type);
        dest.writeString(this.class_cover);
        // Parcel has no boolean write here, so the flag travels as byte 1 or 0 and is read back as
        // != 0.
        dest.writeByte(this.free ? (byte) 1 : (byte) 0);
        dest.writeInt(this.isDownload);
        dest.writeInt(this.bannerType);
        dest.writeInt(this.count);
        dest.writeLong(this.createTime);
        dest.writeString(this.imgUrl);
        dest.writeInt(this.lengthTime);
        dest.writeInt(this.numJoin);
        dest.writeInt(this.number);
        dest.writeInt(this.pointPraise);
        dest.writeString(this.screen);
        dest.writeFloat(this.size);
        dest.writeInt(this.star);
        dest.writeInt(this.status);
        dest.writeString(this.title);
        dest.writeString(this.userId);
        dest.writeByte(this.voted ? (byte) 1 : (byte) 0);
        dest.writeInt(this.historyId);
        dest.writeString(this.numJoinStr);
        dest.writeString(this.pointPraiseStr);
        dest.writeString(this.typeStr);
        dest.writeString(this.stageName);
        dest.writeInt(this.isPay);
        dest.writeInt(this.enter);
        dest.writeString(this.classType);
    }

    protected Track(Parcel in) {
        // Unlike the public constructor, no UUID is generated here. A null id written by the
        // sender stays null, and getId then falls back to class_id.
        this.id = in.readString();
        this.url = in.readString();
        this.downloadSavePath = in.readString();
        this.name = in.readString();
        this.nameSubtitle = in.readString();
        this.pkg_name = in.readString();
        this.is_pay = in.readInt();
        this.version = in.readInt();
        this.class_name = in.readString();
        this.update = in.readInt();
        this.description = in.readString();
        this.class_id = in.readString();
        this.lessions = in.readString();
        this.update_time = in.readLong();
        this.play_type = in.readInt();
        this.class_cover = in.readString();
        this.free = in.readByte() != 0;
        this.isDownload = in.readInt();
        this.bannerType = in.readInt();
        this.count = in.readInt();
        this.createTime = in.readLong();
        this.imgUrl = in.readString();
        this.lengthTime = in.readInt();
        this.numJoin = in.readInt();
        this.number = in.readInt();
        this.pointPraise = in.readInt();
        this.screen = in.readString();
        this.size = in.readFloat();
        this.star = in.readInt();
        this.status = in.readInt();
        this.title = in.readString();
        this.userId = in.readString();
        this.voted = in.readByte() != 0;
        this.historyId = in.readInt();
        this.numJoinStr = in.readString();
        this.pointPraiseStr = in.readString();
        this.typeStr = in.readString();
        this.stageName = in.readString();
        this.isPay = in.readInt();
        this.enter = in.readInt();
        this.classType = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild Track instances and arrays from a
     * Parcel.
     */
    public static final Creator<Track> CREATOR = new Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel source) {
            return new Track(source);
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };

    /**
     * Shared by both formatters. The pattern always gives two decimals, for example 1.5 becomes
     * "1.50", and it uses the default locale's decimal separator.
     */
    static DecimalFormat mDecimalFormat = new DecimalFormat("0.00");
    public static String humanNumJoin(int joinNum) {
        // Counts below 10000, including zero and negative values, are shown as the raw number.
        if(joinNum < 10000) {
            return joinNum+"人参与";
        }
        // The float division scales to units of 10000: 12345 becomes 1.2345, which is formatted as
        // "1.23" and shown as "1.23万人参与".
        String joinNumStr = mDecimalFormat.format((float)joinNum/10000);
        return  joinNumStr+"万人参与";
    }

    /**
     * Same thresholds and scaling as humanNumJoin, only with a shorter suffix: 30000 gives
     * "3.00万人".
     */
    public static String humanPointPraise(int joinNum) {
        if(joinNum < 10000) {
            return joinNum+"人";
        }
        String joinNumStr = mDecimalFormat.format((float)joinNum/10000);
        return  joinNumStr+"万人";
    }


}
