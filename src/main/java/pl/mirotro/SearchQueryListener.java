/*
 * Sends a submitted query to the current fragment and takes focus off the search view. Returning
 * false on text changes leaves them to the default handling.
 */
package pl.mirotro;

import android.support.v7.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {
    final MiroTroActivity activity;

    SearchQueryListener(final MiroTroActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(final String s) {
        activity.currentFragment.search(s);
        activity.searchView.clearFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(final String s) {
        return false;
    }
}
