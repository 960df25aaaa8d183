/*
 * Robolectric tests of the boost page. They check that the volume sliders restore saved levels
 * into the audio streams and write them back when moved. They check that the Boost button runs its
 * staged progress dialog and then raises every stream to its maximum, and that a boost finishes
 * across a rotation. They also cover the rate dialog's buttons, the custom font, and the looping
 * animations across pause and resume. Tests seed preferences before App.start() because the
 * activity reads them at launch. The boost notification, id 710927, follows the "boosted"
 * preference throughout.
 */
package step.forward.speaker.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import step.forward.speaker.booster.ui.ViewAnimation;

@RunWith(RobolectricTestRunner.class)
public class BoostPageTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void slidersRestoreTheirStreamsAndSetThemWhenMoved() {
        // A saved media level of 3 must reach both the slider and the stream. The system slider,
        // with nothing saved, is expected at its stream's maximum.
        App.prefs().edit().putInt("mediaVolume", 3).commit();
        MainActivity activity = App.start().get();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int mediaMax = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int systemMax = audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        assertEquals(3, ((SeekBar) activity.findViewById(R.id.mediaSeekBar)).getProgress());
        assertEquals("3/" + mediaMax, text(App.page(activity).getView(), R.id.mediaProgressView));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(systemMax, ((SeekBar) activity.findViewById(R.id.systemSeekBar)).getProgress());
        assertEquals(systemMax + "/" + systemMax, text(App.page(activity).getView(), R.id.systemProgressView));
        // "boosted" has never been written, yet the boost notification is up, so a missing key
        // counts as boosted.
        assertFalse(App.prefs().contains("boosted"));
        assertNotNull(App.notifications().getNotification(710927));

