/*
 * Opens a contact link through ACTION_VIEW. The link is built from a string-resource template
 * filled with app details and device details.
 */
package pl.mirotro.live;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.preference.Preference;

import pl.mirotro.R;
import pl.mirotro.tools.ToolUtils;

class ContactClickListener implements Preference.OnPreferenceClickListener {
	final AboutFragment owner;
	
	ContactClickListener(AboutFragment fragment) {
		owner = fragment;
	}
	
	@Override
	public boolean onPreferenceClick(final Preference preference) {
		// Arguments fill the template in order: app name, version name, version code, Android
		// release, SDK level, manufacturer, model. String.format ignores extras the template lacks
		// specifiers for.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(owner.getString(R.string.mirotro_contact_link), owner.getString(R.string.app_name), ToolUtils.getVersionName(owner.getActivity()), ToolUtils.getVersionCode(owner.getActivity()), Build.VERSION.RELEASE, Build.VERSION.SDK_INT, Build.MANUFACTURER, Build.MODEL)));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		owner.startActivity(intent);
		// Returning true marks the click as handled.
		return true;
	}
}
