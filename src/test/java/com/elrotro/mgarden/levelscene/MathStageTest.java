package com.elrotro.mgarden.levelscene;

import com.elrotro.mgarden.by.if_.lesson.ChineseLessonScreenTest;
import com.elrotro.mgarden.utils.ad.ClassCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MathStageTest {

    /** Home stage's LO entry: the levels shown with their locks as the server lists them. */
    @Test
    public void levelsShownWithTheirLocks() throws Exception {
        ChineseLessonScreenTest.levelsShownWithTheirLocks(ClassCache.ClassType.LO, MathStage.class, "l00lo", "102");
    }
}
