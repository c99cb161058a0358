/*
 * Drives the live info WebView and its drawer controls through owner.waitingForInfo. A load error
 * sets the flag, hides the WebView and swaps the progress bar for the info button; a finished page
 * shows the WebView and does the same swap only while the flag is clear. This class never clears
 * the flag, and link handling goes to handleLink.
 */
package pl.mirotro.live;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import pl.mirotro.R;

class LiveInfoWebClient extends WebViewClient {
    final LiveFragment owner;

    LiveInfoWebClient(LiveFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The flag set by onReceivedError keeps a failed page hidden.
        if (!owner.waitingForInfo) {
            view.setVisibility(View.VISIBLE);

            try {
                // Drawer lookups are guarded so a failure here still reaches super.onPageFinished.
                ViewGroup rightDrawer = owner.getMiroTroActivity().getRightDrawer();
                rightDrawer.findViewById(R.id.progressBarLiveInfo).setVisibility(View.GONE);
                rightDrawer.findViewById(R.id.buttonLiveInfo).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        owner.waitingForInfo = true;
        view.setVisibility(View.GONE);

        try {
            ViewGroup rightDrawer = owner.getMiroTroActivity().getRightDrawer();
            rightDrawer.findViewById(R.id.progressBarLiveInfo).setVisibility(View.GONE);
            rightDrawer.findViewById(R.id.buttonLiveInfo).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return owner.handleLink(url);
    }
}
