/*
 * Robolectric test of launch as Android does it. The launcher intent must end on the boost page in
 * fullscreen, with the menu title, four drawer rows and the boost notification. It must also stamp
 * "date_lastLaunch" and schedule the reminder service to fire right away. Rebuilding the activity
 * must still leave exactly one boost page.
 */
package step.forward.speaker.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheBoostPage() {
        // Clock readings before and after launch bound the stamped launch time and the alarm time.
        long before = System.currentTimeMillis();
        ActivityController<MainActivity> controller = App.start();
        MainActivity activity = controller.get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof VolumeBoosterFragment);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(activity.getString(R.string.menu), ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(4, ((ListView) activity.findViewById(R.id.drawer_list)).getAdapter().getCount());
        assertNotNull(App.notifications().getNotification(710927));
        assertTrue(App.prefs().getLong("date_lastLaunch", 0) >= before);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(App.alarmManager()).getNextScheduledAlarm();
        assertEquals(ReminderService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The first reminder alarm is set for the moment of launch, not for later.
        assertTrue(alarm.triggerAtTime >= before && alarm.triggerAtTime <= System.currentTimeMillis());

        controller.recreate();
        App.idle();
        // After recreate, the restored fragments are counted: a boost page added again on top of
        // the restored one would make two.
        int boostPages = 0;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments())
            if (fragment instanceof VolumeBoosterFragment)
                boostPages++;
        assertEquals(1, boostPages);
    }
}
