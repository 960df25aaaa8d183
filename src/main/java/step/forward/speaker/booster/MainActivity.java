/*
 * Hosts the navigation drawer and swaps the boost, settings and more-apps fragments in one content
 * frame, tracking with boostShowing whether the boost screen is on top. onCreate makes the window
 * fullscreen and creates the ad manager, the three fragments and the preferences. It then builds
 * the drawer and adds the boost fragment only on a fresh start. onPostCreate posts the status
 * notification, records the launch time and schedules ReminderService. Leaving a secondary screen
 * through the home button or back always returns to the boost fragment and restores the drawer
 * indicator.
 */
package step.forward.speaker.booster;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import ads.sdk.AdManager;
import ads.sdk.AppAd;

/**
 * Main activity holding navigation drawer and
 * the boost and settings fragments
 */
@SuppressWarnings("deprecation")
public class MainActivity extends android.support.v7.app.AppCompatActivity
implements SettingsFragment.SettingsListener   {

	private DrawerLayout drawerLayout;
	private ListView drawerList;
	/**
	 * Ties the toolbar's home icon to the drawer. Its indicator is switched off while a secondary
	 * screen shows and back on when the boost fragment returns.
	 */
	private android.support.v7.app.ActionBarDrawerToggle drawerToggle;	
	private String[] drawerItems;
	private DrawerAdapter drawerAdapter;

    /**
     * Shared with the fragments, ReminderService and RateDialogHelper. Renaming it splits the
     * stored settings into a new file.
     */
    public static String prefsName = "VolumeBooster";
    private SharedPreferences prefs;

    private Vibrator vibrator = null;
    /**
     * Time in ms of the last back press on the boost screen. Its start value of 0 puts the first
     * press outside the five-second window.
     */
    private long lastBackTime = 0;

    private Handler handler = null;
    private Runnable runnable = null;

    /**
     * String resource ids whose text serves as the icon for each fixed drawer entry, in the same
     * order as the nav_drawer_items labels. setupDrawer reads exactly four of each.
     */
    private int[] 	drawerIcons = new int[]{
            R.string.icon_more_apps,
            R.string.icon_settings,
            R.string.icon_share,
            R.string.icon_rate,
    };

    private boolean initialized = false;
    private VolumeBoosterFragment boostFragment = null;
    private SettingsFragment settingsFragment = null;
    private AppsFragment appsFragment = null;
    /**
     * True while the boost fragment fills the content frame. Home and back use it to decide
     * between returning to that fragment and normal handling.
     */
    private boolean boostShowing = true;

    Toolbar toolbar = null;
    TextView toolbarTitle = null;
    SpannableString titleSpan = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //initialize our ad manager
        adManager = new AdManager(this, (ViewGroup)getWindow().getDecorView(), true);

		setContentView(R.layout.activity_main);

        // Created once, so each drawer choice reuses the same fragment instance in its replace
        // transaction.
        boostFragment = new VolumeBoosterFragment();
        settingsFragment = new SettingsFragment();
        appsFragment = new AppsFragment();

        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);

		setupDrawer();

		// After recreation the fragment manager restores the shown fragment itself, so adding here
		// would place a second one in the frame.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.content_frame, boostFragment).commit();
		}	
        adManager.onCreate();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = true;

        // While a secondary screen shows, any options item, the home button included, brings back
        // the boost fragment instead of opening the drawer.
        if(!boostShowing)
        {
            Fragment fragment = boostFragment;

            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            tx.replace(R.id.content_frame, fragment);

            tx.commit();

            setToolbarTitle(getResources().getString(R.string.menu));
            drawerToggle.setDrawerIndicatorEnabled(true);
            boostShowing = true;
        }
        else
        {
            // Home taps go to the toggle, which opens or closes the drawer. Items it does not take
            // fall through to the default handling.
            retValue = drawerToggle.onOptionsItemSelected(item);

            if(retValue == false)
                retValue = super.onOptionsItemSelected(item);
        }
		return retValue;
	}
	
	private void setupDrawer() {
		
		// The four fixed entries pair drawerIcons[i] with the label at the same index, so the
		// string array needs at least four labels.
		LabeledValue items[] = new LabeledValue[4];
		
		drawerItems = getResources().getStringArray(R.array.nav_drawer_items);
		for(int i=0; i < items.length; i++){
			items[i] = new LabeledValue(drawerIcons[i], drawerItems[i]);
		}

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

        setToolbarTitle(getResources().getString(R.string.menu));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.drawer_list);

        drawerAdapter = new DrawerAdapter(this, items);
        drawerList.setAdapter(drawerAdapter);

        // Both callbacks refresh the options menu and re-sync the icon once the drawer settles.
        drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                MainActivity.this.supportInvalidateOptionsMenu();
                syncState();
            }

            @Override
            public void onDrawerOpened(View drawerView) {

                super.onDrawerOpened(drawerView);
                // A slide offset of 0 resets the toggle's icon to its closed form while the drawer
                // is open.
                super.onDrawerSlide(drawerView, 0);

                MainActivity.this.supportInvalidateOptionsMenu();
                syncState();
            }
        };
		

        // Synced once more after the layout pass, when the drawer's open state is known.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        drawerLayout.setDrawerListener(drawerToggle);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		drawerToggle.syncState();
		
		// On item click:
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				Fragment fragment = null;
				String title = null;
				// Positions follow the drawer order: 0 more apps, 1 settings, 2 share, 3 rate.
				// Share and rate leave fragment null, so the screen stays. A higher position opens
				// the ad at position minus four, so position 5 opens ads[1].
				switch(position){
				case 0:
					fragment = appsFragment;
					title= "More Apps";
					break;
				case 1:
					fragment = settingsFragment;
					title= "Settings";
					break;
				case 2:
					shareApp();
					break;
				case 3:
					rateApp();					
					break;
                default:
                {
                    if(ads != null && ads[position-4] != null)
                        ads[position-4].open();
                }
				}
				
				// Clearing boostShowing routes the next home or back press to the boost fragment,
				// and the disabled indicator hides the drawer icon on the secondary screen.
				if(fragment != null) {
                    drawerToggle.setDrawerIndicatorEnabled(false);

					FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
					tx.replace(R.id.content_frame, fragment);

					tx.commit();
					
					drawerList.setItemChecked(position, true);
					getSupportActionBar().setDisplayShowTitleEnabled(false);
					setToolbarTitle(title);
                    boostShowing = false;
				}
				// The drawer closes for every choice, including share, rate and ads.
				drawerLayout.closeDrawers();				
			}
		});	
		
	}

    private void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The package name makes the link point at this app's store page.
        String shareBody = "Hey check out this cool app: \n"
                + "https://play.google.com/store/apps/details?id=" + getPackageName();
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "New cool app");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share via"));
    }
    private void rateApp() {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).
                setData(Uri.parse("market://details?id=" + getPackageName()));
        startActivity(goToMarket);
    }


	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		drawerToggle.syncState();
        adManager.onPostCreate();

        showBoostNotification();

        long lastLaunchTime = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();

        // ReminderService reads this value to decide whether five days have passed since the last
        // launch.
        editor.putLong("date_lastLaunch", lastLaunchTime);
        editor.commit();

        // Each launch re-arms the reminder chain, replacing any pending alarm.
        scheduleReminderAlarm();
	}

	@Override
	public void onBackPressed() {

        if (handler != null)
            handler.removeCallbacks(runnable);

        if(!boostShowing)
        {
            Fragment fragment = boostFragment;

            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            tx.replace(R.id.content_frame, fragment);

            tx.commit();

            setToolbarTitle(getResources().getString(R.string.menu));
            drawerToggle.setDrawerIndicatorEnabled(true);
            boostShowing = true;
        }
        else
        {
            long currentTime = System.currentTimeMillis();
            long diff = currentTime - lastBackTime;

            // With doubleClick on, a press at least 5000 ms after the previous one only shows the
            // toast and stores its time, and a press within five seconds exits. For presses 3 s
            // apart, the first shows the toast because lastBackTime starts at 0, and the second
            // exits.
            if(prefs.getBoolean("doubleClick", false) == true && diff >= 5000) {

                Toast.makeText(this, "Double click to exit.", Toast.LENGTH_SHORT).show();
            }
            else
                super.onBackPressed();
            lastBackTime = System.currentTimeMillis();
        }
	}


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        adManager.onResume();
        super.onResume();

    }

    @Override
    public void onPause() {
        if (handler != null)
            handler.removeCallbacks(runnable);
        super.onPause();
        adManager.onPause();
    }

    public AdManager getAdManager() {return adManager;}
    private AdManager adManager = null;
    private AppAd[] ads = null;

    public void showBoostNotification() {

        // If either the boosted or the notificationIcon preference is false (both default to
        // true), cancelAll removes every notification this app posted, the reminder included.
        // Otherwise the status notification is posted.
        NotificationManager notManager = (NotificationManager)getSystemService(Activity.NOTIFICATION_SERVICE);
        //notificationID allows you to update the notification later on.

        if(prefs.getBoolean("boosted", true) == false ||
                prefs.getBoolean("notificationIcon", true) == false)
            notManager.cancelAll();
        else
        {
            Notification notification = new Notification();
            // From Lollipop on, a dedicated status-bar icon with the secondary color is used.
            // Older versions show the launcher icon.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notification.icon = R.drawable.status_bar_icon;
                notification.color = getResources().getColor(R.color.secondary);
            }else {
                notification.icon = R.drawable.ic_launcher;
            }

            notification.when = System.currentTimeMillis();
            // FLAG_NO_CLEAR keeps the notification through a clear-all, so it stays until
            // cancelAll removes it.
            notification.flags |= Notification.FLAG_NO_CLEAR;

            CharSequence contentTitle = "Speaker Booster";
            CharSequence contentText = "enabled";
            Intent notificationIntent = new Intent(getBaseContext(), SplashActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);
            // A fixed id makes each call replace the same notification instead of stacking new
            // ones.
            final int notificationid = 710927;

            notManager.notify(notificationid, notification);
        }
    }
    /**
     * Fragments call this through SettingsListener. The main title goes to the custom toolbar
     * title, and subTitle is not shown.
     */
    @Override
    public void setActionBarTitles(String mainTitle, String subTitle) {
        //updates actionbar title
        setToolbarTitle(mainTitle);
    }

    /**
     * Sets a one-shot wakeup alarm for the current time, so ReminderService runs almost at once
     * and then re-arms itself. The same service intent and request code 0 make this alarm replace
     * any earlier one.
     */
    public void scheduleReminderAlarm()
    {

        Intent alarmIntent = new Intent(this, ReminderService.class);
        PendingIntent pending = PendingIntent.getService(this, 0, alarmIntent, 0);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());

        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
        manager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pending);
    }

    /**
     * The built-in title is hidden, so titles are written into the TextView inside the toolbar.
     */
    private void setToolbarTitle(String message)
    {
        if(isHoneycombMr2OrLater())
            toolbarTitle.setText(message);
        else
            toolbarTitle.setText(message);
    }

    public static boolean isHoneycombMr2OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
    }
}