        // A finger put down at the left end of the notification slider and lifted.
        SeekBar notify = (SeekBar) activity.findViewById(R.id.notifySeekBar);
        // A touch at x = 0 puts the slider at 0. The test expects that value in the stream, in
        // "notifyVolume" and in the label. Moving a slider also sets "boosted" to false, which
        // takes down the boost notification, and gives a 30 ms vibration.
        notify.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        notify.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        int notifyMax = audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        assertEquals("0/" + notifyMax, text(App.page(activity).getView(), R.id.noticesProgressView));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        assertEquals(0, App.prefs().getInt("notifyVolume", -1));
        assertFalse(App.prefs().getBoolean("boosted", true));
        assertNull(App.notifications().getNotification(710927));
        assertEquals(30, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void boostRunsItsStagesToTheMaxima() {
        // Starts un-boosted, so no notification shows. A launch_count of 1 makes the rate check at
        // the end of the boost a later call, so it shows its dialog instead of only counting.
        App.prefs().edit().putBoolean("boosted", false).putInt("mediaVolume", 1).putLong("launch_count", 1).commit();
        MainActivity activity = App.start().get();
        assertNull(App.notifications().getNotification(710927));

        // The task's background work runs at once on this thread; its stages then reach the
        // page one message at a time.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity.findViewById(R.id.Boost).performClick();
        assertEquals(50, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The dialog can't be cancelled, so Back cannot cut a boost short.
        assertFalse(shadowOf(progress).isCancelable());
        List<String> messages = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs one main-thread message at a time while the dialog shows and records the message
        // text each time it changes, so each stage is listed once. The 1000 cap stops the loop if
        // the dialog never closes.
        for (int i = 0; i < 1000 && progress.isShowing(); i++) {
            String message = shadowOf(progress).getMessage().toString();
            if (messages.isEmpty() || !messages.get(messages.size() - 1).equals(message))
                messages.add(message);
            looper.runOneTask();
        }
        assertEquals(Arrays.asList("Checking your hardware ...", "Calibrating your eQualizer ...",
                "Almost there ...", "And Voila! You are all set!"), messages);

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int mediaMax = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // After the last stage, the media, system and notification streams all sit at their
        // maxima, and the media level is saved.
        assertEquals(mediaMax, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(mediaMax, ((SeekBar) activity.findViewById(R.id.mediaSeekBar)).getProgress());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM), audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        assertTrue(App.prefs().getBoolean("boosted", false));
        assertEquals(mediaMax, App.prefs().getInt("mediaVolume", -1));
        assertNotNull(App.notifications().getNotification(710927));
        // The latest dialog is now the rate dialog, known by its i_love_it button.
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertNotNull(rate.findViewById(R.id.i_love_it));
    }

    @Test
    public void boostFinishesAfterARotation() {
        App.prefs().edit().putInt("mediaVolume", 1).commit();
        ActivityController<MainActivity> controller = App.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller.get().findViewById(R.id.Boost).performClick();
        // The activity is destroyed and rebuilt while stage messages are still queued. Idling then
        // drains them, and the boost must still save "boosted" and post the notification.
        controller.recreate();
        App.idle();
        assertTrue(App.prefs().getBoolean("boosted", false));
        assertNotNull(App.notifications().getNotification(710927));
    }

    @Test
    public void rateDialogButtonsAndDontShowAgain() {
        MainActivity activity = App.start().get();
        // The first call only counts.
        assertTrue(RateDialogHelper.shouldShowRateDialog(activity));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(RateDialogHelper.shouldShowRateDialog(activity));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // "Maybe later" only dismisses the dialog and opens nothing.
        dialog.findViewById(R.id.maybe_later).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertFalse(RateDialogHelper.shouldShowRateDialog(activity));
        dialog = ShadowDialog.getLatestDialog();
        // The other-apps button opens a store search but leaves the dialog open and saves no
        // choice.
        dialog.findViewById(R.id.another_cool_app_btn).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://search?q="));
        assertTrue(dialog.isShowing());
        assertFalse(App.prefs().contains("dontshowagain"));

        dialog.findViewById(R.id.i_love_it).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://details?id="));
        assertFalse(dialog.isShowing());
        assertTrue(App.prefs().getBoolean("dontshowagain", false));

        assertTrue(RateDialogHelper.shouldShowRateDialog(activity));
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void customFontReachesButtonTitleAndGlyphs() {
        MainActivity activity = App.start().get();
        // custFont1 holds the font family name that the button, the toolbar title and the drawer
        // glyphs must all use.
        String font = activity.getString(R.string.custFont1);
        TextView boost = (TextView) activity.findViewById(R.id.Boost);
        assertEquals(font, shadowOf(boost.getTypeface()).getFontDescription().getFamilyName());
        TextView title = (TextView) activity.findViewById(R.id.toolbar_title);
        assertEquals(font, shadowOf(title.getTypeface()).getFontDescription().getFamilyName());
        ListView drawer = (ListView) activity.findViewById(R.id.drawer_list);
        TextView glyph = (TextView) drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.drwIcon);
        assertEquals(font, shadowOf(glyph.getTypeface()).getFontDescription().getFamilyName());

        // The button's font is loaded once and shared by the next page's button.
        App.clickDrawerRow(activity, 1);
        activity.onBackPressed();
        App.idle();
        TextView again = (TextView) activity.findViewById(R.id.Boost);
        // The new page has a new button view but the very same Typeface object, so the font is
        // loaded once and reused.
        assertNotSame(boost, again);
        assertSame(boost.getTypeface(), again.getTypeface());
    }

    @Test
    public void leavingAndComingBackResumesTheLoops() {
        ActivityController<MainActivity> controller = App.start();
        View drop = controller.get().findViewById(R.id.raindrop_1);
        View panel = controller.get().findViewById(R.id.system_wrapper);
        Animation loop = drop.getAnimation();
        Animation appear = panel.getAnimation();
        // The raindrop loops forever. The panel's entry animation keeps its end state through
        // fillAfter.
        assertEquals(Animation.INFINITE, loop.getRepeatCount());
        assertTrue(appear.getFillAfter());

        // However long the pause, the loop resumes at the point of its cycle that it had reached.
        long created = Long.parseLong(ShadowLog.getLogsForTag("start").get(0).msg);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        controller.pause();
        long paused = SystemClock.uptimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        controller.resume();
        Animation resumed = drop.getAnimation();
        assertNotSame(loop, resumed);
        assertEquals(Animation.INFINITE, resumed.getRepeatCount());
        // The resumed loop's start time is set back by the phase reached at pause, (paused -
        // created) % duration, so that at resume it continues from that phase. For example, had
        // the duration been 1500 ms with pause 2000 ms after creation, the phase is 500 ms, and
        // the start lands 500 ms before the resume moment (paused + 5000).
        assertEquals(paused + 5000 - (paused - created) % resumed.getDuration(), resumed.getStartTime());
        // Only the looping animations are rebuilt. The entry animation is left as it was.
        assertSame(appear, panel.getAnimation());

        // One built with animation off has nothing to resume.
        ViewAnimation off = new ViewAnimation(drop, controller.get(), ViewAnimation.ViewType.IMAGEVIEW, 0, R.anim.raindrop_1, false);
        off.pause();
        off.resume(R.anim.raindrop_1);
        assertSame(resumed, drop.getAnimation());
    }
}
