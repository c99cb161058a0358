package pl.mirotro.live;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

import pl.mirotro.MiroTroActivity;
import pl.mirotro.R;
import pl.mirotro.BaseActivity.PageType;
import pl.mirotro.tools.FullscreenChromeClient;
import pl.mirotro.tools.ToolUtils;
import pl.mirotro.tools.UiThreadRunner;
import pl.mirotro.widget.Spinner;

/**
 * This fragment contains all code related to the Live tab.
 */
public class LiveFragment extends ActionBarFragment {
	/** Layout params for full screen views */
	private static final FrameLayout.LayoutParams matchParentParams = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

	/** True if running on 4.4+. Saves us some wordy boolean tests. */
	static final boolean hasKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

	/** True if running on 5.0+. Saves us some wordy boolean tests. */
	static final boolean hasLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

	/** Thread to download up-to-the-minute stream information */
	private Thread downloadThread;
	private String cachedTwitchNames;
	private String cachedUstreamIds;
	private String cachedQuinaryNames;
	private String cachedDailymotionIds;

	/** Request factory for the live data downloads */
	HttpRequestFactory requestFactory;

	/** Live help dialog */
	AlertDialog helpDialog;

	private View drawerView;

	/** ViewGroup inserted in the activity to fill the screen for the video in fullscreen mode */
	private FrameLayout fullscreenContainer;

	private FullscreenChromeClient chromeClient;
	private String cachedHitboxNames;
	pl.mirotro.tools.Streamer.StreamType streamType;

	/**
	 * Spinner positions map to these constants by ordinal. The order must match
	 * R.array.stream_chat_states.
	 */
	enum ViewState {
		ENABLED, DISABLED, HIDDEN
	}

	/** Current channel being viewed */
	protected pl.mirotro.tools.Streamer currentChannel;

	/** Color for online streams */
	protected int onlineColor;

	/** Color for offline streams */
	protected int offlineColor;

	/** Channel list */
	protected ArrayList<pl.mirotro.tools.Streamer> channels = new ArrayList<pl.mirotro.tools.Streamer>();

	/** Channel list as shown in the spinner */
	protected ArrayList<pl.mirotro.tools.Streamer> allChannels = new ArrayList<pl.mirotro.tools.Streamer>();

	ArrayAdapter<pl.mirotro.tools.Streamer> channelAdapter = null;
	AdapterView.OnItemSelectedListener itemSelectedListener = null;
	/**
	 * True when a refresh tick was skipped in the background and must be restarted on resume.
	 */
	boolean canRefresh = true;
	boolean waitingForInfo = false;

	/** Top WebView for live streams (Twitch, Dailymotion, Hitbox, etc.) */
	WebView streamWebView = null;

	/** Bottom WebView for a chat page (Twitch, Kiwiirc, etc.) */
	WebView chatWebView = null;
	// Set once both WebViews are destroyed, so they are destroyed only once and replaced before a
	// new view shows them.
	private boolean webViewsDestroyed = false;
	boolean channelSpinnerReady = false;
	private View.OnTouchListener touchListener = null;
	/**
	 * Index into allChannels, which is the order shown in the spinner.
	 */
	int selectedIndex = 0;

	/** Which provider is in use for the current stream */
	pl.mirotro.tools.Streamer.Platform currentStreamProvider = pl.mirotro.tools.Streamer.Platform.TWITCH;

	/** Which provider is in use for the current chat */
	pl.mirotro.tools.Streamer.Platform currentChatProvider = pl.mirotro.tools.Streamer.Platform.TWITCH;

	/** Cached dark chat script for Twitch */
	private String cachedDarkTwitchChat = null;

	/** Cached dark chat script for GC */
	private String cachedDarkGcChat = null;

	/** Cached dark chat script for Hitbox */
	private String cachedDarkHitboxChat = null;

	/** Cached js for Twitch videos. */
	private String cachedTwitchVideoHtml = null;

	/** Cached js for Hitbox videos. */
	private String cachedHitboxVideoHtml = null;

	/** Cached js for the embedded KiwiIRC client. */
	private String cachedKiwiChat = null;

	/** Cached js to fix display issues on Twitch. */
	private String cachedTwitchChatFix = null;

	/** Cached js to fix display issues on GC. */
	private String cachedGcChatFix = null;

	/** Cached js to fix display issues on Hitbox. */
	private String cachedHitboxChatFix = null;
	/**
	 * Milliseconds of the last metadata update; 0 makes the first refresh fetch it.
	 */
	long lastStreamerUpdate = 0;
	/**
	 * False until a refresh succeeds; it gates platform labels, game and title.
	 */
	boolean channelsLoaded = false;
	private Runnable refreshRunnable = new StreamRefreshTask(this);

	/** Drawer width for small screens, -1 for the default width */
	int drawerWidth = -1;
	private boolean normalPriority = true;

	/** Remember if we've already shown the help dialog */
	boolean helpShown = false;
	ViewState streamViewState = ViewState.ENABLED;
	ViewState chatViewState = ViewState.ENABLED;
	boolean touchDownBlocked = false;
	boolean touchUpBlocked = false;
	boolean pendingFullscreen = false;

	/**
	 * Hide or show the given view.
	 * @param visible 'true' to show, 'false' to hide
	 */
	private void setViewVisible(View view, boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Inject the video script for a recognized video provider loaded in the WebView.
	 * @param wv WebView containing the video
	 * @param url URL of the current page.
	 */
	void injectVideoScript(WebView wv, String url) {
		// Returns early for a null URL or when isAdded() is false; only Twitch and Hitbox URLs get a
		// script.
		if ((url == null) || !isAdded()) {
			return;
		}

		if (url.contains("twitch.tv/")) {
			// jrHeight is the view height in dp, defined ahead of the cached script.
			wv.loadUrl("javascript:var jrHeight=" + getViewHeightDp(wv) + ";" + getTwitchVideoHtml() + " ");
		} else if (url.contains("hitbox.tv/")) {
			wv.loadUrl("javascript:var jrHeight=" + getViewHeightDp(wv) + ";" + getHitboxVideoHtml() + " ");
		}
	}

	/**
	 * Set the view layout for the correct orientation
	 * @param showStream Show the stream (and thus the chat)
	 * @param update True to force a layout update in the Android UI
	 */
	void setVideoLayout(boolean showStream, boolean update) {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layoutLandscape(showStream);
		} else {
			layoutPortrait(showStream);
		}

		// The layout refresh is posted, not run inline.
		if (update) {
			scheduleLayoutRefresh();
		}
	}

	/**
	 * Switch to the first other provider on which the current channel is live.
	 */
	private void autoSelectProvider() {
		// Twitch
		if ((currentStreamProvider != pl.mirotro.tools.Streamer.Platform.TWITCH)
				&& currentChannel.hasTwitchName() && currentChannel.isTwitchOn()) {
			// Providers are tried in a fixed order: Twitch, GameCreds/Dailymotion, Hitbox,
			// Ustream, GamingLive. The current provider is skipped, and the first one where the
			// channel has an id and is live wins. If none qualifies, nothing changes.
			currentStreamProvider = pl.mirotro.tools.Streamer.Platform.TWITCH;
			setStreamTwitch();

			// Chat follows the new stream provider unless the home chat (MIROTRO) is selected or
			// chat is already on that provider.
			if ((currentChatProvider != pl.mirotro.tools.Streamer.Platform.MIROTRO)
					&& (currentChatProvider != pl.mirotro.tools.Streamer.Platform.TWITCH)) {
				setChatTwitch();
			}

			// DailyMotion
		} else if ((currentStreamProvider != pl.mirotro.tools.Streamer.Platform.GAMECREDS)
			&& currentChannel.hasDailymotionId() && currentChannel.isGamecredsOn()) {
			currentStreamProvider = pl.mirotro.tools.Streamer.Platform.GAMECREDS;
			setStreamGameCreds();

			if ((currentChatProvider != pl.mirotro.tools.Streamer.Platform.MIROTRO)
					&& (currentChatProvider != pl.mirotro.tools.Streamer.Platform.GAMECREDS)) {
				setChatGameCreds();
			}

			// Hitbox
		} else if ((currentStreamProvider != pl.mirotro.tools.Streamer.Platform.HITBOX)
				&& currentChannel.hasHitboxName() && currentChannel.isHitboxOn()) {
			currentStreamProvider = pl.mirotro.tools.Streamer.Platform.HITBOX;
			setStreamHitbox();

			if ((currentChatProvider != pl.mirotro.tools.Streamer.Platform.MIROTRO)
					&& (currentChatProvider != pl.mirotro.tools.Streamer.Platform.HITBOX)) {
				setChatHitbox();
			}

			// Ustream
		} else if ((currentStreamProvider != pl.mirotro.tools.Streamer.Platform.USTREAM)
				&& currentChannel.hasUstreamId() && currentChannel.isUstreamOn()) {
			currentStreamProvider = pl.mirotro.tools.Streamer.Platform.USTREAM;
			setStreamUstream();

			if ((currentChatProvider != pl.mirotro.tools.Streamer.Platform.MIROTRO)
					&& (currentChatProvider != pl.mirotro.tools.Streamer.Platform.USTREAM)) {
				setChatUstream();
			}

			// GamingLive
		} else if ((currentStreamProvider != pl.mirotro.tools.Streamer.Platform.GAMINGLIVE)
				&& currentChannel.hasGamingliveName() && currentChannel.isGamingliveOn()) {
			currentStreamProvider = pl.mirotro.tools.Streamer.Platform.GAMINGLIVE;
			setStreamGamingLive();

			if ((currentChatProvider != pl.mirotro.tools.Streamer.Platform.MIROTRO)
					&& (currentChatProvider != pl.mirotro.tools.Streamer.Platform.GAMINGLIVE)) {
				setChatGamingLive();
			}
		}
	}

