/*
 * Preference listener typed on PreferenceFragment rather than AboutFragment, so any preference
 * screen can use it. On click it views mirotro_contact_forum_link in a new task through the
 * fragment's startActivity and returns true.
 */
package pl.mirotro.live;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import pl.mirotro.R;

/**
 * Opens the forum contact page. Used by both the About and the Settings screen.
 */
class ForumContactClickListener implements Preference.OnPreferenceClickListener {
	final PreferenceFragment owner;

	ForumContactClickListener(PreferenceFragment fragment) {
		owner = fragment;
	}

	@Override
	public boolean onPreferenceClick(final Preference preference) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(owner.getString(R.string.mirotro_contact_forum_link)));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		owner.startActivity(intent);
		return true;
	}
}
