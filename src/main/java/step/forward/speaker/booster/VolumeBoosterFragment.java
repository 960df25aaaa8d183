/*
 * Runs the main volume screen, where three seek bars each drive one audio stream, show "level/max"
 * and save the level to shared preferences, clearing the boosted flag on every change. On creation
 * each stream is set silently to its stored level, or to its maximum when none is stored. The
 * boost button starts BoostTask, which waits on a worker thread and posts progress steps to the UI
 * thread. At step three it applies the equalizer and raises all streams to their maxima, then it
 * saves those maxima with boosted set to true. Decorative animations are paused and resumed with
 * the fragment.
 */
package step.forward.speaker.booster;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import step.forward.speaker.booster.ui.ViewAnimation;

public class VolumeBoosterFragment extends Fragment {
    /**
     * Gives short pulses: 20 or 30 ms when a drag ends and 50 ms on the boost press.
     */
    private Vibrator vibrator = null;
    /**
     * The stream maxima are read in initVolumeControls and stay 0 until then. Each one sets its
     * seek bar's range, serves as the fallback when no level is stored, and is the level the boost
     * applies.
     */
    private Integer systemMaxVolume = 0;
    private Integer mediaMaxVolume = 0;
    private Integer notifyMaxVolume = 0;

    private TextView systemProgressView;
    private TextView mediaProgressView;
    private TextView noticesProgressView;

    private SeekBar systemSeekBar;
    private SeekBar mediaSeekBar;
    private SeekBar notifySeekBar;

    private AudioManager audioManager;
    private SharedPreferences preferences;

    protected Animation animation = null;

    /**
     * The boost's equalizer, held past this screen so that it is not collected and its effect does
     * not end.
     */
    private static Equalizer equalizer = null;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        rootView = view;

        // initVolumeControls restores the levels and wires the controls. findViews builds the
        // animation objects that startAnimations needs, which is safe because onResume always
        // follows onCreateView.
        initVolumeControls(view);
        findViews(view);

