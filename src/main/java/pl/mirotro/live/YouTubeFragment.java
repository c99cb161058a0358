/*
 * Shows YouTube channel content in a child tab fragment placed in R.id.youtube_tab, driven by two
 * action-bar spinners: one for the tab type and one for the channel. onCreate loads the channels
 * and picks the current one from saved state or the intent. onActivityCreated restores or creates
 * the first tab and builds the adapters and listeners once per load, and setupActionBar wires them
 * into a new custom view. The listeners and runnables in this package read and write these
 * package-private fields as shared state. Searches push tabs onto the child back stack, and back
 * presses unwind them.
 */
package pl.mirotro.live;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.google.api.services.youtube.model.ImageSettings;

import java.util.ArrayList;

import pl.mirotro.MiroTroActivity;
import pl.mirotro.R;
import pl.mirotro.BaseActivity.PageType;
import pl.mirotro.tools.ToolUtils;
import pl.mirotro.tools.YouTubeChannel;
import pl.mirotro.widget.Spinner;

public class YouTubeFragment extends ActionBarFragment
{
    /**
     * Zero makes the first staleness check always start a refresh, because zero plus the threshold
     * is long in the past.
     */
    protected long lastUpdateTime = 0L;

    /**
     * Shared by reference with ChannelSpinnerAdapter and indexed by currentChannelIndex; it must
     * be non-empty whenever a channel is looked up.
     */
    protected ArrayList<YouTubeChannel> channels = new ArrayList<>();
    protected YouTubeChannel currentChannel;
    DisplayImageOptions imageOptions;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    enum ChannelTab
    {
        UPLOADS,
        PLAYLISTS
    }

    Thread updateThread = null;
    ArrayAdapter<CharSequence> actionAdapter = null;
    ArrayAdapter<YouTubeChannel> channelAdapter = null;

    AdapterView.OnItemSelectedListener actionSelectListener = null;
    AdapterView.OnItemSelectedListener channelSelectListener = null;

    /**
     * The tab shown in R.id.youtube_tab; it stays null until the first showTab or a restore from
     * saved state.
     */
    YouTubeTabFragment currentTab = null;
    ChannelTab currentChannelTab = null;
    /**
     * Position in channels; onCreate restores it from saved state, and a matching intent extra
     * overrides it.
     */
    int currentChannelIndex = 0;
    /**
     * While a flag is false, the next selection event from its spinner is ignored; setupActionBar
     * clears both flags before attaching the adapters.
     */
    boolean actionSpinnerReady = false;
    boolean channelSpinnerReady = false;

    /**
     * These stay unset until resolveBannerKey first runs, and then both are reused.
     */
    private String bannerMobileKey = "";
    private String bannerTabletKey = "";

    /**
     * Maps the cached banner key to the matching ImageSettings getter, separately for tablet and
     * mobile. The default label shares the extra-HD case, so a key that is unset or unknown, such
     * as before resolveBannerKey has run, yields the largest banner.
     */
    String pickBannerUrl(boolean tablet, ImageSettings imageSettings)
    {
        String imageUrl;

        if (tablet)
        {
            switch (bannerTabletKey)
            {
                default:
                case "bannerTabletExtraHdImageUrl":
                {
                    imageUrl = imageSettings.getBannerTabletExtraHdImageUrl();
                    break;
                }
                case "bannerTabletHdImageUrl":
                {
                    imageUrl = imageSettings.getBannerTabletHdImageUrl();
                    break;
                }
                case "bannerTabletImageUrl":
                {
                    imageUrl = imageSettings.getBannerTabletImageUrl();
                    break;
                }
                case "bannerTabletLowImageUrl":
                {
                    imageUrl = imageSettings.getBannerTabletLowImageUrl();
                    break;
                }
                case "bannerImageUrl":
                {
                    imageUrl = imageSettings.getBannerImageUrl();
                    break;
                }
            }
        }
        else
        {
            switch (bannerMobileKey)
            {
                default:
                case "bannerMobileExtraHdImageUrl":
                {
                    imageUrl = imageSettings.getBannerMobileExtraHdImageUrl();
                    break;
                }
                case "bannerMobileHdImageUrl":
                {
                    imageUrl = imageSettings.getBannerMobileHdImageUrl();
                    break;
                }
                case "bannerMobileMediumHdImageUrl":
                {
                    imageUrl = imageSettings.getBannerMobileMediumHdImageUrl();
                    break;
                }
                case "bannerMobileImageUrl":
                {
                    imageUrl = imageSettings.getBannerMobileImageUrl();
                    break;
                }
                case "bannerMobileLowImageUrl":
                {
                    imageUrl = imageSettings.getBannerMobileLowImageUrl();
                    break;
                }
            }
        }

        return(imageUrl);
    }

