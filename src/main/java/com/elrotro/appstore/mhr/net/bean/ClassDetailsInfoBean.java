/*
 * Parcelable holder of fifteen int and string fields, with public fields plus a getter and setter
 * pair for each. writeToParcel and the Parcel constructor move every field in declaration order,
 * which differs from the order of the accessors. CREATOR lets Android rebuild instances and arrays
 * from a Parcel. When a ClassDetailsResponseBean holding this bean goes through CacheSaveFunction,
 * Gson writes these fields into the cached JSON under their Java names.
 */
package com.elrotro.appstore.mhr.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ClassDetailsInfoBean implements Parcelable {

    public int id;
    public int pid;
    public int clzId;
    public int studyGoalSeq;
    public String studySuggestContent;
    public String studyGoalContent;
    public String studyPointsContent;
    public String studyStageGoalContent;
    public int status;
    public String origin;
    public int readNum;
    public int readNumCount;
    public String clzName;
    public int readPageNum;
    public String courseCover;

    /**
     * The readNum and courseCover accessors come first, but accessor position has no effect on
     * parcelling, which follows writeToParcel.
     */
    public int getReadNum() {
        return readNum;
    }

    public void setReadNum(int readNum) {
        this.readNum = readNum;
    }

    public String getCourseCover() {
        return courseCover;
    }

    public void setCourseCover(String courseCover) {
        this.courseCover = courseCover;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getClzId() {
        return clzId;
    }

    public void setClzId(int clzId) {
        this.clzId = clzId;
    }

    public int getStudyGoalSeq() {
        return studyGoalSeq;
    }

    public void setStudyGoalSeq(int studyGoalSeq) {
        this.studyGoalSeq = studyGoalSeq;
    }

    public String getStudySuggestContent() {
        return studySuggestContent;
    }

    public void setStudySuggestContent(String studySuggestContent) {
        this.studySuggestContent = studySuggestContent;
    }

    public String getStudyGoalContent() {
        return studyGoalContent;
    }

    public void setStudyGoalContent(String studyGoalContent) {
        this.studyGoalContent = studyGoalContent;
    }

    public String getStudyPointsContent() {
        return studyPointsContent;
    }

    public void setStudyPointsContent(String studyPointsContent) {
        this.studyPointsContent = studyPointsContent;
    }

    public String getStudyStageGoalContent() {
        return studyStageGoalContent;
    }

    public void setStudyStageGoalContent(String studyStageGoalContent) {
        this.studyStageGoalContent = studyStageGoalContent;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public int getReadNumCount() {
        return readNumCount;
    }

    public void setReadNumCount(int readNumCount) {
        this.readNumCount = readNumCount;
    }

    public String getClzName() {
        return clzName;
    }

    public void setClzName(String clzName) {
        this.clzName = clzName;
    }

    public int getReadPageNum() {
        return readPageNum;
    }

    public void setReadPageNum(int readPageNum) {
        this.readPageNum = readPageNum;
    }


    /**
     * No-argument constructor for building the bean directly and filling it through fields or
     * setters; Gson also uses it when turning JSON into this class.
     */
    public ClassDetailsInfoBean() {
    }

    /**
     * Wire format: eight ints and seven strings in declaration order. For example, id, pid, clzId
     * and studyGoalSeq go out as four ints before the first string. The Parcel constructor reads
     * them back in exactly this sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.pid);
        dest.writeInt(this.clzId);
        dest.writeInt(this.studyGoalSeq);
        dest.writeString(this.studySuggestContent);
        dest.writeString(this.studyGoalContent);
        dest.writeString(this.studyPointsContent);
        dest.writeString(this.studyStageGoalContent);
        dest.writeInt(this.status);
        dest.writeString(this.origin);
        dest.writeInt(this.readNum);
        dest.writeInt(this.readNumCount);
        dest.writeString(this.clzName);
        dest.writeInt(this.readPageNum);
        // courseCover is written last, so any field added after it must also be read after it in
        // the Parcel constructor.
        dest.writeString(this.courseCover);
    }

    /**
     * Each read mirrors the matching write; swapping readInt and readString for one field would
     * misread that value and every value after it.
     */
    protected ClassDetailsInfoBean(Parcel in) {
        this.id = in.readInt();
        this.pid = in.readInt();
        this.clzId = in.readInt();
        this.studyGoalSeq = in.readInt();
        this.studySuggestContent = in.readString();
        this.studyGoalContent = in.readString();
        this.studyPointsContent = in.readString();
        this.studyStageGoalContent = in.readString();
        this.status = in.readInt();
        this.origin = in.readString();
        this.readNum = in.readInt();
        this.readNumCount = in.readInt();
        this.clzName = in.readString();
        this.readPageNum = in.readInt();
        this.courseCover = in.readString();
    }

    /**
     * Returns 0 because no field carries a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * readParcelable, including the call in ClassDetailsResponseBean, relies on this static
     * CREATOR to rebuild the type; newArray returns an array of nulls.
     */
    public static final Creator<ClassDetailsInfoBean> CREATOR = new Creator<ClassDetailsInfoBean>() {
        @Override
        public ClassDetailsInfoBean createFromParcel(Parcel source) {
            return new ClassDetailsInfoBean(source);
        }

        @Override
        public ClassDetailsInfoBean[] newArray(int size) {
            return new ClassDetailsInfoBean[size];
        }
    };
}
