/*
 * Holds one lesson's data as public fields with getters and setters, and moves it between Android
 * components as a Parcelable. The parcel constructor and writeToParcel handle the same fields in
 * the same order, so the two must be changed together. The display date is built lazily:
 * formatStudyTime() formats studyTime with one static formatter shared by every instance, then
 * caches the text in formatStudyTime. That field is also parceled, so the cached text travels with
 * the object.
 */
package com.elrotro.appstore.mhr.net.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ClassInfoBean implements Parcelable {

    /**
     * Uses the yyyy-MM-dd pattern with the default locale and time zone. One formatter is shared
     * by all objects, so replacing it through setSimpleDateFormat changes every later first-time
     * formatting.
     */
    static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Parcel uses this to rebuild objects through the protected constructor; newArray only
     * allocates an empty array of the requested length.
     */
    public static final Creator<ClassInfoBean> CREATOR = new Creator<ClassInfoBean>() {
        @Override
        public ClassInfoBean createFromParcel(Parcel in) {
            return new ClassInfoBean(in);
        }

        @Override
        public ClassInfoBean[] newArray(int size) {
            return new ClassInfoBean[size];
        }
    };

    public String getClassNameFormat() {
        return classNameFormat;
    }

    public void setClassNameFormat(String classNameFormat) {
        this.classNameFormat = classNameFormat;
    }

    /**
     * Returns the cached text as it is, without formatting. It stays null until formatStudyTime()
     * runs, a setter fills it, or a parcel brings it in.
     */
    public String getFormatStudyTime() {
        return formatStudyTime;
    }

    public void setFormatStudyTime(String formatStudyTime) {
        this.formatStudyTime = formatStudyTime;
    }

    public static SimpleDateFormat getSimpleDateFormat() {
        return simpleDateFormat;
    }

    public static void setSimpleDateFormat(SimpleDateFormat simpleDateFormat) {
        ClassInfoBean.simpleDateFormat = simpleDateFormat;
    }

    /**
     * 是否为试听课
     */
    public boolean isExperienceLessons;

    public boolean isExperienceLessons() {
        return isExperienceLessons;
    }

    public void setExperienceLessons(boolean experienceLessons) {
        isExperienceLessons = experienceLessons;
    }

    private String formatStudyTime;

    /**
     * Formats only when the cache is null or empty, reading studyTime as milliseconds since the
     * epoch; for example, 86400000 gives 1970-01-02 in a UTC zone. Once filled, the cache is
     * returned unchanged even if studyTime changes later, and setFormatStudyTime(null) forces a
     * new format.
     */
    public String formatStudyTime() {
        if (TextUtils.isEmpty(formatStudyTime)) {
            formatStudyTime = simpleDateFormat.format(new Date(studyTime));
        }
        return formatStudyTime;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    /**
     * 是否为新课课程
     */
    public boolean isFreshLessons;

    public boolean isFreshLessons() {
        return isFreshLessons;
    }

    public void setFreshLessons(boolean freshLessons) {
        isFreshLessons = freshLessons;
    }

    public String classCover;//课程封面
    public String classGameEngineType;
    public int classId;//课程id
    public String className;//课程名称
    public String classNameFormat;
    public String classResType;
    public String classType;//课程类型: fishClass-小鱼课  herbClass-果冻课
    public int classVersion;//当前课程版本 只有在isUpdate=1时进行判断此参数
    public String clzId;//课程id 客户端自己组成的 mac+classId
    public boolean currentDay;//是否为今天里面的一个课程
    public int day;//对应于position属性的连续日期天数
    public String description;//课程描述
    public boolean exercise;//是否可以练习 在itemId有值的时候才生效
    public boolean expand;//是否展开
    public boolean free;//是否免费课程 不需要缴费
    public String imgUrl;//课程封面Url
    public int isPay;//是否已支付
    public int isUpdate;//是否有更新
    public int lessions;//课程所包含的课节数 如 1/6  1/6后面的6就是此课程包含的课节
    public int minSuportVersion;//最小支持 版本
    public int num;//第几讲
    public String pkgName;//课程对应的包名 果冻课表示课件 小鱼课表示课件
    public int playType;//播放类型 参见AnimDetailActivity 中 //是否可以播放 0:不可以播放,1免费可以播放(米哈热幼儿园前1课程可播放),2:轻量 3:重课包
    public int readNum;//统计的 课程总阅读人数
    public String readNumStr;
    public String resUrl;//课程资料对象下载url
    public int sortNo;//课程列表显示 按照此 字段排序  小 -- 大  依次排序
    public int state;//当前课程设置的状态
    /**
     * formatStudyTime() reads this as epoch milliseconds, so a value of 0 shows as 1970-01-01 in a
     * UTC zone.
     */
    public long studyTime;//日期 2017-01-01
    public String title;//标题
    public long updateTime;//更新时间

    public int week; // 对应于week属性的连续日期周数

    public ClassInfoBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel has no field names, so
     * any mismatch shifts every later read. Each boolean comes back from one byte, where any
     * non-zero value means true.
     */
    protected ClassInfoBean(Parcel in) {
        classCover = in.readString();
        classGameEngineType = in.readString();
        classId = in.readInt();
        className = in.readString();
        classNameFormat = in.readString();
        classResType = in.readString();
        classType = in.readString();
        classVersion = in.readInt();
        clzId = in.readString();
        currentDay = in.readByte() != 0;
        day = in.readInt();
        description = in.readString();
        exercise = in.readByte() != 0;
        expand = in.readByte() != 0;
        free = in.readByte() != 0;
        imgUrl = in.readString();
        isPay = in.readInt();
        isUpdate = in.readInt();
        lessions = in.readInt();
        minSuportVersion = in.readInt();
        num = in.readInt();
        pkgName = in.readString();
        playType = in.readInt();
        readNum = in.readInt();
        readNumStr = in.readString();
        resUrl = in.readString();
        sortNo = in.readInt();
        state = in.readInt();
        studyTime = in.readLong();
        title = in.readString();
        updateTime = in.readLong();
        isFreshLessons = in.readByte() != 0;
        isExperienceLessons = in.readByte() != 0;
        // Restores the cached date text, so formatStudyTime() on the copy returns it without
        // formatting again.
        formatStudyTime = in.readString();
        week = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the order the parcel constructor reads, so a new field must go at the same
     * position in both. Booleans go out as a single byte, 1 for true and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(classCover);
        dest.writeString(classGameEngineType);
        dest.writeInt(classId);
        dest.writeString(className);
        dest.writeString(classNameFormat);
        dest.writeString(classResType);
        dest.writeString(classType);
        dest.writeInt(classVersion);
        dest.writeString(clzId);
        dest.writeByte((byte) (currentDay ? 1 : 0));
        dest.writeInt(day);
        dest.writeString(description);
        dest.writeByte((byte) (exercise ? 1 : 0));
        dest.writeByte((byte) (expand ? 1 : 0));
        dest.writeByte((byte) (free ? 1 : 0));
        dest.writeString(imgUrl);
        dest.writeInt(isPay);
        dest.writeInt(isUpdate);
        dest.writeInt(lessions);
        dest.writeInt(minSuportVersion);
        dest.writeInt(num);
        dest.writeString(pkgName);
        dest.writeInt(playType);
        dest.writeInt(readNum);
        dest.writeString(readNumStr);
        dest.writeString(resUrl);
        dest.writeInt(sortNo);
        dest.writeInt(state);
        dest.writeLong(studyTime);
        dest.writeString(title);
        dest.writeLong(updateTime);
        dest.writeByte((byte) (isFreshLessons ? 1 : 0));
        dest.writeByte((byte) (isExperienceLessons ? 1 : 0));
        dest.writeString(formatStudyTime);
        dest.writeInt(week);
    }
}
