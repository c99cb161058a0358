/*
 * Chrome client for the calendar WebView that drives the calendar progress bar while its view
 * exists and sets the subtitle on each title change.
 */
package pl.mirotro.live;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import pl.mirotro.R;

class CalendarChromeClient extends WebChromeClient {

    final CalendarFragment fragment;

    CalendarChromeClient(final CalendarFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        if (fragment.getView() != null) fragment.updateProgress((ProgressBar) fragment.getView().findViewById(R.id.progressBarCalendar), progress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // The subtitle is read from the view rather than from the passed title.
        fragment.setSubtitle(view.getTitle());
    }
}
