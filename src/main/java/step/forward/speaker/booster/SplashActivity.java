/*
 * Shows nothing of its own: onCreate starts MainActivity and then finishes, so this activity
 * leaves the back stack and Back from MainActivity never lands on it.
 */
package step.forward.speaker.booster;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher activity, also opened by the notifications: goes on to MainActivity.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
