/*
 * Passes page-load progress and title changes from a WebView to the FacebookFragment that owns it,
 * which updates its progress bar and action bar subtitle.
 */
package pl.mirotro.live;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import pl.mirotro.R;

class FacebookChromeClient extends WebChromeClient {
    final FacebookFragment fragment;

    FacebookChromeClient(FacebookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        // Progress can arrive while the fragment has no view, such as after onDestroyView, and the
        // update is then dropped.
        if (fragment.getView() != null) {
            ProgressBar progressBar = (ProgressBar) fragment.getView().findViewById(R.id.progressBarFacebook);
            fragment.updateProgress(progressBar, progress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        fragment.setSubtitle(view.getTitle());
    }
}
