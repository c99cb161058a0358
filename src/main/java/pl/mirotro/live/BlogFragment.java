/*
 * Shows the blog in one WebView that outlives the fragment's view. onCreate makes the WebView, and
 * onActivityCreated adds it to the frame and, while loaded is false, configures it and picks a
 * first page. onDestroyView detaches it, and webViewDestroyed ensures a destroyed WebView is
 * replaced before reuse. BlogChromeClient and BlogWebViewClient report progress, titles and links
 * back here.
 */
package pl.mirotro.live;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import pl.mirotro.R;
import pl.mirotro.BaseActivity.PageType;
import pl.mirotro.tools.FullscreenChromeClient;
import pl.mirotro.tools.ToolUtils;

public class BlogFragment extends ActionBarFragment {

    private WebView webView = null;
    // Set once webView is destroyed, so it is destroyed only once and replaced before a new view
    // shows it.
    private boolean webViewDestroyed = false;
    private FullscreenChromeClient chromeClient;

    @Override
    public boolean handleBackPressed() {
        // Leaving fullscreen video comes first, then WebView history; only with neither does the
        // superclass decide, and true means the press was consumed.
        boolean handled = true;

        if (chromeClient != null && chromeClient.isFullscreen()) {
            chromeClient.onHideCustomView();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            handled = super.handleBackPressed();
        }

        return handled;
    }

    @Override
    public boolean canGoForward() {
        return (webView != null) ? webView.canGoForward() : super.canGoForward();
    }

    @Override
    public void goForward() {
        super.goForward();

        if (webView != null) webView.goForward();
    }

    @Override
    public void reload() {
        super.reload();

        webView.reload();
    }

    @Override
    public String getCurrentUrl() {
        return webView.getUrl();
    }

    @Override
    public void sharePage() {
        super.sharePage();

        shareText(webView.getUrl());
    }

    @Override
    public void releaseWebView() {
        super.releaseWebView();

        // The WebView is destroyed here only while the fragment is paused; otherwise clearing
        // loaded leaves its destruction to onDestroyView. Either way, the next onActivityCreated
        // configures it again.
        if (isPaused() && !webViewDestroyed) {
            webView.destroy();
            webViewDestroyed = true;
        }
        loaded = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blog, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // A WebView from an earlier onCreate of this same instance is reused.
        if (webView == null) {
            webView = new WebView(getActivity());
        }
        pageType = PageType.BLOG;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        webView.requestLayout();
    }

    /**
     * Loads a page handed over by the launching intent, trying the data URI before the page extra,
     * and removes the entry it used so that recreation does not load it again. Entries that fail
     * isBlogUri are ignored and left on the intent.
     */
    public boolean loadIntentPage() {
        boolean pageLoaded;
        Uri uri = getActivity().getIntent().getData();

        if (uri != null && isBlogUri(uri)) {
            webView.loadUrl(uri.toString());
            getActivity().getIntent().setData(null);
            pageLoaded = true;
        } else {
            final String page = getActivity().getIntent().getStringExtra("pl.mirotro.android.intent.extra.PAGE_EXTRA");
            if (page != null && isBlogUri(Uri.parse(page))) {
                webView.loadUrl(page);
                getActivity().getIntent().removeExtra("pl.mirotro.android.intent.extra.PAGE_EXTRA");
                pageLoaded = true;
            } else {
                pageLoaded = false;
            }
        }

        return pageLoaded;
    }

    private static boolean isBlogUri(Uri uri) {
        final String scheme = uri.getScheme();
        // The scheme is matched case-insensitively and the host exactly, so "HTTPS" on the blog
        // host passes while ftp or any other host returns false.
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && "musicblog.example".equals(uri.getHost());
    }

    @Override
    public void search(String keyword) {
        super.search(keyword);
        String query;
        // The keyword is trimmed and form-encoded, so " live show " becomes "live+show"; if UTF-8
        // were unavailable, the trimmed text would be sent unencoded.
        try {
            query = URLEncoder.encode(keyword.trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            query = keyword.trim();
        }
        webView.loadUrl("http://musicblog.example/?s=" + query);
    }

    @Override
    public void onStart() {
        super.onStart();

        ToolUtils.trackScreen(getActivity().getApplicationContext(), pageType.name());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        enableHardwareLayer(getView().findViewById(R.id.progressBarBlog));
        final FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A destroyed WebView cannot be reused, so a fresh one is made before it is added to the
        // frame.
        if (webViewDestroyed) {
            webView = new WebView(getActivity());
            webViewDestroyed = false;
        }
        ((FrameLayout) getView().findViewById(R.id.frameLayoutBlog)).addView(webView, frameLayoutParams);

        // restoreState returns null when the bundle holds no history, and the home page loads only
        // if neither restored history nor an intent page supplied content. An intent page loads
        // after the restore, so it wins.
        if (!loaded) {
            setupWebView(webView);
            restorePluginState(webView);
            configureZoom(webView);

            chromeClient = new BlogChromeClient(this, getActivity());
            webView.setWebChromeClient(chromeClient);
            webView.setWebViewClient(new BlogWebViewClient(this));

            final WebBackForwardList webBackForwardList = (savedInstanceState != null) ? webView.restoreState(savedInstanceState) : null;
            final boolean pageLoaded = loadIntentPage();

            if (!pageLoaded && webBackForwardList == null) {
                webView.loadUrl("http://musicblog.example/");
            }
            loaded = true;
        } else {
            loadIntentPage();
        }

        titleRes = R.string.title_jarockpl;
        getMiroTroActivity().getSupportActionBar().setTitle(titleRes);
        getMiroTroActivity().getSupportActionBar().setSubtitle(subtitle);
        // The drawer is enabled only while there is no back history, as BlogWebViewClient also
        // keeps it.
        getMiroTroActivity().setDrawerEnabled(!webView.canGoBack());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ((FrameLayout) getView().findViewById(R.id.frameLayoutBlog)).removeAllViews();

        // While loaded is true, the WebView survives detachment for the next view. Only after
        // releaseWebView has cleared loaded is it destroyed, and at most once.
        if (!loaded && !webViewDestroyed) {
            webView.destroy();
            webViewDestroyed = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        webView.saveState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        webView.requestLayout();
        webView.requestFocus();

        // A suspended fragment skips resuming once and clears the flag. Otherwise the WebView
        // resumes and the page's resumeLiveStatus is called, and a missing function is only logged
        // to the console.
        if (!isSuspended()) {
            webView.onResume();
            webView.loadUrl("javascript: try{resumeLiveStatus();}catch(e){console.log('resumeLiveStatus is undefined');} ");
            restorePluginState(webView);
        } else {
            setSuspended(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // This mirrors onResume: pauseLiveStatus is called before the WebView pauses, and nothing
        // happens before the first load or while suspended.
        if (loaded && !isSuspended()) {
            webView.loadUrl("javascript: try{pauseLiveStatus();}catch(e){console.log('pauseLiveStatus is undefined');} ");
            webView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
