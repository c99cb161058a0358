/*
 * Shows an embedded calendar in one WebView that outlives the fragment's view, with the same
 * lifecycle as the blog fragment: created in onCreate, configured in onActivityCreated while
 * loaded is false, detached in onDestroyView, and replaced after destruction through
 * webViewDestroyed. loadCalendar builds every calendar URL from preferences, screen size and time
 * zone. The first page comes from the intent's page extra or from a default set of sources.
 */
package pl.mirotro.live;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.TimeZone;

import pl.mirotro.R;
import pl.mirotro.BaseActivity.PageType;
import pl.mirotro.tools.ToolUtils;

public class CalendarFragment extends ActionBarFragment {

    private WebView webView = null;
    // Set once webView is destroyed, so it is destroyed only once and replaced before a new view
    // shows it.
    private boolean webViewDestroyed = false;

    /**
     * src must already be an encoded query fragment such as "src=a%40b&color=%23000000", because
     * it is appended unchanged between bgcolor and ctz. A stored mode of "DEFAULT" is replaced by
     * the calendar_mode resource.
     */
    private void loadCalendar(String src) {
        String mode;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        mode = settings.getString(getString(R.string.pref_key_pages_calendar_default_mode_list), "DEFAULT");

        if (mode.equals("DEFAULT")) {
            mode = getResources().getString(R.string.calendar_mode);
        }

        // The device zone ID is encoded for the query, so "America/New_York" becomes
        // "America%2FNew_York"; if UTF-8 were unavailable, a fixed pre-encoded zone would be used
        // instead.
        String timeZone = TimeZone.getDefault().getID();
        String timeZoneEncoded;
        try {
            timeZoneEncoded = URLEncoder.encode(timeZone, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            timeZoneEncoded = "Europe%2FWarsaw";
            e.printStackTrace();
        }

        // Navigation controls are shown only on tablets, and the other display flags are fixed.
        webView.loadUrl("https://www.google.com/calendar/embed?" +
                "showTitle=0&" +
                "showNav=" + (getResources().getBoolean(R.bool.is_tablet) ? "1" : "0") + "&" +
                "showPrint=0&" +
                "showTabs=1&" +
                "showCalendars=0&" +
                "showTz=0&" +
                "mode=" + mode + "&" +
                "wkst=2&" +
                "bgcolor=%23FFFFFF&" + src +
                "&ctz=" + timeZoneEncoded);
    }

    @Override
    public boolean handleBackPressed() {
        boolean handled = true;

        // Back steps through WebView history first; only with none does the superclass decide, and
        // true means the press was consumed.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            handled = super.handleBackPressed();
        }

        return handled;
    }

    @Override
    public void reload() {
        super.reload();

        webView.reload();
    }

    @Override
    public void sharePage() {
        super.sharePage();

        // This always shares a fixed calendar page, not the WebView's current URL.
        shareText("http://musicblog.example/kalendarz/");
    }

    @Override
    public void releaseWebView() {
        super.releaseWebView();

        // The WebView is destroyed here only while the fragment is paused; otherwise clearing
        // loaded leaves its destruction to onDestroyView, and the next onActivityCreated
        // configures it again.
        if (isPaused() && !webViewDestroyed) {
            webView.destroy();
            webViewDestroyed = true;
        }
        loaded = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calendar, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // A WebView from an earlier onCreate of this same instance is reused.
        if (webView == null) {
            webView = new WebView(getActivity());
        }
        pageType = PageType.CALENDAR;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        webView.requestLayout();
    }

    /**
     * The page extra is passed to loadCalendar as a src fragment without any check, then removed
     * from the intent so that recreation does not load it again. Returns whether an extra was
     * used.
     */
    public boolean loadIntentPage() {
        boolean pageLoaded;
        final String page = getActivity().getIntent().getStringExtra("pl.mirotro.android.intent.extra.PAGE_EXTRA");
        if (page != null) {
            loadCalendar(page);
            getActivity().getIntent().removeExtra("pl.mirotro.android.intent.extra.PAGE_EXTRA");
            pageLoaded = true;
        } else {
            pageLoaded = false;
        }

        return pageLoaded;
    }

    @Override
    public void onStart() {
        super.onStart();

        ToolUtils.trackScreen(getActivity().getApplicationContext(), pageType.name());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        enableHardwareLayer(getView().findViewById(R.id.progressBarCalendar));
        final FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A destroyed WebView cannot be reused, so a new one is made before it is added to the
        // frame.
        if (webViewDestroyed) {
            webView = new WebView(getActivity());
            webViewDestroyed = false;
        }
        ((FrameLayout) getView().findViewById(R.id.frameLayoutCalendar)).addView(webView, frameLayoutParams);

        // The default sources load only if the bundle restored no history and the intent supplied
        // no page. An intent page loads after the restore, so it wins.
        if (!loaded) {
            setupWebView(webView);
            restorePluginState(webView);

            webView.setWebChromeClient(new CalendarChromeClient(this));
            webView.setWebViewClient(new CalendarWebViewClient(this));

            final WebBackForwardList webBackForwardList = (savedInstanceState != null) ? webView.restoreState(savedInstanceState) : null;
            final boolean pageLoaded = loadIntentPage();

            if (!pageLoaded && webBackForwardList == null) {
                loadCalendar("src=YOUR_CALENDAR_ID_1%40group.calendar.google.com&color=%232952A3&src=YOUR_CALENDAR_ID_2%40group.calendar.google.com&color=%23333333&src=YOUR_CALENDAR_ID_3%40group.calendar.google.com&color=%23528800&src=YOUR_CALENDAR_ID_4%40group.calendar.google.com&color=%23BE6D00");
            }
            loaded = true;
        } else {
            loadIntentPage();
        }
        titleRes = R.string.title_calendar;
        getMiroTroActivity().getSupportActionBar().setTitle(titleRes);
        getMiroTroActivity().getSupportActionBar().setSubtitle(subtitle);
        // The drawer is enabled only with no back history, as CalendarWebViewClient also keeps it.
        getMiroTroActivity().setDrawerEnabled(!webView.canGoBack());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ((FrameLayout) getView().findViewById(R.id.frameLayoutCalendar)).removeAllViews();

        // Only after releaseWebView has cleared loaded is the WebView destroyed here, at most
        // once; otherwise it survives for the next view.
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
        // A suspended fragment skips resuming once and clears the flag.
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

        // Only a loaded WebView that is not suspended is paused, mirroring onResume.
        if (loaded && !isSuspended()) {
            webView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