    /**
     * getRealSize exists from API 17 on and reports the full display size without subtracting
     * system decorations.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void readRealScreenSize(Point size)
    {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getRealSize(size);
    }

    private void readScreenSize(Point size)
    {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getSize(size);
    }

    /**
     * Copies the fragment's arguments, including channelYTJSON, and adds the tab type and the
     * current channel's values, so currentChannel must already be set.
     */
    final YouTubeTabFragment createUploadsTab()
    {
        Bundle bundle = new Bundle(getArguments());
        bundle.putString("tabType", YouTubeTabFragment.TabType.UPLOADS.name());
        bundle.putInt("subCount", currentChannel.getVideoCount());
        bundle.putString("bannerUrl", currentChannel.getDescription());
        bundle.putString("bannerLandUrl", currentChannel.getCategory());

        YouTubeTabFragment fragment = new YouTubeTabFragment();
        fragment.setArguments(bundle);
        return(fragment);
    }

    /**
     * Same as createUploadsTab, but with the PLAYLISTS tab type.
     */
    final YouTubeTabFragment createPlaylistsTab()
    {
        Bundle bundle = new Bundle(getArguments());
        bundle.putString("tabType", YouTubeTabFragment.TabType.PLAYLISTS.name());
        bundle.putInt("subCount", currentChannel.getVideoCount());
        bundle.putString("bannerUrl", currentChannel.getDescription());
        bundle.putString("bannerLandUrl", currentChannel.getCategory());

        YouTubeTabFragment fragment = new YouTubeTabFragment();
        fragment.setArguments(bundle);
        return(fragment);
    }

    final void refreshChannelsIfStale()
    {
        // refresh at most every half hour
        final long threshold = lastUpdateTime + 1800000L;

        // The comparison uses wall-clock milliseconds. For example, with lastUpdateTime 0 the
        // threshold is 1800000, so every call starts a new named thread running ChannelSearchTask
        // until lastUpdateTime moves forward.
        if (threshold < System.currentTimeMillis())
        {
            updateThread = new Thread(new ChannelSearchTask(this));
            updateThread.setName("updateChannelsThread");
            updateThread.start();
        }
        return;
    }

    /**
     * Selects the channel named by the intent's page extra, or falls back to index 0 when none
     * matches, then publishes it as currentChannel and in the channelYTJSON argument. With no
     * extra, the existing index is kept. It throws IndexOutOfBoundsException if channels is empty.
     */
    void loadChannelFromIntent(boolean fromNewIntent)
    {
        String pageUid = getActivity().getIntent().getStringExtra("pl.mirotro.android.intent.extra.PAGE_EXTRA");

        if (pageUid != null)
        {
            final int previousChannelIndex = currentChannelIndex;
            currentChannelIndex = YouTubeChannel.indexOfChannel(channels, pageUid);

            if (currentChannelIndex >= 0)
            {
                // The tab is rebuilt only when a new intent actually changes the channel. The
                // rebuild is posted, so it runs after the current main-thread work.
                if (fromNewIntent && (previousChannelIndex != currentChannelIndex))
                {
                    MiroTroActivity activity = getMiroTroActivity();

                    if (activity.menu != null)
                    {
                        android.support.v4.internal.view.SupportMenuItem searchMenuItem =
                                (android.support.v4.internal.view.SupportMenuItem)activity.menu.findItem(R.id.menu_collapse_search);

                        if (searchMenuItem.isActionViewExpanded())
                        {
                            searchMenuItem.collapseActionView();
                        }
                    }

                    ToolUtils.getMainHandler().post(new TabRefreshRunnable(this));
                }

                // Removing the extra stops later calls, such as the one after each onResume, from
                // applying the same request again; when no channel matches, the extra is left in
                // place.
                getActivity().getIntent().removeExtra("pl.mirotro.android.intent.extra.PAGE_EXTRA");
            }
            else
            {
                currentChannelIndex = 0;
            }
        }

        currentChannel = channels.get(currentChannelIndex);
        getArguments().putString("channelYTJSON", channels.get(currentChannelIndex).toString());
    }

