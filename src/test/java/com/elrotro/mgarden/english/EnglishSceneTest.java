package com.elrotro.mgarden.english;

import com.elrotro.mgarden.by.if_.lesson.ChineseLessonScreenTest;
import com.elrotro.mgarden.utils.ad.ClassCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnglishSceneTest {

    /** Home stage's EN entry: the levels shown with their locks as the server lists them. */
    @Test
    public void levelsShownWithTheirLocks() throws Exception {
        // The shared lock check, with EN's class type, scene, course prefix and "119".
        ChineseLessonScreenTest.levelsShownWithTheirLocks(ClassCache.ClassType.EN, EnglishScene.class, "l00ne", "119");
    }
}
