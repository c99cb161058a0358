/*
 * Prepares the shared action bar and drawer for the fragments that extend it, once their activity
 * exists. On each onActivityCreated it stores the fragment's page extra as the last visited page
 * in default preferences. It locks the drawer closed while keeping it enabled and turns on the
 * home-as-up button. Unless a search view is expanded, it also resets the custom view, the bar
 * background, the status bar colour and the title display.
 */
package pl.mirotro.live;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;

import pl.mirotro.MiroTroActivity;
import pl.mirotro.R;

public abstract class ActionBarFragment extends LinkOpener {
    @Override
    public void releaseWebView() {
        super.releaseWebView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no page extra this is skipped, and the stored last page keeps its earlier value.
        if (getPageExtra() != null) {
            final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit();
            editor.putString(getString(R.string.pref_key_last_page), getPageExtra());
            editor.apply();
        }

        final MiroTroActivity miroTroActivity = getMiroTroActivity();

        miroTroActivity.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        miroTroActivity.setDrawerEnabled(true);

        final ActionBar actionBar = miroTroActivity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // The bar background and status bar colour are applied only when there is no search view
        // or it is iconified.
        if (miroTroActivity.searchView == null || miroTroActivity.searchView.isIconified()) {
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_solid_mirotro));

            setStatusBarColor(getResources().getColor(R.color.jr_color_primary_dark));

            // The title display is switched off and then on again, so it ends enabled.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
