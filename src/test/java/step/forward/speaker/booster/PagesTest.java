/*
 * Robolectric tests of the two drawer pages. More Apps lists the ad manager's promoted apps once
 * each, in first-seen order, and a row opens its app's store link. Settings rows toggle their
 * checkboxes, save the matching preferences and act at once on the boost notification and the
 * reminder alarm.
 */
package step.forward.speaker.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import ads.sdk.AppAd;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /**
     * The store link is built from the title. AppAd compares ads by link, so two ads with one
     * title count as duplicates.
     */
    private static AppAd ad(MainActivity activity, String title, String category) {
        return new AppAd(activity, title, category, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888),
                "market://details?id=" + title);
    }

    @Test
    public void moreAppsListsEachPromotedAppOnceAndOpensIt() {
        MainActivity activity = App.start().get();
        // Five ads with two repeats must show as three rows: Alpha, Beta and Gamma, in the order
        // first added.
        activity.getAdManager().getAds().add(ad(activity, "Alpha", "Music"));
        activity.getAdManager().getAds().add(ad(activity, "Beta", "Tools"));
        activity.getAdManager().getAds().add(ad(activity, "Alpha", "Music"));
        activity.getAdManager().getAds().add(ad(activity, "Beta", "Tools"));
        activity.getAdManager().getAds().add(ad(activity, "Gamma", "Games"));
        App.clickDrawerRow(activity, 0);

        ListView list = (ListView) activity.findViewById(R.id.appsListView);
        ListAdapter adapter = list.getAdapter();
        String[][] expected = {{"Alpha", "Music"}, {"Beta", "Tools"}, {"Gamma", "Games"}};
        assertEquals(expected.length, adapter.getCount());
        for (int i = 0; i < expected.length; i++) {
            View row = adapter.getView(i, null, list);
            assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.appTitle)).getText().toString());
            assertEquals(expected[i][1], ((TextView) row.findViewById(R.id.appCategory)).getText().toString());
        }

        // A click on the second row opens Beta's link.
        adapter.getView(1, null, list).findViewById(R.id.appsLayout).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("market://details?id=Beta", open.getDataString());
    }

    @Test
    public void settingsRowsToggleSaveAndTakeEffect() {
        MainActivity activity = App.start().get();
        App.clickDrawerRow(activity, 1);

        CheckBox doubleClick = (CheckBox) activity.findViewById(R.id.doubleClickSwitch);
        assertFalse(doubleClick.isChecked());
        // A click anywhere on the row flips the checkbox and saves "doubleClick".
        activity.findViewById(R.id.doubleClickLayout).performClick();
        assertTrue(doubleClick.isChecked());
        assertTrue(App.prefs().getBoolean("doubleClick", false));

        ShadowAlarmManager alarms = shadowOf(App.alarmManager());
        // The alarm set at launch is cancelled, so the alarm found after the toggle is one the
        // toggle scheduled, even while switching the reminder off.
        App.alarmManager().cancel(alarms.getNextScheduledAlarm().operation);
        CheckBox reminder = (CheckBox) activity.findViewById(R.id.appReminderSwitch);
        assertTrue(reminder.isChecked());
        activity.findViewById(R.id.appReminderLayout).performClick();
        assertFalse(reminder.isChecked());
        assertFalse(App.prefs().getBoolean("appReminder", true));
        assertNotNull(alarms.getNextScheduledAlarm());

        CheckBox icon = (CheckBox) activity.findViewById(R.id.notificationIconSwitch);
        assertNotNull(App.notifications().getNotification(710927));
        // The icon setting can be flipped from its row or from the checkbox itself. Both update
        // "notificationIcon" and take the notification down or bring it back at once.
        activity.findViewById(R.id.notificationLayout).performClick();
        assertFalse(App.prefs().getBoolean("notificationIcon", true));
        assertNull(App.notifications().getNotification(710927));
        icon.performClick();
        assertTrue(App.prefs().getBoolean("notificationIcon", false));
        assertNotNull(App.notifications().getNotification(710927));
    }
}
