/*
 * Robolectric tests of AppClass's in-app time ticker and of its Firebase event logging. Time moves
 * only when a test advances the main looper, one second per tick(), and the running total is read
 * from the default shared preferences that setUp puts into AppClass's static field. Events are
 * read back from the log, so the tests see whatever AppClass writes under the time_spent_event
 * tag.
 */
package com.dalridex.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppClassTest {
    private AppClass app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = (AppClass) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The static field keeps an earlier test's preferences in a reused sandbox.
        Field field = AppClass.class.getDeclaredField("sharedPreferences");
        field.setAccessible(true);
        // The null target works because the field is static.
        field.set(null, prefs);
    }

    /**
     * Package-private and static so NotifReceiverTest reads events the same way; a message without
     * the prefix comes back whole.
     */
    static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("time_spent_event")) {
            events.add(item.msg.replace("Firebase event fired with message ", ""));
        }
        return events;
    }

    private void tick() {
        // Moves the main looper's clock one second and runs every task due by then, which here is
        // one ticker step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void androidStartsAppClassFromTheManifest() {
        assertSame(app, AppClass.appContext);
    }

    @Test
    public void thresholdsFireOnceEachInOrderAndTickingEndsAfter300Seconds() {
        app.StartTimeInappTicker();
        // Runs only the tasks already due, the ticker's first step, without moving time.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> expected = new ArrayList<>();
        for (int seconds = 1; seconds <= 301; seconds++) {
            tick();
            // One event per 30 seconds: after 30 ticks total_time_spent_30_seconds, and so on up
            // to 300; tick 301 adds none, giving 10 events.
            if (seconds % 30 == 0) {
                expected.add("total_time_spent_" + seconds + "_seconds");
            }
            assertEquals(expected, events());
            // The rate flag turns true from tick 121, once the count passes 120 seconds.
            assertEquals(seconds > 120, AppClass.TimeInAppMoreThanLimitTimeForRate);
        }
        // 301 ticks of 1000 ms: the 301st second is still counted though no threshold remains.
        assertEquals(301000, prefs.getLong("totalTimeSpentInAppPrefsKey", 0));
        // Nothing is left queued, so the ticker stopped posting itself after 300 seconds.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        app.StartTimeInappTicker();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A restart after the end adds no time and repeats no event.
        assertEquals(301000, prefs.getLong("totalTimeSpentInAppPrefsKey", 0));
        assertEquals(expected, events());
    }

    @Test
    public void missedThresholdsCatchUpOnePerTickFromTheLargest() {
        // A stored 95 s with nothing logged yet means thresholds 30, 60 and 90 are already passed.
        prefs.edit().putLong("totalTimeSpentInAppPrefsKey", 95000).commit();
        app.StartTimeInappTicker();
        shadowOf(Looper.getMainLooper()).idle();
        // The first step logs only the largest passed threshold and adds no time.
        assertEquals(List.of("total_time_spent_90_seconds"), events());
        tick();
        tick();
        // Each tick logs the next smaller missed threshold while the total goes 95000 to 97000.
        assertEquals(List.of("total_time_spent_90_seconds", "total_time_spent_60_seconds",
                "total_time_spent_30_seconds"), events());
        assertEquals(97000, prefs.getLong("totalTimeSpentInAppPrefsKey", 0));
    }

    @Test
    public void stopPausesTheCountAndStartResumesFromTheStoredTotal() {
        app.StartTimeInappTicker();
        shadowOf(Looper.getMainLooper()).idle();
        tick();
        tick();
        app.StopTimeInAppTicker();
        // Ten idle seconds after stop leave 2000, so stop removes the pending step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(2000, prefs.getLong("totalTimeSpentInAppPrefsKey", 0));
        app.StartTimeInappTicker();
        shadowOf(Looper.getMainLooper()).idle();
        // Start resumes from the stored total and its first step adds nothing; the next tick adds
        // 1000.
        assertEquals(2000, prefs.getLong("totalTimeSpentInAppPrefsKey", 0));
        tick();
        assertEquals(3000, prefs.getLong("totalTimeSpentInAppPrefsKey", 0));
    }

    @Test
    public void logEventTurnsSpacesAndColonsIntoUnderscores() {
        AppClass.LogEventUsingFirebase(app, "level 2:done");
        // Space and colon both become underscores: "level 2:done" gives "level_2_done".
        assertEquals(List.of("level_2_done"), events());
        // The FirebaseAnalytics class here logs the name and prints the parameters Bundle, where
        // the rewritten name also sits under event_name.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("event_name=level_2_done"));
    }
}
