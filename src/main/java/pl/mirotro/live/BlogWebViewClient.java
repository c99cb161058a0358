/*
 * WebView client for the blog that keeps the drawer, the forward menu item and the subtitle in
 * step with navigation. It injects the shared script after each page, shows load errors as toasts
 * and hands every link to the fragment's handleLink.
 */
package pl.mirotro.live;

import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import pl.mirotro.MiroTroActivity;
import pl.mirotro.R;
import pl.mirotro.tools.ToolUtils;

class BlogWebViewClient extends WebViewClient {

    final BlogFragment fragment;

    BlogWebViewClient(final BlogFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void doUpdateVisitedHistory(WebView webView, String absUrl, boolean isReload) {
        // The drawer stays usable only at the start of history. Any failure, such as a null
        // activity, is printed and ignored, so the superclass still records the history.
        try {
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

        // The menu may not exist yet, so any failure to update the forward item is ignored.
        try {
            ((MiroTroActivity) fragment.getActivity()).menu.findItem(R.id.menu_forward).setEnabled(view.canGoForward());
        } catch (Exception e) {
            // NOP
        }

        // The script is injected after every finished page while the fragment is attached, unless
        // the embed preference is off; it is on by default.
        final boolean preloadEnabled = fragment.isAdded() && PreferenceManager.getDefaultSharedPreferences(fragment.getActivity().getApplicationContext()).getBoolean(fragment.getString(R.string.pref_key_embed_to_links), true);

        if (preloadEnabled) {
            ToolUtils.loadScript(view);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // Refreshes the forward item as a new page starts, ignoring failures as onPageFinished
        // does.
        try {
            ((MiroTroActivity) fragment.getActivity()).menu.findItem(R.id.menu_forward).setEnabled(view.canGoForward());
        } catch (Exception e) {
            // NOP
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        ToolUtils.showToastText(fragment.getActivity().getBaseContext(), description, Toast.LENGTH_SHORT);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the WebView from loading the URL itself and leaves it to
        // handleLink.
        return fragment.handleLink(url);
    }
}
