/*
 * Preference listener on the About screen that opens a cancelable AlertDialog on the owner
 * fragment's activity, with title and message from the changelog string resources. Returning true
 * marks the click as handled.
 */
package pl.mirotro.live;

import android.app.AlertDialog;
import android.preference.Preference;

import pl.mirotro.R;

/**
 * Shows the changelog in a dialog.
 */
class ChangelogClickListener implements Preference.OnPreferenceClickListener {
	final AboutFragment owner;

	ChangelogClickListener(AboutFragment fragment) {
		owner = fragment;
	}

	@Override
	public boolean onPreferenceClick(final Preference preference) {
		new AlertDialog.Builder(owner.getActivity())
				.setTitle(R.string.pref_title_intent_changelog)
				.setMessage(R.string.pref_content_intent_changelog)
				.setCancelable(true)
				.show();
		return true;
	}
}
