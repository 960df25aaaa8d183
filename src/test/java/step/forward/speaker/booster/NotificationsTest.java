/*
 * Robolectric tests of the app's two notifications. Both carry the app's title, can't be cleared
 * and open SplashActivity. The boost notification shows only while both "notificationIcon" and
 * "boosted" are true. The reminder service posts its notice when the last launch is old enough and
 * re-schedules itself about half a day ahead while the reminder setting is on.
 */
package step.forward.speaker.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * One day in milliseconds; the launch ages and the reminder's re-schedule delay are measured
     * in it.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private static void assertOpensTheApp(Notification notification, String text) {
        assertEquals("Speaker Booster", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((notification.flags & Notification.FLAG_NO_CLEAR) != 0);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void boostNotificationFollowsBoostedAndTheIconSetting() {
        MainActivity activity = App.start().get();
        // At launch the boost notification is up with the text "enabled".
        assertOpensTheApp(App.notifications().getNotification(710927), "enabled");

        App.prefs().edit().putBoolean("notificationIcon", false).commit();
        // Turning either "notificationIcon" or "boosted" off takes the notification down when it
        // is next shown.
        activity.showBoostNotification();
        assertNull(App.notifications().getNotification(710927));

        App.prefs().edit().putBoolean("notificationIcon", true).putBoolean("boosted", false).commit();
        activity.showBoostNotification();
        assertNull(App.notifications().getNotification(710927));

        App.prefs().edit().putBoolean("boosted", true).commit();
        activity.showBoostNotification();
        assertNotNull(App.notifications().getNotification(710927));
    }

    @Test
    public void reminderShowsWhenDueAndResetsItselfWhileOn() {
        // A last launch six days back makes the reminder due.
        App.prefs().edit().putLong("date_lastLaunch", System.currentTimeMillis() - 6 * DAY).commit();
        long before = System.currentTimeMillis();
        Robolectric.buildService(ReminderService.class).create().startCommand(0, 1);
        assertOpensTheApp(App.notifications().getNotification(3445),
                "You haven't boosted your device in a while. Please, make sure to do a manual boost.");
        ShadowAlarmManager alarms = shadowOf(App.alarmManager());
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        // The next alarm falls half a day after the service ran, bounded by the clock readings
        // taken before and after the call.
        assertTrue(next.triggerAtTime >= before + DAY / 2 && next.triggerAtTime <= System.currentTimeMillis() + DAY / 2);
        assertEquals(ReminderService.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());

        // The alarm is cancelled so the check below sees only what the second run schedules.
        App.alarmManager().cancel(next.operation);
        // With the last launch only four days back and the reminder switched off, no notice is
        // posted and no alarm is set again.
        App.prefs().edit().putLong("date_lastLaunch", System.currentTimeMillis() - 4 * DAY)
                .putBoolean("appReminder", false).commit();
        Robolectric.buildService(ReminderService.class).create().startCommand(0, 2);
        assertNull(App.notifications().getNotification(3445));
        assertNull(alarms.getNextScheduledAlarm());
    }
}
