/*
 * Stand-in for the ad network's SDK, which can't be had here: it holds the promoted apps in a
 * list and reaches no network. Whoever has ads puts them into getAds().
 */
package ads.sdk;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;

public class AdManager {

    private final ArrayList<AppAd> ads = new ArrayList<>();

    public AdManager(Activity activity, ViewGroup root, boolean enabled) {
    }

    // Without a network there is nothing to load, show or stop.
    public void onCreate() {
    }

    public void onPostCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** The manager's own list of promoted apps, empty until ads are put into it. */
    public ArrayList<AppAd> getAds() {
        return ads;
    }
}
