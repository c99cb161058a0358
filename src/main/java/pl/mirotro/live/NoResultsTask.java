/*
 * Ends a load that found nothing: it clears loading, updates the footer, marks the page loaded,
 * and shows the nothing-found string as large HTML text.
 */
package pl.mirotro.live;

import pl.mirotro.R;

class NoResultsTask implements Runnable {
    final YouTubeTabFragment host;
    NoResultsTask(YouTubeTabFragment host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.loading = false;
        host.updateFooter(false);
        host.pageLoaded = true;
        host.showErrorMessage("<big>" + host.getString(R.string.nothing_found) + "</big>");
    }
}
