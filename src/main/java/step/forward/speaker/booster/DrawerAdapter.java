/*
 * Builds the navigation drawer rows. The first four positions come from the LabeledValue array,
 * and later positions map to the AppAd array at position minus four. The base adapter is filled
 * with the items, so its count follows the array length.
 */
package step.forward.speaker.booster;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ads.sdk.AppAd;

public class DrawerAdapter extends ArrayAdapter<LabeledValue> {

    private AppAd[] ads = null;

	// Drawer items
	private LabeledValue[] items = null;	
	private Context context;

	public DrawerAdapter(Context context, LabeledValue[] items) {
		super(context, R.layout.drawer_item);	
		this.context = context;
		this.items = items;		
		
		for (int i = 0; i < items.length; i++) {
			add(items[i]);
		}
	}
	
	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = ( (Activity)this.context).getLayoutInflater();
        View row = convertView;

		// Position 4 becomes ads index 0 and position 5 becomes index 1. Menu entries use a text
		// icon, while ads use a bitmap in a separate layout.
		if(4 > position) {

            LabeledValue entry = items[position];
            row = inflater.inflate(R.layout.drawer_item, parent, false);			

            TextView drwIcon = (TextView) row.findViewById(R.id.drwIcon);
            TextView drwLabel = (TextView) row.findViewById(R.id.drwLabel);

            // The value comes from MainActivity's R.string icon ids and is shown as text in the
            // icon view.
            drwIcon.setText(entry.value);
            drwLabel.setText(entry.label);

        }
        else{

            if(ads != null && ads[position-4] != null) {
                row = inflater.inflate(R.layout.drawer_ad_item, parent, false);
                row.setVisibility(View.VISIBLE);

                ImageView drwIcon = (ImageView) row.findViewById(R.id.drwIcon);
                TextView drwLabel = (TextView) row.findViewById(R.id.drwLabel);

                drwIcon.setImageBitmap(ads[position-4].getIcon());
                drwLabel.setText(ads[position-4].getTitle());
            }

        }

		return row;
	}

}
