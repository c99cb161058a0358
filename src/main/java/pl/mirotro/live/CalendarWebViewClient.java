/*
 * WebView client for the calendar that keeps the drawer in step with history and sets the subtitle
 * when a page finishes. It shows load errors as toasts and passes every link to the fragment's
 * handleLink.
 */
package pl.mirotro.live;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import pl.mirotro.tools.ToolUtils;

class CalendarWebViewClient extends WebViewClient {

    final CalendarFragment fragment;

    CalendarWebViewClient(final CalendarFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void doUpdateVisitedHistory(WebView webView, String absUrl, boolean isReload) {
        try {
            // The drawer stays usable only at the start of history. Failures such as a null
            // activity are printed and ignored, so the superclass still runs.
            fragment.getMiroTroActivity().setDrawerEnabled(!webView.canGoBack());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.doUpdateVisitedHistory(webView, absUrl, isReload);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        fragment.setSubtitle(view.getTitle());
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        ToolUtils.showToastText(fragment.getActivity().getBaseContext(), description, Toast.LENGTH_SHORT);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return fragment.handleLink(url);
    }
}
