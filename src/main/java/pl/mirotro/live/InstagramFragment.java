/*
 * Hosts one Instagram WebView that outlives the fragment's view: onCreate builds it,
 * onActivityCreated attaches it to the frame and, on first load, sets clients and restores saved
 * state or opens the default profile, and onDestroyView detaches it. The webViewDestroyed flag
 * records a destroyed instance so a new one is made before the next attach. Pages named by the
 * launching intent are loaded once and then removed from it. Back walks the WebView history first,
 * and the drawer is enabled only when there is nothing to go back to.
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

import java.io.IOException;
import java.io.InputStream;

import pl.mirotro.R;
import pl.mirotro.BaseActivity.PageType;
import pl.mirotro.tools.ToolUtils;

public class InstagramFragment extends ActionBarFragment {

    /**
     * Kept across view recreation; replaced only after it has been destroyed.
     */
    private WebView webView = null;
    // Set once webView is destroyed, so it is destroyed only once and replaced before a new view
    // shows it.
    private boolean webViewDestroyed = false;

    /**
     * Cached "javascript:" URL built from R.raw.fix_ins; null until the first successful read.
     */
    private String fixScript;

    // Reads the raw script once and caches it as a javascript: URL
    private String loadFixScript() {
        if (fixScript != null) {
            return fixScript;
        }
        try {
            InputStream in = getActivity().getResources().openRawResource(R.raw.fix_ins);
            // The buffer is sized from available(), and new String(bArray) decodes with the
            // platform default charset.
            byte[] bArray = new byte[in.available()];
            in.read(bArray);
            in.close();

            // The "javascript:" prefix makes loadUrl run the script in the current page instead of
            // navigating.
            fixScript = "javascript:" + new String(bArray) + " ";
            return fixScript;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Nothing is cached on failure, so the next call reads the resource again.
        return "";
    }

    /**
     * Called by both clients on progress changes and page finish, so the script can run many times
     * per page.
     */
    void injectFixScript(WebView view) {
        view.loadUrl(loadFixScript());
    }

    @Override
    public boolean handleBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.handleBackPressed();
        }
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

    /**
     * Destroys the WebView only while paused and only once; clearing loaded makes the next
     * onActivityCreated run the full setup, and lets onDestroyView destroy an instance this
     * skipped.
     */
    @Override
    public void releaseWebView() {
        super.releaseWebView();
        if (isPaused() && !webViewDestroyed) {
            webView.destroy();
            webViewDestroyed = true;
        }
        loaded = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_instagram, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (webView == null) {
            webView = new WebView(getActivity());
        }
        pageType = PageType.INSTAGRAM;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        webView.requestLayout();
    }

    public boolean loadIntentPage() {
        boolean loaded = false;
        Uri intentUri = getActivity().getIntent().getData();
        if (intentUri != null && isWebUri(intentUri) && intentUri.getHost() != null && intentUri.getHost().equals("instagram.com")) {
            webView.loadUrl(intentUri.toString());
            getActivity().getIntent().setData(null);
            loaded = true;
        } else {
            String intentPage = getActivity().getIntent().getStringExtra("pl.mirotro.android.intent.extra.PAGE_EXTRA");
            if (intentPage != null) {
                if (isWebUri(Uri.parse(intentPage))) {
                    webView.loadUrl(intentPage);
                    loaded = true;
                }
                // Removed even when it is not a web URI, so a bad extra is not retried.
                getActivity().getIntent().removeExtra("pl.mirotro.android.intent.extra.PAGE_EXTRA");
            }
        }
        // True only when a URL was actually loaded.
        return loaded;
    }

    private static boolean isWebUri(Uri uri) {
        String scheme = uri.getScheme();
        // A URI without a scheme gives null here, and equalsIgnoreCase(null) is false, so it is
        // not a web URI.
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    public void onStart() {
        super.onStart();
        ToolUtils.trackScreen(getActivity().getApplicationContext(), pageType.name());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View progressBarView = getView().findViewById(R.id.progressBarInstagram);
        enableHardwareLayer(progressBarView);

        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout frameLayout = (FrameLayout) getView().findViewById(R.id.frameLayoutInstagram);
        if (webViewDestroyed) {
            webView = new WebView(getActivity());
            webViewDestroyed = false;
        }
        // addView throws if the WebView still has a parent. onDestroyView() clears this frame so the next
        // attach succeeds.
        frameLayout.addView(webView, params);

        if (!loaded) {
            setupWebView(webView);

            restorePluginState(webView);

            webView.setWebChromeClient(new InstagramChromeClient(this));
            webView.setWebViewClient(new InstagramWebClient(this));
            // restoreState returns null without saved history, which selects the default profile
            // page.
            WebBackForwardList restoredState = savedInstanceState != null ? webView.restoreState(savedInstanceState) : null;
            if (restoredState == null) {
                webView.loadUrl("http://instagram.com/example_user");
            }
            loaded = true;
        } else {
            // The WebView keeps its page, so only a newly requested intent page is opened.
            loadIntentPage();
        }

        titleRes = R.string.title_instagram;
        getMiroTroActivity().getSupportActionBar().setTitle(titleRes);
        getMiroTroActivity().getSupportActionBar().setSubtitle(subtitle);

        // InstagramWebClient keeps this in step as history changes.
        getMiroTroActivity().setDrawerEnabled(!webView.canGoBack());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FrameLayout frameLayout = (FrameLayout) getView().findViewById(R.id.frameLayoutInstagram);
        frameLayout.removeAllViews();

        // loaded is false here only after releaseWebView or before setup finished, so a WebView
        // still in use survives view destruction.
        if (!loaded && !webViewDestroyed) {
            webView.destroy();
            webViewDestroyed = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Provides the history read back by restoreState in onActivityCreated.
        webView.saveState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        webView.requestLayout();
        webView.requestFocus();

        // A suspended fragment skips resuming the WebView once and clears the flag; onPause
        // likewise leaves a suspended WebView alone.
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

        if (loaded && !isSuspended()) {
            webView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
