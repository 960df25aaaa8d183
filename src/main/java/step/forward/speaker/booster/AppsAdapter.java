/*
 * Shows a list of AppAd entries as rows with icon, title and category, and opens the app whose row
 * is tapped. The constructor fills the base adapter with titles so that its count matches the
 * array, while getView reads the AppAd array directly by position.
 */
package step.forward.speaker.booster;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ads.sdk.AppAd;

public class AppsAdapter extends ArrayAdapter<String> {

	// Apps shown in the list
	private AppAd[] apps = null;
	private Activity activity;


	public AppsAdapter(Activity activity, AppAd[] apps) {
		super(activity, R.layout.apps_item);	
		this.activity = activity;
		this.apps = apps;

		for (int i = 0; i < apps.length; i++) {
			add(apps[i].getTitle());
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = this.activity.getLayoutInflater();
		View row = inflater.inflate(R.layout.apps_item, parent, false);

		ImageView appLogo = (ImageView) row.findViewById(R.id.appLogo);
		appLogo.setImageBitmap(apps[position].getIcon());


		TextView appTitle = (TextView) row.findViewById(R.id.appTitle);
		appTitle.setText(apps[position].getTitle());	
		
		TextView appCategory = (TextView) row.findViewById(R.id.appCategory);
		appCategory.setText(apps[position].getCategory());

        RelativeLayout appsLayout = (RelativeLayout)row.findViewById(R.id.appsLayout);
        // The position is stored on the row's layout so the shared click listener can tell from
        // the clicked view which app to open.
        appsLayout.setTag(position);

        appsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int appID = (int) v.getTag();

                apps[appID].open();
            }
        });

        // Reported on each getView call, since a fresh row is inflated every time.
        apps[position].onShown();
		return row;
	}

}
