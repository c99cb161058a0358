/*
 * Reports a failed page load on the tab. It clears the loading flag, updates the footer with
 * false, and shows the IOException's localized message as large red HTML text.
 */
package pl.mirotro.live;

import java.io.IOException;

class LoadErrorTask implements Runnable {
    final YouTubeTabFragment host;
    final IOException e;

    LoadErrorTask(YouTubeTabFragment host, IOException e) {
        this.host = host;
        this.e = e;
    }

    @Override
    public void run() {
        host.loading = false;
        host.updateFooter(false);
        host.showErrorMessage("<big><font color='red'>" + e.getLocalizedMessage() + "</font></big>");
    }
}