    /**
     * Derives both banner keys from the screen size on the first call and caches them in the
     * fields; later calls return the requested key directly.
     */
    String resolveBannerKey(boolean tablet)
    {
        String bannerKey;

        // already resolved?
        if (!bannerMobileKey.equals("") && !bannerTabletKey.equals(""))
        {
            bannerKey = (tablet) ? bannerTabletKey : bannerMobileKey;
        }
        else
        {
            Point size = new Point(0, 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                readRealScreenSize(size);
            }
            else
            {
                readScreenSize(size);
            }

            // Ordering the two sides makes the choice independent of orientation: width is the
            // longer side and height the shorter. For a 1080x1920 screen, height 1080 falls in the
            // 960 to 1280 band and gives the mobile HD key, and width 1920 falls in the 1707 to
            // 2276 band and gives the tablet HD key.
            final int width = (size.x > size.y) ? size.x : size.y;
            final int height = (size.x > size.y) ? size.y : size.x;

            if (height <= 320)
            {
                bannerMobileKey = "bannerMobileLowImageUrl";
            }
            else if (height <= 640)
            {
                bannerMobileKey = "bannerMobileImageUrl";
            }
            else if (height <= 960)
            {
                bannerMobileKey = "bannerMobileMediumHdImageUrl";
            }
            else if (height <= 1280)
            {
                bannerMobileKey = "bannerMobileHdImageUrl";
            }
            else
            {
                bannerMobileKey = "bannerMobileExtraHdImageUrl";
            }

            if (width <= 1060)
            {
                bannerTabletKey = "bannerImageUrl";
            }
            else if (width <= 1138)
            {
                bannerTabletKey = "bannerTabletLowImageUrl";
            }
            else if (width <= 1707)
            {
                bannerTabletKey = "bannerTabletImageUrl";
            }
            else if (width <= 2276)
            {
                bannerTabletKey = "bannerTabletHdImageUrl";
            }
            else
            {
                bannerTabletKey = "bannerTabletExtraHdImageUrl";
            }

            bannerKey = (tablet) ? bannerTabletKey : bannerMobileKey;
        }

        return(bannerKey);
    }

    /**
     * Pops one child back-stack entry, such as a search, and brings the revealed tab back in line
     * with the current channel. Only an empty back stack falls through to the base class.
     */
    @Override
    public boolean handleBackPressed()
    {
        boolean wentBack;

        android.support.v4.app.FragmentManager manager = getChildFragmentManager();

        if (manager.popBackStackImmediate())
        {
            // restore originals
            currentTab = (YouTubeTabFragment)manager.findFragmentById(R.id.youtube_tab);

            currentTab.setSubscriberCount(currentChannel.getVideoCount(), true);
            currentTab.setBanner(currentChannel.getDescription(), currentChannel.getCategory(), true);
            currentTab.setHost(this);
            currentTab.onShowError();

            wentBack = true;
        }
        else
        {
            wentBack = super.handleBackPressed();
        }

        return(wentBack);
    }

    @Override
    public void reload()
    {
        super.reload();

        if (currentTab != null)
        {
            currentTab.reload();
        }

        // also refresh youtube channels
        refreshChannelsIfStale();
    }

    @Override
    public void sharePage()
    {
        super.sharePage();
        shareText("http://music.example/page/");
    }

    @Override
    public void releaseWebView()
    {
        super.releaseWebView();

        if (currentTab != null)
        {
            currentTab.releaseWebView();
        }
        // Clearing loaded makes the next onActivityCreated rebuild the adapters and listeners and,
        // if no tab remains, show a new uploads tab.
        loaded = false;
    }

    @Override
    public void onHideProgress()
    {
        super.onHideProgress();

        if (currentTab != null)
        {
            currentTab.onHideProgress();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_youtube, container, false);

        return(rootView);
    }

