package step.forward.speaker.booster.ui;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Starts an XML animation on a view, and can restart it from the recorded pause time.
 */
public class ViewAnimation extends Animation {

    private Context context;
    protected ImageView imageView = null;
    protected RelativeLayout relativeLayout = null;
    protected Button button = null;

    private Animation animation;
    private long creationTime;
    private long startTime;

    private long pauseOffset = 0;
    private boolean paused = false;
    private long pauseTime;
    private View view;
    protected int sdkInt;
    /**
     * @param view          view to animate
     * @param context       context used to load the animation
     * @param view_type     type of view that we want to animate
     * @param id            not used
     * @param idAnimation   resource id of the animation
     * @param isAnim_enable true if we want to enable the animation, false otherwise
     */
    public ViewAnimation(View view, Context context, ViewType view_type, int id, int idAnimation, boolean isAnim_enable) {
        this.sdkInt = Build.VERSION.SDK_INT;
        // When disabled, only sdkInt is set; view, context and animation stay null.
        if (isAnim_enable) {
            startTime = getStartTime();
            this.view = view;
            this.context = context;
            switch (view_type) {
                case IMAGEVIEW:
                    view.setVisibility(view.GONE);
                    animation = AnimationUtils.loadAnimation(context, idAnimation);
                    // Recorded only for IMAGEVIEW. restartAnimation uses it to derive pauseOffset.
                    creationTime = AnimationUtils.currentAnimationTimeMillis();
                    Log.d("start", String.valueOf(creationTime));
                    view.setVisibility(view.VISIBLE);
                    view.startAnimation(animation);
                    break;
                case RELATIVELAYOUT:
                    view.setVisibility(view.GONE);
                    animation = AnimationUtils.loadAnimation(context, idAnimation);
                    // Fill-after keeps the last frame once the animation ends, instead of snapping
                    // the view back.
                    animation.setFillEnabled(true);
                    animation.setFillAfter(true);
                    view.setVisibility(view.VISIBLE);
                    view.startAnimation(animation);
                    break;
                // TEXTVIEW and BUTTON start no animation.
                case TEXTVIEW:
                    break;
                default:
                    break;
            }
        }
    }

    private float startAlpha;
    private float endAlpha;

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        // Linear alpha fade: with start 0, end 1 and interpolatedTime 0.5, alpha is 0.5.
        t.setAlpha(startAlpha + ((endAlpha - startAlpha) * interpolatedTime));
    }

    /**
     * Only alpha changes, so neither the matrix nor the bounds are reported as changing.
     */
    @Override
    public boolean willChangeTransformationMatrix() {
        return false;
    }

    @Override
    public boolean willChangeBounds() {
        return false;
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation) {
        return super.getTransformation(currentTime, outTransformation);
    }

    protected void restartAnimation(int idAnimation, boolean isAnim_enable) {
        if (isAnim_enable) {
            // pause() resets pauseOffset to 0, so it is set once per pause. Example: creationTime
            // 1000 and pauseTime 4000 give 3000.
            if (paused && pauseOffset == 0)
                pauseOffset = pauseTime - creationTime;
            if (paused) {
                animation = AnimationUtils.loadAnimation(context, idAnimation);
                // The clock is set back by the part of a run that had passed at the pause, so the
                // animation resumes where it stopped: 2 s into a 1.5 s loop resumes 0.5 s in. The
                // moved creationTime lets a later pause count from here.
                creationTime = AnimationUtils.currentAnimationTimeMillis() - pauseOffset % animation.getDuration();
                animation.setStartTime(creationTime);
                animation.setFillEnabled(true);
                animation.setFillAfter(true);
                // startAnimation would reset the start time to the first frame.
                view.setAnimation(animation);
                view.invalidate();
            }
        }
    }

    /**
     * Only records the time. The running animation itself is not stopped here.
     */
    public void pause() {
        pauseOffset = 0;
        paused = true;
        pauseTime = AnimationUtils.currentAnimationTimeMillis();
    }


    public void resume(int idAnimation) {
        // A disabled instance holds no view or context, so it has nothing to restart.
        restartAnimation(idAnimation, view != null);
        // Cleared after the restart, because restartAnimation acts only while paused.
        paused = false;
    }


    public enum ViewType {
        IMAGEVIEW,
        TEXTVIEW,
        RELATIVELAYOUT,
        BUTTON
    }
}
