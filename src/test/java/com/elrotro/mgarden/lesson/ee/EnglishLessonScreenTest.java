package com.elrotro.mgarden.lesson.ee;

import com.elrotro.mgarden.by.if_.lesson.ChineseLessonScreenTest;
import com.elrotro.mgarden.utils.ad.ClassCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnglishLessonScreenTest {

    /** Home stage's EE entry: the levels shown with their locks as the server lists them. */
    @Test
    public void levelsShownWithTheirLocks() throws Exception {
        ChineseLessonScreenTest.levelsShownWithTheirLocks(ClassCache.ClassType.EE, EnglishLessonScreen.class, "l00ee", "122");
    }
}
