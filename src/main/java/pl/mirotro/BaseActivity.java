/*
 * Runs the app's shared screen shell: a toolbar with a left navigation drawer and a lockable right
 * drawer around one content container, which shows one page fragment at a time. Each PageType has
 * one lazily created, cached fragment. Drawer clicks and openPage lead towards showFragment, which
 * empties the back stack, picks or builds the cached instance and hands it to replacePage, which
 * detaches the previous currentFragment and commits. closeFragment, closeCurrentPage and onDestroy
 * release a fragment's web view and drop the cached reference, so the next visit builds a new
 * instance. On devices that ToolUtils.isLegacyDevice flags, a light sensor listener is registered
 * while resumed, and updateThemeFromLight switches between dark and mixed themes after a debounce.
 * onCreate must run first, since it assigns the drawer views and toggle that the drawer, menu and
 * page methods rely on.
 */
package pl.mirotro;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.google.android.gms.ads.AdView;

import java.nio.charset.Charset;

import pl.mirotro.live.BlogFragment;
import pl.mirotro.live.CalendarFragment;
import pl.mirotro.live.CardsFragment;
import pl.mirotro.live.ContentFragment;
import pl.mirotro.live.FacebookFragment;
import pl.mirotro.live.ForumFragment;
import pl.mirotro.live.InstagramFragment;
import pl.mirotro.live.LinkOpener;
import pl.mirotro.live.LiveFragment;
import pl.mirotro.live.YouTubeFragment;
import pl.mirotro.tools.ToolUtils;
import pl.mirotro.tools.ToolUtils.ThemeMode;

public abstract class BaseActivity extends ThemeActivity {

    public enum BackAction {
        NOTHING, ASK, CLOSE, EXIT, SUPERBACK
    }

    public enum ExitMode {
        ALWAYS, DEFAULT, NEVER
    }

    /**
     * The drawer click listener maps a list position straight to values()[position], so the
     * declaration order must stay aligned with the drawer_actions string array; for example,
     * position 1 opens BLOG.
     */
    public enum PageType {
        MIROTRO, BLOG, LIVE, ESPORT, YOUTUBE, FORUM, CALENDAR, FACEBOOK, INSTAGRAM, RECENT;
        /**
         * The names YOUTUBELIVE and TWITCH are mapped to YOUTUBE and LIVE, and any other unknown
         * name falls back to MIROTRO. name must not be null: the equals calls run before the try.
         */
        public static PageType fromName(String name) {
            String pageName = name;
            if(name.equals("YOUTUBELIVE")) {
                pageName = YOUTUBE.name();
            } else if(name.equals("TWITCH")) {
                pageName = LIVE.name();
            }

            try {
                // valueOf matches exact constant names only, so a lower-case "blog" also throws
                // here and comes back as MIROTRO.
                return PageType.valueOf(pageName);
            } catch(final Exception ex) {
                ex.printStackTrace();
                return MIROTRO;
            }
        }
    };

    /**
     * Detects the soft keyboard from layout passes and reports only changes; removeLayoutListener
     * detaches it through the layoutListener field. keyboardShown is tri-state, and null before
     * the first pass guarantees that the first pass always records a value and notifies.
     */
    protected class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {

