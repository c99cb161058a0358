package pl.mirotro.live;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import pl.mirotro.MiroTroActivity;
import pl.mirotro.R;
import pl.mirotro.BaseActivity.PageType;
import pl.mirotro.tools.ToolUtils;

/**
 * @category Fragment for opening web links
 */
public abstract class LinkOpener extends ContentFragment {

    /**
     * Pinch zoom stays on; only the on-screen zoom buttons are hidden, and only on multitouch
     * devices where pinching can replace them.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void disableDisplayZoom(WebView wwv) {
        PackageManager pm = getActivity().getPackageManager();

        if (pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)) {
            wwv.getSettings().setDisplayZoomControls(false);
        }
    }

    /**
     * Open URI in package by current one
     *
     * @param uri to open
     */
    protected void openUri(Uri uri) {
        // Prefers this app as the handler; if nothing in this package resolves the URI, the
        // package restriction is dropped and the system picks.
        openUriInPackage(uri, getActivity().getPackageName());
    }

    /**
     * Open URI in package
     *
     * @param uri to open
     * @param packageName if available on this device
     */
    protected void openUriInPackage(Uri uri, String packageName) {
        // No market fallback, so an unresolvable package simply falls through to an unrestricted
        // view intent.
        openUriWithFallback(uri, packageName, false, null, null);
    }

    /**
     * Open URI in package with fallback to market or download
     *
     * @param uri to open
     * @param packageName if available on this device
     * @param fallbackToMarket if not available, use this fallback
     * @param title for dialog
     * @param description for dialog
     */
    protected void openUriWithFallback(Uri uri, String packageName, boolean fallbackToMarket,
            CharSequence title, CharSequence description) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            intent.setPackage(packageName);