	/**
	 * Enable or disable the fullscreen icon, depending on whether it's enabled in the current mode
	 */
	final void updateFullscreenIcon() {
		try {
			MiroTroActivity activity = getMiroTroActivity();

			if ((activity != null) && (activity.menu != null)) {
				android.view.MenuItem liveFullscreen = activity.menu
						.findItem(R.id.menu_live_fullscreen);

				if (liveFullscreen != null) {
					liveFullscreen.setEnabled(streamViewState == ViewState.ENABLED);
					// An alpha of 64 out of 255 dims the icon while the stream is not ENABLED.
					liveFullscreen.getIcon().setAlpha((streamViewState == ViewState.ENABLED) ? 255 : 64);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Switch chat WebView to the site's own chat.
	 */
	final void setChatHome() {
		// The provider field changes at once; the page load follows 128 ms later on the main
		// thread.
		currentChatProvider = pl.mirotro.tools.Streamer.Platform.MIROTRO;
		ToolUtils.getMainHandler().postDelayed(new CustomChatLoader(this), 128);
	}

	/**
	 * Switch chat WebView to Twitch chat.
	 */
	final void setChatTwitch() {
		currentChatProvider = pl.mirotro.tools.Streamer.Platform.TWITCH;
		ToolUtils.getMainHandler().postDelayed(new TwitchChatLoader(this), 128);
	}

	/**
	 * Switch chat WebView to GameCreds chat.
	 */
	final void setChatGameCreds() {
		currentChatProvider = pl.mirotro.tools.Streamer.Platform.GAMECREDS;
		ToolUtils.getMainHandler().postDelayed(new QuakenetChatLoader(this), 128);
	}

	/**
	 * Switch chat WebView to GamingLive chat.
	 */
	final void setChatGamingLive() {
		currentChatProvider = pl.mirotro.tools.Streamer.Platform.GAMINGLIVE;
		ToolUtils.getMainHandler().postDelayed(new GamingLiveChatLoader(this), 128);
	}

	/**
	 * Switch chat WebView to Hitbox chat.
	 */
	final void setChatHitbox() {
		currentChatProvider = pl.mirotro.tools.Streamer.Platform.HITBOX;
		ToolUtils.getMainHandler().postDelayed(new HitboxChatLoader(this), 128);
	}

	/**
	 * Switch chat WebView to Ustream chat.
	 */
	final void setChatUstream() {
		currentChatProvider = pl.mirotro.tools.Streamer.Platform.USTREAM;
		ToolUtils.getMainHandler().postDelayed(new UstreamChatLoader(this), 128);
	}

	/**
	 * Switch video WebView to the Hitbox player.
	 */
	final void setStreamHitbox() {
		// On 4.4+ non-Twitch players get the iPad user agent; older versions get the desktop one.
		streamWebView.getSettings().setUserAgentString(hasKitKat ? getString(R.string.webview_ipad_ua)
				: getString(R.string.webview_desktop_ua));
		currentStreamProvider = pl.mirotro.tools.Streamer.Platform.HITBOX;

		if (streamViewState == ViewState.ENABLED) {
			setVideoLayout(true, true);
		}

		ToolUtils.getMainHandler().postDelayed(new HitboxVideoLoader(this), 128);
	}

	/**
	 * Switch video WebView to the Ustream player.
	 */
	final void setStreamUstream() {
		streamWebView.getSettings().setUserAgentString(hasKitKat ? getString(R.string.webview_ipad_ua)
				: getString(R.string.webview_desktop_ua));
		currentStreamProvider = pl.mirotro.tools.Streamer.Platform.USTREAM;

		if (streamViewState == ViewState.ENABLED) {
			setVideoLayout(true, true);
		}

		ToolUtils.getMainHandler().postDelayed(new UstreamEmbedLoader(this), 128);
	}

	/**
	 * Switch video WebView to the GamingLive player.
	 */
	final void setStreamGamingLive() {
		streamWebView.getSettings().setUserAgentString(hasKitKat ? getString(R.string.webview_ipad_ua)
				: getString(R.string.webview_desktop_ua));
		currentStreamProvider = pl.mirotro.tools.Streamer.Platform.GAMINGLIVE;

		if (streamViewState == ViewState.ENABLED) {
			setVideoLayout(true, true);
		}

		ToolUtils.getMainHandler().postDelayed(new GamingLiveEmbedLoader(this), 128);
	}

	/** Switch video WebView to the GC Dailymotion player. */
	final void setStreamGameCreds() {
		streamWebView.getSettings().setUserAgentString(hasKitKat ? getString(R.string.webview_ipad_ua)
				: getString(R.string.webview_desktop_ua));
		currentStreamProvider = pl.mirotro.tools.Streamer.Platform.GAMECREDS;

		if (streamViewState == ViewState.ENABLED) {
			setVideoLayout(true, true);
		}

		ToolUtils.getMainHandler().postDelayed(new DailymotionEmbedLoader(this), 128);
	}

	/** Switch video WebView to the Twitch player. */
	final void setStreamTwitch() {
		// On 4.4+ Twitch gets null, which restores the WebView's default user agent.
		streamWebView.getSettings().setUserAgentString(hasKitKat ? null : getString(R.string.webview_desktop_ua));
		currentStreamProvider = pl.mirotro.tools.Streamer.Platform.TWITCH;

		if (streamViewState == ViewState.ENABLED) {
			setVideoLayout(true, true);
		}

		ToolUtils.getMainHandler().postDelayed(new TwitchEmbedLoader(this), 128);
	}

	/** Post a layout refresh to the main thread */
	final void scheduleLayoutRefresh() {
		ToolUtils.getMainHandler().post(new ViewRefreshTask(this));
	}

	/** Exit fullscreen mode. */
	private void exitFullscreen() {
		// The flag is cleared before the window and system UI are reapplied, because both helpers
		// read isFullscreen().
		setFullscreen(false);

		if (hasKitKat) {
			applyImmersiveMode();
		} else {
			applyWindowFlags();
		}

		// Switch back to normal windowed mode and allow the ActionBar to show again
		try {
			FrameLayout decor = (FrameLayout) getActivity().getWindow().getDecorView();
			((ViewGroup) getActivity().findViewById(android.R.id.content).getParent()).setVisibility(View.VISIBLE);

			FrameLayout videoLayout = (FrameLayout) getView().findViewById(R.id.frameLayoutStreamVideo);

			// Remove the fullscreen FrameLayout from the activity's decor View
			FrameLayout fullscreenLayout = getFullscreenLayout();
			// Reverse order of enterFullscreen. The container leaves the decor and the WebView
			// leaves the container before the WebView is added back to its frame.
			decor.removeView(fullscreenLayout);

			// Remove the video player's WebView from the fullscreen layout
			fullscreenLayout.removeView(streamWebView);

			// Add the video player's WebView back to the fragment layout
			videoLayout.addView(streamWebView, matchParentParams);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		ToolUtils.getMainHandler().postDelayed(new OrientationResetTask(this), 300);
	}

	/** Helper for KitKat fullscreen mode. */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private int getScreenWidth() {
		DisplayMetrics display = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(display);
		return display.widthPixels;
	}

	/** Enter fullscreen mode. */
	final void enterFullscreen() {
		// Ensure the drawers are closed
		getMiroTroActivity().closeDrawers();
		pendingFullscreen = false;

		// Enable Full Screen in one of two ways
		setFullscreen(true);

		if (hasKitKat) {
			applyImmersiveMode();
		} else {
			applyWindowFlags();
		}

		// Switch to fullscreen by hiding the activity content and taking on the whole Activity
		try {
			// Order matters here. The content is hidden and the WebView is detached from its frame
			// before being added to the fullscreen layout, because addView throws if the view
			// still has a parent.
			FrameLayout decor = (FrameLayout) getActivity().getWindow().getDecorView();
			((ViewGroup) getActivity().findViewById(android.R.id.content).getParent()).setVisibility(View.GONE);
			((FrameLayout) getView().findViewById(R.id.frameLayoutStreamVideo))
					.removeAllViews();
			int height = FrameLayout.LayoutParams.MATCH_PARENT;
			int gravity;

			// On 4.4+ the video is centred at 16:9. For example, a 1920 px wide screen gives
			// ceil(1920 / 1.78) = 1079 px. If that reaches the decor height, -1 (MATCH_PARENT) is
			// used instead.
			if (hasKitKat) {
				int decorHeight = getActivity().getWindow().getDecorView().getHeight();
				gravity = Gravity.CENTER;

				// Scale the video to 16:9 by default
				int scaledHeight = (int) Math.ceil(getScreenWidth() / 1.78f);
				height = (scaledHeight >= decorHeight) ? FrameLayout.LayoutParams.MATCH_PARENT : scaledHeight;
			} else {
				switch (currentStreamProvider) {
					case TWITCH:
						// Before 4.4, Twitch gets the window height plus 31 dp, so the player
						// extends past the bottom edge; at density 2 that is 62 px extra. Other
						// providers keep -1 (MATCH_PARENT), top-aligned.
						height = (int) Math.ceil(getActivity().getWindow().getDecorView().getHeight()
								+ (31.0f * getResources().getDisplayMetrics().density));
						break;

					default:
						break;
				}

				gravity = Gravity.TOP;
			}

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, gravity);

			// Move the stream WebView into the fullscreen layout
			FrameLayout fsl = getFullscreenLayout();
			// The same container is reused on every entry. exitFullscreen must remove it from the
			// decor first, or this addView throws.
			fsl.addView(streamWebView, params);

			// Add the fullscreen view to the activity's decor View and fill it
			decor.addView(fsl, matchParentParams);
			fsl.invalidate();
			fsl.requestLayout();

			scheduleLayoutRefresh();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** Full Screen via window flags, used before KitKat. */
	@SuppressLint("NewApi")
	private void applyWindowFlags() {
		Window window = getActivity().getWindow();
		WindowManager.LayoutParams attrs = window.getAttributes();

		// Set/clear Full Screen
		if (isFullscreen()) {
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		} else {
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		window.setAttributes(attrs);

		// System UI flags are applied on 4.0+ only, in addition to FLAG_FULLSCREEN.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			applySystemUiFlags();
		}
	}

	/** Set or clear the system UI visibility flags for fullscreen mode. */
	@SuppressLint({"NewApi", "InlinedApi"})
	private void applySystemUiFlags() {
		Window window = getActivity().getWindow();
		// Full layout, stable and fullscreen flags are used on 4.3+ (JELLY_BEAN_MR2). Earlier
		// versions only hide the navigation bar.
		final int flags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
				? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				: View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		window.getDecorView().setSystemUiVisibility(isFullscreen() ? flags : View.SYSTEM_UI_FLAG_VISIBLE);

		// Watch system UI visibility changes while in fullscreen
		if (isFullscreen()) {
			// The listener gets the same flag set that was applied here. It is removed again when
			// fullscreen ends.
			window.getDecorView().setOnSystemUiVisibilityChangeListener(new SystemUiListener(this, flags));
		} else {
			window.getDecorView().setOnSystemUiVisibilityChangeListener(null);
		}
	}

	/** Refresh the live streamer data now, then schedule the next refresh in 15 seconds. */
	final void refreshLiveData() {
		// In the background nothing is posted, so the refresh chain stops. canRefresh records that
		// onResume must restart it.
		if (isPaused()) {
			canRefresh = true;
		} else {
			canRefresh = false;
			// The next tick is posted before the download is started. This keeps the 15000 ms
			// cadence even when this tick is skipped because a download is still running.
			ToolUtils.getMainHandler().postDelayed(refreshRunnable, 15000);

			// Start the download thread
			if ((downloadThread != null) && downloadThread.isAlive()) {
				// At most one download thread runs at a time.
				return;
			} else {
				LiveRefresher liveRefresher = new LiveRefresher();
				downloadThread = new Thread(liveRefresher);
				liveRefresher.setThread(downloadThread);

				if (!normalPriority) {
					downloadThread.setPriority(Thread.MIN_PRIORITY + 3);
				}

				downloadThread.setName("downloadLiveDataThread");
				downloadThread.start();
			}
		}
	}

	/** Clear strings so they will be rebuilt at time of use */
	final void clearCachedStrings() {
		// The getters rebuild these lazily from channels on next use.
		cachedTwitchNames = null;
		cachedDailymotionIds = null;
		cachedHitboxNames = null;
		cachedUstreamIds = null;
		cachedQuinaryNames = null;
	}

	/** Get a String containing the Twitch names. This is cached until the list is refreshed. */
	final String getTwitchNames() {
		if (cachedTwitchNames == null) {
			cachedTwitchNames = pl.mirotro.tools.Streamer.joinTwitchNames(channels);
		}

		return cachedTwitchNames;
	}

	/** Get a String containing the Dailymotion IDs. This is cached until the list is refreshed. */
	final String getDailymotionIds() {
		if (cachedDailymotionIds == null) {
			cachedDailymotionIds = pl.mirotro.tools.Streamer.joinDailymotionIds(channels);
		}

		return cachedDailymotionIds;
	}

	/** Get a String containing the Hitbox names. This is cached until the list is refreshed. */
	final String getHitboxNames() {
		if (cachedHitboxNames == null) {
			cachedHitboxNames = pl.mirotro.tools.Streamer.joinHitboxNames(channels);
		}

		return cachedHitboxNames;
	}

	/** Get a String containing the Ustream IDs. This is cached until the list is refreshed. */
	final String getUstreamIds() {
		if (cachedUstreamIds == null) {
			cachedUstreamIds = pl.mirotro.tools.Streamer.joinUstreamIds(channels);
		}

		return cachedUstreamIds;
	}

	/** Stop refreshing and destroy both WebViews. */
	private void destroyWebViews() {
		ToolUtils.getMainHandler().removeCallbacks(refreshRunnable);

		if (downloadThread != null) {
			try {
				downloadThread.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (!webViewsDestroyed) {
			streamWebView.destroy();
			chatWebView.destroy();
			webViewsDestroyed = true;
		}
	}

	/** Set up the stream and chat state Spinners in the drawer. */
	private void updateChatSpinners() {
		if (drawerView != null) {
			ArrayAdapter<String> chatStateAdapter = new ArrayAdapter<String>(getActivity(),
					R.layout.mirotro_live_drawer_spinner_item,
					getResources().getStringArray(R.array.stream_chat_states));
			ViewGroup v = getMiroTroActivity().getRightDrawer();
			Spinner spinnerStreamState = (Spinner) v.findViewById(R.id.spinnerStreamState);
			Spinner spinnerChatState = (Spinner) v.findViewById(R.id.spinnerChatState);

			// One adapter serves both spinners. Selections are set by ViewState ordinal.
			spinnerStreamState.setAdapter(chatStateAdapter);
			spinnerChatState.setAdapter(chatStateAdapter);
			spinnerStreamState.setOnItemSelectedListener(new PlayerModeSpinnerListener(this));
			spinnerChatState.setOnItemSelectedListener(new ChatModeSpinnerListener(this));

			// Selected the current values
			spinnerStreamState.setSelection(streamViewState.ordinal());
			spinnerChatState.setSelection(chatViewState.ordinal());

			// Always hidden
			spinnerChatState.setVisibility(View.INVISIBLE);

			// Set up the drawer controls
			updateControls(true);
		}
	}

	/** Load and cache Twitch video JavaScript from the (kinda) raw files. */
	private String getTwitchVideoHtml() {
		if (cachedTwitchVideoHtml == null) {
			cachedTwitchVideoHtml = readRawResource(R.raw.twitch_html_video);
		}

		return cachedTwitchVideoHtml;
	}

	/** Load and cache Hitbox video JavaScript from the (kinda) raw files. */
	private String getHitboxVideoHtml() {
		if (cachedHitboxVideoHtml == null) {
			cachedHitboxVideoHtml = readRawResource(R.raw.hitbox_html_video);
		}

		return cachedHitboxVideoHtml;
	}

	/** Load and cache Twitch chat JavaScript fixes from the (kinda) raw files. */
	private String getTwitchChatFix() {
		if (cachedTwitchChatFix == null) {
			cachedTwitchChatFix = readRawResource(R.raw.fix_twitch_chat);
		}

		return cachedTwitchChatFix;
	}

	/** Load and cache GC chat JavaScript fixes from the (kinda) raw files. */
	private String getGcChatFix() {
		if (cachedGcChatFix == null) {
			cachedGcChatFix = readRawResource(R.raw.fix_gc_chat);
		}

		return cachedGcChatFix;
	}

	/** Load and cache Hitbox chat JavaScript fixes from the (kinda) raw files. */
	private String getHitboxChatFix() {
		if (cachedHitboxChatFix == null) {
			cachedHitboxChatFix = readRawResource(R.raw.fix_hitbox_chat);
		}

		return cachedHitboxChatFix;
	}

	/** Load and cache the KiwiIRC chat script from the (kinda) raw files, with the dark chat setting prepended. */
	private String getKiwiChatScript() {
		String rawChatScript = "var darkchat = " + (isDarkChat() ? "true" : "false") + ";";

		if (cachedKiwiChat == null) {
			cachedKiwiChat = readRawResource(R.raw.fix_kiwiirc_chat);
		}

		rawChatScript += cachedKiwiChat;
		return rawChatScript;
	}

	/** Returns true if the user has enabled dark chat mode in the Settings. */
	private boolean isDarkChat() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		return settings.getBoolean(getString(R.string.pref_key_live_dark_chat), false);
	}

	/** Load and cache the Twitch dark chat script from the (kinda) raw files, with the dark chat setting prepended. */
	private String getDarkTwitchChat() {
		// The preference is read on every call while the script body is cached, so toggling dark
		// chat takes effect without clearing the cache.
		String rawChatScript = "var darkchat = " + (isDarkChat() ? "true" : "false") + ";";

		if (cachedDarkTwitchChat == null) {
			cachedDarkTwitchChat = readRawResource(R.raw.dark_twitch_chat);
		}

		rawChatScript += cachedDarkTwitchChat;
		return rawChatScript;
	}

	/** Load and cache the GC dark chat script from the (kinda) raw files, with the dark chat setting prepended. */
	private String getDarkGcChat() {
		String rawChatScript = "var darkchat = " + (isDarkChat() ? "true" : "false") + ";";

		if (cachedDarkGcChat == null) {
			cachedDarkGcChat = readRawResource(R.raw.dark_gc_chat);
		}

		rawChatScript += cachedDarkGcChat;
		return rawChatScript;
	}

	/** Load and cache the Hitbox dark chat script from the (kinda) raw files, with the dark chat setting prepended. */
	private String getDarkHitboxChat() {
		String rawChatScript = "var darkchat = " + (isDarkChat() ? "true" : "false") + ";";

		if (cachedDarkHitboxChat == null) {
			cachedDarkHitboxChat = readRawResource(R.raw.dark_hitbox_chat);
		}

		rawChatScript += cachedDarkHitboxChat;
		return rawChatScript;
	}

	/** Get the container view's height, in density-independent pixels (dp). */
	private int getViewHeightDp(View view) {
		// Truncates toward zero; for example, 541 px at density 3 gives 180 dp.
		return (int) (view.getHeight() / getResources().getDisplayMetrics().density);
	}

	/**
	 * Inject scripts to any supported (recognized) chat provider that's loaded in the WebView.
	 * @param wv WebView containing any supported chat
	 * @param url URL of the current page.
	 */
	void injectChatScript(WebView wv, String url) {
		// Nothing is injected for a null URL or when isAdded() is false. The first matching branch wins,
		// and Twitch needs both "twitch.tv/" and "/chat" in the URL.
		if ((url == null) || !isAdded()) {
			return;
		}

		// Twitch
		if (url.contains("twitch.tv/") && url.contains("/chat")) {
			wv.loadUrl("javascript:" + getDarkTwitchChat() + getTwitchChatFix() + " ");

			// QuakeNet
		} else if (url.contains("webchat.quakenet.org")) {
			wv.loadUrl("javascript:" + getDarkGcChat() + getGcChatFix() + " ");

			// KiwiIRC
		} else if (url.contains("kiwiirc.com/client")) {
			wv.loadUrl("javascript:" + getKiwiChatScript() + " ");

			// Hitbox
		} else if (url.contains("hitbox.tv/embedchat")) {
			wv.loadUrl("javascript:" + getDarkHitboxChat() + getHitboxChatFix() + " ");
		}
	}

	/** Set the spinner to display the current channel. */
	private void selectCurrentSpinnerItem() {
		getLiveSpinner().setSelection(selectedIndex);
	}

	/**
	 * Get the container for fullscreen playback, creating it on first use.
	 * This takes the full width and height and holds the stream WebView.
	 * @return Container for the full screen video.
	 */
	private FrameLayout getFullscreenLayout() {
		if (fullscreenContainer == null) {
			fullscreenContainer = new FrameLayout(getActivity());
			fullscreenContainer.setLayoutParams(matchParentParams);
			fullscreenContainer.setBackgroundColor(Color.BLACK);
		}

		return fullscreenContainer;
	}

	/** Read a raw resource file into a String. */
	private String readRawResource(int resourceId) {
		String retval = null;

		try {
			InputStream rawXml = getActivity().getResources().openRawResource(resourceId);
			byte[] buffer = new byte[rawXml.available()];
			rawXml.read(buffer);
			rawXml.close();
			// Bytes are decoded with the platform default charset. Returns null when reading
			// throws an IOException.
			retval = new String(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return retval;
	}

	/**
	 * Find the channel indicated in the Intent (if any), and set the Spinner to select it if needed.
	 * @param setSelection True to set the Spinner to display the current channel
	 */
	private void handleIntentPage(boolean setSelection) {
		// Figure out what to show based on the Intent of the activity
		String requestedSlug = getActivity().getIntent()
				.getStringExtra("pl.mirotro.android.intent.extra.PAGE_EXTRA");

		// Look for the requested channel
		if (requestedSlug != null) {
			// Nothing changes when the requested slug is the current channel or matches no
			// channel.
			if (!requestedSlug.equals(currentChannel.getLiveSlug())) {
				int i = 0;

				for (pl.mirotro.tools.Streamer streamer : allChannels) {
					String liveSlug = streamer.getLiveSlug();

					if (liveSlug.equals(requestedSlug)) {
						// Providers are reset to the channel's defaults only when the selection
						// actually moves.
						if (selectedIndex != i) {
							selectedIndex = i;
							currentChannel = streamer;
							currentStreamProvider = streamer.getDefaultPlayer();
							currentChatProvider = streamer.getDefaultChat();
						}

						break;
					}

					++i;
				}

				if (setSelection) {
					selectCurrentSpinnerItem();
				}
			}

			// The extra is removed so that the request is applied only once.
			getActivity().getIntent().removeExtra("pl.mirotro.android.intent.extra.PAGE_EXTRA");
		}
	}

	/**
	 * Set up the content layout views for landscape mode.
	 * @param showStream True if the stream should be visible.
	 */
	private void layoutLandscape(boolean showStream) {
		// SPLIT_WIDTH is 214 dp and SPLIT_LIMIT is 300 dp. videoWidth is what is left beside a 300
		// dp chat column.
		int SPLIT_WIDTH = (int) (214 * getResources().getDisplayMetrics().density);
		int SPLIT_LIMIT = (int) (300 * getResources().getDisplayMetrics().density);
		int videoWidth = getActivity().getWindow().getDecorView().getWidth() - SPLIT_LIMIT;

		FrameLayout videoLayout = (FrameLayout) getView().findViewById(R.id.frameLayoutStreamVideo);
		FrameLayout chatLayout = (FrameLayout) getView().findViewById(R.id.frameLayoutStreamChat);
		ViewGroup.LayoutParams streamLayout = videoLayout.getLayoutParams();
		ViewGroup.LayoutParams chatSizeLayout = chatLayout.getLayoutParams();

		if (showStream) {
			// On windows narrower than 514 dp the video keeps 214 dp and chat takes the rest;
			// otherwise chat is fixed at 300 dp. Example at density 2 with a 1280 px decor: chat
			// is 600 px and video is 680 px.
			chatSizeLayout.width = (videoWidth < SPLIT_WIDTH) ? (getActivity().getWindow().getDecorView()
					.getWidth() - SPLIT_WIDTH) : SPLIT_LIMIT;

			if (!videoLayout.isShown()) {
				videoLayout.setVisibility(View.VISIBLE);
			}

			// Scaled height on 4.4+
			if (hasKitKat) {
				// 16:9 height of the video column; in the example, ceil(680 / 1.78) = 383 px. If
				// it is taller than the decor height minus getMiroTroActivity().getSupportActionBar().getHeight(),
				// MATCH_PARENT (-1) is used instead.
				streamLayout.height = (int) Math.ceil(((videoWidth < SPLIT_WIDTH) ? SPLIT_WIDTH
						: videoWidth) / 1.78f);
				streamLayout.height = (streamLayout.height > (getActivity().getWindow().getDecorView()
						.getHeight() - getMiroTroActivity().getSupportActionBar()
						.getHeight())) ? ViewGroup.LayoutParams.MATCH_PARENT : streamLayout.height;
				videoLayout.setLayoutParams(streamLayout);
			}
		} else {
			chatSizeLayout.width = ViewGroup.LayoutParams.MATCH_PARENT;

			if (videoLayout.isShown()) {
				videoLayout.setVisibility(View.GONE);
			}
		}

		// Keep changes to a single layout update
		chatLayout.setLayoutParams(chatSizeLayout);
	}

	/**
	 * Set up the content layout views for portrait mode.
	 * @param showStream True if the stream should be visible.
	 */
	private void layoutPortrait(boolean showStream) {
		FrameLayout videoLayout = (FrameLayout) getView().findViewById(R.id.frameLayoutStreamVideo);
		ViewGroup.LayoutParams params = videoLayout.getLayoutParams();

		if (showStream) {
			if (!videoLayout.isShown()) {
				videoLayout.setVisibility(View.VISIBLE);
			}

			// The video may use at most the decor height minus getMiroTroActivity().getSupportActionBar().getHeight() minus
			// 200 dp.
			int webViewLargestHeight = getActivity().getWindow().getDecorView().getHeight() - getMiroTroActivity().getSupportActionBar().getHeight()
					- (int) (200 * getResources().getDisplayMetrics().density);
			// interpolatedWidth holds a 16:9 height derived from the display width. For example,
			// 1080 px gives ceil(606.7) = 607 px.
			int interpolatedWidth = (int) Math.ceil(getResources().getDisplayMetrics().widthPixels / 1.78f);

			// Before 4.4, Twitch adds 30 dp; at density 3, 1080 px gives ceil(606.7 + 90) = 697
			// px.
			if (!hasKitKat) {
				switch (currentStreamProvider) {
					case TWITCH:
						interpolatedWidth = (int) Math.ceil((getResources().getDisplayMetrics().widthPixels / 1.78f)
								+ (30 * getResources().getDisplayMetrics().density));
						break;

					case GAMECREDS:
					case GAMINGLIVE:
					case HITBOX:
					case USTREAM:
					default:
						break;
				}
			}

			// Clamped to the largest height computed above.
			params.height = (interpolatedWidth <= webViewLargestHeight) ? interpolatedWidth
					: webViewLargestHeight;
			videoLayout.setLayoutParams(params);
		} else {
			if (videoLayout.isShown()) {
				videoLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Update the drawer controls for the current channel and providers.
	 * @param firstLoad True to also set up the info WebView and the listeners
	 */
	void updateControls(boolean firstLoad) {
		if (drawerView != null) {
			ViewGroup v = getMiroTroActivity().getRightDrawer();
			RadioGroup radioGroupStream = (RadioGroup) v.findViewById(R.id.radioGroupStream);
			RadioGroup radioGroupChat = (RadioGroup) v.findViewById(R.id.radioGroupChat);

			RadioButton radioStreamQuakenet = (RadioButton) v.findViewById(R.id.radioVGC);
			RadioButton radioStreamTwitch = (RadioButton) v.findViewById(R.id.radioVT);
			RadioButton radioStreamHitbox = (RadioButton) v.findViewById(R.id.radioVH);
			RadioButton radioStreamUstream = (RadioButton) v.findViewById(R.id.radioVU);
			RadioButton radioStreamGamingLive = (RadioButton) v.findViewById(R.id.radioVGL);
			RadioButton radioChatHome = (RadioButton) v.findViewById(R.id.radioCJ);
			RadioButton radioChatGameCreds = (RadioButton) v.findViewById(R.id.radioCGC);
			RadioButton radioChatTwitch = (RadioButton) v.findViewById(R.id.radioCT);
			RadioButton radioChatHitbox = (RadioButton) v.findViewById(R.id.radioCH);
			RadioButton radioChatUstream = (RadioButton) v.findViewById(R.id.radioCU);
			RadioButton radioChatGamingLive = (RadioButton) v.findViewById(R.id.radioCGL);
			ImageButton imageButtonRefreshStream = (ImageButton) v.findViewById(R.id.imageButtonRefreshStream);
			ImageButton imageButtonRefreshChat = (ImageButton) v.findViewById(R.id.imageButtonRefreshChat);
			ImageButton imageYouTube = (ImageButton) v.findViewById(R.id.imageButtonYT);
			ImageButton imageFacebook = (ImageButton) v.findViewById(R.id.imageButtonFB);
			ImageButton imageGplus = (ImageButton) v.findViewById(R.id.imageButtonGplus);
			ImageButton imageTS3 = (ImageButton) v.findViewById(R.id.imageButtonTS3);
			ImageButton imageButtonGameCreds = (ImageButton) v.findViewById(R.id.imageButtonDM);
			ImageButton imageButtonHitbox = (ImageButton) v.findViewById(R.id.imageButtonH);
			ImageButton imageButtonTwitch = (ImageButton) v.findViewById(R.id.imageButtonT);
			ImageButton imageButtonGamingLive = (ImageButton) v.findViewById(R.id.imageButtonGL);
			ImageButton imageButtonUstream = (ImageButton) v.findViewById(R.id.imageButtonU);

			// Show social buttons if each data is available
			setViewVisible(imageYouTube, currentChannel.hasYtIds());
			setViewVisible(imageGplus, currentChannel.hasGplusUrl());
			setViewVisible(imageFacebook, currentChannel.hasFacebookUrl());
			setViewVisible(imageTS3, currentChannel.hasTs3Url());
			setViewVisible(imageButtonGameCreds, currentChannel.hasDailymotionId());
			setViewVisible(imageButtonHitbox, currentChannel.hasHitboxName());
			setViewVisible(imageButtonTwitch, currentChannel.hasTwitchName());
			setViewVisible(imageButtonGamingLive, currentChannel.hasGamingliveName());
			setViewVisible(imageButtonUstream, currentChannel.hasUstreamId());

			Button buttonLiveGame = (Button) v.findViewById(R.id.buttonLiveGame);
			TextView textLiveTitle = (TextView) v.findViewById(R.id.drawerTextLiveTitle);
			String game = currentChannel.getGameFor(currentStreamProvider);
			// Game and title appear only after a refresh has loaded the channels and the value is
			// non-empty.
			buttonLiveGame.setVisibility(channelsLoaded && !game.equals("") ? View.VISIBLE : View.GONE);
			buttonLiveGame.setText(game);

			String title = currentChannel.getTitleFor(currentStreamProvider);
			textLiveTitle.setVisibility(channelsLoaded && !title.equals("") ? View.VISIBLE : View.GONE);
			textLiveTitle.setText(title);

			// Set up the info WebView and the listeners
			if (firstLoad) {
				// Listeners and the info WebView are wired once; later calls only refresh labels,
				// visibility and checks.
				WebView webViewLiveInfo = (WebView) v.findViewById(R.id.webViewLiveInfo);
				setupWebView(webViewLiveInfo);
				webViewLiveInfo.setVisibility(View.GONE);
				Button buttonLiveInfo = (Button) v.findViewById(R.id.buttonLiveInfo);
				buttonLiveInfo.setVisibility(View.GONE);
				ProgressBar progressBarLiveInfo = (ProgressBar) v.findViewById(R.id.progressBarLiveInfo);
				progressBarLiveInfo.setVisibility(View.VISIBLE);
				webViewLiveInfo.setWebChromeClient(new WebChromeClient());
				webViewLiveInfo.setWebViewClient(new LiveInfoWebClient(this));

				// Icons and other buttons share the same listeners
				LiveButtonClickListener buttonListener = new LiveButtonClickListener(this);
				LiveButtonLongClickListener buttonLongListener = new LiveButtonLongClickListener(this);
				imageButtonRefreshStream.setOnClickListener(buttonListener);
				imageButtonRefreshStream.setOnLongClickListener(buttonLongListener);
				imageButtonRefreshChat.setOnClickListener(buttonListener);
				imageButtonRefreshChat.setOnLongClickListener(buttonLongListener);
				imageYouTube.setOnClickListener(buttonListener);
				imageYouTube.setOnLongClickListener(buttonLongListener);
				imageGplus.setOnClickListener(buttonListener);
				imageGplus.setOnLongClickListener(buttonLongListener);
				imageFacebook.setOnClickListener(buttonListener);
				imageFacebook.setOnLongClickListener(buttonLongListener);
				imageTS3.setOnClickListener(buttonListener);
				imageTS3.setOnLongClickListener(buttonLongListener);
				imageButtonGameCreds.setOnClickListener(buttonListener);
				imageButtonGameCreds.setOnLongClickListener(buttonLongListener);
				imageButtonHitbox.setOnClickListener(buttonListener);
				imageButtonHitbox.setOnLongClickListener(buttonLongListener);
				imageButtonTwitch.setOnClickListener(buttonListener);
				imageButtonTwitch.setOnLongClickListener(buttonLongListener);
				imageButtonUstream.setOnClickListener(buttonListener);
				imageButtonUstream.setOnLongClickListener(buttonLongListener);
				imageButtonGamingLive.setOnClickListener(buttonListener);
				imageButtonGamingLive.setOnLongClickListener(buttonLongListener);
				buttonLiveGame.setOnClickListener(buttonListener);
				buttonLiveGame.setOnLongClickListener(buttonLongListener);
				buttonLiveInfo.setOnClickListener(buttonListener);

				// Both radio groups share one listener
				LiveRadioListener radioButtonListener = new LiveRadioListener(this);
				radioGroupStream.setOnCheckedChangeListener(radioButtonListener);
				radioGroupChat.setOnCheckedChangeListener(radioButtonListener);
			}

			// Video radio buttons
			if (channelsLoaded && currentChannel.hasDailymotionId()) {
				radioStreamQuakenet.setText(currentChannel
						.getPlatformLabel(pl.mirotro.tools.Streamer.Platform.GAMECREDS));
			} else {
				radioStreamQuakenet.setText(R.string.dailymotion);
			}

			setViewVisible(radioStreamQuakenet, currentChannel.hasDailymotionId());

			if (channelsLoaded && currentChannel.hasGamingliveName()) {
				radioStreamGamingLive.setText(currentChannel
						.getPlatformLabel(pl.mirotro.tools.Streamer.Platform.GAMINGLIVE));
			} else {
				radioStreamGamingLive.setText(R.string.gaminglive);
			}

			setViewVisible(radioStreamGamingLive, currentChannel.hasGamingliveName());

			if (channelsLoaded && currentChannel.hasHitboxName()) {
				radioStreamHitbox
						.setText(currentChannel.getPlatformLabel(pl.mirotro.tools.Streamer.Platform.HITBOX));
			} else {
				radioStreamHitbox.setText(R.string.hitbox);
			}

			setViewVisible(radioStreamHitbox, currentChannel.hasHitboxName());

			if (channelsLoaded && currentChannel.hasTwitchName()) {
				radioStreamTwitch
						.setText(currentChannel.getPlatformLabel(pl.mirotro.tools.Streamer.Platform.TWITCH));
			} else {
				radioStreamTwitch.setText(R.string.twitch);
			}

			setViewVisible(radioStreamTwitch, currentChannel.hasTwitchName());

			if (channelsLoaded && currentChannel.hasUstreamId()) {
				radioStreamUstream
						.setText(currentChannel.getPlatformLabel(pl.mirotro.tools.Streamer.Platform.USTREAM));
			} else {
				radioStreamUstream.setText(R.string.ustream);
			}

			setViewVisible(radioStreamUstream, currentChannel.hasUstreamId());
			setViewVisible(radioChatHome, currentChannel.hasSiteChatUrl());
			setViewVisible(radioChatGameCreds, currentChannel.hasDailymotionId());
			setViewVisible(radioChatGamingLive, currentChannel.hasGamingliveName());
			setViewVisible(radioChatHitbox, currentChannel.hasHitboxName());
			setViewVisible(radioChatTwitch, currentChannel.hasTwitchName());
			setViewVisible(radioChatUstream, currentChannel.hasUstreamId());

			// Selected video
			switch (currentStreamProvider) {
				case GAMECREDS:
					radioStreamQuakenet.setChecked(true);
					break;

				case HITBOX:
					radioStreamHitbox.setChecked(true);
					break;

				case USTREAM:
					radioStreamUstream.setChecked(true);
					break;

				case GAMINGLIVE:
					radioStreamGamingLive.setChecked(true);
					break;

				// TWITCH and MIROTRO both check the Twitch stream radio.
				default:
					radioStreamTwitch.setChecked(true);
					break;
			}

			// Selected chat
			switch (currentChatProvider) {
				case GAMECREDS:
					radioChatGameCreds.setChecked(true);
					break;

				case HITBOX:
					radioChatHitbox.setChecked(true);
					break;

				case USTREAM:
					radioChatUstream.setChecked(true);
					break;

				case GAMINGLIVE:
					radioChatGamingLive.setChecked(true);
					break;

				case MIROTRO:
					radioChatHome.setChecked(true);
					break;

				// Any provider not listed, including TWITCH, checks the Twitch chat radio.
				default:
					radioChatTwitch.setChecked(true);
					break;
			}
		}
	}

	/**
	 * Show the help dialog about playing live streams.
	 * @param canCancel Will display a checkbox to mute the warning in the future.
	 */
	private void showHelpDialog(boolean canCancel) {
		// A forced call (canCancel false) shows even if help was shown before. A dialog already on
		// screen is never stacked.
		if (!canCancel || !helpShown) {
			if ((helpDialog != null) && helpDialog.isShowing()) {
				return;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			CharSequence helpHtml = null;

			// 4.4+ gets a single help text. Earlier versions compose Flash status, CPU
			// architecture, generic help and the OS release string.
			if (hasKitKat) {
				helpHtml = Html.fromHtml(getString(R.string.live_help_kitkat));
			} else {
				// Build html for archs
				Spanned archHtml = ToolUtils.isArmV7() ? Html.fromHtml(getString(R.string.live_help_armv7))
						: Html.fromHtml(getString(R.string.live_help_no_armv7));

				// Build html for Flash version
				CharSequence pluginHtml = null;

				if (ToolUtils.isFlashInstalled(getActivity().getApplicationContext())) {
					if (!ToolUtils.hasLatestFlash(getActivity().getApplicationContext())) {
						pluginHtml = Html.fromHtml(getString(R.string.live_help_wrong_flash));
					} else if (!ToolUtils.hasModernFlash(getActivity().getApplicationContext())) {
						pluginHtml = Html.fromHtml(getString(R.string.live_help_old_flash));
					} else {
						pluginHtml = Html.fromHtml(getString(R.string.live_help_flash_installed));
					}
				} else {
					pluginHtml = Html.fromHtml(getString(R.string.live_help_no_flash));
				}

				// Append the Flash download text if needed
				if (!ToolUtils.hasFlashPlayer(getActivity().getApplicationContext())) {
					pluginHtml = TextUtils.concat(pluginHtml,
							Html.fromHtml(getString(R.string.live_help_flash_download)));
				}

				helpHtml = TextUtils.concat(pluginHtml, archHtml,
						Html.fromHtml(getString(R.string.live_help)),
						Html.fromHtml(Build.VERSION.RELEASE));
			}

			builder.setTitle(R.string.title_live).setNeutralButton(android.R.string.ok,
					new WarningDialogOkListener(this));
			builder.setOnCancelListener(new DialogCancelListener(this, canCancel));

			// Provide a checkbox if this isn't a forced popup
			if (canCancel && (hasKitKat
					|| ToolUtils.supportsFlashPlayer(getActivity().getApplicationContext()))) {
				// The checkbox variant is offered only for non-forced calls and is not cancelable.
				View dialogView = View.inflate(getActivity(),
						R.layout.mirotro_dialog_w_checkbox, null);
				TextView textView = (TextView) dialogView.findViewById(R.id.dialog_checkbox_text);
				textView.setMovementMethod(LinkMovementMethod.getInstance());
				textView.setText(helpHtml);
				CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.dialog_checkbox);
				checkBox.setOnCheckedChangeListener(new WarningCheckboxListener(this));
				checkBox.setText(R.string.live_help_checkbox);
				builder.setView(dialogView).setCancelable(false);
				helpDialog = builder.create();
				helpDialog.show();
			} else {
				builder.setMessage(helpHtml);
				helpDialog = builder.create();
				// The message view is looked up after show(), once the dialog's views exist, to
				// make its links clickable.
				helpDialog.show();
				((TextView) helpDialog.findViewById(android.R.id.message))
						.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
	}

	@Override
	public boolean handleBackPressed() {
		boolean retval = true;

		// A custom view from the chrome client is closed first, before fullscreen or default Back
		// handling.
		if ((chromeClient != null) && chromeClient.isFullscreen()) {
			chromeClient.onHideCustomView();
		} else {
			// In fullscreen, Back toggles fullscreen off through onFullscreenRequested and is
			// consumed.
			if (isFullscreen()) {
				onFullscreenRequested();
			} else {
				retval = super.handleBackPressed();
			}
		}

		return retval;
	}

	@Override
	public String getCurrentUrl() {
		return currentChannel.getSiteUrl();
	}

	@Override
	public void sharePage() {
		super.sharePage();
		shareText(currentChannel.getSiteUrl());
	}

	@Override
	public void releaseWebView() {
		super.releaseWebView();

		// WebViews are destroyed here only while in the background. Clearing loaded makes the next
		// onActivityCreated run the full setup again.
		if (isPaused()) {
			destroyWebViews();
		}

		loaded = false;
	}

	@Override
	public void onShowProgress() {
		updateFullscreenIcon();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Recycle the drawer View, don't inflate it again
		ViewGroup drawer = getMiroTroActivity().getRightDrawer();

		// The drawer view is inflated once and reused. onDestroyView detaches it, which is needed
		// because addView throws while it still has a parent.
		if (drawerView == null) {
			drawerView = inflater.inflate(R.layout.drawer_live, drawer, false);
		}

		drawer.addView(drawerView);

		return inflater.inflate(R.layout.fragment_live, container, false);
	}

	public void setupActionBar() {
		channelSpinnerReady = false;
		ActionBar bar = getMiroTroActivity().getSupportActionBar();
		bar.setDisplayShowTitleEnabled(false);
		bar.setDisplayShowCustomEnabled(true);

		// Add and set up the Spinner for the current Live channel
		bar.setCustomView(R.layout.live_ab_spinner);
		Spinner spinner = getLiveSpinner();
		spinner.setAdapter(channelAdapter);
		spinner.setOnItemSelectedListener(itemSelectedListener);
		spinner.setOnTouchListener(touchListener);
		selectCurrentSpinnerItem();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRetainInstance(true);
		// matchParentParams is static and shared by every view added with it, so this gravity
		// applies to all of them.
		matchParentParams.gravity = Gravity.CENTER;
		onlineColor = getResources().getColor(R.color.mirotro_live_online);
		offlineColor = getResources().getColor(R.color.mirotro_live_offline);

		if (streamWebView == null) {
			streamWebView = new WebView(getActivity());
		}

		if (chatWebView == null) {
			chatWebView = new WebView(getActivity());
		}

		Bundle args = getArguments();
		String pageName = (args != null) ? args.getString("pl.mirotro.android.intent.extra.PAGE") : null;
		pageType = (pageName != null) ? PageType.fromName(pageName)
				: PageType.LIVE;

		try {
			// A page type with no StreamType constant of the same name falls back to LIVE.
			streamType = pl.mirotro.tools.Streamer.StreamType.valueOf(pageType.name());
		} catch (Exception e) {
			streamType = pl.mirotro.tools.Streamer.StreamType.LIVE;
		}

		// Load cached channel objects
		pl.mirotro.tools.Streamer.loadStreamers(channels, getActivity().getApplicationContext(), streamType);
		pl.mirotro.tools.Streamer.sortStreamers(channels, allChannels, null);
		// Requires loadStreamers to have produced at least one channel; an empty list throws here.
		currentChannel = allChannels.get(selectedIndex);
		currentStreamProvider = currentChannel.getDefaultPlayer();
		currentChatProvider = currentChannel.getDefaultChat();

		// Get the instance state bundle for later use
		if (savedInstanceState != null) {
			// The saved channel slug is pushed through the intent extra, so it is resolved exactly
			// like an externally requested page.
			getActivity().getIntent()
					.putExtra("pl.mirotro.android.intent.extra.PAGE_EXTRA",
							savedInstanceState.getString("liveUrlChannelName"));
		}

		processIntentPage(false);

		if (savedInstanceState != null) {
			// Recover the providers from the instance state
			try {
				// Restored after processIntentPage, so the saved providers override the channel
				// defaults set there. A missing or unknown name throws and is caught. If only the
				// chat value fails, the stream provider is still restored.
				currentStreamProvider = pl.mirotro.tools.Streamer.Platform
						.valueOf(savedInstanceState.getString("currentVideoProvider"));
				currentChatProvider = pl.mirotro.tools.Streamer.Platform
						.valueOf(savedInstanceState.getString("currentChatProvider"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean isHidden) {
		// A hidden fragment always hides the stream; when visible, it follows streamViewState.
		boolean visible = isHidden ? false : (streamViewState == ViewState.ENABLED);
		setVideoLayout(visible, false);
	}

	@Override
	public void onFullscreenRequested() {
		super.onFullscreenRequested();

		// Toggle fullscreen
		if (isFullscreen()) {
			exitFullscreen();
		} else {
			// Lock the orientation to landscape
			boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			// Orientation is locked to sensor landscape before entering fullscreen.
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

			// Go FullScreen now if already in landscape, else after the rotation
			if (landscape) {
				// Already landscape: enter now. Otherwise pendingFullscreen defers entry until
				// after the rotation.
				enterFullscreen();
			} else {
				pendingFullscreen = true;
			}
		}
	}

	@Override
	public void onHelpRequested() {
		super.onHelpRequested();
		showHelpDialog(false);
	}

	/** Get the spinner object from the actionbar */
	public Spinner getLiveSpinner() {
		return (Spinner) getMiroTroActivity().getSupportActionBar().getCustomView()
				.findViewById(R.id.live_ab_spinner);
	}

	/** Ask the user whether to log out. */
	public void showLogoutDialog() {
		new AlertDialog.Builder(getActivity()).setTitle(R.string.menu_logout_tc)
				.setMessage(R.string.live_logout_msg)
				.setNegativeButton(R.string.no, new DialogCancelClickListener(this))
				.setPositiveButton(R.string.yes, new TwitchLogoutListener(this)).show();
	}

	/** Reload live streamer metadata. */
	public void loadLiveInfo() {
		ViewGroup v = getMiroTroActivity().getRightDrawer();
		WebView webLogin = (WebView) v.findViewById(R.id.webViewLiveInfo);
		waitingForInfo = false;
		webLogin.setVisibility(View.GONE);
		// The suffix starts a query string on the channel's page URL.
		webLogin.loadUrl(currentChannel.getSiteUrl() + "?info=only");
		v.findViewById(R.id.buttonLiveInfo).setVisibility(View.GONE);
		v.findViewById(R.id.progressBarLiveInfo).setVisibility(View.VISIBLE);
	}

	/** Load the current stream provider into the video WebView. */
	public void loadStreamProvider() {
		switch (currentStreamProvider) {
			case GAMECREDS:
				setStreamGameCreds();
				break;

			case HITBOX:
				setStreamHitbox();
				break;

			case USTREAM:
				setStreamUstream();
				break;

			case GAMINGLIVE:
				setStreamGamingLive();
				break;

			// MIROTRO has no stream player of its own and loads Twitch.
			case MIROTRO:
			case TWITCH:
			default:
				setStreamTwitch();
				break;
		}
	}

	/** Load the current chat provider into the chat WebView. */
	public void loadChatProvider() {
		switch (currentChatProvider) {
			case GAMECREDS:
				setChatGameCreds();
				break;

			case GAMINGLIVE:
				setChatGamingLive();
				break;

			case HITBOX:
				setChatHitbox();
				break;

			case USTREAM:
				setChatUstream();
				break;

			case MIROTRO:
				setChatHome();
				break;

			case TWITCH:
			default:
				setChatTwitch();
				break;
		}
	}

	/** Try to open the TeamSpeak 3 link, or offer the client download if it can't be opened. */
	public void checkTs3Client() {
		String packageName = currentChannel.getTs3Url();

		// A null TS3 URL does nothing. The download dialog appears only when the URL cannot be
		// opened.
		if ((packageName != null) && !tryOpenInChooser(packageName, false)) {
			showOpenDialog(getString(R.string.ts3_client_link), getText(R.string.ts3_client_name), null);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Re-syncs currentChannel with the spinner position before tracking the screen.
		currentChannel = allChannels.get(selectedIndex);

		// Track the screen view
		ToolUtils.trackScreen(getActivity().getApplicationContext(), pageType.name() + " - "
				+ currentChannel.getLiveName());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Drawer width is the screen width minus 41 dp, used only while it fits within 344 dp, so
		// only screens narrower than 385 dp get it. Example at density 3 with 1080 px: 1080 - 123
		// = 957 px.
		drawerWidth = getResources().getDisplayMetrics().widthPixels
				- (int) (41 * getResources().getDisplayMetrics().density);
		drawerWidth = (drawerWidth > (int) (344 * getResources().getDisplayMetrics().density)) ? -1 : drawerWidth;

		// Sync containers with WebView state
		FrameLayout videoLayout = (FrameLayout) getView().findViewById(R.id.frameLayoutStreamVideo);
		FrameLayout chatLayout = (FrameLayout) getView().findViewById(R.id.frameLayoutStreamChat);

		if (webViewsDestroyed) {
			streamWebView = new WebView(getActivity());
			chatWebView = new WebView(getActivity());
			webViewsDestroyed = false;
		}
		// Fix WebViews that aren't the correct size
		streamWebView.setLayoutParams(matchParentParams);
		chatWebView.setLayoutParams(matchParentParams);

		// Set both the view and layout visibility at once
		setVideoLayout(streamViewState == ViewState.ENABLED, false);

		// Schedule a sync
		ToolUtils.getMainHandler().post(new ChatSyncTask(this));

		// The WebViews belong to the fragment and outlive its view. The frames are emptied in
		// onDestroyView so they can be re-added here.
		videoLayout.addView(streamWebView, matchParentParams);
		chatLayout.addView(chatWebView, matchParentParams);

		// One-time setup guarded by loaded; releaseWebView clears loaded to force it again.
		if (!loaded) {
			channelAdapter = new LiveSpinnerAdapter(this, getActivity(), R.layout.mirotro_live_spinner_item,
					allChannels);
			channelAdapter.setDropDownViewResource(R.layout.mirotro_live_spinner_item);
			touchListener = new TouchListener(this);
			itemSelectedListener = new ChannelSelectionListener(this);

			setupWebView(streamWebView);
			streamWebView.setHorizontalScrollBarEnabled(false);
			streamWebView.setVerticalScrollBarEnabled(false);
			setPluginStateCompat(streamWebView, WebSettings.PluginState.ON);

			// Add/remove views to support fullscreen video
			chromeClient = new LiveChromeClient(this, getActivity());
			streamWebView.setWebChromeClient(chromeClient);
			streamWebView.setWebViewClient(new LiveWebViewClient(this));

			// A WebView that already has a URL keeps its page across view recreation.
			if (streamWebView.getUrl() == null) {
				loadStreamProvider();
			}

			setupWebView(chatWebView);
			setPluginStateCompat(chatWebView, WebSettings.PluginState.ON);
			chatWebView.setWebChromeClient(new LiveWebChromeClient(this));
			chatWebView.setWebViewClient(new UrlOverrideWebViewClient(this));

			if (chatWebView.getUrl() == null) {
				loadChatProvider();
			}

			updateChatSpinners();

			// Load the channel info page.
			loadLiveInfo();
		}

		// Fullscreen was requested from portrait; the orientation change recreated the view, and
		// it is finished here.
		if (pendingFullscreen) {
			ToolUtils.getMainHandler().post(new PendingFullscreenTask(this));
		}

		if (!hasKitKat) {
			getView().findViewById(R.id.frameLayoutStreamVideo)
					.setOnTouchListener(new ButtonTouchListener(this));
		}

		// Set the current fragment title once fragment is active
		titleRes = R.string.title_live;
		getActivity().getIntent().setData(null);

		// Unlock the drawers
		MiroTroActivity activity = getMiroTroActivity();
		activity.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

		// Set up preferences
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// Show the help dialog unless the user checked the "don't show me" option
		if (!hasKitKat
				&& (!ToolUtils.supportsFlashPlayer(getActivity().getApplicationContext())
				|| settings.getBoolean(getString(R.string.pref_key_twitch_show_warning), true))) {
			showHelpDialog(true);
		}

		// Apply any changes that need to be dynamically updated
		activity.getSupportActionBar().setTitle(titleRes);
		activity.getSupportActionBar().setSubtitle(subtitle);

		setupActionBar();

		if (!loaded) {
			loaded = true;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (isFullscreen()) {
			exitFullscreen();
		}

		((FrameLayout) getView().findViewById(R.id.frameLayoutStreamVideo))
				.removeAllViews();
		((FrameLayout) getView().findViewById(R.id.frameLayoutStreamChat))
				.removeAllViews();

		getMiroTroActivity().getRightDrawer().removeView(drawerView);

		// Destroy the WebView and free unmanaged memory to avoid leaks
		if (!loaded) {
			// WebViews are destroyed here only when loaded is false.
			destroyWebViews();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		if (currentChannel != null) {
			savedInstanceState.putString("liveUrlChannelName", currentChannel.getLiveSlug());
			savedInstanceState.putString("currentVideoProvider", currentStreamProvider.name());
			savedInstanceState.putString("currentChatProvider", currentChatProvider.name());
		}
	}

	/** Change to the channel requested in the Intent. */
	public void processIntentPage(boolean update) {
		handleIntentPage(update);
	}

	@Override
	public void onResume() {
		super.onResume();
		setKeepScreenOn(true);

		// Restore focus to the WebViews after rotation.
		streamWebView.requestFocus();
		chatWebView.requestFocus();

		if (!isSuspended()) {
			streamWebView.onResume();
			chatWebView.onResume();

			// Refresh webviews that fully paused
			if (canRefresh) {
				normalPriority = true;
				channelsLoaded = false;
				channelAdapter.notifyDataSetChanged();
				updateControls(false);
				updateFullscreenIcon();
				ToolUtils.getMainHandler().postDelayed(new ResumeRefreshTask(this), 120);
			}
		} else {
			setSuspended(false);
			scheduleLayoutRefresh();
		}

		ToolUtils.getMainHandler().postDelayed(new RefreshWebViewsTask(this), 300);
	}

	@Override
	public void onPause() {
		super.onPause();
		setKeepScreenOn(false);

		if (loaded) {
			if (!isSuspended()) {
				// Each WebView is paused only if its preference is on; both default to on.
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());

				// Suspend webviews
				if (settings.getBoolean(getString(R.string.pref_key_twitch_chat_pause), true)) {
					chatWebView.onPause();
				}

				if (settings.getBoolean(getString(R.string.pref_key_twitch_video_pause), true)) {
					streamWebView.onPause();
				}
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	class LiveRefresher implements Runnable {
		Thread thread;
		boolean twitchUpdated;
		boolean gameCredsUpdated;
		boolean hitboxUpdated;
		boolean ustreamUpdated;
		private boolean gamingLiveUpdated;
		final LiveFragment fragment = LiveFragment.this;

		private LiveRefresher() {
		}

		public Thread getThread() {
			return thread;
		}

		public void setThread(Thread thread) {
			this.thread = thread;
		}

		@Override
		public void run() {
			// The request factory is created lazily on the first worker run.
			if (requestFactory == null) {
				requestFactory = ToolUtils.httpTransport
						.createRequestFactory(new RequestInitializer(this));
			}

			// Update streamer metadata every 30 minutes
			if ((lastStreamerUpdate + (30 * 60 * 1000)) < System.currentTimeMillis()) {
				// 30 * 60 * 1000 = 1,800,000 ms. lastStreamerUpdate starts at 0, so the first run
				// always downloads the streamer metadata.
				try {
					GenericUrl genericUrl = new GenericUrl(getString(R.string.streamers_update_url));
					HttpRequest mRequest = requestFactory.buildGetRequest(genericUrl);
					HttpResponse mHttpResponse = mRequest.execute();

					// destroyWebViews interrupts downloadThread, which is the thread stored by
					// setThread, so this check sees that interrupt after the blocking request
					// returns.
					if (getThread().isInterrupted()) {
						mHttpResponse.disconnect();
						return;
					}

					// Hand the downloaded streamer data to the UI thread
					JSONObject header = new JSONObject(mHttpResponse.parseAsString());
					UiThreadRunner jsonRunner = new UiThreadRunner(getActivity(), new JsonDataCallback(this,
							header));
					// The JSON is applied on the UI thread. This thread waits for that to finish,
					// so the per-provider pulls below start only after the update is in place.
					jsonRunner.runAndWait();
				} catch (Exception e) {
					// Something bad happened
					e.printStackTrace();
				}
			}

			// Run a new pull each time the refresh ticks
			twitchUpdated = false;
			gameCredsUpdated = false;
			hitboxUpdated = false;
			ustreamUpdated = false;
			gamingLiveUpdated = false;
			// Each loader runs on its own named thread. The per-provider flags are reset first so
			// that only this pass's results count.
			Thread twitch = new Thread(new TwitchJsonLoader(this));

			if (!normalPriority) {
				// MIN_PRIORITY + 3 is priority 4, one below NORM_PRIORITY. It applies once
				// normalPriority was cleared by an earlier successful update.
				twitch.setPriority(Thread.MIN_PRIORITY + 3);
			}

			twitch.setName("threadTwitch");

			// On a single core the loaders run inline and one after another. join() on a thread
			// that was never started returns at once, so the waits below still work.
			if (ToolUtils.isSingleCore()) {
				twitch.run();
			} else {
				twitch.start();
			}

			Thread gc = new Thread(new DailymotionJsonLoader(this));

			if (!normalPriority) {
				gc.setPriority(Thread.MIN_PRIORITY + 3);
			}

			gc.setName("threadGamecreds");

			if (ToolUtils.isSingleCore()) {
				gc.run();
			} else {
				gc.start();
			}

			Thread hitbox = new Thread(new HitboxJsonLoader(this));

			if (!normalPriority) {
				hitbox.setPriority(Thread.MIN_PRIORITY + 3);
			}

			hitbox.setName("threadHitbox");

			if (ToolUtils.isSingleCore()) {
				hitbox.run();
			} else {
				hitbox.start();
			}

			Thread ustream = new Thread(new LiveUstreamStatusTask(this));

			if (!normalPriority) {
				ustream.setPriority(Thread.MIN_PRIORITY + 3);
			}

			ustream.setName("threadUstream");

			if (ToolUtils.isSingleCore()) {
				ustream.run();
			} else {
				ustream.start();
			}

			// Wait for the threads to complete
			try {
				twitch.join();
			} catch (InterruptedException e) {
				// Interrupted while waiting, go on
			}

			try {
				gc.join();
			} catch (InterruptedException e) {
				// Interrupted while waiting, go on
			}

			try {
				hitbox.join();
			} catch (InterruptedException e) {
				// Interrupted while waiting, go on
			}

			try {
				ustream.join();
			} catch (InterruptedException e) {
				// Interrupted while waiting, go on
			}

			// If there are any updates, change the adapter
			if (!getThread().isInterrupted()
					&& (twitchUpdated || gameCredsUpdated || hitboxUpdated || ustreamUpdated || gamingLiveUpdated)) {
				// After the first successful update, later refreshes run at reduced priority until
				// onResume sets normalPriority back to true.
				normalPriority = false;
				channelsLoaded = true;
				ToolUtils.getMainHandler().post(new ProviderSwitcher());
			}
		}

		final class ChannelUpdater implements Runnable {
			@Override
			public void run() {
				// Runs on the main thread after loadStreamers replaced the channel objects. The
				// selected channel is found again by its live slug and currentChannel is pointed at
				// its new object. If it is gone, index 0 is shown as a spinner selection would.
				pl.mirotro.tools.Streamer.sortStreamers(channels, allChannels, null);
				int oldSelectedIndex = selectedIndex;
				selectedIndex = 0;
				int i = 0;

				for (pl.mirotro.tools.Streamer streamer : allChannels) {
					if ((selectedIndex == 0)
							&& currentChannel.getLiveSlug().equals(streamer.getLiveSlug())) {
						selectedIndex = i;
					}

					++i;
				}

				boolean dropped = !currentChannel.getLiveSlug().equals(allChannels.get(selectedIndex).getLiveSlug());
				currentChannel = allChannels.get(selectedIndex);

				if (getView() != null) {
					if (dropped) {
						channelSpinnerReady = true;
						itemSelectedListener.onItemSelected(getLiveSpinner(), null, selectedIndex, selectedIndex);
					}

					if (oldSelectedIndex != selectedIndex) {
						channelSpinnerReady = false;
						selectCurrentSpinnerItem();
					}

					updateControls(false);
				}
			}
		}

		final class ProviderSwitcher implements Runnable {
			@Override
			public void run() {
				// Runs on the main thread, posted by the refresher. It does nothing when getView()
				// returns null.
				if (getView() != null) {
					pl.mirotro.tools.Streamer.sortStreamers(channels, allChannels, null);
					int oldSelectedIndex = selectedIndex;
					selectedIndex = 0;
					int i = 0;

					// The list was just re-sorted, so the current channel's new position is found
					// again by comparing live slugs. If no slug matches, the selection falls back
					// to index 0.
					for (pl.mirotro.tools.Streamer streamer : allChannels) {
						if ((selectedIndex == 0)
								&& currentChannel.getLiveSlug().equals(streamer.getLiveSlug())) {
							selectedIndex = i;
						}

						++i;
					}

					channelAdapter.notifyDataSetChanged();

					// The spinner is moved only when the channel's position changed. Re-selecting
					// the same position is skipped.
					if (oldSelectedIndex != selectedIndex) {
						channelSpinnerReady = false;
						selectCurrentSpinnerItem();
					}

					// Switch providers if the current one is off while the channel is online
					boolean switchProvider = false;

					// A switch is wanted only when the channel is online somewhere but off on the
					// provider currently shown. The default branch covers TWITCH and MIROTRO.
					switch (currentStreamProvider) {
						case GAMECREDS:
							switchProvider = !currentChannel.isGamecredsOn()
									&& currentChannel.isLive();
							break;

						case HITBOX:
							switchProvider = !currentChannel.isHitboxOn()
									&& currentChannel.isLive();
							break;

						case USTREAM:
							switchProvider = !currentChannel.isUstreamOn()
									&& currentChannel.isLive();
							break;

						case GAMINGLIVE:
							switchProvider = !currentChannel.isGamingliveOn()
									&& currentChannel.isLive();
							break;

						default:
							switchProvider = !currentChannel.isTwitchOn()
									&& currentChannel.isLive();
							break;
					}

					// When no switch is needed, only the drawer controls are refreshed.
					// autoSelectProvider reloads the WebViews through the setStream and setChat
					// calls.
					if (switchProvider) {
						autoSelectProvider();
					} else {
						updateControls(false);
					}
				}
			}
		}
	}
}
