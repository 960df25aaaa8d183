/*
 * Stand-in for the ad network's SDK, which can't be had here: one promoted app, named by its
 * store link.
 */
package ads.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

public class AppAd {

    private final Context context;
    private final String title;
    private final String category;
    private final Bitmap icon;
    private final String link;
    private int impressions = 0;

    public AppAd(Context context, String title, String category, Bitmap icon, String link) {
        this.context = context;
        this.title = title;
        this.category = category;
        this.icon = icon;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public Bitmap getIcon() {
        return icon;
    }

    /** Opens the app's store link. */
    public void open() {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /** Counts an impression of this ad. */
    public void onShown() {
        impressions++;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AppAd && link.equals(((AppAd) other).link);
    }

    @Override
    public int hashCode() {
        return link.hashCode();
    }
}
