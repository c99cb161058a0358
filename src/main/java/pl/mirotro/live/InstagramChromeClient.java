/*
 * Passes the Instagram WebView's load progress to the fragment's progress bar and reinjects the
 * fix script on each progress update once the view has a URL. A received title goes to
 * setSubtitle, then any page named by the launching intent is loaded.
 */
package pl.mirotro.live;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import pl.mirotro.R;

class InstagramChromeClient extends WebChromeClient {
    final InstagramFragment owner;

    InstagramChromeClient(InstagramFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        if (owner.getView() != null) {
            final ProgressBar progressBar = (ProgressBar) owner.getView().findViewById(R.id.progressBarInstagram);
            owner.updateProgress(progressBar, progress);
        }
        // isAdded() guards injectFixScript, which reads resources through getActivity().
        if (owner.isAdded() && view.getUrl() != null) {
            owner.injectFixScript(view);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        owner.setSubtitle(view.getTitle());
        owner.loadIntentPage();
    }
}
