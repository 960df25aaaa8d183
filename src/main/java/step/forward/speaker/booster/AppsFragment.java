package step.forward.speaker.booster;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import ads.sdk.AppAd;

/**
 * Fragment listing the promoted apps.
 */
public class AppsFragment extends Fragment {

    private SettingsFragment.SettingsListener listener;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_ads, container, false);					

        ArrayList<AppAd> ads = new ArrayList<>();
        ads.addAll(getMainActivity().getAdManager().getAds());

        Set<AppAd> set = new HashSet<>();

        // Duplicates are judged by AppAd's equals and hashCode. A later copy is removed at its
        // index, which is then looked at again, so each app stays once, in the order first seen.
        for(int i = 0; i < ads.size(); i++)
        {
            AppAd currentAd = ads.get(i);
            if(set.contains(currentAd) == true)
            {
                ads.remove(i--);
            }

            set.add(currentAd);
        }

        // The adapter takes an array, so the remaining list is copied in order.
        int numberOfItems = ads.size();
        AppAd items[] = new AppAd[numberOfItems];

        for(int i = 0; i < numberOfItems; i++)
            items[i] = ads.get(i);

        AppsAdapter adapter = new AppsAdapter(getActivity(), items);

		ListView appsListView = (ListView) view.findViewById(R.id.appsListView);
		appsListView.setAdapter(adapter);

		// Set up the toolbar as action bar:

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

        ((android.support.v7.app.AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((android.support.v7.app.AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((android.support.v7.app.AppCompatActivity)getActivity()).
                getSupportActionBar().setDisplayShowTitleEnabled(false);


        // Notify Activity to change action bar title:
        if(listener != null){
            listener.setActionBarTitles(
                    getResources().getString(R.string.moreApp),
                    getResources().getString(R.string.custFont1));
        }
		return view;
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The activity must implement the listener
        try {
            // The host activity must implement SettingsListener. Any other host fails here when
            // the fragment attaches.
            listener = (SettingsFragment.SettingsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public MainActivity getMainActivity()
    {
        return (MainActivity)getActivity();
    }
}
