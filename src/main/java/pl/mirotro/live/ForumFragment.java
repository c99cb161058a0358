package pl.mirotro.live;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.List;

import pl.mirotro.BaseActivity;
import pl.mirotro.MiroTroActivity;
import pl.mirotro.R;
import pl.mirotro.tools.FullscreenChromeClient;
import pl.mirotro.tools.ToolUtils;

public class ForumFragment extends ActionBarFragment
{
	/**
	 * Stored by name in the default-site preference. valueOf throws IllegalArgumentException for a
	 * stored string that matches neither constant.
	 */
	enum DefaultSite
	{
		MAIN,
		NEWCONTENT
	}
	
	/**
	 * Created in onCreate and kept across configuration changes by setRetainInstance(true), then
	 * moved into each new view's frame layout.
	 */
	private WebView webView = null;
	// Set once webView is destroyed, so it is destroyed only once and replaced before a new view
	// shows it.
	private boolean webViewDestroyed = false;
	/**
	 * Kept so that handleBackPressed can leave fullscreen video first.
	 */
	private FullscreenChromeClient chromeClient;
	
	/**
	 * A missing preference means MAIN. MAIN loads the forum root in the external app if the
	 * redirect succeeds, and in the WebView otherwise.
	 */
	private void loadDefaultSite() {
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity()
				.getApplicationContext());
		final String defaultSiteStr = preferences.getString(
				getString(R.string.pref_key_pages_forum_default_site_list), DefaultSite.MAIN.name());
		final DefaultSite defaultSite = DefaultSite.valueOf(defaultSiteStr);
		switch (defaultSite) {
		case NEWCONTENT:
			loadNewContent();
			break;
		default:
			final boolean usedTapatalk = tryTapatalk("http://forum.musicboard.example/", true);
			if (!usedTapatalk) {
				webView.loadUrl("http://forum.musicboard.example/");
			}
			break;
		}
	}

	/**
	 * The redirect preference defaults to off. Without it nothing is started and false is
	 * returned.
	 */
	private boolean tryTapatalk(final String origin, final boolean startInTapatalk) {
		boolean started = false;
		if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(
				getString(R.string.pref_key_forum_redirect_to_tapatalk), false)) {
			started = openInTapatalk(origin, startInTapatalk);
		}
		return started;
	}

	private boolean openInTapatalk(final String origin, final boolean startInTapatalk) {
		boolean started = false;
		String url = origin.replaceFirst("^(http|https)://", "tapatalk://");
		Uri uri;
		try {
			uri = Uri.parse(url);
		}
		catch (Exception e) {
			uri = Uri.parse("tapatalk://forum.musicboard.example/");
		}
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(uri);
		final List<ResolveInfo> intentInfos = getActivity().getPackageManager().queryIntentActivities(intent, 0);
		// A null query result also counts as resolvable, so the start is tried, and any exception
		// leaves started false.
		if (intentInfos == null || !intentInfos.isEmpty()) {
			try {
				startActivity(intent);
				// Pages are closed through a posted runnable, so the close happens after
				// startActivity returns. openTapatalk passes false and keeps them.
				if (startInTapatalk) {
					final Handler handler = ToolUtils.getMainHandler();
					handler.post(new CloseAllPagesRunnable(this));
				}
				started = true;
			}
			catch (Exception e) {
			}
		}
		return started;
	}

	@Override
	public boolean handleBackPressed() {
		boolean result = true;
		// Leaving fullscreen comes before going back in history, and history comes before the base
		// handler, so one press does only one of these.
		if (chromeClient != null && chromeClient.isFullscreen()) {
			chromeClient.onHideCustomView();
		}
		else if (webView.canGoBack()) {
			webView.goBack();
		}
		else {
			result = super.handleBackPressed();
		}
		return result;
	}

	@Override
	public boolean canGoForward() {
		return (webView != null) ? webView.canGoForward() : super.canGoForward();
	}
	
	@Override
	public void goForward() {
		super.goForward();
		if (webView != null) {
			webView.goForward();
		}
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
		// The WebView is destroyed only while paused. Clearing loaded makes onActivityCreated set
		// up a new one.
		if (isPaused() && !webViewDestroyed) {
			webView.destroy();
			webViewDestroyed = true;
		}
		loaded = false;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_forum, container, false);
	}	

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps webView across activity recreation, so the null check
		// creates it only the first time.
		setRetainInstance(true);
		if (webView == null) {
			webView = new WebView(getActivity());
		}
		pageType = BaseActivity.PageType.FORUM;
	}
	
	@Override
	public void onHiddenChanged(final boolean hidden) {
		// Asks the WebView for a new layout pass each time the fragment is shown or hidden.
		webView.requestLayout();
	}

	/**
	 * Returns true when the launching intent carried a forum page, taken from the data URI first
	 * and from the page extra otherwise. Returns false when neither holds a forum URL.
	 */
	public boolean loadPageFromIntent() {
		boolean result = true;
		final Uri uri = getActivity().getIntent().getData();
		// The intent data must be an http or https forum URL. The data is cleared afterwards so
		// recreation does not load it again.
		if (uri != null && isForumUrl(uri.toString())) {
			if (!tryTapatalk(uri.toString(), true)) {
				webView.loadUrl(uri.toString());
			}
			getActivity().getIntent().setData(null);
		} else {
			final String page = getActivity().getIntent().getStringExtra("pl.mirotro.android.intent.extra.PAGE_EXTRA");
			if (page != null && isForumUrl(page)) {
				if (!tryTapatalk(page, true)) {
					webView.loadUrl(page);
				}
				// Removing the extra stops a later call from loading the same page again.
				getActivity().getIntent().removeExtra("pl.mirotro.android.intent.extra.PAGE_EXTRA");
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * The host must equal the forum host exactly, and the scheme is compared without case. An
	 * HTTPS URL on that host passes, while a subdomain of it or an ftp URL fails.
	 */
	private static boolean isForumUrl(final String url) {
		final Uri uri = Uri.parse(url);
		final String scheme = uri.getScheme();
		return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& "forum.musicboard.example".equals(uri.getHost());
	}

	/**
	 * Opens the current page in the external app without closing the pages. If nothing starts, a
	 * dialog offers the market link built from the app id string.
	 */
	public void openTapatalk() {
		if (!openInTapatalk(webView.getUrl(), false)) {
			final String link = "market://details?id=" + getString(R.string.com_quoord_tapatalkpro_activity);
			final CharSequence reference = getText(R.string.tapatalk_name);
			showOpenDialog(link, reference, null);
		}
	}

	public void loadNewContent() {
		final boolean usedTapatalk = tryTapatalk(
				"http://forum.musicboard.example/index.php?app=core&module=search&do=viewNewContent", true);
		if (!usedTapatalk) {
			webView.loadUrl("http://forum.musicboard.example/index.php?app=core&module=search&do=viewNewContent");
		}
	}

	@Override
	public void search(final String query) {
		super.search(query);
		// the search term is encoded so characters like & or # stay part of the query
		webView.loadUrl("http://forum.musicboard.example/index.php?app=core&module=search&do=search&search_term="
				+ Uri.encode(query.trim()));
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The screen is reported under the page type's name, which onCreate set to FORUM.
		ToolUtils.trackScreen(getActivity().getApplicationContext(), pageType.name());
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		enableHardwareLayer(getView().findViewById(R.id.progressBarForum));
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		final FrameLayout frameLayout = (FrameLayout) getView().findViewById(R.id.frameLayoutForum);
		// A WebView destroyed by releaseWebView or onDestroyView is replaced here, before addView
		// attaches it.
		if (webViewDestroyed) {
			webView = new WebView(getActivity());
			webViewDestroyed = false;
		}
		frameLayout.addView(webView, params);
		// Full setup runs only while loaded is false. On later views the WebView keeps its clients
		// and history, and only the intent is checked for a new page.
		if (!loaded) {
			setupWebView(webView);
			restorePluginState(webView);
			configureZoom(webView);
			chromeClient = new ForumChromeClient(this, getActivity());
			webView.setWebChromeClient(chromeClient);
			webView.setWebViewClient(new ForumWebViewClient(this));
			WebBackForwardList restoredState = null;
			if (savedInstanceState != null) {
				restoredState = webView.restoreState(savedInstanceState);
			}
			// loadPageFromIntent always runs. The default site loads only when it found nothing
			// and no history was restored, so restored history is not overwritten.
			if (!loadPageFromIntent() && restoredState == null) {
				loadDefaultSite();
			}
			loaded = true;
		}
		else {
			loadPageFromIntent();
		}
		titleRes = R.string.title_forum;
		final MiroTroActivity miroTroActivity = getMiroTroActivity();
		miroTroActivity.getSupportActionBar().setTitle(titleRes);
		miroTroActivity.getSupportActionBar().setSubtitle(subtitle);
		// The drawer is usable only while the WebView has no back history, the same rule both web
		// view clients apply.
		getMiroTroActivity().setDrawerEnabled(!webView.canGoBack());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Taking the WebView out of the old frame lets the next onActivityCreated add it to a new
		// parent, since a view can have only one parent.
		final FrameLayout frameLayout = (FrameLayout) getView().findViewById(R.id.frameLayoutForum);
		frameLayout.removeAllViews();
		// The WebView is destroyed here only after releaseWebView has cleared loaded; a loaded
		// WebView is kept for reuse.
		if (!loaded && !webViewDestroyed) {
			webView.destroy();
			webViewDestroyed = true;
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle state) {
		super.onSaveInstanceState(state);
		// WebView history goes into the fragment's state bundle, which onActivityCreated restores
		// when loaded is false.
		webView.saveState(state);
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.requestLayout();
		webView.requestFocus();
		// A suspended fragment skips WebView resume once and clears the flag. ConfigChangeReloadRunnable sets
		// it before showPage.
		if (!isSuspended()) {
			webView.onResume();
			restorePluginState(webView);
		}
		else {
			setSuspended(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The WebView is paused only once it is set up and only when the fragment is not
		// suspended, matching the skip in onResume.
		if (loaded && !isSuspended()) {
			webView.onPause();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
