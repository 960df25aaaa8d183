/*
 * Robolectric tests of the navigation drawer and of Back. The drawer rows are, in order, More
 * Apps, Settings, Share and Rate. The first two swap the page and the toolbar title. Share and
 * Rate start store intents and leave the current page in place. Back or the toolbar's Up button on
 * a drawer page returns to the boost page, and Back there finishes the activity, after a warning
 * toast first when "doubleClick" is on.
 */
package step.forward.speaker.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Test
    public void drawerRowsShowTheirGlyphAndLabelAndOpenTheirPage() {
        MainActivity activity = App.start().get();
        ListView list = (ListView) activity.findViewById(R.id.drawer_list);
        // Glyphs are string resources shown in the icon font, so the expected text comes from the
        // same resources.
        int[] glyphs = {R.string.icon_more_apps, R.string.icon_settings, R.string.icon_share, R.string.icon_rate};
        String[] labels = {"More Apps", "Settings", "Share", "Rate"};
        for (int i = 0; i < 4; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(activity.getString(glyphs[i]), ((TextView) row.findViewById(R.id.drwIcon)).getText().toString());
            assertEquals(labels[i], ((TextView) row.findViewById(R.id.drwLabel)).getText().toString());
        }

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The home button toggles the drawer: the first click opens it and the second closes it.
        App.clickHome(activity);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        App.clickHome(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // The drawer is opened first so the test can see the row click close it again.
        App.clickHome(activity);
        App.clickDrawerRow(activity, 1);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(App.page(activity) instanceof SettingsFragment);
        assertEquals("Settings", App.title(activity));

        App.clickDrawerRow(activity, 0);
        assertTrue(App.page(activity) instanceof AppsFragment);
        assertEquals("More Apps", App.title(activity));
    }

    @Test
    public void backAndUpReturnToTheBoostPageWhereBackExits() {
        MainActivity activity = App.start().get();
        App.clickDrawerRow(activity, 1);
        activity.onBackPressed();
        App.idle();
        assertTrue(App.page(activity) instanceof VolumeBoosterFragment);
        assertEquals(activity.getString(R.string.menu), App.title(activity));
        assertFalse(activity.isFinishing());

        App.clickDrawerRow(activity, 0);
        // On a drawer page the toolbar button acts as Up and leads back to the boost page, not to
        // the drawer.
        App.clickHome(activity);
        assertTrue(App.page(activity) instanceof VolumeBoosterFragment);
        assertEquals(activity.getString(R.string.menu), App.title(activity));
        assertFalse(activity.isFinishing());

        // On the boost page, with "doubleClick" off, one Back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doubleClickToExitAsksForASecondPress() {
        App.prefs().edit().putBoolean("doubleClick", true).commit();
        MainActivity activity = App.start().get();
        // The first press only shows the toast. The second, right after, finishes.
        activity.onBackPressed();
        assertEquals("Double click to exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareAndRateOpenTheStore() {
        MainActivity activity = App.start().get();
        App.clickDrawerRow(activity, 2);
        // Share wraps an ACTION_SEND of plain text in a chooser, and the text ends with the app's
        // store link.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=step.forward.speaker.booster"));

        App.clickDrawerRow(activity, 3);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=step.forward.speaker.booster", rate.getDataString());
        // Rate opens the store but does not change the page shown.
        assertTrue(App.page(activity) instanceof VolumeBoosterFragment);
    }
}
