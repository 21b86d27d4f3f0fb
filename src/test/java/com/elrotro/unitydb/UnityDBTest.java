/*
 * Checks, through StarterActivity.onUnityMessage, that class progress sent as a "name::json"
 * message is stored and read back per class. Each activity is launched with unityLauncher and
 * classId extras, and the read message carries only the uid. The tests therefore expect the stored
 * progress to be keyed by the launch classId, so an activity for another class reads zeros. The
 * classId is expected to come back upper-cased.
 */
package com.elrotro.unitydb;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.elrotro.mgarden.MGardenApplication;
import com.elrotro.mgarden.StarterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityDBTest {

    @Test
    public void unityWritesClassProgressAndReadsItBack() {
        Intent intent = new Intent(MGardenApplication.instance, StarterActivity.class)
                .putExtra("unityLauncher", "0").putExtra("classId", "l00rz");
        StarterActivity unity = Robolectric.buildActivity(StarterActivity.class, intent).setup().get();

        // A write is expected to answer "1"; the read below sends no classId, so the class comes
        // from the launch intent.
        assertEquals("1", unity.onUnityMessage(
                "updateClsSchedule::{\"uid\":\"u1\",\"classId\":\"l00rz\",\"clsTotalTimes\":2,\"clsScoreAvg\":80}"));
        JSONObject read = JSONObject.parseObject(unity.onUnityMessage("getScheduleClassBean::{\"uid\":\"u1\"}"));

        assertEquals("L00RZ", read.getString("classId"));
        assertEquals(2, read.getIntValue("clsTotalTimes"));
        assertEquals(80, read.getIntValue("clsScoreAvg"));
    }

    @Test
    public void aSecondClassReadsItsOwnProgress() {
        Intent first = new Intent(MGardenApplication.instance, StarterActivity.class)
                .putExtra("unityLauncher", "0").putExtra("classId", "l00rz");
        StarterActivity unity = Robolectric.buildActivity(StarterActivity.class, first).setup().get();
        unity.onUnityMessage("updateClsSchedule::{\"uid\":\"u1\",\"classId\":\"l00rz\",\"clsTotalTimes\":2}");

        // A copy of the first intent with only classId replaced, so everything but the class stays
        // the same.
        Intent second = new Intent(first).putExtra("classId", "l01rz");
        unity = Robolectric.buildActivity(StarterActivity.class, second).setup().get();
        JSONObject read = JSONObject.parseObject(unity.onUnityMessage("getScheduleClassBean::{\"uid\":\"u1\"}"));
        assertEquals("L01RZ", read.getString("classId"));
        // Nothing was written for l01rz, so fastjson's getIntValue on the absent count gives 0,
        // not the 2 stored for l00rz.
        assertEquals(0, read.getIntValue("clsTotalTimes"));
    }
}