    /**
     * Installs the spinners only when no search view is expanded, so an open search keeps the
     * action bar as it is. Each call inflates a new custom view, so the adapters and listeners
     * from onActivityCreated must already exist, and they are attached afresh.
     */
    public void setupActionBar()
    {
        MiroTroActivity activity = getMiroTroActivity();

        if ((activity.searchView == null) || activity.searchView.isIconified())
        {
            ActionBar actionBar = activity.getSupportActionBar();

            actionBar.setDisplayShowTitleEnabled(false);

            // ignore the first selection event after setting the adapters
            actionSpinnerReady = false;
            channelSpinnerReady = false;

            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.youtube_ab_spinners);

            Spinner actionSpinner = getPlaylistSpinner();

            actionSpinner.setAdapter(actionAdapter);
            actionSpinner.setOnItemSelectedListener(actionSelectListener);

            Spinner channelSpinner = getChannelSpinner();

            channelSpinner.setAdapter(channelAdapter);
            channelSpinner.setOnItemSelectedListener(channelSelectListener);

            // Defaults to uploads in case this runs before onActivityCreated has set a tab type.
            if (currentChannelTab == null)
            {
                currentChannelTab = ChannelTab.UPLOADS;
            }

            // make sure spinners point to the correct values
            actionSpinner.setSelection(currentChannelTab.ordinal());
            channelSpinner.setSelection(currentChannelIndex);
        }
        return;
    }

    /**
     * The order matters. The saved channel index is restored before loadChannelFromIntent so an
     * intent extra can override it, and channels is refreshed before it is indexed. pageType falls
     * back to YOUTUBE when there are no arguments or no page name.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(false);

        if (savedInstanceState != null)
        {
            currentChannelIndex = savedInstanceState.getInt("lastChannel");
        }

        final Bundle bundle = getArguments();

        final String pageName = (bundle != null) ? bundle.getString("pl.mirotro.android.intent.extra.PAGE") : null;

        pageType = (pageName != null) ? PageType.fromName(pageName) : PageType.YOUTUBE;

        YouTubeChannel.refreshChannels(channels, getActivity().getApplicationContext());

        loadChannelFromIntent(false);

        imageOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.youtube_th_background)
        .showImageForEmptyUri(R.drawable.youtube_th_background)
        .showImageOnFail(R.drawable.youtube_th_background)
        .imageScaleType(ImageScaleType.EXACTLY)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build();
    }

    public void showTab(Fragment tabFragment)
    {
        showTabWithTag(tabFragment, null);
    }

    /**
     * Detaches the current tab; if the new fragment is a different object, it also releases that
     * tab's web view and removes it, while passing the same fragment just detaches and reattaches
     * it. A non-null tag puts the change on the back stack so back returns to the previous tab.
     * commit only schedules the transaction.
     */
    public void showTabWithTag(Fragment tabFragment, String tag)
    {
        android.support.v4.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        if (currentTab != null)
        {
            transaction.detach(currentTab);

            if (tabFragment != currentTab)
            {
                currentTab.releaseWebView();
                transaction.remove(currentTab);
            }
        }

        // This cast requires every fragment shown here to be a YouTubeTabFragment.
        currentTab = (YouTubeTabFragment)tabFragment;

        currentTab.setHost(this);
        transaction.replace(R.id.youtube_tab, currentTab);
        transaction.attach(currentTab);

        if (tag != null)
        {
            transaction.addToBackStack(tag);
            transaction.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }
        else
        {
            transaction.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }

        transaction.commit();
    }

    /**
     * The error state is forwarded to the visible tab so the tab matches its host.
     */
    @Override
    public void onShowError()
    {
        super.onShowError();

        if (currentTab != null)
        {
            currentTab.onShowError();
        }
    }

    @Override
    public void onHideError()
    {
        super.onHideError();

        if (currentTab != null)
        {
            currentTab.onHideError();
        }
    }

    @Override
    public String getScreenName()
    {
        return channels.get(currentChannelIndex).getChannelId();
    }

    /**
     * Both spinner getters search the action bar's current custom view, so they need
     * youtube_ab_spinners installed by setupActionBar.
     */
    public Spinner getPlaylistSpinner()
    {
        View rootView = getMiroTroActivity().getSupportActionBar().getCustomView();
        return (Spinner)rootView.findViewById(R.id.youtube_ab_spinner_playlist);
    }

    public Spinner getChannelSpinner()
    {
        View rootView = getMiroTroActivity().getSupportActionBar().getCustomView();
        return (Spinner)rootView.findViewById(R.id.youtube_ab_spinner_channels);
    }

    /**
     * A query equal to the current subtitle is skipped. Any other query opens a search tab for the
     * current channel on the back stack under YouTubeSearch, so back returns to the earlier tab.
     * Both the base class and the comparison see the trimmed query.
     */
    @Override
    public void search(String query)
    {
        query = query.trim();

        super.search(query);

        if ((subtitle == null) || !subtitle.equals(query))
        {
            Bundle bundle = new Bundle(getArguments());

            bundle.putString("pl.mirotro.android.intent.extra.PAGE", pageType.name());
            bundle.putString("queryTerm", query);
            bundle.putInt("subCount", currentChannel.getVideoCount());
            bundle.putString("bannerUrl", currentChannel.getDescription());
            bundle.putString("bannerLandUrl", currentChannel.getCategory());

            YouTubeTabFragment fragment = new YouTubeTabFragment();

            fragment.setArguments(bundle);
            showTabWithTag(fragment, "YouTubeSearch");
        }
        return;
    }

    /**
     * Reports a screen view for the channel that is current at detach, using the same label format
     * as ChannelSelectListener.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();

        ToolUtils.trackScreen(getActivity().getApplicationContext(),
                              pageType.name() + " - " + currentChannel.getTitle() + " - " + currentChannel.getChannelId());
    }

    /**
     * Restores the tab type and tab fragment from saved state. On the first load after creation or
     * after releaseWebView, it creates an uploads tab if none was restored and builds the spinner
     * adapters and listeners. titleRes is set here because ActionSpinnerAdapter shows it on every
     * closed row.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null)
        {
            // restore selected tab type
            String enumName = savedInstanceState.getString("navigationItemEnum");

            if (enumName != null)
            {
                // valueOf throws IllegalArgumentException for a name that is not a ChannelTab; the
                // name comes from onSaveInstanceState.
                currentChannelTab = ChannelTab.valueOf(enumName);
            }

            // restore current tab
            currentTab = (YouTubeTabFragment)getChildFragmentManager().getFragment(savedInstanceState, "currentTabFragment");
        }

        if (!loaded)
        {
            if (currentTab == null)
            {
                showTab(createUploadsTab());
            }

            actionAdapter = new ActionSpinnerAdapter(this, getActivity(), R.layout.mirotro_spinner_item, getResources().getTextArray(R.array.yt_actions));
            // must set separate resource explicitly for drop-down
            actionAdapter.setDropDownViewResource(R.layout.mirotro_spinner_dropdown_item);

            actionSelectListener = new NavigationSelectListener(this);

            channelAdapter = new ChannelSpinnerAdapter(this, getActivity(), R.layout.mirotro_spinner_channel_item, channels);
            // must set separate resource explicitly for drop-down
            channelAdapter.setDropDownViewResource(R.layout.youtube_spinner_dropdown_item);

            channelSelectListener = new ChannelSelectListener(this);

            loaded = true;
        }

        // set title to 'YouTube'
        titleRes = R.string.title_youtube;

        MiroTroActivity activity = getMiroTroActivity();

        if (!activity.isLeftDrawerOpen())
        {
            activity.getSupportActionBar().setTitle(titleRes);
            activity.getSupportActionBar().setSubtitle(subtitle);
        }

        if (currentChannelTab == null)
        {
            currentChannelTab = ChannelTab.UPLOADS;
        }

        // A restored or retained tab is rebound so that its host points at this instance.
        if (currentTab != null)
        {
            currentTab.setHost(this);
        }
        return;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    /**
     * The keys written here must match the ones read back in onCreate (lastChannel) and in
     * onActivityCreated (navigationItemEnum and currentTabFragment).
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (currentChannelTab != null)
        {
            // save selected tab type
            outState.putString("navigationItemEnum", currentChannelTab.name());
        }

        outState.putInt("lastChannel", currentChannelIndex);

        if (currentTab != null)
        {
            getChildFragmentManager().putFragment(outState, "currentTabFragment", currentTab);
        }
    }

    /**
     * Posting with a 300 ms delay makes the intent check and stale-channel refresh run after
     * onResume has returned rather than inside it.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        if (isSuspended())
        {
            setSuspended(false);
        }

        // check to see if we need to pick another channel
        ToolUtils.getMainHandler().postDelayed(new DelayedRefreshRunnable(this), 300L);
    }
}
