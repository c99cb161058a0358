/*
 * Main screen of the app: it routes incoming links to content pages, drives back-key and menu
 * handling, and manages a bottom banner ad with a retry button as fallback. onCreate and
 * onNewIntent classify the intent's URI by host and path against the streamer lists from
 * Streamer.fetchStreamers. They then set the page type, a PAGE_EXTRA slug and whether the URI
 * stays in the intent data, or they hand the link to other apps through a chooser. Back presses
 * share lastBackTime between onBackPressed and its two helpers, which decide when leaving the page
 * is allowed. The ad view and promo button are built in initAds, attached at the bottom, and torn
 * down on configuration change before a reload is posted.
 */
package pl.mirotro;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

import pl.mirotro.live.BlogFragment;
import pl.mirotro.live.CalendarFragment;
import pl.mirotro.live.CardsFragment;
import pl.mirotro.live.ContentFragment;
import pl.mirotro.live.FacebookFragment;
import pl.mirotro.live.ForumFragment;
import pl.mirotro.live.InstagramFragment;
import pl.mirotro.live.LiveFragment;
import pl.mirotro.live.YouTubeFragment;
import pl.mirotro.tools.Streamer;
import pl.mirotro.tools.ToolUtils;

public class MiroTroActivity extends BaseActivity {
	/**
	 * The request built in initAds and passed to loadAd; initAds replaces it on every call.
	 */
	AdRequest adRequest;
	/**
	 * One-shot flag that onResume consumes: it clears the flag and posts a ResumeReloadRunnable.
	 */
	boolean pendingReload = false;
	/**
	 * Time of the last ad load in milliseconds. refreshAds keeps the existing AdView only while
	 * this is within the last 60 s; at its initial 0, the first refresh always rebuilds.
	 */
	long lastAdLoadTime = 0L;

	final void addAdViewToBottom() {
		// Full width with natural height, so the ad view's height comes from its content and the
		// minimum height set in initAds.
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		final ViewGroup parent = (ViewGroup) findViewById(R.id.content);
		final int adHeight = getResources().getDimensionPixelSize(R.dimen.ads_height);
		// The same ads_height value is handed to setAdMargin here and in addPromoButtonToBottom,
		// so both bottom views reserve the same space.
		setAdMargin(adHeight);
		params.gravity = Gravity.BOTTOM;
		// addView throws if adView still has a parent, so callers must detach it first, as
		// refreshAds does through removeAdViews.
		parent.addView(adView, params);
		adViewAdded = true;
	}

	final void addPromoButtonToBottom() {
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		final ViewGroup parent = (ViewGroup) findViewById(R.id.content);
		final int adHeight = getResources().getDimensionPixelSize(R.dimen.ads_height);
		setAdMargin(adHeight);
		// Unlike the ad view, the promo button gets a fixed height equal to ads_height.
		params.height = adHeight;
		params.gravity = Gravity.BOTTOM;
		parent.addView(promoButton, params);
		promoButtonAdded = true;
	}

