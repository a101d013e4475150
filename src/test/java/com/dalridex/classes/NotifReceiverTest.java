/*
 * Robolectric tests of the two-week reminder cycle: Utils arms the alarm, the test fires its
 * PendingIntent by hand, NotifReceiver posts one notification and re-arms, and a tap reaches
 * NotifClickedReceiver. Events are read with AppClassTest.events(), so both tests rely on the
 * analytics path logging under that tag.
 */
package com.dalridex.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.helper.util.Utils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class NotifReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = app.getSystemService(AlarmManager.class);

    private Notification deliverTheTwoWeekAlarm() throws Exception {
        Utils.ScheuduleTwoWeekNotif(app);
        // Sending the alarm's operation delivers the broadcast without waiting 14 days; idle()
        // then runs the receiver on the main looper.
        shadowOf(alarmManager).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    @Test
    public void deliveredAlarmPostsAReminderAndRearmsItself() throws Exception {
        long before = System.currentTimeMillis();
        Notification notification = deliverTheTwoWeekAlarm();
        String text = notification.extras.getString(Notification.EXTRA_TEXT);
        // The posted text is one of three strings, and its position plus one is the id the
        // receiver logs; an unknown text gives 0 and fails the next check.
        int id = List.of(app.getString(R.string.notif_text1), app.getString(R.string.notif_text2),
                app.getString(R.string.notif_text3)).indexOf(text) + 1;
        assertTrue(id > 0);
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("com.carringtones.motorsound", notification.getChannelId());
        assertEquals(List.of("notif_shown_id_" + id), AppClassTest.events());

        List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        // Exactly one alarm is pending, and it targets NotifReceiver.
        assertEquals(1, alarms.size());
        long fourteenDays = 14L * 24 * 60 * 60 * 1000;
        // The new alarm must fall 14 days after an instant inside the test, so it was armed during
        // delivery.
        assertTrue(alarms.get(0).triggerAtTime >= before + fourteenDays);
        assertTrue(alarms.get(0).triggerAtTime <= System.currentTimeMillis() + fourteenDays);
        assertEquals(NotifReceiver.class.getName(),
                shadowOf(alarms.get(0).operation).getSavedIntent().getComponent().getClassName());

        // A fresh PendingIntent cancels it only because Utils builds an equal one each time.
        Utils.UnscheduleTwoWeekNotifications(app);
        assertNull(shadowOf(alarmManager).getNextScheduledAlarm());
    }

    @Test
    public void tappingTheReminderLogsItsId() throws Exception {
        Notification notification = deliverTheTwoWeekAlarm();
        String shown = AppClassTest.events().get(0);
        // Sending the content intent acts as the user's tap.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The click event repeats the shown id, e.g. notif_shown_id_2 then notif_clicked_id_2.
        assertEquals(List.of(shown, shown.replace("shown", "clicked")), AppClassTest.events());
    }
}