            // An empty result means the named package is not installed or cannot view this URI.
            List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, 0);

            if (list == null || list.isEmpty()) {
                // Clearing the package before any fallback lets the later start go to any capable
                // app.
                intent.setPackage(null);
                if (fallbackToMarket) {
                    // The market dialog is shown instead of opening the link; the original URI is
                    // not opened in this branch.
                    showOpenDialog("market://details?id=" + packageName, title, description);
                    return;
                }
            }

            try {
                startActivity(intent);
            } catch (Exception e) {
                // A failed start with the package set is retried once without it; a second failure
                // reaches the outer catch and its toast.
                intent.setPackage(null);
                if (fallbackToMarket) {
                    showOpenDialog("market://details?id=" + packageName, title, description);
                } else {
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            ToolUtils.showToastText(getActivity(), getString(R.string.error_no_app_url) + ": " + uri.toString(), Toast.LENGTH_LONG);
            e.printStackTrace();
        }
    }

    /**
     * Change view to hardware accelerated
     *
     * @param view with changed layer(s)
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void enableHardwareLayer(View view) {
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Configure WebView using common settings
     *
     * @param wwv WebView to configure
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void setupWebView(WebView wwv) {
        wwv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        wwv.getSettings().setJavaScriptEnabled(true);
        wwv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wwv.getSettings().setDomStorageEnabled(true);
        wwv.getSettings().setDatabaseEnabled(true);
        // Runs after database storage is enabled; it only sets a path, on versions before KitKat.
        setDatabasePathCompat(wwv);
        wwv.setLongClickable(true);
        wwv.setOnLongClickListener(new WebLongClickListener(this));
    }

    /**
     * Set plugin state to WebView
     *
     * @param wwv to configure
     * @param pluginState of WebView
     */
    @SuppressWarnings("deprecation")
    protected void setPluginStateCompat(WebView wwv, PluginState pluginState) {
        // From KitKat on this is a no-op.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            wwv.getSettings().setPluginState(pluginState);
        }
    }

    /**
     * Update progress bar (show or hide if needed)
     *
     * @param progressBar to update
     * @param value of progress bar
     */
    protected void updateProgress(ProgressBar progressBar, int value) {
        // Values of 100 and above count as finished: the bar is hidden and its progress is not
        // updated.
        if (value < 100) {
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(value);
        } else if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Show menu to open rebuilt YouTube link in Browser app
     *
     * @param link to open
     * @param anchor popup menu will open at this View
     */
    protected void showBrowserMenu(String link, View anchor) {
        PopupMenu popup = new PopupMenu(getActivity(), anchor);
        popup.setOnMenuItemClickListener(new ChooserMenuListener(this, link));
        popup.inflate(R.menu.youtube_pmenu);
        popup.show();
    }

    /**
     * Show dialog with info if app is missing
     *
     * @param link to open
     * @param title of dialog (by default link)
     * @param description of dialog (by default standard message)
     */
    protected void showOpenDialog(String link, CharSequence title, CharSequence description) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // With no title the link itself is the title; with no description the generic missing-app
        // message is used.
        builder.setTitle(title != null ? title : link)
                .setPositiveButton(R.string.download, new DownloadClickListener(this, link))
                .setNegativeButton(android.R.string.cancel, new CancelClickListener(this));
        if (description != null) {
            builder.setMessage(description);
        } else {
            builder.setMessage(R.string.error_no_app_url);
        }
        builder.show();
    }

    /**
     * Try open link, using chooser if this app or YouTube app is a preferred
     * handler for it, returning if it failed
     *
     * @param link to open
     * @param showErrorIfCase about exception
     * @return false if failed
     */
    @SuppressWarnings("deprecation")
    protected boolean tryOpenInChooser(String link, boolean showErrorIfCase) {
        Uri urlLink = Uri.parse(link);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(urlLink);

        // 0 - prefered activities
        // 1 - prefered activities for youtube

        String youtubePackage = "com.google.android.youtube";
        // Preferred-activity filters are fetched for this app and for the YouTube app. If either
        // is the default for the link, a plain view intent would go straight to it, so a chooser
        // is shown instead.
        String thisPackage = getActivity().getPackageName();

        // The list order is fixed: index 0 holds this app's filters, index 1 YouTube's, matching
        // the two lookups below.
        List<List<IntentFilter>> filters = new ArrayList<List<IntentFilter>>();
        {
            List<IntentFilter> intentFiltersThis = new ArrayList<IntentFilter>();
            filters.add(intentFiltersThis);
        }
        {
            List<IntentFilter> intentFiltersYoutube = new ArrayList<IntentFilter>();
            filters.add(intentFiltersYoutube);
        }

        getActivity().getPackageManager().getPreferredActivities(filters.get(0),
                new ArrayList<ComponentName>(), thisPackage);
        getActivity().getPackageManager().getPreferredActivities(filters.get(1),
                new ArrayList<ComponentName>(), youtubePackage);

        for (List<IntentFilter> intentFilters : filters) {
            for (IntentFilter intentFilter : intentFilters) {
                // Negative results are IntentFilter no-match codes: -1 is a type mismatch, -2 a
                // data mismatch. Any other value is a match.
                int status = intentFilter.matchData(intent.resolveType(getActivity()), urlLink.getScheme(), urlLink);

                // The first matching filter decides. If the chooser fails to start, the method
                // returns false without trying the plain intent.
                if (status != IntentFilter.NO_MATCH_TYPE && status != IntentFilter.NO_MATCH_DATA) { // found one
                    Intent chooser = new Intent(Intent.ACTION_CHOOSER);
                    chooser.putExtra(Intent.EXTRA_INTENT, intent);
                    chooser.putExtra(Intent.EXTRA_TITLE, link);
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(chooser);
                        return true;
                    } catch (Exception e) {
                        if (showErrorIfCase) {
                            ToolUtils.showToastText(getActivity(), getString(R.string.error_no_app_url) + ": " + link, Toast.LENGTH_LONG);
                        }
                        return false;
                    }
                }
            }
        }

        // if do not show chooser, run browser by default

        try {
            // Reached only when no preferred filter matched, so the system's normal resolution
            // applies.
            startActivity(intent);
            return true;
        } catch (Exception e) {
            if (showErrorIfCase) {
                ToolUtils.showToastText(getActivity().getApplicationContext(), getString(R.string.error_no_app_url) + ": " + link, Toast.LENGTH_LONG);
            }
            return false;
        }
    }

    /**
     * Try open link in Browser app in current context (generally from
     * ContextMenu), shows error otherwise
     *
     * @param url to open
     */
    protected boolean openUrl(String url) {
        // Errors are always shown here; callers only see the boolean result.
        return tryOpenInChooser(url, true);
    }

    /**
     * Share text (generally in ContextMenu)
     *
     * @param text to share
     */
    protected void shareText(String text) {
        Intent sending = new Intent(Intent.ACTION_SEND);
        sending.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sending.setType("text/plain");
        sending.putExtra(Intent.EXTRA_TEXT, text);

        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INTENT, sending);
        // The shared text doubles as the chooser title.
        chooser.putExtra(Intent.EXTRA_TITLE, text);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(chooser);
        } catch (Exception e) {
            ToolUtils.showToastText(getActivity().getApplicationContext(), getString(R.string.error_no_app_url) + ": " + text, Toast.LENGTH_LONG);
            e.printStackTrace();
        }
    }

    /**
     * Copy string in current context
     *
     * @param text to copy
     */
    @SuppressLint("NewApi")
    protected void copyToClipboard(String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip label is always "URL", even for non-link text.
            ClipData clip = ClipData.newPlainText("URL", text);
            clipboard.setPrimaryClip(clip);
            ToolUtils.showToastResource(getActivity().getApplicationContext(), R.string.chooser_copied, Toast.LENGTH_SHORT);
        } catch (Exception e) {
            ToolUtils.showToastResource(getActivity().getApplicationContext(), R.string.chooser_copying_error, Toast.LENGTH_LONG);
            e.printStackTrace();
        }
    }

    /**
     * Keep screen on
     *
     * @param bValue keeping screen on
     */
    protected void setKeepScreenOn(boolean bValue) {
        Window window = getActivity().getWindow();
        // Read-modify-write of the flags, so other window flags set on this window are kept.
        android.view.WindowManager.LayoutParams winParams = window.getAttributes();
        if (bValue) {
            winParams.flags |= android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        } else {
            winParams.flags &= ~android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        }
        window.setAttributes(winParams);
    }

    /**
     * Open FB link (HttpToFb if enabled in preferences, Facebook page of this
     * app otherwise)
     *
     * @param url to open
     */
    protected void openFacebook(String url) {
        // The preference key and its default both come from resources.
        final boolean bHttpToFb = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getBoolean(getString(R.string.pref_key_http_to_fb),
                getResources().getBoolean(R.bool.pref_http_to_fb_default_value));
        if (bHttpToFb) {
            // The package name comes from a string resource; if that app is missing, the market
            // dialog offers it instead.
            openUriWithFallback(Uri.parse(url), getString(R.string.com_httptofb), true, getString(R.string.http_to_fb),
                    getString(R.string.httptofb_not_found));
        } else {
            final MiroTroActivity activity = getMiroTroActivity();
            // The URL is put on the activity's own intent before openPage, using the same key as
            // FacebookMenuListener.
            activity.getIntent().putExtra("pl.mirotro.android.intent.extra.PAGE_EXTRA", url);
            activity.openPage(PageType.FACEBOOK);
        }
    }

    /**
     * Opens new link in proper way
     *
     * @param link to open
     * @return false if link should be loaded in current web view, true if it
     *         was opened another way
     */
    @SuppressWarnings("deprecation")
    protected boolean handleLink(String link) {

        // Returning false for null leaves it to the WebView.
        if (link == null)
            return false;

        Uri uri = Uri.parse(link);

        // Only http or https links with a host are routed by rules; anything else goes to openUri.
        if (uri.getHost() != null
                && uri.getScheme() != null
                && (uri.getScheme().equalsIgnoreCase("http") || uri.getScheme()
                        .equalsIgnoreCase("https"))) {

            // Shortened links stay in the WebView, so the redirect is followed there and its
            // target is loaded there.
            if (uri.getHost().endsWith("bit.ly")) { // if bit.ly - just load
                return false;
            }

            // Unwraps a redirect of the form host/l.php?u=target. The target is used only if it
            // parses with a host, so later getHost calls stay non-null.
            if (!uri.getPathSegments().isEmpty()
                    && uri.getPathSegments().get(0).equalsIgnoreCase("l.php")
                    && uri.getQueryParameter("u") != null) { // facebook url
                Uri newUri = Uri.parse(uri.getQueryParameter("u"));
                if (newUri.getHost() != null) {
                    uri = newUri;
                }
            }
            if (!uri.getPathSegments().isEmpty()
                    && uri.getHost().endsWith("youtu.be")) { // youtu.be url
                Uri newUri = Uri.parse("https://www.youtube.com/watch?v=" + uri.getPathSegments().get(0)
                        + (uri.getQuery() != null ? "&" + uri.getQuery() : ""));
                if (newUri.getHost() != null) {
                    uri = newUri;
                }
            }

            // Host checks below use endsWith, so any host with that suffix matches, subdomains
            // included. Each return false keeps the link in this WebView. Each break sends it on
            // to the external handling after the switch.
            switch (pageType) {
                case BLOG:
                    if (uri.getHost().endsWith("musicblog.example")) {
                        // On the blog host, the forum subdomain and calendar or live paths are
                        // opened externally; all other blog pages stay.
                        if (uri.getHost().endsWith("forum.musicboard.example")
                                || !uri.getPathSegments().isEmpty() && (uri.getPathSegments().get(0).equalsIgnoreCase("kalendarz") ||
                                                                        uri.getPathSegments().get(0).equalsIgnoreCase("live") ||
                                                                        uri.getPathSegments().get(0).endsWith("-live"))) {
                            break;
                        }
                        return false;
                    } else {
                        if (uri.getHost().endsWith("disqus.com") ||
                                uri.getHost().endsWith("blogsite.api.oneall.example")) { // if disquis / login - always in current one
                            return false;
                        } else if (!uri.getPathSegments().isEmpty() && uri.getHost().endsWith("facebook.com")
                                && (uri.getPathSegments().get(0).equalsIgnoreCase("checkpoint")
                                     || uri.getPath().contains("dialog")
                                     || uri.getPath().contains("login.php"))) {
                            return false;
                        }
                    }
                    break;
                case FORUM:
                    if (uri.getHost().endsWith("forum.musicboard.example")) { // if forum - always in current one
                        return false;
                    }
                    break;
                case LIVE:
                case ESPORT:
                    if (uri.getHost().endsWith("webchat.quakenet.org")
                            || uri.getHost().endsWith("auth.quakenet.org")) { // if webchat - always in current one
                        return false;
                    }

                    // A bare twitch.tv root stays. Other hosts with no path leave the switch here.
                    if (uri.getPathSegments().isEmpty()) {
                        if (uri.getHost().endsWith("twitch.tv")) {
                            return false;
                        }
                        break;
                    } else if (!uri.getPathSegments().isEmpty()
                            && (uri.getHost().endsWith("twitch.tv")
                                    && (uri.getPath().contains("logout")
                                            || uri.getPath().contains("login")
                                            || uri.getPath().contains("facebook_sharing")
                                            || uri.getPath().contains("passport"))
                                    ||
                                    (uri.getHost().endsWith("facebook.com")
                                            && (uri.getPathSegments().get(0).equalsIgnoreCase("checkpoint")
                                                    || uri.getPath().contains("dialog") || uri
                                                    .getPath().contains("login.php")))
                                    ||
                                    (uri.getPathSegments().get(0).equalsIgnoreCase("live")
                                            && uri.getHost().endsWith("musicblog.example")))) {
                        return false;

                    } else if (uri.getHost().endsWith("ustream.tv")
                            || uri.getHost().endsWith("gaminglive.tv")) {
                        return false;
                    }
                    break;
                case FACEBOOK:
                    if (uri.getHost().endsWith("facebook.com")) { // if fb always in current one
                        return false;
                    }
                    break;
                case CALENDAR:
                    if (!uri.getPathSegments().isEmpty()
                            && uri.getPathSegments().get(0).equalsIgnoreCase("calendar")
                            && uri.getHost().endsWith("google.com")) { // for google calendar
                        return false;
                    }
                    break;
                case INSTAGRAM:
                    if (uri.getHost().endsWith("instagram.com")) {
                        return false;
                    }
                    break;
                default:
                    break;
            }

            // any other behavior here
            if (uri.getHost().endsWith("youtube.com")) {
                Intent intent = ToolUtils.createYouTubeIntent(getActivity(), uri);
                startActivity(intent);
            } else if (uri.getHost().endsWith("facebook.com")) {
                openFacebook(link);
            } else {
                openUri(uri);
            }
        } else {
            openUri(uri);
        }
        return true;
    }

    /**
     * Set the page title as the action bar subtitle
     *
     * @param title to set in subtitle
     */
    protected void setSubtitle(String title) {
        // The subtitle is stored even while paused; it is shown in the action bar only when
        // resumed and the left drawer is closed.
        subtitle = title;
        if (!isPaused()) {
            try {
                if (!getMiroTroActivity().isLeftDrawerOpen()) {
                    getMiroTroActivity().getSupportActionBar().setSubtitle(subtitle);
                }
            } catch (Exception e) {
                // Any failure while updating the subtitle is logged and ignored.
                e.printStackTrace();
            }
        }
    }

    /**
     * Open URI, with chooser if this app is a preferred handler for it.
     *
     * @param uri to open
     */
    protected void openExternal(Uri uri) {
        // A null package means no package restriction is ever applied.
        openExternalInPackage(uri, null);
    }

    /**
     * Open URI in package if available, with chooser if this app is a
     * preferred handler for it.
     *
     * @param uri to open
     * @param packageName if available on this device
     */
    protected void openExternalInPackage(Uri uri, String packageName) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            // If the requested package cannot handle the URI, it is dropped silently and the
            // system resolves the intent.
            if (packageName != null) {
                intent.setPackage(packageName);
                List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, 0);
                if (list == null || list.isEmpty()) {
                    intent.setPackage(null);
                }
            }
            final String thisPackage = getActivity().getPackageName();

            List<IntentFilter> filters = new ArrayList<IntentFilter>();
            // Only this app's preferred filters are checked, unlike tryOpenInChooser, which also
            // checks YouTube.
            getActivity().getPackageManager().getPreferredActivities(filters, new ArrayList<ComponentName>(), thisPackage);

            for (IntentFilter intentFilter : filters) {
                int status = intentFilter.matchData(intent.resolveType(getActivity()), uri.getScheme(), uri);
                if (status != IntentFilter.NO_MATCH_TYPE && status != IntentFilter.NO_MATCH_DATA) { // found one
                    Intent chooser = new Intent(Intent.ACTION_CHOOSER);
                    chooser.putExtra(Intent.EXTRA_INTENT, intent);
                    chooser.putExtra(Intent.EXTRA_TITLE, uri.toString());
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(chooser);
                    return;
                }
            }
            startActivity(intent);
        } catch (Exception e) {
            ToolUtils.showToastText(getActivity().getApplicationContext(), getString(R.string.error_no_app_url) + ": " + uri.toString(), Toast.LENGTH_LONG);
            e.printStackTrace();
        }
    }

    /**
     * Set database path on versions before KitKat
     *
     * @param wwv to set proper DatabasePath if needed
     */
    @SuppressWarnings("deprecation")
    protected void setDatabasePathCompat(WebView wwv) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // The path is under the app's data directory, e.g. dataDir + "/databases".
            wwv.getSettings().setDatabasePath(getActivity().getApplicationInfo().dataDir + "/databases");
        }
    }

    /**
     * Show menu to open Facebook link in various ways\apps.
     *
     * @param link to open
     * @param anchor popup menu will open at this View
     */
    protected void showFacebookMenu(String link, View anchor) {
        PopupMenu popup = new PopupMenu(getActivity(), anchor);
        popup.setOnMenuItemClickListener(new FacebookMenuListener(this, link));
        popup.inflate(R.menu.fb_pmenu);
        popup.show();
    }

    /**
     * Set StatusBar color (Lollipop and newer)
     *
     * @param color to set
     */
    protected void setStatusBarColor(int color) {
        // No-op below Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(color);
        }
    }

    /**
     * Restore plugins setting from preferences
     *
     * @param wwv to configure
     */
    @SuppressWarnings("deprecation")
    protected void restorePluginState(WebView wwv) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            // Enum.valueOf throws IllegalArgumentException for a stored name that is not a
            // PluginState constant. The default is OFF.
            final String pluginsList = prefs.getString(getString(R.string.pref_key_plugins_list), PluginState.OFF.name());
            wwv.getSettings().setPluginState(PluginState.valueOf(pluginsList));
        }
    }

    /**
     * Show dialog with actions for link
     *
     * @param link to open
     */
    protected void showChooserDialog(String link) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(link).setItems(R.array.chooser_actions, new ChooserDialogListener(this, link)).show();
    }

    /**
     * Configure zoom in WebView
     *
     * @param webView to configure
     */
    protected void configureZoom(WebView webView) {
        webView.getSettings().setBuiltInZoomControls(true);
        // Built-in zoom must be enabled before hiding its display controls has any effect.
        disableDisplayZoom(webView);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
    }

    /**
     * @return page passed in activity intent
     */
    protected String getPageExtra() {
        return getActivity().getIntent().getStringExtra("pl.mirotro.android.intent.extra.PAGE");
    }

    /**
     * Hide system bars in sticky immersive mode in fullscreen, show them
     * otherwise.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void applyImmersiveMode() {
        Window window = getActivity().getWindow();

        // A value of 0 clears all these flags, so the bars return whenever the fragment is not
        // in fullscreen.
        int flag = isFullscreen()
                ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                : 0;
        window.getDecorView().setSystemUiVisibility(flag);
    }

}