	// A second back press within 2.5 s leaves the page
	private void handleBackPressFirst() {
		// Pressing back twice within 2.5 s leaves the page, and so does a single press on the
		// MiroTro page. Example: a press at t=10000 stores 10000, and a press at t=12000 passes
		// because 12500 > 12000.
		if (lastBackTime + 2500 > System.currentTimeMillis() || isMainPage()) {
			// Resetting to 0 means the next cycle starts with no open window, so its first press
			// only warns.
			lastBackTime = 0;
			navigateToMainOnUi(true);
		} else {
			lastBackTime = System.currentTimeMillis();
			ToolUtils.showToastText(getBaseContext(), getString(R.string.close_toast) + ' ' + getPageTitle(), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Used for pages whose fragment can consume back itself. A press within 2.5 s of a consumed
	 * one only warns and clears the timer, and the following press leaves. Example: the fragment
	 * consumes at t=10000 and stores 10000. A press at t=11000 fails 12500 < 11000, so it shows
	 * the toast and stores 0. A press at t=11500 passes 2500 < 11500 and navigates to the main
	 * page.
	 */
	private void handleBackPressSecond() {
		if (lastBackTime + 2500 < System.currentTimeMillis() || isMainPage()) {
			lastBackTime = 0;
			navigateToMainOnUi(true);
		} else {
			lastBackTime = 0;
			ToolUtils.showToastText(getBaseContext(), getString(R.string.close_toast) + ' ' + getPageTitle(), Toast.LENGTH_SHORT);
		}
	}

	private void setupSearchMenuItem() {
		// menu is null until onCreateOptionsMenu has stored it, so calls before then do nothing.
		if (menu != null) {
			// The search view is built with the action bar's themed context so it matches the
			// toolbar styling.
			searchView = new SearchView(getSupportActionBar().getThemedContext());
			searchView.setQueryHint(getResources().getString(R.string.menu_search));
			searchView.setOnQueryTextListener(new SearchQueryListener(this));
			final MenuItem searchMenuItem = menu.findItem(R.id.menu_collapse_search);
			MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemListener(this));
			searchMenuItem.setActionView(searchView).setTitle(getResources().getString(R.string.menu_search));
		}
	}

	/**
	 * Run on configuration change. It swaps the toolbar for a freshly inflated one at index 0 of
	 * the same parent, so the new bar takes the layout values of the new configuration.
	 */
	private void replaceToolbar() {
		if (toolbar != null) {
			final ViewGroup parentView = (ViewGroup) toolbar.getParent();
			parentView.removeView(toolbar);
			final Toolbar bar = (Toolbar) getLayoutInflater().inflate(R.layout.toolbar, null);
			parentView.addView(bar, 0);
			// The height below is applied to the toolbar field as it stands after initDrawer runs,
			// not to the local bar.
			initDrawer();
			// resolveThemeAttribute yields a dimension resource id, which getDimensionPixelSize
			// turns into pixels for both the minimum and the fixed height.
			final int actionBarSize = getResources().getDimensionPixelSize(ToolUtils.resolveThemeAttribute(this, R.attr.actionBarSize));
			toolbar.setMinimumHeight(actionBarSize);
			final ViewGroup.LayoutParams params = toolbar.getLayoutParams();
			params.height = actionBarSize;
			toolbar.setLayoutParams(params);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
	}

	/**
	 * Returns the id of the first streamer whose channel appears in the URI under its own host, or
	 * null when none matches. Because && binds tighter than ||, the streams.example clause is tried for
	 * every streamer of any type. get(0) runs only for streams.example hosts, which callers route here
	 * only with a non-empty path.
	 */
	private String findPageForUri(ArrayList<Streamer> streamers, Uri uri) {
		final String uriString = uri.toString();
		String page = null;
		for (Streamer streamer : streamers) {
			if (streamer.hasTwitchName() && uri.getHost().endsWith("twitch.tv") && uriString.contains(streamer.getTwitchName()) || streamer.hasDailymotionId() && (uri.getHost().endsWith("gamecreds.com") && uriString.contains(streamer.getGamecredsId()) || uri.getHost().endsWith("dailymotion.com")
					&& uriString.contains(streamer.getDailymotionId())) || streamer.hasHitboxName() && uri.getHost().endsWith("hitbox.tv") && uriString.contains(streamer.getHitboxName()) || uri.getHost().endsWith("streams.example") && uri.getPathSegments().get(0).equalsIgnoreCase(streamer.getLiveSlug())) {
				page = streamer.getLiveSlug();
				break;
			}
		}
		return page;
	}

	/**
	 * Case-insensitive substring test. It returns true when no streamer's Hitbox name occurs
	 * anywhere in the URL, which sends the link to the chooser.
	 */
	private boolean isNotHitboxUrl(ArrayList<Streamer> streamers, String url) {
		url = url.toLowerCase(Locale.US);
		for (Streamer streamer : streamers) {
			if (streamer.hasHitboxName() && url.contains(streamer.getHitboxName().toLowerCase(Locale.US))) { return false; }
		}
		return true;
	}

	/**
	 * Compares the first path segment, ignoring case, with each live slug. get(0) throws on an
	 * empty path, so callers check isEmpty before this call.
	 */
	private boolean isMirotroPageUri(ArrayList<Streamer> streamers, Uri uri) {
		for (Streamer streamer : streamers) {
			if (uri.getPathSegments().get(0).equalsIgnoreCase(streamer.getLiveSlug())) { return true; }
		}
		return false;
	}

	/**
	 * Returns true when no streamer's Dailymotion id occurs in the lowercased URL.
	 */
	private boolean isNotDailymotionUrl(ArrayList<Streamer> streamers, String url) {
		url = url.toLowerCase(Locale.US);
		for (Streamer streamer : streamers) {
			if (streamer.hasDailymotionId() && url.contains(streamer.getDailymotionId().toLowerCase(Locale.US))) { return false; }
		}
		return true;
	}

	/**
	 * Only streamers with a Dailymotion id are checked here, and their gamecreds id is the
	 * substring searched for.
	 */
	private boolean isNotGamecredsUrl(ArrayList<Streamer> streamers, String url) {
		url = url.toLowerCase(Locale.US);
		for (Streamer streamer : streamers) {
			if (streamer.hasDailymotionId() && url.contains(streamer.getGamecredsId().toLowerCase(Locale.US))) { return false; }
		}
		return true;
	}

	/**
	 * A name counts as matched only when it is not directly followed by "/b". Example: for name
	 * "abc", "twitch.tv/abcdef" matches because it contains "abc", while "twitch.tv/abc/b/1" does
	 * not. With no other match, that second URL returns true and goes to the chooser.
	 */
	private boolean isNotTwitchUrl(ArrayList<Streamer> streamers, String url) {
		url = url.toLowerCase(Locale.US);
		for (Streamer streamer : streamers) {
			if (!streamer.hasTwitchName()) {
				continue;
			}
			final String twitchUrl = streamer.getTwitchName().toLowerCase(Locale.US);
			if (url.contains(twitchUrl) && !url.contains(twitchUrl + "/b")) { return false; }
		}
		return true;
	}

	final void showMainPageOnUi(boolean resetHistory) {
		// Both helpers post their work with runOnUiThread, so they may be called from any thread.
		// On the UI thread the runnable runs at once.
		runOnUiThread(new ShowMainPageRunnable(this, resetHistory));
	}

	final void navigateToMainOnUi(boolean fromBackNavigation) {
		runOnUiThread(new NavigateToMainRunnable(this, fromBackNavigation));
	}

	/**
	 * With resetHistory false, only the fragment back stack is emptied and the current page stays
	 * open.
	 */
	protected void clearFragmentStack(boolean resetHistory) {
		if (resetHistory) {
			closeCurrentPage();
			// The closed page's section is unselected, so opening that page again shows it.
			selectedSection = -1;
		}
		final android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
		// Each pass pops one entry synchronously and queues one more pop. The loop ends once
		// popBackStackImmediate finds nothing left to pop.
		while (fm.popBackStackImmediate()) {
			fm.popBackStack();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Clear the image cache at most every six hours
		if (prefs.getLong("last_cache_clear", 0L) < System.currentTimeMillis() - (6 * 3600 * 1000)) {
			ImageLoader.getInstance().clearDiskCache();
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("last_cache_clear", System.currentTimeMillis());
			editor.apply();
		}
		// Deep links are routed here. The order of the checks matters: the forum host must be
		// tested before the other site hosts.
		final Uri extraUri = getIntent().getData();
		if (extraUri != null && extraUri.getHost() != null) {
			// A null type fetches the full streamer list, used for matching and slugs. The ESPORT
			// list decides only between the LIVE and ESPORT pages.
			ArrayList<Streamer> videosList = Streamer.fetchStreamers(getApplicationContext(), (Streamer.StreamType) null);
			ArrayList<Streamer> videosListEsport = Streamer.fetchStreamers(getApplicationContext(), Streamer.StreamType.ESPORT);
			// A mirotro: link opens nothing and is only dropped from the intent.
			if (extraUri.getScheme().equalsIgnoreCase("mirotro")) {
				getIntent().setData(null);
			} else if (extraUri.getHost().endsWith("forum.musicboard.example")) {
				// Unlike the stream and calendar branches, this branch leaves the URI in the
				// intent data. The blog branch below does the same.
				setPage(PageType.FORUM);
			} else if (extraUri.getHost().endsWith("twitch.tv") || extraUri.getHost().endsWith("gamecreds.com") || extraUri.getHost().endsWith("dailymotion.com") || extraUri.getHost().endsWith("hitbox.tv") || extraUri.getHost().endsWith("streams.example") && !extraUri.getPathSegments().isEmpty()
					&& isMirotroPageUri(videosList, extraUri)) {
				// A link on a stream host that matches no known streamer goes to other apps
				// through a chooser. A streams.example link can't get here, because it only entered this
				// branch through isMirotroPageUri.
				if (extraUri.getHost().endsWith("twitch.tv") && isNotTwitchUrl(videosList, extraUri.toString()) || extraUri.getHost().endsWith("gamecreds.com") && isNotGamecredsUrl(videosList, extraUri.toString()) || extraUri.getHost().endsWith("dailymotion.com") && isNotDailymotionUrl(videosList, extraUri.toString()) || extraUri.getHost().endsWith("hitbox.tv")
						&& isNotHitboxUrl(videosList, extraUri.toString())) {
					final Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setData(extraUri);
					final Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
					chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
					chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.incompatible_url));
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(chooserIntent);
				} else {
					// A URL that matches an esport streamer opens the ESPORT page and any other
					// match opens LIVE, the same choice onNewIntent makes with the test written
					// the other way round.
					setPage(!(extraUri.getHost().endsWith("twitch.tv") && !isNotTwitchUrl(videosListEsport, extraUri.toString()) || extraUri.getHost().endsWith("gamecreds.com") && !isNotGamecredsUrl(videosListEsport, extraUri.toString()) || extraUri.getHost().endsWith("dailymotion.com")
							&& !isNotDailymotionUrl(videosListEsport, extraUri.toString()) || extraUri.getHost().endsWith("hitbox.tv") && !isNotHitboxUrl(videosListEsport, extraUri.toString()) || extraUri.getHost().endsWith("streams.example") && isMirotroPageUri(videosListEsport, extraUri)) ? PageType.LIVE
							: PageType.ESPORT);
					// findPageForUri may return null when no slug matches, and that null is stored
					// as the extra.
					getIntent().putExtra("pl.mirotro.android.intent.extra.PAGE_EXTRA", findPageForUri(videosList, extraUri));
				}
				// Cleared after both the chooser and the page outcome, so a later pass over this
				// intent does not route the link again.
				getIntent().setData(null);
			} else if (!extraUri.getPathSegments().isEmpty() && extraUri.getPathSegments().get(0).equalsIgnoreCase("kalendarz") && extraUri.getHost().endsWith("musicblog.example")) {
				setPage(PageType.CALENDAR);
				getIntent().setData(null);
			} else if (extraUri.getHost().endsWith("musicblog.example")) {
				setPage(PageType.BLOG);
			}
		}
		if (savedInstanceState != null) {
			// After a restart the page name and fragments come from the saved bundle under the
			// same keys they were saved with. The intent-driven restoreLastPage below then does
			// not run.
			setPageName(savedInstanceState.getString("pl.mirotro.android.intent.extra.PAGE"));
			openedFromMain = savedInstanceState.getBoolean("fromMain", openedFromMain);
			openedFromBack = savedInstanceState.getBoolean("fromBack", openedFromBack);
			currentFragment = (ContentFragment) getSupportFragmentManager().getFragment(savedInstanceState, "currentFragment");
			mainFragment = (CardsFragment) getSupportFragmentManager().getFragment(savedInstanceState, "fragmentMain");
			blogFragment = (BlogFragment) getSupportFragmentManager().getFragment(savedInstanceState, "fragmentBlog");
			calendarFragment = (CalendarFragment) getSupportFragmentManager().getFragment(savedInstanceState, "fragmentCalendar");
			facebookFragment = (FacebookFragment) getSupportFragmentManager().getFragment(savedInstanceState, "fragmentFacebook");
			forumFragment = (ForumFragment) getSupportFragmentManager().getFragment(savedInstanceState, "fragmentForum");
			liveFragment = (LiveFragment) getSupportFragmentManager().getFragment(savedInstanceState, "fragmentLive");
			esportFragment = (LiveFragment) getSupportFragmentManager().getFragment(savedInstanceState, "fragmentESport");
			youtubeFragment = (YouTubeFragment) getSupportFragmentManager().getFragment(savedInstanceState, "fragmentYouTube");
			instagramFragment = (InstagramFragment) getSupportFragmentManager().getFragment(savedInstanceState, "fragmentInstagram");
		} else {
			// Passes true only when the launching intent names no page.
			restoreLastPage(getIntent().getStringExtra("pl.mirotro.android.intent.extra.PAGE") == null);
		}
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		// Posted to the main handler, so it runs after onCreate has returned and the first layout
		// is queued.
		ToolUtils.getMainHandler().post(new RecentSectionRunnable(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		// Stored before setupSearchMenuItem, which skips its work while menu is null.
		this.menu = menu;
		setupSearchMenuItem();
		updateMenu();
		updateExitMenuItem();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			switch (getCurrentPage()) {
			case LIVE:
			case ESPORT:
				// MENU is swallowed on both key down and key up while a live fragment is
				// in fullscreen. Consuming only one of them would let the default handling act on
				// the other.
				if (currentFragment.isFullscreen()) { return true; }
				break;
			default:
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// The stored preference is an enum name; NOTHING is the default when the key is
			// absent.
			final String keyBackHold = prefs.getString(getString(R.string.pref_key_back_hold_list), BackAction.NOTHING.name());
			BackAction backAction;
			try {
				backAction = BackAction.valueOf(keyBackHold);
			} catch (Exception e) {
				backAction = BackAction.NOTHING;
			}
			switch (backAction) {
			case ASK:
				getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// On the main page the negative button offers the superback action; elsewhere it
				// offers going to the main page.
				final int resStringId = isMainPage() ? R.string.ask_dialog_superback : R.string.ask_dialog_main_page;
				builder.setPositiveButton(R.string.menu_exit, new FinishClickListener(this));
				builder.setNegativeButton(resStringId, new DeclineClickListener(this));
				// The close option makes sense only away from the MiroTro page.
				if (!isMainPage()) {
					builder.setNeutralButton(getString(R.string.menu_close) + "\n" + getPageTitle(), new ClosePagesClickListener(this));
				}
				builder.setMessage(R.string.ask_dialog);
				builder.create().show();
				return true;
			case CLOSE:
				getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				closeAllPages();
				return true;
			case EXIT:
				getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				finish();
				return true;
			case SUPERBACK:
				getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				navigateToMainOnUi(false);
				return true;
			// NOTHING and any other value fall through to the default long-press handling.
			default:
				break;
			}
		}
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			switch (getCurrentPage()) {
			case LIVE:
			case ESPORT:
				// Mirrors onKeyDown so the key-up half of a MENU press is swallowed in fullscreen
				// too.
				if (currentFragment.isFullscreen()) { return true; }
				break;
			default:
				break;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent without a page inherits the current one. That keeps getCurrentPage() on
		// the page already shown, so newPageType below is the current page.
		if (intent.getStringExtra("pl.mirotro.android.intent.extra.PAGE") == null) {
			intent.putExtra("pl.mirotro.android.intent.extra.PAGE", getIntent().getStringExtra("pl.mirotro.android.intent.extra.PAGE"));
			setIntent(intent);
			final PageType newPageType = getCurrentPage();
			final Uri extraUri = getIntent().getData();
			if (extraUri != null && extraUri.getHost() != null) {
				ArrayList<Streamer> videosList = Streamer.fetchStreamers(getApplicationContext(), (Streamer.StreamType) null);
				ArrayList<Streamer> videosListEsport = Streamer.fetchStreamers(getApplicationContext(), Streamer.StreamType.ESPORT);
				// Cleared so onResume does not restore the last page over the page chosen for this
				// link.
				openedFromBack = false;
				if (extraUri.getScheme().equalsIgnoreCase("mirotro")) {
					getIntent().setData(null);
				} else if (extraUri.getHost().endsWith("forum.musicboard.example")) {
					// An already open forum page reloads from the intent instead of being
					// reopened.
					if (newPageType != PageType.FORUM) {
						openPage(PageType.FORUM);
					} else if (forumFragment != null) {
						forumFragment.loadPageFromIntent();
					}
				} else if (extraUri.getHost().endsWith("twitch.tv") || extraUri.getHost().endsWith("gamecreds.com") || extraUri.getHost().endsWith("dailymotion.com") || extraUri.getHost().endsWith("hitbox.tv") || extraUri.getHost().endsWith("streams.example") && !extraUri.getPathSegments().isEmpty()
						&& isMirotroPageUri(videosList, extraUri)) {
					if (extraUri.getHost().endsWith("twitch.tv") && isNotTwitchUrl(videosList, extraUri.toString()) || extraUri.getHost().endsWith("gamecreds.com") && isNotGamecredsUrl(videosList, extraUri.toString()) || extraUri.getHost().endsWith("dailymotion.com")
							&& isNotDailymotionUrl(videosList, extraUri.toString()) || extraUri.getHost().endsWith("hitbox.tv") && isNotHitboxUrl(videosList, extraUri.toString())) {
						final Intent viewIntent = new Intent(Intent.ACTION_VIEW);
						viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						viewIntent.setData(extraUri);
						final Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
						chooserIntent.putExtra(Intent.EXTRA_INTENT, viewIntent);
						chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.incompatible_url));
						chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(chooserIntent);
					} else {
						// Example: a twitch.tv URL containing the Twitch name of a streamer in the
						// ESPORT list gives ESPORT. The same URL matching only the full list gives
						// LIVE.
						final PageType pt = extraUri.getHost().endsWith("twitch.tv") && !isNotTwitchUrl(videosListEsport, extraUri.toString()) || extraUri.getHost().endsWith("gamecreds.com") && !isNotGamecredsUrl(videosListEsport, extraUri.toString())
								|| extraUri.getHost().endsWith("dailymotion.com") && !isNotDailymotionUrl(videosListEsport, extraUri.toString()) || extraUri.getHost().endsWith("hitbox.tv") && !isNotHitboxUrl(videosListEsport, extraUri.toString())
								|| extraUri.getHost().endsWith("streams.example") && isMirotroPageUri(videosListEsport, extraUri) ? PageType.ESPORT : PageType.LIVE;
						getIntent().putExtra("pl.mirotro.android.intent.extra.PAGE_EXTRA", findPageForUri(videosList, extraUri));
						// When the target page is already shown, both live fragments that exist
						// re-read PAGE_EXTRA instead of the page being reopened.
						if (newPageType != pt) {
							openPage(pt);
						} else {
							if (liveFragment != null) {
								liveFragment.processIntentPage(true);
							}
							if (esportFragment != null) {
								esportFragment.processIntentPage(true);
							}
						}
					}
					getIntent().setData(null);
				} else {
					// This is the negated calendar test. Anything that is not musicblog.example/kalendarz
					// lands here.
					if (extraUri.getPathSegments().isEmpty() || !extraUri.getPathSegments().get(0).equalsIgnoreCase("kalendarz") || !extraUri.getHost().endsWith("musicblog.example")) {
						if (extraUri.getHost().endsWith("musicblog.example")) {
							if (newPageType != PageType.BLOG) {
								openPage(PageType.BLOG);
							} else if (blogFragment != null) {
								blogFragment.loadIntentPage();
							}
						} else {
							// A host that none of the checks above recognise is dropped from the
							// intent with no page change.
							getIntent().setData(null);
						}
					} else {
						// An open calendar page is left as is, though the URI is still cleared.
						if (newPageType != PageType.CALENDAR) {
							openPage(PageType.CALENDAR);
						}
						getIntent().setData(null);
					}

				}
			}
		} else {
			openedFromBack = false;
			// The old page is read from the intent before it is replaced, because getCurrentPage
			// follows the current intent.
			final PageType oldPageType = getCurrentPage();
			setIntent(intent);
			final PageType newPageType = getCurrentPage();
			// A repeat of the page already shown does nothing.
			if (!newPageType.equals(oldPageType)) {
				openPage(newPageType);
			}
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle gets first chance at each item, so the home button reaches
		// popPageStack only when the toggle does not consume it.
		if (!handleMenuItem(item)) {
			switch (item.getItemId()) {
			case android.R.id.home:
				popPageStack();
				break;
			case R.id.menu_exit:
				finish();
				break;
			case R.id.menu_close:
				closeAllPages();
				break;
			case R.id.menu_about:
				startActivity(new Intent(getApplicationContext(), AboutActivity.class));
				break;
			case R.id.menu_help:
				currentFragment.onHelpRequested();
				break;
			case R.id.menu_share:
				currentFragment.sharePage();
				break;
			case R.id.menu_forward:
				goForward();
				break;
			case R.id.menu_settings:
				startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
				break;
			case R.id.menu_live_fullscreen:
				currentFragment.onFullscreenRequested();
				break;
			case R.id.menu_live_open_drawer:
			case R.id.menu_live_switch_drawer:
				if (isRightDrawerOpen()) {
					closeRightDrawer();
				} else {
					openRightDrawer();
				}
				break;
			case R.id.menu_live_logout_tc:
				((LiveFragment) currentFragment).showLogoutDialog();
				break;
			case R.id.menu_refresh:
				reload();
				break;
			case R.id.menu_httpfb:
				facebookFragment.openHttpToFb();
				break;
			case R.id.menu_tapatalk:
				forumFragment.openTapatalk();
				break;
			case R.id.menu_view_new_content:
				forumFragment.loadNewContent();
				break;
			}
		}
		// Every item is reported as handled, including ids this switch does not list.
		return true;
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
		// The pending runnable is removed here and posted again in onResume, so it never runs
		// while the activity is paused.
		if (pendingRunnable != null) {
			ToolUtils.getMainHandler().removeCallbacks(pendingRunnable);
		}
		// Pairs with the listener that onResume adds; each resume creates a new one.
		removeLayoutListener();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		showAnalyticsConsent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
		if (pendingReload) {
			pendingReload = false;
			// Posting lets the reload run after onResume has finished.
			ToolUtils.getMainHandler().post(new ResumeReloadRunnable(this));
		}
		// Returning from a back navigation restores the last page and reopens it. The MiroTro page
		// is shown through showMainPageOnUi instead.
		if (openedFromBack) {
			restoreLastPage(true);
			openedFromBack = false;
			switch (getCurrentPage()) {
			case MIROTRO:
				showMainPageOnUi(false);
				break;
			default:
				openPage(getCurrentPage());
				break;
			}
		}
		// A fresh listener is registered on every resume, and onPause removes it.
		layoutListener = new GlobalLayoutListener();
		final ViewTreeObserver observer = findViewById(android.R.id.content).getViewTreeObserver();
		observer.addOnGlobalLayoutListener(layoutListener);
		if (pendingRunnable != null) {
			ToolUtils.getMainHandler().post(pendingRunnable);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void closeAllPages() {
		navigateToMainOnUi(true);
	}

	public void destroyAds() {
		// The views are detached before the ad is destroyed, so no destroyed AdView stays in the
		// layout.
		removeAdViews();
		if (promoButton != null) {
			promoButton = null;
		}
		if (adView != null) {
			adView.destroy();
			adView = null;
			// overlayView points to the same AdView (see initAds), so both references are cleared
			// together.
			overlayView = null;
		}
	}

	public void initAds() {
		// Any runnable still waiting for onResume is dropped once new ads are built.
		pendingRunnable = null;
		// The promo button is built up front as the fallback view. It shows the ads_failed text,
		// and a tap triggers AdRetryClickListener.
		promoButton = new Button(this, null, R.attr.buttonBarButtonStyle);
		promoButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		promoButton.setText(R.string.ads_failed);
		promoButton.setOnClickListener(new AdRetryClickListener(this));
		promoButton.setBackgroundResource(R.drawable.ab_bottom_solid_mirotro);
		promoButton.setTextColor(0xFFCCCCCC);
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setFocusable(false);
		adView.setFocusableInTouchMode(false);
		adView.setBackgroundResource(R.drawable.ab_bottom_solid_mirotro);
		adView.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.ads_height));
		overlayView = adView;
		adListener = new AdEventListener(this);
		adView.setAdListener(adListener);
		final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		final Bundle extras = new Bundle();
		// Network extras are passed as strings through AdMobExtras: a background color and a
		// refresh interval of "60".
		extras.putString("color_bg", "111F29");
		extras.putString("refresh_interval", "60");
		adRequestBuilder.addNetworkExtras(new AdMobExtras(extras));
		adRequest = adRequestBuilder.build();
		adView.loadAd(adRequest);
	}

	public boolean handleMenuItem(MenuItem item) {
		return drawerToggle.onOptionsItemSelected(item);
	}

	public void refreshAds() {
		try {
			// Ads are refreshed only when ToolUtils.isKeyInstalled reports false; otherwise
			// nothing changes.
			if (!ToolUtils.isKeyInstalled(getApplicationContext())) {
				removeAdViews();
				// Example: lastAdLoadTime 100000 and now 130000 give 160000 < 130000, which is
				// false, so the existing AdView is reused and re-attached. At now 170000 it is
				// destroyed and rebuilt.
				if (lastAdLoadTime + 60L * 1000L < System.currentTimeMillis()) {
					destroyAds();
				}
				// adView is null here either after destroyAds or when no ads have been built yet,
				// so the rebuild covers both cases.
				if (this.adView == null) {
					initAds();
				}
				// removeAdViews must run first, because addView throws if the view still has a parent.
				addAdViewToBottom();
			}
		} catch (final Exception e) {
			// Any failure while rebuilding or attaching is printed and swallowed, so a refresh
			// never crashes the activity.
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		if (currentFragment == null) {
			finish();
		}
		try {
			// Collapsing search and closing drawers come before page handling, but only outside
			// fullscreen. In fullscreen, back goes straight to the fragment.
			if (!currentFragment.isFullscreen()) {
				if (searchView != null && !searchView.isIconified()) {
					final MenuItem searchItem = menu.findItem(R.id.menu_collapse_search);
					searchItem.collapseActionView();
					return;
				}
				// Either drawer being open makes back close the drawers.
				if (drawerLayout.isDrawerVisible(Gravity.START) || drawerLayout.isDrawerVisible(Gravity.END)) {
					closeDrawers();
					return;
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			switch (getCurrentPage()) {
			case LIVE:
			case ESPORT:
				// Live pages use the double-press window; a press the fragment consumes leaves
				// lastBackTime unchanged.
				if (!currentFragment.handleBackPressed()) {
					handleBackPressFirst();
				}
				break;
			default:
				if (currentFragment.handleBackPressed()) {
					// Recording the time opens the 2.5 s window that handleBackPressSecond checks.
					lastBackTime = System.currentTimeMillis();
				} else {
					handleBackPressSecond();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showAnalyticsConsent() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Until the accepted flag is stored, the dialog appears on every onPostCreate.
		final boolean analyticsConsent = prefs.getBoolean(getString(R.string.pref_key_analytics_accepted), false);
		if (!analyticsConsent) {
			final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			// Declining goes to ExitClickListener. The accept and cancel listeners both get the
			// preferences so they can record the choice.
			dialogBuilder.setMessage(R.string.analytics_info).setNegativeButton(R.string.decline, new ExitClickListener(this)).setPositiveButton(R.string.accept, new AnalyticsAcceptListener(this, prefs))
					.setOnCancelListener(new AnalyticsCancelListener(this, prefs)).show();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			// A toolbar swap failure is printed and ignored, so the rest of the configuration
			// handling still runs.
			replaceToolbar();
		} catch (Exception e) {
			e.printStackTrace();
		}
		drawerToggle.onConfigurationChanged(newConfig);
		if (isMainPage()) {
			// destroyAds below also calls removeAdViews, so the views are detached on every page.
			removeAdViews();
		}
		destroyAds();
		// Ads are rebuilt through a posted runnable, after this configuration change has been
		// applied.
		ToolUtils.getMainHandler().post(new ConfigChangeReloadRunnable(this));
	}
}
