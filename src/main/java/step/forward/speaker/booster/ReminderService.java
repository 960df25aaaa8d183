/*
 * Posts a reminder notification when the app hasn't been launched for five days and re-arms itself
 * every twelve hours. MainActivity stores date_lastLaunch and sets the first alarm. Each start of
 * the service compares the current time with that value and shows or cancels the reminder. While
 * the appReminder preference is true, it then sets the next alarm through scheduleNextReminder.
 */
package step.forward.speaker.booster;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

import java.util.Calendar;

public class ReminderService extends Service {

    private Calendar calendar = null;
    private AlarmManager alarmManager = null;
    private SharedPreferences preferences = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        preferences = getSharedPreferences(MainActivity.prefsName, Context.MODE_PRIVATE);

        calendar = Calendar.getInstance();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        showReminderNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showReminderNotification();
        // Stops the service after each check unless a newer start request has arrived. The next
        // run comes from the alarm.
        stopSelf(startId);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {

    }
    private void showReminderNotification()
    {
        // Two days plus three days gives 432,000,000 ms, or five days. Every partial product fits
        // in an int, so the sum does not overflow.
        long reminderInterval = 2*24*3600*1000 + 3*24*3600*1000;
        // With no stored launch time the value is 0, so the deadline is long past and the reminder
        // shows.
        long lastLaunchTime = preferences.getLong("date_lastLaunch", 0);

        long expirationDate = reminderInterval + lastLaunchTime;
        long currentTime = System.currentTimeMillis();


        //Check if reminder notification has to be shown
        NotificationManager notManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if(currentTime > expirationDate){
            //show notification
            Notification notification = new Notification();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notification.icon = R.drawable.status_bar_icon;
                notification.color = getResources().getColor(R.color.secondary);
            }else {
                notification.icon = R.drawable.ic_launcher;
            }

            notification.when = System.currentTimeMillis();
            notification.flags |= Notification.FLAG_NO_CLEAR;

            CharSequence contentTitle = "Speaker Booster";
            CharSequence contentText = "You haven't boosted your device in a while. " +
                    "Please, make sure to do a manual boost.";
            Intent notificationIntent = new Intent(getBaseContext(), SplashActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);
            final int notificationid = 3445;

            notManager.notify(notificationid, notification);
        }
        else {
            // Cancels by the same id used above, so the reminder goes away once a launch is recent
            // again.
            notManager.cancel(3445);
        }

        //If reminder is enabled, run reminderservice again after 12 hours
        if(preferences.getBoolean("appReminder", true))
        {
            scheduleNextReminder();
        }

    }

    private void scheduleNextReminder()
    {

        Intent alarmIntent = new Intent(getApplicationContext(), ReminderService.class);
        PendingIntent pending = PendingIntent.getService(getApplicationContext(), 0, alarmIntent, 0);

        calendar.setTimeInMillis(System.currentTimeMillis());
        // Adding to Calendar.HOUR moves the time 12 hours forward from now. Request code 0 and the
        // same intent make each call replace the earlier alarm.
        calendar.add(Calendar.HOUR, 12);

        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending);
    }


}
