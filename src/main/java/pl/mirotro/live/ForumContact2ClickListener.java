/*
 * Preference listener that views mirotro_contact_forum_2_link with an ACTION_VIEW intent flagged
 * NEW_TASK and started through the owning AboutFragment. It returns true, so the click counts as
 * handled.
 */
package pl.mirotro.live;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import pl.mirotro.R;

class ForumContact2ClickListener implements Preference.OnPreferenceClickListener {
	final AboutFragment owner;

	ForumContact2ClickListener(AboutFragment fragment) {
		owner = fragment;
	}

	@Override
	public boolean onPreferenceClick(final Preference preference) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(owner.getString(R.string.mirotro_contact_forum_2_link)));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		owner.startActivity(intent);
		return true;
	}
}
