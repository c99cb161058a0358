/*
 * Shows one Facebook page in a WebView that outlives the fragment's view. onCreate makes the
 * WebView, onActivityCreated attaches it to the layout frame and, on first load, installs
 * FacebookChromeClient and FacebookWebViewClient and restores or loads a page, and onDestroyView
 * detaches it again. The webViewDestroyed flag and the loaded flag decide when the WebView is
 * destroyed and when a new one must be built and set up. Back, reload, share and pause or resume
 * are routed to the WebView.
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

import pl.mirotro.R;
import pl.mirotro.BaseActivity.PageType;
import pl.mirotro.tools.ToolUtils;

public class FacebookFragment extends ActionBarFragment {
    private WebView webView = null;
    // Set once webView is destroyed, so it is destroyed only once and replaced before a new view
    // shows it.
    private boolean webViewDestroyed = false;
    private String pageUrl = "https://www.facebook.com/samplepage";

    @Override
    public boolean handleBackPressed() {
        // Back first walks the WebView history, and only when there is none does the press go to
        // the base class.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.handleBackPressed();
    }

    @Override
    public void reload() {
        super.reload();
        webView.reload();
    }

    @Override
    public void sharePage() {
        super.sharePage();
        shareText(webView.getUrl());
    }

    @Override
    public void releaseWebView() {
        super.releaseWebView();
        // Only a paused fragment's WebView is destroyed here. Clearing loaded makes the next
        // onActivityCreated run the full setup again, on a new WebView if this one was destroyed.
        if (isPaused() && !webViewDestroyed) {
            webView.destroy();
            webViewDestroyed = true;
        }
        loaded = false;
    }

    // The webView is attached in onActivityCreated, not here
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_facebook, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Created only when none exists yet, and onActivityCreated replaces it after a destroy.
        if (webView == null) {
            webView = new WebView(getActivity());
        }
        pageType = PageType.FACEBOOK;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        webView.requestLayout();
    }

    /**
     * Returns true only if a page from the intent extra was loaded. The extra is removed even when
     * it is not an http or https URL, so a later call, such as the next onActivityCreated, does
     * not act on it again.
     */
    public boolean loadPageFromIntent() {
        final String page = getActivity().getIntent().getStringExtra("pl.mirotro.android.intent.extra.PAGE_EXTRA");
        boolean newPage = false;
        if (page != null) {
            if (isWebUrl(page)) {
                pageUrl = page;
                webView.loadUrl(page);
                newPage = true;
            }
            getActivity().getIntent().removeExtra("pl.mirotro.android.intent.extra.PAGE_EXTRA");
        }
        return newPage;
    }

    private static boolean isWebUrl(String url) {
        final String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
    
    @Override
    public String getScreenName() {
        return webView.getUrl();
    }

    public void openHttpToFb() {
        Uri fbUri;
        // If parsing the current URL throws, the configured page URL is used instead.
        try {
            fbUri = Uri.parse(webView.getUrl());
        } catch (Exception ex) {
            fbUri = Uri.parse(pageUrl);
        }
        final String fbFallback = getString(R.string.com_httptofb);
        final String fbMessage = getString(R.string.http_to_fb);
        openUriWithFallback(fbUri, fbFallback, true, fbMessage, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        ToolUtils.trackScreen(getActivity().getApplicationContext(), pageType.name());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final View progressBar = getView().findViewById(R.id.progressBarFacebook);
        enableHardwareLayer(progressBar);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        final FrameLayout layFacebook = (FrameLayout) getView().findViewById(R.id.frameLayoutFacebook);
        // Both places that destroy the WebView leave loaded false, so the replacement also gets
        // the full setup below.
        if (webViewDestroyed) {
            webView = new WebView(getActivity());
            webViewDestroyed = false;
        }
        // The WebView must be attached before use. onDestroyView removes it again so it can be
        // re-added here, since a view can have only one parent.
        layFacebook.addView(webView, params);
        if (!loaded) {
            setupWebView(webView);
            restorePluginState(webView);
            webView.setWebChromeClient(new FacebookChromeClient(this));
            webView.setWebViewClient(new FacebookWebViewClient(this));
            // Restore the saved history if there is one, otherwise load the page from the intent or the default page
            final WebBackForwardList list = savedInstanceState == null ? null : webView.restoreState(savedInstanceState);
            // loadPageFromIntent runs even when history was restored, so an intent page replaces
            // the restored current page. pageUrl is loaded only when there is neither restored
            // history nor an intent page.
            if (!loadPageFromIntent() && list == null) {
                webView.loadUrl(pageUrl);
            }
            loaded = true;
        } else {
            loadPageFromIntent(); // Load new page from intent, if any
        }

        titleRes = R.string.title_facebook;
        getMiroTroActivity().getSupportActionBar().setTitle(titleRes);
        getMiroTroActivity().getSupportActionBar().setSubtitle(subtitle);
        getMiroTroActivity().setDrawerEnabled(!webView.canGoBack());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        final FrameLayout frameLayout = (FrameLayout) getView().findViewById(R.id.frameLayoutFacebook);
        // Detaching here lets onActivityCreated add the same WebView to the next layout's frame.
        frameLayout.removeAllViews();
        // A loaded WebView survives for reuse, while one with loaded cleared is destroyed, at most
        // once thanks to webViewDestroyed.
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
        // A suspended fragment skips resuming the WebView once, and the flag is cleared so the
        // next resume works normally.
        if (!isSuspended()) {
            webView.onResume();
            restorePluginState(webView);
        } else {
            setSuspended(false);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Matches onResume: a WebView that was never set up or is suspended is not paused.
        if (loaded && !isSuspended()) {
            webView.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
