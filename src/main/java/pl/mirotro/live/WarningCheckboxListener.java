/*
 * Stores the checkbox as the inverse of the twitch show-warning preference, so checking it saves
 * false and unchecking saves true. apply() updates the in-memory preferences at once and writes to
 * disk in the background.
 */
package pl.mirotro.live;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import pl.mirotro.R;

class WarningCheckboxListener implements CompoundButton.OnCheckedChangeListener {
    final LiveFragment owner;

    WarningCheckboxListener(LiveFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(owner.getActivity());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(owner.getString(R.string.pref_key_twitch_show_warning), !isChecked);
        edit.apply();
    }
}