        return view;
    }

    private ViewAnimation raindrop1Anim;
    private ViewAnimation raindrop2Anim;
    private ViewAnimation raindrop3Anim;
    private ViewAnimation raindrop4Anim;
    private ViewAnimation circle1Anim;
    private ViewAnimation circle2Anim;
    private ViewAnimation circle3Anim;
    private ViewAnimation systemWrapperAnim;
    private ViewAnimation mediaWrapperAnim;
    private ViewAnimation notificationsWrapperAnim;

    protected ImageView raindrop1View;
    protected ImageView raindrop2View;
    protected ImageView raindrop3View;
    protected ImageView raindrop4View = null;
    protected ImageView circle1View;
    protected ImageView circle2View;
    protected ImageView circle3View = null;
    protected RelativeLayout systemWrapperView;
    protected RelativeLayout mediaWrapperView;
    protected RelativeLayout notificationsWrapperView = null;

    /**
     * Looks up the decorative views and pairs each one with a ViewAnimation built from its view id
     * and animation resource. These fields must be set before startAnimations or stopAnimations
     * run.
     */
    private void findViews(View v) {
        raindrop1View = (ImageView)v.findViewById(R.id.raindrop_1);
        raindrop2View = (ImageView)v.findViewById(R.id.raindrop_2);
        raindrop3View = (ImageView)v.findViewById(R.id.raindrop_3);
        raindrop4View = (ImageView)v.findViewById(R.id.raindrop_4);
        circle1View = (ImageView)v.findViewById(R.id.circle_1);
        circle2View = (ImageView)v.findViewById(R.id.circle_2);
        circle3View = (ImageView)v.findViewById(R.id.circle_3);
        systemWrapperView = (RelativeLayout)v.findViewById(R.id.system_wrapper);
        mediaWrapperView = (RelativeLayout)v.findViewById(R.id.media_wrapper);
        notificationsWrapperView = (RelativeLayout)v.findViewById(R.id.notifications_wrapper);

        raindrop1Anim = new ViewAnimation(raindrop1View, getActivity(), ViewAnimation.ViewType.IMAGEVIEW, R.id.raindrop_1, R.anim.raindrop_1, true);
        raindrop2Anim = new ViewAnimation(raindrop2View, getActivity(), ViewAnimation.ViewType.IMAGEVIEW, R.id.raindrop_2, R.anim.raindrop_2, true);
        raindrop3Anim = new ViewAnimation(raindrop3View, getActivity(), ViewAnimation.ViewType.IMAGEVIEW, R.id.raindrop_3, R.anim.raindrop_3, true);
        raindrop4Anim = new ViewAnimation(raindrop4View, getActivity(), ViewAnimation.ViewType.IMAGEVIEW, R.id.raindrop_4, R.anim.raindrop_4, true);
        circle1Anim = new ViewAnimation(circle1View, getActivity(), ViewAnimation.ViewType.IMAGEVIEW, R.id.circle_1, R.anim.circle_1, true);
        circle2Anim = new ViewAnimation(circle2View, getActivity(), ViewAnimation.ViewType.IMAGEVIEW, R.id.circle_2, R.anim.circle_2, true);
        circle3Anim = new ViewAnimation(circle3View, getActivity(), ViewAnimation.ViewType.IMAGEVIEW, R.id.circle_3, R.anim.circle_3, true);
        systemWrapperAnim = new ViewAnimation(systemWrapperView, getActivity(), ViewAnimation.ViewType.RELATIVELAYOUT, R.id.system_wrapper, R.anim.appear_1, true);
        mediaWrapperAnim = new ViewAnimation(mediaWrapperView, getActivity(), ViewAnimation.ViewType.RELATIVELAYOUT, R.id.media_wrapper, R.anim.appear_2, true);
        notificationsWrapperAnim = new ViewAnimation(notificationsWrapperView, getActivity(), ViewAnimation.ViewType.RELATIVELAYOUT, R.id.notifications_wrapper, R.anim.appear_3, true);
    }

    /**
     * Each animation is resumed with the same resource it was built with in findViews.
     */
    private void startAnimations() {
        raindrop1Anim.resume(R.anim.raindrop_1);
        raindrop2Anim.resume(R.anim.raindrop_2);
        raindrop3Anim.resume(R.anim.raindrop_3);
        raindrop4Anim.resume(R.anim.raindrop_4);
        circle1Anim.resume(R.anim.circle_1);
        circle2Anim.resume(R.anim.circle_2);
        circle3Anim.resume(R.anim.circle_3);
    }

    private void stopAnimations() {
        raindrop1Anim.pause();
        raindrop2Anim.pause();
        raindrop3Anim.pause();
        raindrop4Anim.pause();
        circle1Anim.pause();
        circle2Anim.pause();
        circle3Anim.pause();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing here and resuming in onResume ties the seven raindrop and circle animations to
        // the fragment's resumed state.
        stopAnimations();
    }

    @Override
    public void onResume() {
        super.onResume();
        startAnimations();
    }

    /**
     * Sets up each stream in the same steps: read the maximum, show stored level over maximum, set
     * the stream silently, then size and position the seek bar, and only then attach its listener.
     * Because setProgress runs before the listener exists, restoring does not write preferences,
     * clear boosted or call showBoostNotification.
     */
    private void initVolumeControls(View v) {
        mediaProgressView = (TextView) v.findViewById(R.id.mediaProgressView);
        systemProgressView = (TextView) v.findViewById(R.id.systemProgressView);
        noticesProgressView = (TextView) v.findViewById(R.id.noticesProgressView);
        systemSeekBar = (SeekBar)v.findViewById(R.id.systemSeekBar);
        mediaSeekBar = (SeekBar)v.findViewById(R.id.mediaSeekBar);
        notifySeekBar = (SeekBar)v.findViewById(R.id.notifySeekBar);
        vibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // Keys kept here: systemVolume, mediaVolume, notifyVolume and boosted.
        preferences = getActivity().getSharedPreferences(MainActivity.prefsName, Context.MODE_PRIVATE);

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        systemMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        // A missing systemVolume falls back to the maximum. If the stream's maximum were 7 and
        // nothing were stored, the label would read 7/7 and the stream would be set to 7.
        systemProgressView.setText(preferences.getInt("systemVolume", systemMaxVolume) + "/" + systemMaxVolume);
        // FLAG_REMOVE_SOUND_AND_VIBRATE keeps this restore silent, whereas slider changes use
        // FLAG_PLAY_SOUND so the new level is heard.
        audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, preferences.getInt("systemVolume", systemMaxVolume), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        systemSeekBar.setMax(systemMaxVolume);
        systemSeekBar.setProgress(preferences.getInt("systemVolume", systemMaxVolume));
        systemSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // This runs for changes made in code as well as for drags, since fromUser is never
            // checked. The boost's setProgress calls therefore land here too.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                systemProgressView.setText(progress + "/" + systemMaxVolume);
                audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, progress, AudioManager.FLAG_PLAY_SOUND);
                SharedPreferences.Editor editor = preferences.edit();
                // Every level change clears boosted, whatever its value, so even dragging back to
                // the maximum leaves it false until another boost completes.
                editor.putBoolean("boosted", false);
                editor.putInt("systemVolume", progress);
                // commit stores the level before showBoostNotification is called; the seek bar's
                // context must be a MainActivity for the cast.
                editor.commit();
                ((MainActivity)seekBar.getContext()).showBoostNotification();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                vibrator.vibrate(20);
            }
        });

        // The media and notification streams repeat the system stream's steps, each with its own
        // key, maximum and label.
        mediaMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mediaProgressView.setText(preferences.getInt("mediaVolume", mediaMaxVolume) + "/" + mediaMaxVolume);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, preferences.getInt("mediaVolume", mediaMaxVolume), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        mediaSeekBar.setMax(mediaMaxVolume);
        mediaSeekBar.setProgress(preferences.getInt("mediaVolume", mediaMaxVolume));
        mediaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mediaProgressView.setText(progress + "/" + mediaMaxVolume);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("boosted", false);
                editor.putInt("mediaVolume", progress);
                editor.commit();
                ((MainActivity)seekBar.getContext()).showBoostNotification();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                vibrator.vibrate(20);
            }
        });

        notifyMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        noticesProgressView.setText(preferences.getInt("notifyVolume", notifyMaxVolume) + "/" + notifyMaxVolume);
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, preferences.getInt("notifyVolume", notifyMaxVolume), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        notifySeekBar.setMax(notifyMaxVolume);
        notifySeekBar.setProgress(preferences.getInt("notifyVolume", notifyMaxVolume));
        notifySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                noticesProgressView.setText(progress + "/" + notifyMaxVolume);
                audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, progress, AudioManager.FLAG_PLAY_SOUND);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("boosted", false);
                editor.putInt("notifyVolume", progress);
                editor.commit();
                ((MainActivity)seekBar.getContext()).showBoostNotification();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                vibrator.vibrate(30);
            }
        });

        Button button = (Button) v.findViewById(R.id.Boost);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBoostClick(v);
            }
        });
    }

    /**
     * Each press builds a new BoostTask, since an AsyncTask instance can be executed only once;
     * the host must be a MainActivity for the cast.
     */
    public void onBoostClick(View view) {
        vibrator.vibrate(50);
        new BoostTask((MainActivity)getActivity()).execute();
    }

    // Raises every equalizer band to its maximum level
    protected void applyEqualizer() {
        // Session 0 attaches to the global output mix at priority 5. Any failure, such as the
        // effect being unsupported, is swallowed, and the boost carries on without it. An earlier
        // boost's equalizer is released first.
        try{
            if (equalizer != null)
                equalizer.release();
            equalizer = new Equalizer(5, 0);
            // Index 1 of getBandLevelRange is the upper bound, in millibels, and it is applied to
            // each band from 0 to numberOfBands - 1.
            short numberOfBands = equalizer.getNumberOfBands();
            for (short i =0; i < numberOfBands; i++)
                equalizer.setBandLevel(i, equalizer.getBandLevelRange()[1]);
            equalizer.setEnabled(true);
        }catch(Exception e){
        }
    }

    /**
     * Runs calibrate on a worker thread, and updateProgress and finishBoost on the UI thread,
     * through the AsyncTask callbacks at the end. It keeps the MainActivity given at creation for
     * the dialog and the notification.
     */
    private class BoostTask extends AsyncTask<Void, Integer, Integer> {

        private MainActivity activity;
        private ProgressDialog progressDialog;

        public BoostTask(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            // The true argument makes the dialog indeterminate, and this overload is not
            // cancelable, so the dialog stays until finishBoost dismisses it.
            progressDialog = ProgressDialog.show(activity, "", "Checking your hardware ...", true);
            super.onPreExecute();
        }

        /**
         * Only waits: four 2000 ms sleeps, each followed by progress steps 1 to 4, then a last
         * 2000 ms sleep, so result 1 arrives after about 10 seconds. It runs off the UI thread, so
         * the sleeps do not freeze the screen.
         */
        protected Integer calibrate(Void... params) {
            SystemClock.sleep(2000);
            publishProgress(1);

            SystemClock.sleep(2000);
            publishProgress(2);

            SystemClock.sleep(2000);
            publishProgress(3);

            SystemClock.sleep(2000);
            publishProgress(4);

            SystemClock.sleep(2000);
            return 1;
        }

        protected void updateProgress(Integer... progress) {
            // Receives each step on the UI thread, so it may touch views and the dialog. Step 1
            // arrives at about 2 s, step 2 at 4 s, and the boost itself at step 3, about 6 s in,
            // after which the last message stays until dismissal.
            switch (progress[0]) {
                case 1:
                    progressDialog.setMessage("Calibrating your eQualizer ...");
                    break;
                case 2:
                    progressDialog.setMessage("Almost there ...");
                    break;
                case 3:
                    // Each stream's label, seek bar and actual volume go to its maximum. When a
                    // bar was below its maximum, setProgress also fires that bar's listener, which
                    // saves the level, clears boosted and refreshes the notification.
                    applyEqualizer();
                    systemProgressView.setText(String.valueOf(systemMaxVolume) + "/" + String.valueOf(systemMaxVolume));
                    systemSeekBar.setProgress(systemMaxVolume);
                    audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, systemMaxVolume, AudioManager.FLAG_PLAY_SOUND);
                    mediaProgressView.setText(String.valueOf(mediaMaxVolume) + "/" + String.valueOf(mediaMaxVolume));
                    mediaSeekBar.setProgress(mediaMaxVolume);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mediaMaxVolume, AudioManager.FLAG_PLAY_SOUND);
                    noticesProgressView.setText(String.valueOf(notifyMaxVolume) + "/" + String.valueOf(notifyMaxVolume));
                    notifySeekBar.setProgress(notifyMaxVolume);
                    audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, notifyMaxVolume, AudioManager.FLAG_PLAY_SOUND);

                    progressDialog.setMessage("And Voila! You are all set!");
                    break;
            }
        }

        /**
         * This runs after any listener writes from step 3, so boosted ends up true. All three
         * maxima are recorded whether or not the fragment is still attached.
         */
        protected void finishBoost(Integer result) {
            // Once the screen is gone, as after a rotation, its windows are too, and so are the
            // dialogs on them.
            if (isAdded()) {
                progressDialog.dismiss();
                RateDialogHelper.shouldShowRateDialog(activity);
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("boosted", true);
            editor.putInt("systemVolume", systemMaxVolume);
            editor.putInt("mediaVolume", mediaMaxVolume);
            editor.putInt("notifyVolume", notifyMaxVolume);
            editor.commit();
            // The preferences are committed before showBoostNotification runs on the activity the
            // task holds.
            activity.showBoostNotification();
        }

        /**
         * These three overrides only forward to calibrate, updateProgress and finishBoost, which
         * fixes the thread each of them runs on.
         */
        @Override
        protected Integer doInBackground(Void... params) {
            return calibrate(params);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        @Override
        protected void onPostExecute(Integer result) {
            finishBoost(result);
        }
    }
}
