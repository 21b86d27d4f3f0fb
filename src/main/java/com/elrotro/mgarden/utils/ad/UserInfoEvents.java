/*
 * Keeps one shared record of the current page name and a mode tag, both derived from app objects.
 * setPage turns the last shown stage into a page name, and setMode maps a class type to a tag. The
 * getters read these values back, with getTag supplying a fallback when no tag is set. All callers
 * share the one object returned by getInstance.
 */
package com.elrotro.mgarden.utils.ad;

import com.elrotro.mgarden.book.view.ClassPage;
import com.elrotro.mgarden.dialog.HomeStage;
import com.elrotro.mgarden.utils.guide.BaseStage;

public class UserInfoEvents {
    static UserInfoEvents instance;

    private String pageName;
    private String tag;

    /**
     * A null stage, or a ClassPage whose classType is null, leaves the previous page name in
     * place.
     */
    public void setPage(BaseStage lastPage) {

        if (lastPage != null) {
            if (lastPage instanceof ClassPage) {
                ClassPage classPage = (ClassPage)lastPage;
                if (classPage.classType != null) {
                    this.pageName = classPage.classType.name();
                }
            } else if (lastPage instanceof HomeStage) {
                this.pageName = "Home";
            } else {
                this.pageName = lastPage.getClass().getSimpleName();
            }

        }
    }

    public String getPageName() {
        return pageName;
    }

    /**
     * Lesson and lessonUnity types map to their own name, except HW and HH, which share "XZ";
     * video types map to "SONG" for EGEN and EGZH and to "VIDEO" otherwise; any other lesson type
     * leaves the tag unchanged.
     */
    public void setMode(ClassCache.ClassType classType) {
        if (classType == null) {
            tag = ClassCache.ClassType.LZ.name();
            return;
        }
        if ((classType.lessonType == ClassCache.LessonType.lesson)
                ||(classType.lessonType == ClassCache.LessonType.lessonUnity)) {
            if ((classType == ClassCache.ClassType.HW) || (classType == ClassCache.ClassType.HH)) {
                tag = "XZ";
            } else {
                tag = classType.name();
            }
        } else if (classType.lessonType == ClassCache.LessonType.video) {
            if ((classType == ClassCache.ClassType.EGEN)||(classType == ClassCache.ClassType.EGZH)) {
                tag = "SONG";
            } else {
                tag = "VIDEO";
            }
        }
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return (tag == null || tag.isEmpty())? ClassCache.ClassType.RZ.name():tag;
    }

    public static UserInfoEvents getInstance() {
        // The lock keeps the lazy creation to a single object even if several threads race on
        // first use.
        synchronized (UserInfoEvents.class) {
            if (instance == null) {
                instance = new UserInfoEvents();
            }
            return instance;
        }
    }
}