            // R.id.content is the page container that replacePage fills, not android.R.id.content;
            // before that layout exists, the pass does nothing.
            final View contentView = findViewById(R.id.content);
            if (contentView != null) {

                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                // Screen height below the top of the visible frame; for example, heightPixels 1920
                // and r.top 72 give 1848.
                int outerHeight = getResources().getDisplayMetrics().heightPixels - r.top;
                // Space the content view does not fill; with a content height of 1000 this leaves
                // 848, the example used for the threshold below.
                int visibleHeight = outerHeight - contentView.getHeight();

                // The threshold is the action bar height, plus the overlay height while it is visible.
                // With the example above and a threshold of 168, 848 > 168 marks the keyboard as
                // shown.
                int bottomOffset = getSupportActionBar().getHeight();
                // The overlay counts only while visible, so a hidden or gone overlay does not
                // raise the threshold.
                if(overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
                    bottomOffset += overlayView.getHeight();
                }

                // abs covers a content view taller than outerHeight; for example, content 1900
                // gives -52, and 52 is within a 168 threshold, so the keyboard counts as hidden.
                if(Math.abs(visibleHeight) > bottomOffset) {
                    // The null check comes first because unboxing a null Boolean would throw.
                    if(keyboardShown != null && keyboardShown) {
                        // nothing has changed
                        return;
                    }
                    keyboardShown = true;
                } else {
                    if(keyboardShown != null && !keyboardShown) {
                        // nothing has changed
                        return;
                    }
                    keyboardShown = false;
                }

                // Even on a change, the fragment is told only while it is visible.
                if(currentFragment != null && currentFragment.isVisible()) {
                    // The fragment's onHiddenChanged receives keyboardShown, so true here means
                    // the keyboard is up, not that the fragment is hidden.
                    currentFragment.onHiddenChanged(keyboardShown);
                }
            }

        }

    }

    /**
     * Labels for the left drawer list, one per row, indexed the same way as PageType.
     */
    protected String[] drawerActions;
    protected DrawerLayout drawerLayout;
    protected ListView drawerList;
    protected ViewGroup rightDrawer;
    protected android.support.v7.app.ActionBarDrawerToggle drawerToggle;
    protected ArrayAdapter<String> drawerAdapter;
    protected Toolbar toolbar;
    protected AdView adView;
    protected Button promoButton;
    protected com.google.android.gms.ads.AdListener adListener;
    /**
     * Set by restoreLastPage from isMainPage and saved in onSaveInstanceState as "fromMain".
     */
    protected boolean openedFromMain;
    protected boolean openedFromBack;
    protected long lastBackTime;

    /**
     * Mirrored into the toggle's drawer indicator by setDrawerEnabled.
     */
    private boolean drawerEnabled;
    public Menu menu;
    public SearchView searchView;
    public View overlayView;
    /**
     * The page last passed to replacePage. It is null before the first page is shown and after
     * closeCurrentPage or onDestroy.
     */
    public ContentFragment currentFragment;
    public CardsFragment mainFragment;
    public BlogFragment blogFragment;
    public ForumFragment forumFragment;
    public YouTubeFragment youtubeFragment;
    public LiveFragment liveFragment;
    /**
     * Also a LiveFragment, told apart from liveFragment only by its ESPORT page argument;
     * showFragment never keeps both open.
     */
    public LiveFragment esportFragment;
    public FacebookFragment facebookFragment;
    public CalendarFragment calendarFragment;
    public InstagramFragment instagramFragment;
    protected Context appContext;
    /**
     * True between onPause and onResume, exposed through isPaused.
     */
    private boolean paused;
    /**
     * These flags record whether the ad views sit in the content container, so removeAdViews
     * removes only what was added.
     */
    protected boolean adViewAdded;
    protected boolean promoButtonAdded;
    protected Runnable pendingRunnable;
    protected GlobalLayoutListener layoutListener;
    final String senderId = "YOUR_SENDER_ID";
    /**
     * Tri-state: null until the first layout pass, then the last keyboard state reported to the
     * fragment.
     */
    public Boolean keyboardShown;
    /**
     * MIXED by default; onCreate sets DARK on sensor-enabled devices, and updateThemeFromLight
     * changes it afterwards.
     */
    public ThemeMode theme;
    SensorManager sensorManager;
    private Sensor lightSensor;
    SensorEventListener sensorListener;
    boolean sensorEnabled;
    int selectedSection;
    /**
     * Debounce counter for sensor-driven theme changes; see updateThemeFromLight for the counting.
     */
    int themeCountdown;
    /**
     * True after onResume until the first reading is processed, so a theme switch caused by that
     * reading is shown without a transition.
     */
    boolean firstSensorEvent;

    /**
     * keyboardShown stays null until the first layout pass. themeCountdown 0 lets the first sensor
     * mismatch switch at once, and selectedSection starts at -1.
     */
    public BaseActivity() {
        super();
        keyboardShown = null;
        theme = ThemeMode.MIXED;
        adViewAdded = false;
        promoButtonAdded = false;
        paused = false;
        pendingRunnable = null;
        openedFromMain = false;
        openedFromBack = false;
        lastBackTime = 0;

        themeCountdown = 0;
        firstSensorEvent = true;
        paused = false;

        selectedSection = -1;

        drawerEnabled = true;
    }

    /**
     * Registers an NDEF push callback built from this activity on devices that have an NFC
     * adapter.
     */
    private void initNfc() {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // getDefaultAdapter returns null without NFC hardware, so such devices skip registration.
        if (nfcAdapter != null) {
            nfcAdapter.setNdefPushMessageCallback(new NfcMessageCallback(this), this);
        }
    }

    /**
     * Maps a light level to a theme and switches only after a run of mismatching readings. A
     * mismatch decrements themeCountdown and switches once it drops below 0; a matching reading
     * resets it to 8. After a switch the count is 8, so nine mismatching readings in a row (8, 7,
     * ... 0, -1) cause the next switch. Because the constructor and onPause leave the count at 0,
     * the first mismatch after start or resume switches at once (0 to -1).
     */
    void updateThemeFromLight(float light) {

        String nowTheme = null;
        // Below 15 gives DARK and anything from 15 up gives MIXED; a reading of exactly 15 counts
        // as MIXED.
        if (light < 15) {
            nowTheme = ThemeMode.DARK.name();
        } else {
            nowTheme = ThemeMode.MIXED.name();
        }

        if (theme.name().equals(nowTheme) == false) {
            themeCountdown--;
            if (themeCountdown < 0) {
                themeCountdown = 8;

                theme = ThemeMode.valueOf(nowTheme);

                // The style is chosen the same way as in onCreate: DARK gets the dark style, and
                // every other mode gets the main style.
                switch (theme) {
                    case DARK:
                        setTheme(R.style.AppMainDarkTheme);
                        break;
                    default:
                        setTheme(R.style.AppMainTheme);
                        break;
                }

                // Same preference key that onCreate writes, so the stored value follows the latest
                // switch.
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putString("sensor_theme", nowTheme)
                        .apply();

                if (currentFragment != null) {
                    PageType page = getCurrentPage();
                    // A LIVE page keeps its fragment in place. Every other page, ESPORT included,
                    // is shown again through showPage so the fragment goes through detach and
                    // attach under the new theme.
                    if (page != PageType.LIVE)
                        showPage(currentFragment, firstSensorEvent ? FragmentTransaction.TRANSIT_NONE : FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                }
            }
        } else {

            themeCountdown = 8;
        }
        // Cleared after every reading, matching or not, so only the first reading after onResume
        // can cause a switch without a transition.
        firstSensorEvent = false;
    }

    /**
     * True only for MIROTRO; every other page, RECENT included, returns false.
     */
    protected boolean isMainPage() {
        switch (getCurrentPage()) {
            case MIROTRO:
                return true;
        }

        return false;
    }

    /**
     * RECENT has no fragment field and always returns false.
     */
    boolean hasFragment(PageType type) {
        switch (type) {
            case MIROTRO:
                return mainFragment != null;
            case BLOG:
                return blogFragment != null;
            case LIVE:
                return liveFragment != null;
            case ESPORT:
                return esportFragment != null;
            case FORUM:
                return forumFragment != null;
            case YOUTUBE:
                return youtubeFragment != null;
            case CALENDAR:
                return calendarFragment != null;
            case FACEBOOK:
                return facebookFragment != null;
            case INSTAGRAM:
                return instagramFragment != null;
        }

        return false;
    }

    /**
     * Switches the content container to the cached fragment for type, creating it if needed.
     */
    void showFragment(PageType type) {
        android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
        // Empties the back stack first, so pages pushed through replacePage with a tag do not stay
        // beneath the new page.
        while (fragmentManager.popBackStackImmediate()) {
            fragmentManager.popBackStack();
        }

        // The chosen fragment is passed to showPage, which takes a ContentFragment, so LinkOpener
        // must be a ContentFragment type for this to compile.
        LinkOpener fragment = null;
        switch (type) {
            // Falling into MIROTRO means RECENT, or any value not listed, opens the main page.
            default:
            case MIROTRO:
                if (mainFragment == null) {
                    mainFragment = new CardsFragment();
                }
                fragment = mainFragment;
                break;
            case BLOG:
                if (blogFragment == null) {
                    blogFragment = new BlogFragment();
                }
                fragment = blogFragment;
                break;
            case LIVE:
                // LIVE and ESPORT never coexist: opening one closes the other and releases its web
                // view before the requested one is reused or built.
                closeFragment(PageType.ESPORT);
                if (liveFragment == null) {
                    liveFragment = new LiveFragment();
                }
                fragment = liveFragment;
                break;
            case ESPORT:
                closeFragment(PageType.LIVE);
                if (esportFragment == null) {
                    // The argument is set only when the instance is created, because the cached
                    // instance is reused on later visits; liveFragment gets no such argument.
                    Bundle fragmentArgs = new Bundle();
                    fragmentArgs.putString("pl.mirotro.android.intent.extra.PAGE", PageType.ESPORT.name());
                    esportFragment = new LiveFragment();
                    esportFragment.setArguments(fragmentArgs);
                }
                fragment = esportFragment;
                break;
            case FORUM:
                if (forumFragment == null) {
                    forumFragment = new ForumFragment();
                }
                fragment = forumFragment;
                break;
            case YOUTUBE:
                if (youtubeFragment == null) {
                    // The YouTube page receives the same page-argument key, with its own name as
                    // the value.
                    Bundle fragmentArgs = new Bundle();
                    fragmentArgs.putString("pl.mirotro.android.intent.extra.PAGE", PageType.YOUTUBE.name());
                    youtubeFragment = new YouTubeFragment();
                    youtubeFragment.setArguments(fragmentArgs);
                }
                fragment = youtubeFragment;
                break;
            case CALENDAR:
                if (calendarFragment == null) {
                    calendarFragment = new CalendarFragment();
                }
                fragment = calendarFragment;
                break;
            case FACEBOOK:
                if (facebookFragment == null) {
                    facebookFragment = new FacebookFragment();
                }
                fragment = facebookFragment;
                break;
            case INSTAGRAM:
                if (instagramFragment == null) {
                    instagramFragment = new InstagramFragment();
                }
                fragment = instagramFragment;
                break;
        }

        // showPage passes a null tag, so page switches made here never add back stack entries.
        showPage(fragment, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    }

    /**
     * MIROTRO and RECENT both fall through to the app name.
     */
    protected String getPageTitle() {

        switch (getCurrentPage()) {
            default:
                return getString(R.string.app_name);
            case BLOG:
                return getString(R.string.title_jarockpl);
            case LIVE:
                return getString(R.string.title_live);
            case ESPORT:
                return getString(R.string.title_esport);
            case FORUM:
                return getString(R.string.title_forum);
            case YOUTUBE:
                return getString(R.string.title_youtube);
            case CALENDAR:
                return getString(R.string.title_calendar);
            case FACEBOOK:
                return getString(R.string.title_facebook);
            case INSTAGRAM:
                return getString(R.string.title_instagram);
        }
    }

    /**
     * Both delegates do nothing while no page is shown.
     */
    protected void goForward() {
        if (currentFragment != null) {
            currentFragment.goForward();
        }
    }

    protected void reload() {
        if (currentFragment != null) {
            currentFragment.reload();
        }
    }

    /**
     * The main page is not counted, so this is true while only MIROTRO has ever been opened or
     * everything else has been closed.
     */
    protected boolean noSecondaryPagesOpen() {
        return blogFragment == null && forumFragment == null && youtubeFragment == null
                && liveFragment == null && esportFragment == null
                && facebookFragment == null && calendarFragment == null
                && instagramFragment == null;
    }

    /**
     * Releases the shown page's web view and drops both its cache field and currentFragment, so
     * the next showFragment for that page builds a new instance. No fragment transaction runs
     * here; only references change.
     */
    protected void closeCurrentPage() {
        if (currentFragment != null) {
            currentFragment.releaseWebView();
            // RECENT lands in the default branch, which leaves every cache field as it is, though
            // currentFragment is still cleared below.
            switch (getCurrentPage()) {
                default:
                    break;
                case MIROTRO:
                    mainFragment = null;
                    break;
                case BLOG:
                    blogFragment = null;
                    break;
                case LIVE:
                    liveFragment = null;
                    break;
                case ESPORT:
                    esportFragment = null;
                    break;
                case FORUM:
                    forumFragment = null;
                    break;
                case YOUTUBE:
                    youtubeFragment = null;
                    break;
                case CALENDAR:
                    calendarFragment = null;
                    break;
                case FACEBOOK:
                    facebookFragment = null;
                    break;
                case INSTAGRAM:
                    instagramFragment = null;
                    break;
            }
            currentFragment = null;
        }
    }

    /**
     * Detaches the keyboard listener from the view tree of android.R.id.content.
     */
    @SuppressLint("NewApi")
    protected void removeLayoutListener() {
        if (layoutListener != null) {
            // removeOnGlobalLayoutListener exists only from API 16, so older devices use the
            // deprecated removeGlobalOnLayoutListener.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                findViewById(android.R.id.content).getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            } else {
                findViewById(android.R.id.content).getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
            // Clearing the field makes any further call a no-op.
            layoutListener = null;
        }
    }

    /**
     * Takes the ad view and promo button out of the content container and resets the scroll view's
     * bottom margin. Each flag is cleared even when removeView throws, so a failed removal is not
     * retried; the outer try keeps a failed lookup or cast from escaping.
     */
    public void removeAdViews() {

        try {
            ViewGroup contentView = (ViewGroup) findViewById(R.id.content);
            if (adView != null && adViewAdded) {
                try {
                    contentView.removeView(adView);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                adViewAdded = false;
            }

            if (promoButton != null && promoButtonAdded) {
                try {
                    contentView.removeView(promoButton);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                promoButtonAdded = false;
            }
            // Zero margin lets the scroll view fill the space the ads reserved.
            setAdMargin(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isPaused() {
        return paused;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public NdefRecord createMimeRecord(String mimeType, byte[] payload) {
        return NdefRecord.createMime(mimeType, payload);
    }

    /**
     * Wraps payload in a MIME record typed "application/" plus the package name; for a package
     * "com.example.app" the type is "application/com.example.app".
     */
    public NdefRecord createNdefRecord(byte[] payload) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return createMimeRecord("application/" + this.getPackageName(), payload);
        } else {
            return createMimeMediaRecord("application/" + this.getPackageName(), payload);
        }
    }

    /**
     * The lock mode applies to the right drawer only, and the drawer is closed straight away, so
     * locking it closed also shuts it if it is showing.
     */
    public void setDrawerLockMode(int lockMode) {
        drawerLayout.setDrawerLockMode(lockMode, rightDrawer);
        closeRightDrawer();
    }

    /**
     * Shows a page with no back stack entry.
     */
    public void showPage(ContentFragment fragment, int transition) {
        replacePage(fragment, null, transition);
    }

    /**
     * The previously current fragment is detached before currentFragment is replaced. A null tag
     * skips addToBackStack.
     */
    public void replacePage(ContentFragment fragment, String tag, int transition) {
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (currentFragment != null) {
            transaction.detach(currentFragment);
        }

        currentFragment = fragment;

        // -1: no transition, use the slide animation instead
        if (transition == -1) {
            transaction.setTransition(0);
            // The same slide_in_right animation is used for enter, exit, pop-enter and pop-exit.
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_in_right, R.anim.slide_in_right, R.anim.slide_in_right);
        } else {
            transaction.setTransition(transition);
        }

        // replace removes whatever sits in the container and adds the new page. attach then covers
        // an instance left detached by an earlier call, as happens when the same page is shown
        // again, for example after a theme switch.
        transaction.replace(R.id.content, currentFragment);
        transaction.attach(currentFragment);

        if (tag != null) {
            transaction.addToBackStack(tag);
        }

        transaction.commit();
        ToolUtils.scheduleHeightAdjust((ViewGroup) drawerLayout.getParent());
    }

    /**
     * runOnUiThread lets callers off the main thread request a page; on the main thread the
     * runnable runs at once.
     */
    public void openPage(PageType pageType) {
        runOnUiThread(new SectionSelectRunnable(this, pageType));
    }

    /**
     * Builds the MIME record by hand for devices below API 16, where NdefRecord.createMime is not
     * available.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public NdefRecord createMimeMediaRecord(String mimeType, byte[] payload) {
        // NDEF MIME types are ASCII, hence the US-ASCII encoding; the record ID is left as an
        // empty array.
        byte[] typeBytes = mimeType.getBytes(Charset.forName("US-ASCII"));
        return new NdefRecord(NdefRecord.TNF_MIME_MEDIA, typeBytes, new byte[0], payload);
    }

    /**
     * Sets the bottom margin of scrollViewMain, the space kept free under the page; removeAdViews
     * passes 0. The new params are FrameLayout params built from the current ones, and any
     * exception (such as a view that is not a ScrollView) is printed and ignored.
     */
    protected void setAdMargin(int margin) {

        try {
            View scrollViewMain = findViewById(R.id.scrollViewMain);
            if (scrollViewMain != null) {
                ScrollView scrollView = (ScrollView) scrollViewMain;
                if (scrollView.getLayoutParams() != null) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(scrollView.getLayoutParams());
                    params.bottomMargin = margin;
                    scrollView.setLayoutParams(params);
                    scrollView.requestLayout();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Releases the web view of the cached fragment for type and drops the reference, so the next
     * showFragment builds a new one. An unopened page or RECENT is a no-op, and currentFragment is
     * not touched here, unlike closeCurrentPage.
     */
    protected void closeFragment(PageType type) {

        switch (type) {
            default:
                break;
            case MIROTRO:
                if (mainFragment != null) {
                    mainFragment.releaseWebView();
                    mainFragment = null;
                }
                break;
            case BLOG:
                if (blogFragment != null) {
                    blogFragment.releaseWebView();
                    blogFragment = null;
                }
                break;
            case LIVE:
                if (liveFragment != null) {
                    liveFragment.releaseWebView();
                    liveFragment = null;
                }
                break;
            case ESPORT:
                if (esportFragment != null) {
                    esportFragment.releaseWebView();
                    esportFragment = null;
                }
                break;
            case FORUM:
                if (forumFragment != null) {
                    forumFragment.releaseWebView();
                    forumFragment = null;
                }
                break;
            case YOUTUBE:
                if (youtubeFragment != null) {
                    youtubeFragment.releaseWebView();
                    youtubeFragment = null;
                }
                break;
            case CALENDAR:
                if (calendarFragment != null) {
                    calendarFragment.releaseWebView();
                    calendarFragment = null;
                }
                break;
            case FACEBOOK:
                if (facebookFragment != null) {
                    facebookFragment.releaseWebView();
                    facebookFragment = null;
                }
                break;
            case INSTAGRAM:
                if (instagramFragment != null) {
                    instagramFragment.releaseWebView();
                    instagramFragment = null;
                }
                break;
        }
    }

    /**
     * drawerToggle must already exist, which means after initDrawer has run from onCreate.
     */
    public void setDrawerEnabled(boolean flag) {
        drawerEnabled = flag;
        drawerToggle.setDrawerIndicatorEnabled(drawerEnabled);
    }

    /**
     * With forceMain, the start page comes from the page-list preference (MIROTRO if unset). If
     * that names RECENT, the last-page preference is used instead. openedFromMain is recorded in
     * both cases, after any page change.
     */
    protected void restoreLastPage(boolean forceMain) {

        if (forceMain) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
            String mainPageName = prefs.getString(getString(R.string.pref_key_page_list), PageType.MIROTRO.name());

            PageType mainPage = PageType.fromName(mainPageName);
            // The raw preference string is passed on, not the mapped enum, so legacy names such as
            // TWITCH reach setPageName unchanged.
            if (mainPage.ordinal() == PageType.RECENT.ordinal()) {
                // read from prefs
                mainPageName = prefs.getString(getString(R.string.pref_key_last_page), PageType.MIROTRO.name());
            }
            setPageName(mainPageName);
        }

        openedFromMain = isMainPage();
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public ViewGroup getRightDrawer() {
        return rightDrawer;
    }

    /**
     * handleBackPressed is called at least once and repeated until it returns false.
     */
    protected void popPageStack() {
        if (currentFragment != null) {
            boolean canPop = true;
            do {
                // There is no bound on this loop, so handleBackPressed must eventually return
                // false.
                canPop = currentFragment.handleBackPressed();
            } while (canPop == true);
        }
    }

    /**
     * Requires drawerLayout to be assigned first, as onCreate does before calling this.
     */
    protected void initDrawer() {

        toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);

        // The toggle ties the toolbar's navigation button to drawerLayout; its indicator is later
        // switched by setDrawerEnabled.
        drawerToggle = new DrawerToggle(this, this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerToggle.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        drawerLayout.setDrawerListener(drawerToggle);

        // ActionBarDrawerToggle uses this listener for toolbar navigation clicks while the drawer
        // indicator is disabled, that is, when the back arrow set above is shown.
        drawerToggle.setToolbarNavigationClickListener(new NavigationClickListener(this));
    }

    public boolean isLeftDrawerOpen() {
        return drawerLayout.isDrawerOpen(Gravity.START);
    }

    /**
     * A row position is used directly as a PageType ordinal, so the list must not hold more rows
     * than PageType has constants; a position past the last one would throw.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // openPage posts the selection to the UI thread rather than switching within the click
            // callback.
            openPage(PageType.values()[position]);
        }
    }

    /**
     * The theme is picked and applied before super.onCreate and setContentView, so the inflated
     * layout uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        appContext = getApplicationContext();

        // Only devices flagged by isLegacyDevice use the light sensor; they start DARK and store
        // that under "sensor_theme".
        sensorEnabled = ToolUtils.isLegacyDevice(appContext);
        if (sensorEnabled) {
            theme = ThemeMode.DARK;
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("sensor_theme", theme.name()).apply();

            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            sensorListener = new SensorListener(this);
        } else {
            theme = ThemeMode.MIXED;
        }

        switch (theme) {
            case DARK:
                setTheme(R.style.AppMainDarkTheme);
                break;
            default:
                setTheme(R.style.AppMainTheme);
                break;
        }


        // The activity's own content background is cleared before the drawer layout replaces the
        // content.
        super.onCreate(savedInstanceState);

        findViewById(android.R.id.content).setBackgroundResource(0);
        findViewById(android.R.id.content).invalidate();

        setContentView(R.layout.drawer_content);

        drawerActions = getResources().getStringArray(R.array.drawer_actions);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        rightDrawer = (ViewGroup) findViewById(R.id.right_drawer);

        // The right drawer starts locked closed; callers unlock it through setDrawerLockMode.
        setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        drawerAdapter = new DrawerAdapter(this, this, R.layout.drawer_list_item, drawerActions);
        drawerList.setAdapter(drawerAdapter);

        // Set the list's click listener
        drawerList.setOnItemClickListener(new DrawerItemClickListener());

        // initDrawer needs drawerLayout, assigned a few lines above, and must precede
        // onPostCreate, which syncs the toggle.
        initDrawer();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        initNfc();
    }

    /**
     * Releases the web view of every cached page and drops all references, then tears down the ad
     * view.
     */
    @Override
    protected void onDestroy() {
        // currentFragment is only cleared here; the cached page fields that showFragment can make
        // current are released one by one below.
        currentFragment = null;

        if (mainFragment != null) {
            mainFragment.releaseWebView();
            mainFragment = null;
        }
        if (blogFragment != null) {
            blogFragment.releaseWebView();
            blogFragment = null;
        }
        if (forumFragment != null) {
            forumFragment.releaseWebView();
            forumFragment = null;
        }
        if (youtubeFragment != null) {
            youtubeFragment.releaseWebView();
            youtubeFragment = null;
        }
        if (liveFragment != null) {
            liveFragment.releaseWebView();
            liveFragment = null;
        }
        if (esportFragment != null) {
            esportFragment.releaseWebView();
            esportFragment = null;
        }
        if (facebookFragment != null) {
            facebookFragment.releaseWebView();
            facebookFragment = null;
        }
        if (calendarFragment != null) {
            calendarFragment.releaseWebView();
            calendarFragment = null;
        }
        if (instagramFragment != null) {
            instagramFragment.releaseWebView();
            instagramFragment = null;
        }
        // Ad views are detached from the layout before adView.destroy() runs and the reference is
        // dropped.
        if (adView != null) {
            // Ad views are taken out of the layout first, and only while adView exists, so the
            // promo button is removed here only alongside an ad view.
            removeAdViews();
            adView.destroy();
            adView = null;
        }

        promoButton = null;
        overlayView = null;

        super.onDestroy();
    }

    /**
     * Stops light updates while paused; errors from unregistering are printed and ignored.
     */
    @Override
    protected void onPause() {
        super.onPause();

        paused = true;

        if (sensorEnabled) {
            try {
                // Resetting the count to 0 lets the first mismatching reading after resume switch
                // the theme immediately.
                themeCountdown = 0;
                sensorManager.unregisterListener(sensorListener);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // syncState runs after state restoration so the toggle icon matches whether the drawer is
        // open.
        super.onPostCreate(savedInstanceState);
        /*
         * Sync the toggle state after onRestoreInstanceState has occurred.
         */
        drawerToggle.syncState();

        // remove a default window background.
        getWindow().setBackgroundDrawable(null);
    }

    /**
     * Menu updates are deferred 300 ms through the main handler, while the base result is returned
     * immediately.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        ToolUtils.getMainHandler().postDelayed(new DelayedMenuTask(this), 300);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Restarts light updates at normal rate on sensor-enabled devices; errors are printed and
     * ignored.
     */
    @Override
    protected void onResume() {
        super.onResume();

        paused = false;

        if (sensorEnabled) {
            try {
                // Marks the next reading as the first, so a switch it causes is shown without a
                // fade.
                firstSensorEvent = true;
                sensorManager.registerListener(sensorListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Saves the launching page extra, the two navigation flags and each cached fragment under a
     * fixed key.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The page extra is copied from the launching intent, not from the page now shown, and may
        // be null when the intent had none.
        outState.putString("pl.mirotro.android.intent.extra.PAGE", getIntent().getStringExtra("pl.mirotro.android.intent.extra.PAGE"));
        outState.putBoolean("fromMain", openedFromMain);
        outState.putBoolean("fromBack", openedFromBack);

        // Only fragments that exist are stored, so a restore must accept any of these keys being
        // absent.
        if (currentFragment != null) {
            getSupportFragmentManager().putFragment(outState, "currentFragment", currentFragment);
        }
        if (mainFragment != null) {
            getSupportFragmentManager().putFragment(outState, "fragmentMain", mainFragment);
        }
        if (blogFragment != null) {
            getSupportFragmentManager().putFragment(outState, "fragmentBlog", blogFragment);
        }
        if (calendarFragment != null) {
            getSupportFragmentManager().putFragment(outState, "fragmentCalendar", calendarFragment);
        }
        if (facebookFragment != null) {
            getSupportFragmentManager().putFragment(outState, "fragmentFacebook", facebookFragment);
        }
        if (forumFragment != null) {
            getSupportFragmentManager().putFragment(outState, "fragmentForum", forumFragment);
        }
        if (liveFragment != null) {
            getSupportFragmentManager().putFragment(outState, "fragmentLive", liveFragment);
        }
        if (esportFragment != null) {
            getSupportFragmentManager().putFragment(outState, "fragmentESport", esportFragment);
        }
        if (youtubeFragment != null) {
            getSupportFragmentManager().putFragment(outState, "fragmentYouTube", youtubeFragment);
        }
        if (instagramFragment != null) {
            getSupportFragmentManager().putFragment(outState, "fragmentInstagram", instagramFragment);
        }
    }

    /**
     * Reapplies immersive mode for a fullscreen LIVE or ESPORT page whenever the window regains
     * focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Immersive mode exists from API 19, hence the KitKat check.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (this.currentFragment != null && this.currentFragment instanceof LinkOpener) {
                switch (getCurrentPage()) {
                    case LIVE:
                    case ESPORT:
                        LinkOpener fragment = (LinkOpener) this.currentFragment;
                        if (fragment.isFullscreen()) {
                            fragment.applyImmersiveMode();
                        }
                        break;
                }
            }
        }
    }

    public boolean isRightDrawerOpen() {
        return drawerLayout.isDrawerOpen(Gravity.END);
    }

    public void closeDrawers() {
        closeLeftDrawer();
        closeRightDrawer();
    }

    /**
     * Closes both drawers 300 ms later through a posted runnable, only if one is visible now.
     */
    public void closeDrawersDelayed() {

        // isDrawerVisible is also true while a drawer is partly open or animating, unlike
        // isDrawerOpen.
        if (drawerLayout.isDrawerVisible(Gravity.START) || drawerLayout.isDrawerVisible(Gravity.END)) {
            ToolUtils.getMainHandler().postDelayed(new CloseDrawersRunnable(this), 300);
        }
    }

    public void closeLeftDrawer() {
        if (drawerLayout.isDrawerVisible(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    public void closeRightDrawerDelayed() {
        if (drawerLayout.isDrawerVisible(Gravity.END)) {
            ToolUtils.getMainHandler().postDelayed(new CloseRightDrawerRunnable(this), 300);
        }
    }

    public void closeRightDrawer() {
        if (drawerLayout.isDrawerVisible(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        }
    }

    /**
     * Skips the call when the right drawer is already fully open.
     */
    public void openRightDrawer() {
        if (!drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.openDrawer(Gravity.END);
        }
    }

    /**
     * An empty string stands for "no page shown" in this method and in getCurrentPageId.
     */
    protected String getCurrentPageUrl() {
        return currentFragment != null ? currentFragment.getCurrentUrl() : "";
    }

    protected String getCurrentPageId() {
        return currentFragment != null ? currentFragment.getScreenName() : "";
    }

    /**
     * Rebuilds menu visibility for the page shown. Every page-specific item is hidden first and
     * then only the current page's items are shown, so RECENT or no page ends with all of them
     * hidden. Nothing happens before the menu has been assigned.
     */
    protected void updateMenu() {

        if (menu != null) {

            MenuItem searchMenuItem = menu.findItem(R.id.menu_collapse_search);
            // An expanded search view is collapsed first, so it does not stay open across page
            // changes.
            if (searchMenuItem.isActionViewExpanded()) {
                searchMenuItem.collapseActionView();
            }

            boolean canGoForward = false;
            if (currentFragment != null) {
                // Any exception from canGoForward is swallowed, leaving the forward item disabled.
                try {
                    canGoForward = currentFragment.canGoForward();
                } catch (Exception ex) {

                }
            }

            menu.findItem(R.id.menu_close).setVisible(false);
            menu.findItem(R.id.menu_collapse_search).setVisible(false);

            menu.findItem(R.id.menu_forward).setVisible(false);
            menu.findItem(R.id.menu_live_fullscreen).setVisible(false);
            menu.findItem(R.id.menu_live_switch_drawer).setVisible(false);
            menu.findItem(R.id.menu_live_open_drawer).setVisible(false);
            menu.findItem(R.id.menu_httpfb).setVisible(false);
            menu.findItem(R.id.menu_share).setVisible(false);
            menu.findItem(R.id.menu_live_logout_tc).setVisible(false);
            menu.findItem(R.id.menu_refresh).setVisible(false);
            menu.findItem(R.id.menu_view_new_content).setVisible(false);
            menu.findItem(R.id.menu_tapatalk).setVisible(false);
            menu.findItem(R.id.menu_help).setVisible(false);

            switch (getCurrentPage()) {
                default:
                    break;
                case MIROTRO:
                    menu.findItem(R.id.menu_refresh).setVisible(true);
                    break;
                case BLOG:
                    menu.findItem(R.id.menu_close).setVisible(true);
                    menu.findItem(R.id.menu_collapse_search).setVisible(true);
                    menu.findItem(R.id.menu_forward).setVisible(true);
                    menu.findItem(R.id.menu_share).setVisible(true);
                    menu.findItem(R.id.menu_refresh).setVisible(true);
                    break;
                case LIVE:
                case ESPORT:
                    menu.findItem(R.id.menu_close).setVisible(true);
                    menu.findItem(R.id.menu_share).setVisible(true);
                    // The logout item appears only below API 19.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        menu.findItem(R.id.menu_live_logout_tc).setVisible(true);
                    }
                    menu.findItem(R.id.menu_live_fullscreen).setVisible(true);

                    // In landscape the switch-drawer item shows, otherwise the open-drawer item;
                    // exactly one of the two is visible for live pages.
                    boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                    menu.findItem(R.id.menu_live_switch_drawer).setVisible(isLandscape);
                    menu.findItem(R.id.menu_live_open_drawer).setVisible(!isLandscape);

                    menu.findItem(R.id.menu_help).setVisible(true);
                    break;
                case FORUM:
                    menu.findItem(R.id.menu_close).setVisible(true);
                    menu.findItem(R.id.menu_collapse_search).setVisible(true);
                    menu.findItem(R.id.menu_forward).setVisible(true);
                    menu.findItem(R.id.menu_share).setVisible(true);
                    menu.findItem(R.id.menu_refresh).setVisible(true);
                    menu.findItem(R.id.menu_view_new_content).setVisible(true);
                    menu.findItem(R.id.menu_tapatalk).setVisible(true);
                    break;
                case YOUTUBE:
                    menu.findItem(R.id.menu_close).setVisible(true);
                    menu.findItem(R.id.menu_collapse_search).setVisible(true);
                    menu.findItem(R.id.menu_refresh).setVisible(true);
                    break;

                case CALENDAR:
                    menu.findItem(R.id.menu_close).setVisible(true);
                    menu.findItem(R.id.menu_share).setVisible(true);
                    menu.findItem(R.id.menu_refresh).setVisible(true);
                    break;
                case FACEBOOK:
                    menu.findItem(R.id.menu_close).setVisible(true);
                    menu.findItem(R.id.menu_share).setVisible(true);
                    menu.findItem(R.id.menu_refresh).setVisible(true);
                    menu.findItem(R.id.menu_httpfb).setVisible(true);
                    break;

                case INSTAGRAM:
                    menu.findItem(R.id.menu_close).setVisible(true);
                    menu.findItem(R.id.menu_share).setVisible(true);
                    menu.findItem(R.id.menu_refresh).setVisible(true);
                    break;
            }

            // The close title names the page, for example "Close" and a "Forum" title give "Close
            // Forum"; it is set even while the item is hidden.
            menu.findItem(R.id.menu_close).setTitle(getString(R.string.menu_close) + " " + getPageTitle());
            menu.findItem(R.id.menu_forward).setEnabled(canGoForward);

            // The page is asked to show its progress again after each menu rebuild.
            if (currentFragment != null) {
                currentFragment.onShowProgress();
            }
        }
    }

    /**
     * Shows the exit item only when the show-exit preference is set; an absent preference counts
     * as false.
     */
    protected void updateExitMenuItem() {
        if (menu != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
            boolean showExit = prefs.getBoolean(getString(R.string.pref_key_show_exit), false);
            menu.findItem(R.id.menu_exit).setVisible(showExit);
        }
    }
}
