/*
 * Keeps the drawer in step with the WebView's back history, sets the subtitle and reinjects the
 * fix script when a page finishes, and on a load error tries the intent page and shows the error
 * description as a short toast. Whether a link loads is left to the fragment's handleLink.
 */
package pl.mirotro.live;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import pl.mirotro.tools.ToolUtils;

class InstagramWebClient extends WebViewClient {
    final InstagramFragment owner;

    InstagramWebClient(InstagramFragment owner) {
        this.owner = owner;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        // Exceptions are printed so super.doUpdateVisitedHistory still runs.
        try {
            owner.getMiroTroActivity().setDrawerEnabled(!view.canGoBack());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        owner.setSubtitle(view.getTitle());
        if (owner.isAdded() && view.getUrl() != null) {
            owner.injectFixScript(view);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        owner.loadIntentPage();
        ToolUtils.showToastText(owner.getActivity().getBaseContext(), description, Toast.LENGTH_SHORT);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the WebView from loading the URL itself.
        return owner.handleLink(url);
    }
}
