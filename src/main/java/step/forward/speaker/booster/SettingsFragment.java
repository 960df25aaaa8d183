/*
 * Shows a settings screen whose checkboxes are read from and written back to the app's shared
 * preferences on every change. Each box first gets its stored state and only then a change
 * listener, so filling the screen never writes preferences or calls into the host. After that, a
 * tap on the box or on its row goes through the same listener. Two toggles also call into the
 * hosting MainActivity after saving, and the screen sets up the activity's toolbar and passes its
 * titles to the host through SettingsListener.
 */
package step.forward.speaker.booster;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Settings screen with three checkboxes saved to MainActivity.prefsName. Each row layout toggles
 * its checkbox when tapped.
 */
public class SettingsFragment extends Fragment {
    /**
     * Host activity, cast in onAttach, which runs before onCreateView; it is used only to hand
     * over the action bar titles.
     */
    private SettingsListener listener;

    private SharedPreferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every listener below reads this field, so it must be assigned before any of them can
        // fire.
        preferences = getActivity().getSharedPreferences(MainActivity.prefsName, Context.MODE_PRIVATE);

        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        final CheckBox doubleClickSwitch = (CheckBox)view.findViewById(R.id.doubleClickSwitch);
        // A missing key reads as false, so double click starts unchecked; the other two toggles
        // default to true instead.
        doubleClickSwitch.setChecked(preferences.getBoolean("doubleClick", false));
        doubleClickSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("doubleClick", isChecked);
                editor.commit();
            }
        });
        view.findViewById(R.id.doubleClickLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the box fires its change listener, so a row tap saves through the same
                // path as a tap on the box itself.
                doubleClickSwitch.setChecked(!doubleClickSwitch.isChecked());
            }
        });

        final CheckBox appReminderSwitch = (CheckBox) view.findViewById(R.id.appReminderSwitch);
        appReminderSwitch.setChecked(preferences.getBoolean("appReminder", true));
        appReminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("appReminder", isChecked);
                // commit finishes the write before scheduleReminderAlarm is called; the cast
                // requires the host to be MainActivity and throws ClassCastException otherwise.
                editor.commit();
                ((MainActivity)getActivity()).scheduleReminderAlarm();
            }
        });
        view.findViewById(R.id.appReminderLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appReminderSwitch.setChecked(!appReminderSwitch.isChecked());
            }
        });

        final CheckBox notificationIconSwitch = (CheckBox) view.findViewById(R.id.notificationIconSwitch);
        notificationIconSwitch.setChecked(preferences.getBoolean("notificationIcon", true));
        notificationIconSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("notificationIcon", isChecked);
                // The value is stored before showBoostNotification runs on the host, which again
                // must be a MainActivity.
                editor.commit();
                ((MainActivity)getActivity()).showBoostNotification();
            }
        });
        view.findViewById(R.id.notificationLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificationIconSwitch.setChecked(!notificationIconSwitch.isChecked());
            }
        });

        // The toolbar belongs to the activity's layout, not this fragment's view, and the casts
        // require an AppCompatActivity host. The up arrow is turned on and the built-in title is
        // hidden, leaving the text to setActionBarTitles.
        final Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ((android.support.v7.app.AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        if (listener != null)
            listener.setActionBarTitles(getResources().getString(R.string.settings), getResources().getString(R.string.custFont1));

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement SettingsListener fails here at attach time with a
            // ClassCastException naming the activity, rather than later when titles are set.
            listener = (SettingsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Implemented by the host activity to receive a title and a subtitle for the action bar.
     */
    public interface SettingsListener {
        public void setActionBarTitles(String title, String subtitle);
    }
}
