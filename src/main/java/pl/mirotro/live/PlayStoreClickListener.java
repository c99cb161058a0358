/*
 * Preference listener that views the store details page of the running app. The URI is built from
 * the activity's package name, so a package named a.b gives a URI ending in id=a.b.
 */
package pl.mirotro.live;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

class PlayStoreClickListener implements Preference.OnPreferenceClickListener {
	final AboutFragment owner;

	PlayStoreClickListener(AboutFragment fragment) {
		owner = fragment;
	}

	@Override
	public boolean onPreferenceClick(final Preference preference) {
		// Opens the app's own page in the store app.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + owner.getActivity().getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		owner.startActivity(intent);
		return true;
	}
}
