/*
 * Test helper that launches the app through the real launcher intent, reaches app-wide state
 * (shared preferences, posted notifications, scheduled alarms) and drives the UI as a user would.
 * Every driving step ends by running Robolectric's paused main looper, so posted work and drawer
 * slides have finished before a test asserts. Preferences can be written before start(), which is
 * how tests seed what the activity reads at launch. After start(), the other helpers act on the
 * returned activity.
 */
package step.forward.speaker.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.android.controller.ActivityController;

/** Starts the app the way Android does, and drives it as a person would. */
final class App {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The same private preferences file the app reads, named by MainActivity.prefsName, so values
     * written here before start() are what the app sees at launch.
     */
    static SharedPreferences prefs() {
        return context().getSharedPreferences(MainActivity.prefsName, Context.MODE_PRIVATE);
    }

    static ShadowNotificationManager notifications() {
        // The shadow keeps posted notifications by id, which the tests look up: 710927 for the
        // boost notification and 3445 for the reminder.
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    static AlarmManager alarmManager() {
        return (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
    }

    /** The launcher intent opens SplashActivity, which goes on to MainActivity. */
    static ActivityController<MainActivity> start() {
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // getNextStartedActivity hands back the intent SplashActivity started; the two checks
        // below confirm it targets MainActivity and that the splash finished itself.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // MainActivity gets the very intent the splash sent. setup() runs it through create,
        // start, resume and makes it visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Runs whatever startup posted to the main thread, so callers start from a settled page.
        idle();
        return controller;
    }

    static void idle() {
        // Runs every main-looper message due by the current clock without moving the clock
        // forward. Delayed messages stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickDrawerRow(Activity activity, int position) {
        ListView drawerList = (ListView) activity.findViewById(R.id.drawer_list);
        // No row view is passed, and the position also serves as the item id.
        drawerList.performItemClick(null, position, position);
        settle(activity);
    }

    static Fragment page(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }

    /** The toolbar's drawer toggle, or its Up button while a drawer page shows. */
    static void clickHome(Activity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Clicks every ImageButton child of the toolbar. The navigation button is one of them, and
        // any other ImageButton there would be clicked too.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        settle(activity);
    }

    /** Lets the drawer's slide run to its end: Robolectric draws no frames to drive it. */
    static void settle(Activity activity) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Ten 100 ms steps move the clock one second in all. After each step, computeScroll lets
        // the drawer's drag helper continue its settle, and a final idle runs what the slide's end
        // posted.
        for (int i = 0; i < 10; i++) {
            looper.idleFor(Duration.ofMillis(100));
            drawer.computeScroll();
        }
        idle();
    }
}
