/*
 * Counts calls in the shared preferences and, from the second call on, shows a rate dialog whose
 * buttons open store pages. shouldShowRateDialog keeps launch_count and date_firstlaunch and hands
 * its editor to showRateDialog. The dialog's first button writes dontshowagain, so later calls
 * return true at once without counting.
 */
package step.forward.speaker.booster;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class RateDialogHelper {
    /**
     * Returns true when dontshowagain is set or on the first call, and false when the dialog was
     * shown. For example, with launch_count stored as 1, it becomes 2, the dialog opens and false
     * is returned.
     */
    public static Boolean shouldShowRateDialog(final Context context) {
        Boolean ret = false;
        final SharedPreferences preferences = context.getSharedPreferences(MainActivity.prefsName, Context.MODE_PRIVATE);
        if (preferences.getBoolean("dontshowagain", false)) { return true; }
        SharedPreferences.Editor editor = preferences.edit();

        // Increment launch counter
        long launch_count = preferences.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);
        editor.commit();

        // The counter is incremented first, so the first call only counts, and the dialog shows
        // from the second call on.
        if (launch_count > 1)
        {
            ret = false;
            showRateDialog(context, editor);

            // Written on each call that shows the dialog, so it holds the time of the latest
            // display.
            editor.putLong("date_firstlaunch", System.currentTimeMillis());
            editor.commit();
        }
        else
            ret = true;

        return ret;
    }

    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_dialog);

        Button button = (Button) dialog.findViewById(R.id.i_love_it);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("market://details?id=com.example.speaker.booster"));
                context.startActivity(goToMarket);
                // The editor comes from shouldShowRateDialog. A null editor lets the dialog open
                // the store without storing the flag.
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });

        Button cancelBtn = (Button) dialog.findViewById(R.id.maybe_later);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        final Button anotherBtn = (Button) dialog.findViewById(R.id.another_cool_app_btn);
        anotherBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("market://search?q=pub:Example Publisher"));
                context.startActivity(goToMarket);
            }
        });

        dialog.show();
    }
}
