/*
 * Shows one tab of a channel's YouTube content (its uploads, its playlists, or search results
 * within the channel) as a list whose rows hold one or more item cells. loadNextPage starts a
 * background thread running one of three runnables. Each runnable queries the YouTube Data API and
 * posts the response, an empty-state task or an error task to the main handler. The fragment's
 * shared state is the items list, pageToken, pageLoaded, loading and pageError. This state is
 * saved and restored across recreation, and ScrollLoader reads it to request the next page near
 * the end of the list. onActivityCreated reads the fragment arguments, builds the list with its
 * header and footer, and then starts or resumes loading.
 */
package pl.mirotro.live;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.ThumbnailDetails;
import com.google.api.services.youtube.model.Video;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import pl.mirotro.R;
import pl.mirotro.BaseActivity.PageType;
import pl.mirotro.tools.FadeInImageListener;
import pl.mirotro.tools.ToolUtils;
import pl.mirotro.tools.YouTubeChannel;
import pl.mirotro.tools.YouTubeItemsInfo;

public class YouTubeTabFragment extends LinkOpener {

	/**
	 * Decides which runnable loads pages, which cell layout and views the adapter uses, and which
	 * plural resource the header count uses.
	 */
	public TabType tabType;
	String channelId;
	String uploadsPlaylistId;
	String bannerUrl;
	String bannerLandUrl;
	YouTubeChannel channelInfo;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions thumbOptions;
	DisplayImageOptions bannerOptions;
	/**
	 * Continuation token for the next page. A null value makes the runnables request the first
	 * page, and together with pageLoaded it tells loadNextPage that no further page exists.
	 */
	String pageToken = null;
	boolean pageLoaded = false;
	/**
	 * Error text already rendered from HTML. It is kept here so onActivityCreated can show it
	 * again after the fragment is recreated.
	 */
	CharSequence pageError = null;
	/**
	 * Flat list of every loaded item. Adapter rows index into it in steps of the column count.
	 */
	ArrayList<YouTubeItemsInfo> items = new ArrayList<YouTubeItemsInfo>();
	/**
	 * Set while a load thread is running. loadNextPage and ScrollLoader check it so that only one
	 * load is started at a time.
	 */
	boolean loading = false;
	String searchQuery = null;
	Thread loadThread = null;
	int totalResults = 0;
	int subscriberCount = 0;
	
	ProgressBar footerProgress;
	ViewGroup headerView;
	private String thumbnailSize = "";
	CharSequence title;
	private ImageLoadingListener thumbListener = new FadeInImageListener();
	private YouTubeTabFragment.ItemsAdapter adapter;

	/**
	 * Zero means the count has not been computed yet. onDestroyView resets it so the next view
	 * recomputes it for the new orientation.
	 */
	private int columns = 0;
	/**
	 * One params object is shared by every cell of every row. getColumnCount sets its width, so
	 * all cells end up the same width.
	 */
	private final LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	/**
	 * Number of adapter rows, which is the item count divided by the column count and rounded up.
	 * updatePageCount sets it.
	 */
	private int itemRowCount = 0;
	private int itemLayoutRes = R.layout.youtube_list_item_in;
	/**
	 * Set through setHost. When it is null, getHostFragment falls back to the activity's current
	 * fragment.
	 */
	private YouTubeFragment hostFragment;
	
	enum TabType {
		UPLOADS,
		PLAYLISTS,
		SEARCH
	}

	/**
	 * AUTO has ordinal 0, so for ONE to FIVE the ordinal equals the column count. For example,
	 * THREE has ordinal 3.
	 */
	enum ColumnMode {
		AUTO,
		ONE,
		TWO,
		THREE,
		FOUR,
		FIVE
	}

	/**
	 * Returns the first thumbnail present, checking default, medium, high, standard and maxres in
	 * that order. The requests ask for the single size chosen by getThumbnailSize, so normally
	 * only that one is filled. With nothing present, it returns the image loader's drawable URI
	 * for the placeholder background.
	 */
	String getThumbnailUrl(ThumbnailDetails thumbs) {
		if (thumbs != null) {
			if (thumbs.getDefault() != null)
				return thumbs.getDefault().getUrl();
			else if (thumbs.getMedium() != null)
				return thumbs.getMedium().getUrl();
			else if (thumbs.getHigh() != null)
				return thumbs.getHigh().getUrl();
			else if (thumbs.getStandard() != null)
				return thumbs.getStandard().getUrl();
			else if (thumbs.getMaxres() != null)
				return thumbs.getMaxres().getUrl();
		}
		return "drawable://" + R.drawable.youtube_th_background;
	}

	/**
	 * Drops the first two characters of an ISO 8601 duration, lowercases it and adds spaces. For
	 * example, "PT1H2M30S" becomes "1H2M30S", then "1h2m30s", then "1h 2m30s", and finally "1h 2m
	 * 30s".
	 */
	@SuppressLint("DefaultLocale")
	String getDurationText(Video v) {
		return v.getContentDetails().getDuration()
				.substring(2).toLowerCase()
				.replace("h", "h ")
				.replace("m", "m ");
	}

	/**
	 * Called from load threads, so the error task is posted to the main handler rather than run
	 * directly.
	 */
	private void postError(final IOException exception) {
		ToolUtils.getMainHandler().post(new LoadErrorTask(this, exception));
		exception.printStackTrace();
	}

	/**
	 * Caches the result in columns. Portrait always gives one column, while landscape reads the
	 * column preference. The cell width in itemLayoutParams is set only when the count is first
	 * computed, because the cached path returns early.
	 */
	private int getColumnCount() {
    	if (columns != 0) {
    		return columns;
    	} else if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
    		columns = 1;
    	} else {
    		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
	    	// The preference stores an enum constant name. AUTO is the default when nothing is
	    	// stored.
	    	final ColumnMode mode = ColumnMode.valueOf(pref.getString(getString(R.string.pref_key_pages_youtube_num_columns_list), ColumnMode.AUTO.name()));
	    	switch (mode) {
	    	case AUTO:
	    		// Screen width in dp divided by 296. For example, 1280 px at density 2.0 is 640
	    		// dp, and 640 / 296 gives 2 columns.
	    		columns = (int) ((((float) getResources().getDisplayMetrics().widthPixels)/getResources().getDisplayMetrics().density)/296f);
	    		if (columns < 1) {
	    			columns = 1;
	    		}
	    		break;
	    	default:
	    		columns = mode.ordinal();
	    		break;
	    	}
    	}

    	switch (columns) {
    	case 1:
			itemLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
    		break;
    	default:
			// Subtracts 8 dp of margin and splits the rest evenly. For example, 1280 px minus 16
			// px is 1264 px, which divided by 2 gives 632 px per cell.
			itemLayoutParams.width = (getResources().getDisplayMetrics().widthPixels-(int)(getResources().getDisplayMetrics().density*8f))/columns;
    		break;
    	}

    	return columns;
	}

	/**
	 * Used by the load threads when a response has no items. The task is posted to the main
	 * handler.
	 */
	private void showEmptyState() {
		ToolUtils.getMainHandler().post(new NoResultsTask(this));
	}

	/**
	 * Picks the thumbnail key inserted into the request field filters, based on screen density and
	 * the tablet resource flags, and caches it in thumbnailSize. The playlists tab never gets
	 * "maxres" or "standard". For example, a phone at 480 dpi gets "high" and a phone at 640 dpi
	 * gets "standard".
	 */
	private String getThumbnailSize() {
		if (!thumbnailSize.equals(""))
			return thumbnailSize;
		
		final int density = getResources().getDisplayMetrics().densityDpi;
		
		final boolean allowMax = tabType != TabType.PLAYLISTS;
		
		if (getResources().getBoolean(R.bool.is_tablet_big)) {
			if (allowMax && density > 320)
				return thumbnailSize = "maxres";
			if (allowMax && density > 240)
				return thumbnailSize = "standard";
			if (density > 160)
				return thumbnailSize = "high";
			else
				return thumbnailSize = "medium";
		} else if (getResources().getBoolean(R.bool.is_tablet)) {
			if (allowMax && density > 400)
				return thumbnailSize = "maxres";
			if (allowMax && density > 320)
				return thumbnailSize = "standard";
			if (density > 213)
				return thumbnailSize = "high";
			else
				return thumbnailSize = "medium";
		} else {
			// Among the three branches, only the phone branch returns "default", and only at 120
			// dpi or lower.
			if (density <= 120)
				return thumbnailSize = "default";
			if (allowMax && density > 480)
				return thumbnailSize = "standard";
			if (density > 320)
				return thumbnailSize = "high";
			else
				return thumbnailSize = "medium";
		}
	}

	final YouTubeFragment getHostFragment() {
		if (hostFragment != null)
			return hostFragment;
		else
			return (YouTubeFragment)getMiroTroActivity().currentFragment;
	}

	/**
	 * Adds or removes the progress footer, then recomputes the row count and refreshes the
	 * adapter. Without a view or list, it returns before doing any of this.
	 */
	void updateFooter(boolean add) {
		if (getView() == null || getView().findViewById(R.id.listViewYT) == null)
			return;

		final ListView lv = ((ListView)getView().findViewById(R.id.listViewYT));
		
		if (add)
			lv.addFooterView(footerProgress, null, false);
		else
			lv.removeFooterView(footerProgress);

		updatePageCount();
		adapter.notifyDataSetChanged();
	}

    /**
     * Each adapter position is a row of up to columns cells over the flat items list. getItem and
     * getItemId both return the row position.
     */
    private class ItemsAdapter extends BaseAdapter {
    	private final ItemClickListener clickListener = new ItemClickListener();

		/**
		 * Holds one cell's views. Playlist cells fill only itemsCountView, and other tabs fill the
		 * four video statistic views instead.
		 */
		private class ViewHolder {
			public View itemRoot;
			public TextView titleView;
			public TextView dateView;
			public TextView itemsCountView;
			public TextView durationView;
			public TextView viewsView;
			public TextView likesView;
			public TextView dislikesView;
			public ImageButton itemButton;
			public ImageButton menuButton;
			public ImageView thumbnailView;
		}

		/**
		 * One listener serves both buttons of every cell. Each button's tag holds the index into
		 * items that getView set.
		 */
		private class ItemClickListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				final int position = (Integer)v.getTag();
				if (items.get(position) == null)
					return;
				switch (v.getId()) {
				case R.id.itemButton:
					// The item button opens the URL through ToolUtils.createYouTubeIntent. The
					// menu button shows the browser menu anchored to the tapped button.
					final Uri dataUri = Uri.parse(items.get(position).getUrl());
					startActivity(ToolUtils.createYouTubeIntent(getActivity(), dataUri));
					break;
				case R.id.imageButtonMenu:
					showBrowserMenu(items.get(position).getUrl(), v);
					break;
				}
			}
		}

		/**
		 * Counts rows, not items.
		 */
		@Override
		public int getCount() {
			return itemRowCount;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ArrayList<ViewHolder> vhs;
			// Equals position times columns. For example, row 2 with 3 columns starts at item 6.
			final int startIndex = (position+1)*columns-columns;
			final int itemsInRow = itemRowCount - startIndex;

			// A new row gets columns cells inflated once, and their holder list is stored as the
			// row's tag. A recycled row reuses the holder list from when it was inflated.
			if (v == null) {
				vhs = new ArrayList<ViewHolder>();
				v = onGetLayoutInflater(null).inflate(R.layout.youtube_list_item, parent, false);

				final ViewGroup rowView = (ViewGroup) v;
				ViewHolder vh;
				
				for (int c = 0; c < columns; c++) {
					vh = new ViewHolder();
					
					vh.itemRoot = onGetLayoutInflater(null).inflate(itemLayoutRes, rowView, false);
					rowView.addView(vh.itemRoot, itemLayoutParams);

					vh.titleView = (TextView)vh.itemRoot.findViewById(R.id.textTitle);
					vh.dateView = (TextView)vh.itemRoot.findViewById(R.id.textDate);
					switch (tabType) {
					case PLAYLISTS:
						vh.itemsCountView = (TextView)vh.itemRoot.findViewById(R.id.textItemsCount);
						break;
					default:
						vh.durationView = (TextView)vh.itemRoot.findViewById(R.id.textDuration);
						vh.viewsView = (TextView)vh.itemRoot.findViewById(R.id.textViews);
						vh.likesView = (TextView)vh.itemRoot.findViewById(R.id.textLikes);
						vh.dislikesView = (TextView)vh.itemRoot.findViewById(R.id.textDislikes);
						break;
					}
					
					vh.itemButton = (ImageButton)vh.itemRoot.findViewById(R.id.itemButton);
					vh.itemButton.setOnClickListener(clickListener);
					vh.menuButton = (ImageButton)vh.itemRoot.findViewById(R.id.imageButtonMenu);
					vh.menuButton.setOnClickListener(clickListener);
					vh.thumbnailView = (ImageView)vh.itemRoot.findViewById(R.id.image);

					vhs.add(vh);
				}
				v.setTag(vhs);
			} else {
				vhs = (ArrayList<ViewHolder>) v.getTag();
			}
			
			final int itemsListSize = items.size();

			int c = 0;
			int i = startIndex;
			// Stops at whichever runs out first, the row's cells or the items. This lets the last
			// row be only partly filled.
			for (; c < columns && i < itemsListSize; c++, i++) {
				final ViewHolder vh = vhs.get(c);
				final YouTubeItemsInfo item = items.get(i);
				if (vh.itemRoot.getVisibility() != View.VISIBLE) {
					vh.itemRoot.setVisibility(View.VISIBLE);
				}
				
				vh.titleView.setText(item.getTitle());
				vh.dateView.setText(item.getDate());
				switch (tabType) {
				case PLAYLISTS:
					vh.itemsCountView.setText(item.getItemCount());
					break;
				default:
					try {
						vh.durationView.setText(item.getDuration());
						vh.viewsView.setText(item.getViewCount());
						vh.likesView.setText(item.getLikeCount());
						vh.dislikesView.setText(item.getDislikeCount());
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
					break;
				}
				// Both buttons carry the item index so the shared click listener can find the
				// item.
				vh.itemButton.setTag(Integer.valueOf(i));
				vh.menuButton.setTag(Integer.valueOf(i));

				// thumbOptions shows the placeholder background while loading, for an empty URI
				// and on failure.
				imageLoader.displayImage(item.getImageUrl(), vh.thumbnailView, thumbOptions, thumbListener);
			}
			// hide the unused cells of the last row
			for (; c < columns; c++) {
				View scrapView = vhs.get(c).itemRoot;
				if (scrapView.getVisibility() != View.GONE) {
					scrapView.setVisibility(View.GONE);
				}
			}

			return v;
		}
		
	}

    /**
     * Built with pauseOnFling true, so image loading pauses during flings but not during slow
     * scrolls. It also starts appending the next page once the last visible row is within two rows
     * of the end.
     */
    private class ScrollLoader extends PauseOnScrollListener {
		public ScrollLoader(ImageLoader imageLoader, boolean pauseOnScroll,
				boolean pauseOnFling) {
			super(imageLoader, pauseOnScroll, pauseOnFling);
		}

		@Override
        public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			super.onScroll(listView, firstVisibleItem, visibleItemCount, totalItemCount);
            // ListView counts header and footer rows in totalItemCount. For example, with a total
            // of 10, first visible 5 and 3 visible, 5 + 3 = 8 >= 8, so the next page loads. The
            // check for at least 3 rows keeps a list with only its header and footer from
            // triggering a load.
            final boolean scrolledToAlmostLast = totalItemCount >= 3 && firstVisibleItem + visibleItemCount >= totalItemCount - 2;
            if (scrolledToAlmostLast && !loading) {
            	loadNextPage(true);
            }
        }
    }
	
	/**
	 * Stores the rendered text in pageError so the error survives recreation. It then hides the
	 * progress bar and list and shows the error view.
	 */
	void showErrorMessage(String errorMessage) {
		if (getView() == null) 
			return;

		pageError = Html.fromHtml(errorMessage);
		getView().findViewById(R.id.progressBarYT).setVisibility(View.GONE);
		getView().findViewById(R.id.listViewYT).setVisibility(View.GONE);
		TextView tv = ((TextView)getView().findViewById(R.id.textViewErrorYT));
		tv.setVisibility(View.VISIBLE);
		tv.setText(pageError);
	}
	
	@Override
	public void reload() {
		super.reload();
		// Passing false makes loadNextPage clear the list and start again from the first page.
		loadNextPage(false);
	}
	
	/**
	 * Interrupts a running load only while the fragment is paused. Clearing loaded makes the next
	 * onActivityCreated re-read the arguments and reload, and also lets onDestroyView clear the
	 * list.
	 */
	@Override
	public void releaseWebView() {
		super.releaseWebView();
		if (isPaused() && loadThread != null && loadThread.isAlive()) {
			loadThread.interrupt();
		}
		loaded = false;
		FadeInImageListener.loadedUris.clear();
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The header is inflated without a parent so it can be added to the ListView as a header
    	// view. Both it and the footer are dropped in onDestroyView.
    	headerView = (ViewGroup)inflater.inflate(R.layout.youtube_list_header, null);
    	footerProgress = new ProgressBar(getActivity());
    	return inflater.inflate(R.layout.fragment_youtube_tab, container, false);
	}
	
	void updateSubscriberText() {
		// A count of zero or less leaves the header's subscriber text as it is.
		if (getView() == null || headerView == null || subscriberCount <= 0)
			return;
		TextView tv = (TextView)headerView.findViewById(R.id.textSubs);
		tv.setText(getResources().getQuantityString(R.plurals.subscriber_count, subscriberCount, subscriberCount));
	}

	/**
	 * Pass false when the header view does not exist yet. onActivityCreated later calls
	 * updateSubscriberText itself.
	 */
	public void setSubscriberCount(int subscriberCount, boolean updateImmediately) {
		this.subscriberCount = subscriberCount;
		if (updateImmediately)
			updateSubscriberText();
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		thumbOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.youtube_th_background)
				.showImageForEmptyUri(R.drawable.youtube_th_background)
				.showImageOnFail(R.drawable.youtube_th_background)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		bannerOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
    }

    /**
     * Pass false before the view exists. onActivityCreated calls loadBanner after building the
     * list.
     */
    public void setBanner(String bannerUrl, String bannerUrlLand, boolean updateImmediately) {
    	this.bannerUrl = bannerUrl;
    	this.bannerLandUrl = bannerUrlLand;
    	if (updateImmediately)
    		loadBanner();
    }
    
	public void setHost(YouTubeFragment f) {
		hostFragment = f;
	}
    
	@Override
	public void onHideError() {
		updateActionBar();
	}

	/**
	 * Chooses the plural by tab type, with search using the result plural, and formats
	 * totalResults with it.
	 */
	void updateCountText() {
		if (getView() == null || headerView == null)
			return;
		TextView tv = (TextView)headerView.findViewById(R.id.textCount);
		int qRes = 0;
		switch (tabType) {
		case PLAYLISTS:
			qRes = R.plurals.playlist_count;
			break;
		case UPLOADS:
			qRes = R.plurals.video_count;
			break;
		default:
			qRes = R.plurals.result_count;
			break;
		}
		tv.setText(getResources().getQuantityString(qRes, totalResults, totalResults));
	}

	void loadBanner() {
		if (getView() == null || headerView == null)
			return;
		final String url;
    	// Uses the landscape banner in landscape orientation. A null URL leaves the banner image
    	// untouched.
    	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
    		url = bannerLandUrl;
    	else
    		url = bannerUrl;
    	if (url != null)
			imageLoader.displayImage(url, (ImageView) headerView.findViewById(R.id.imageBanner), bannerOptions, thumbListener);
	}

	/**
	 * Acts only when there is no search view or it is collapsed. The drawer is disabled on search
	 * tabs. A search tab sets its own title and subtitle, while other tabs leave that to the
	 * host's setupActionBar. The subtitle is the search query, which is null for other tabs.
	 */
	public void updateActionBar() {
        if (getMiroTroActivity().searchView == null || getMiroTroActivity().searchView.isIconified()) {
            getMiroTroActivity().setDrawerEnabled(tabType != TabType.SEARCH);
            subtitle = searchQuery;
            getHostFragment().subtitle = subtitle;
	        switch (tabType) {
	        case SEARCH:
	            final ActionBar supportActionBar = getHostFragment().getMiroTroActivity().getSupportActionBar();
	            supportActionBar.setDisplayShowCustomEnabled(false);
                supportActionBar.setDisplayShowTitleEnabled(true);
	            supportActionBar.setTitle(title);
	            supportActionBar.setSubtitle(subtitle);
	        	break;
	        default:
	        	getHostFragment().setupActionBar();
	        	break;
	        }
        }
	}
	
	/**
	 * Divides with rounding up. For example, 7 items in 3 columns gives 7 / 3 = 2 rows, and since
	 * 3 × 2 = 6 < 7 it becomes 3 rows.
	 */
	public void updatePageCount() {
		final int itemCount = items.size();

		switch (itemCount) {
		case 0:
			itemRowCount = 0;
			break;
		default:
			itemRowCount = itemCount / getColumnCount();
			if (getColumnCount()*itemRowCount < itemCount) {
				itemRowCount++;
			}
			break;
		}
	}
	
	/**
	 * Restores saved state first, then reads the arguments only when nothing is loaded yet. It
	 * shows exactly one of the error, the list or the progress bar, and attaches the header and
	 * footer before the adapter. Finally it starts or resumes loading.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if (savedInstanceState != null) {
			pageLoaded = savedInstanceState.getBoolean("pageLoaded");
			pageToken = savedInstanceState.getString("pageToken");
			pageError = savedInstanceState.getCharSequence("pageError");
			totalResults = savedInstanceState.getInt("totalResults");
			subscriberCount = savedInstanceState.getInt("subscriberCount");
			// Restored items replace the list created at construction.
			items = savedInstanceState.getParcelableArrayList("youTubeItemsList");
		}
		
		if (!loaded) {
			if (getArguments() != null) {

				pageType = PageType.fromName(getArguments().getString("pl.mirotro.android.intent.extra.PAGE"));
				// A query term takes precedence over a tabType argument. Without either, the tab
				// shows uploads.
				if (getArguments().getString("queryTerm") != null) {
					searchQuery = getArguments().getString("queryTerm");
					tabType = TabType.SEARCH;
				} else if (getArguments().getString("tabType") != null) {
					tabType = TabType.valueOf(getArguments().getString("tabType"));
				} else {
					tabType = TabType.UPLOADS;
				}
				
				switch (tabType) {
				case PLAYLISTS:
					itemLayoutRes = R.layout.youtube_list_item_in_playlists;
					break;
				default:
					itemLayoutRes = R.layout.youtube_list_item_in;
					break;
				}
				
				setBanner(getArguments().getString("bannerUrl"), getArguments().getString("bannerLandUrl"), false);
				setSubscriberCount(getArguments().getInt("subCount"), false);

				try {
					// The channel title, channel id and uploads playlist id below all come from
					// this channel JSON argument.
					channelInfo = new YouTubeChannel(getArguments().getString("channelYTJSON"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
	
	        	titleRes = R.string.title_youtube;
				title = channelInfo.getTitle();
				channelId = channelInfo.getChannelId();
				uploadsPlaylistId = channelInfo.getUploadsId();
			}
	
			adapter = new ItemsAdapter();
		}

		if (pageError != null) {
			getView().findViewById(R.id.progressBarYT).setVisibility(View.GONE);
			getView().findViewById(R.id.listViewYT).setVisibility(View.GONE);
			TextView tv = ((TextView)getView().findViewById(R.id.textViewErrorYT));
			tv.setVisibility(View.VISIBLE);
			tv.setText(pageError);
		} else if (pageLoaded) {
			getView().findViewById(R.id.progressBarYT).setVisibility(View.GONE);
			getView().findViewById(R.id.listViewYT).setVisibility(View.VISIBLE);
		}  else {
			getView().findViewById(R.id.listViewYT).setVisibility(View.GONE);
			getView().findViewById(R.id.progressBarYT).setVisibility(View.VISIBLE);
		}
		
		ListView lv = ((ListView)getView().findViewById(R.id.listViewYT));

		// init adapter
		lv.addHeaderView(headerView, null, false);
		// On older platform versions, headers and footers can only be added before setAdapter. The
		// footer is therefore added first and removed at once when no load is running.
		lv.addFooterView(footerProgress, null, false);
		lv.setAdapter(adapter);
		if (!loading)
			lv.removeFooterView(footerProgress);
		lv.setOnScrollListener(new ScrollLoader(imageLoader, false, true));
		lv.setOnItemClickListener(null);
        lv.setItemsCanFocus(true);
		lv.requestFocus();
		
		loadBanner();
		updateSubscriberText();
		updateCountText();
		updatePageCount();

		// With saved state the data was restored, so marking it loaded prevents the reset that a
		// first load performs.
		if (savedInstanceState != null) {
			loaded = true;
		}

		// A first visit clears the list and loads page one. Otherwise it starts over only if no
		// load is running and no page has arrived.
		if (!loaded) {
			loadNextPage(false);
			loaded = true;
		} else if (!loading && !pageLoaded) {
			loadNextPage(false);
		}
	
		updateActionBar();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Resetting forces getColumnCount to recompute for the next view, for example after
		// rotation.
		columns = 0;
		// The list is cleared only when loaded was reset, for example by releaseWebView. Otherwise
		// the items are kept for the recreated view.
		if (!loaded) {
	        resetList(false);
		}
		headerView = null;
		footerProgress = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onActivityCreated.
		outState.putBoolean("pageLoaded", pageLoaded);
		outState.putString("pageToken", pageToken);
		outState.putCharSequence("pageError", pageError);
		outState.putInt("totalResults", totalResults);
		outState.putInt("subscriberCount", subscriberCount);
		outState.putParcelableArrayList("youTubeItemsList", items);
	}

	/**
	 * Clears the data and paging state, and notifies the adapter before the view check so its row
	 * count is zero even without a view. It then hides the error and list, and shows the progress
	 * bar only when asked.
	 */
	void resetList(boolean showProgressBar) {
		itemRowCount = 0;
		items.clear();
        pageToken = null;
		pageLoaded = false;
		pageError = null;
		adapter.notifyDataSetChanged();
		if (getView() == null)
			return;
		getView().findViewById(R.id.textViewErrorYT).setVisibility(View.GONE);
		getView().findViewById(R.id.listViewYT).setVisibility(View.GONE);
		if (showProgressBar) {
			getView().findViewById(R.id.progressBarYT).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * With init true it appends the next page, and with false it clears everything first. Because
	 * a reset sets pageLoaded to false, a non-init call always proceeds, while an append stops
	 * once a page was loaded and no token remains. A non-null search query selects SearchRunnable
	 * whatever the tab type.
	 */
	void loadNextPage(boolean init) {
		if (loading)
			return;
		
		if (!init) {
			resetList(true);
		}
		if (pageLoaded && pageToken == null) {
			return;
		}
		loading = true;
		updateFooter(true);

		if (searchQuery == null) {
			switch (tabType) {
			case PLAYLISTS:
				loadThread = new Thread(new PlaylistsRunnable());
				break;
			default:
				loadThread = new Thread(new PlaylistItemsRunnable());
				break;
			}
		} else {
			loadThread = new Thread(new SearchRunnable());
		}
		loadThread.setName("loadThread");
		loadThread.start();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (loadThread != null && loadThread.isAlive()) {
			loadThread.interrupt();
		}
	}
	
	/**
	 * Makes two requests. The first is a channel-restricted video search returning up to 30 ids
	 * plus paging data. The second is a videos request for the snippet, duration and statistics of
	 * those ids. Both results are posted together in one main-thread task.
	 */
	class SearchRunnable implements Runnable {
		final YouTubeTabFragment owner = YouTubeTabFragment.this;

		@Override
		public void run() {
			try {
				YouTube.Search.List searchList = ToolUtils.getYouTubeService().search().list("id");
				searchList.setKey("YOUR_YOUTUBE_API_KEY");
				searchList.setQ(searchQuery);
				searchList.setChannelId(channelId);
				if (pageToken != null) {
					searchList.setPageToken(pageToken);
				}
				searchList.setType("video");
				// The field filter trims the search response to the video ids, the next-page token
				// and the total count.
				searchList.setFields("items(id/videoId),nextPageToken,pageInfo/totalResults");
				searchList.setMaxResults(30L);

				final SearchListResponse response = searchList.execute();

				final List<SearchResult> searchResultList = response.getItems();
				if (searchResultList == null || searchResultList.isEmpty()) {
					showEmptyState();
					return;
				}
				// Builds a comma-separated id list, for example "a,b,c", for the videos request.
				String videoIds = searchResultList.get(0).getId().getVideoId();
				for (int i = 1; i < searchResultList.size(); i++) {
					videoIds += ','; 
					videoIds += searchResultList.get(i).getId().getVideoId();
				}

				YouTube.Videos.List videoList = ToolUtils.getYouTubeService().videos()
						.list("id, snippet, contentDetails, statistics");
				videoList.setKey("YOUR_YOUTUBE_API_KEY");
				// The thumbnail key from getThumbnailSize is spliced into the field path, so only
				// that size is returned.
				videoList.setFields("items(id,snippet(publishedAt,title,thumbnails/" + getThumbnailSize() + "/url),contentDetails/duration,statistics(viewCount,likeCount,dislikeCount))");
				videoList.setId(videoIds);

				final List<Video> videoListResponse = videoList.execute().getItems();

				ToolUtils.getMainHandler().post(new SearchResultsTask(this, response, searchResultList, videoListResponse));
				
			} catch (final IOException e) {
				postError(e);
			}
		}
	}

	/**
	 * Loads one page of the channel's playlists. If the first attempt fails with a message
	 * mentioning publishedAt, it retries once with publishedAtMs. The date field actually used is
	 * passed on to PlaylistsTask.
	 */
	class PlaylistsRunnable implements Runnable {
		final YouTubeTabFragment owner = YouTubeTabFragment.this;

		private void fetchPlaylists(String dateField) throws IOException {
			YouTube.Playlists.List playlistList =
					ToolUtils.getYouTubeService().playlists().list("id, snippet, contentDetails");
			playlistList.setKey("YOUR_YOUTUBE_API_KEY");
			playlistList.setChannelId(channelId);
        	if (pageToken != null) {
        		playlistList.setPageToken(pageToken);
        	}
        	playlistList.setFields("items(id,snippet(" + dateField + ",title,thumbnails/" + getThumbnailSize() + "/url),contentDetails),nextPageToken,pageInfo/totalResults");
        	playlistList.setMaxResults(30L);
        	
			final PlaylistListResponse response = playlistList.execute();

			final List<Playlist> playlistListResponse = response.getItems();
			// An empty page posts the empty state and skips the result task.
			if (playlistListResponse == null || playlistListResponse.isEmpty()) {
				showEmptyState();
				return;
			}

			ToolUtils.getMainHandler().post(new PlaylistsTask(this, response, playlistListResponse, dateField));
		}

		@Override
		public void run() {
			try {
				fetchPlaylists("publishedAt");
			} catch (final IOException e) {
				// retry with the alternative date field if the first one was rejected
				if (e.getMessage() != null && e.getMessage().contains("publishedAt")) {
					try {
						fetchPlaylists("publishedAtMs");
					} catch (final IOException ee) {
						postError(ee);
					}
				} else {
					postError(e);
				}
			}
		}
	}

	/**
	 * Reads one page of the uploads playlist, whose snippets supply the title, date, thumbnail and
	 * video id. A second videos request then fetches only duration and statistics, so it omits the
	 * snippet part.
	 */
	class PlaylistItemsRunnable implements Runnable {
		final YouTubeTabFragment owner = YouTubeTabFragment.this;

		@Override
		public void run() {
			try {
				YouTube.PlaylistItems.List playlistItems = ToolUtils.getYouTubeService().playlistItems()
						.list("snippet");
				playlistItems.setKey("YOUR_YOUTUBE_API_KEY");
				playlistItems.setPlaylistId(uploadsPlaylistId);
	        	if (pageToken != null) {
	        		playlistItems.setPageToken(pageToken);
	        	}
	        	playlistItems.setFields("items/snippet(publishedAt,title,thumbnails/" + getThumbnailSize() + "/url,resourceId/videoId),nextPageToken,pageInfo/totalResults");
	        	playlistItems.setMaxResults(30L);
	
				final PlaylistItemListResponse playlistItemsResponse = playlistItems.execute();
	
				final List<PlaylistItem> playlistItemList = playlistItemsResponse.getItems();
				if (playlistItemList == null || playlistItemList.isEmpty()) {
					showEmptyState();
					return;
				}
	
				// The playlist item's resource id, not the item's own id, is the video id needed
				// by the videos request.
				String videoIds = playlistItemList.get(0).getSnippet().getResourceId().getVideoId();
	
				for (int i = 1; i < playlistItemList.size(); i++) {
					videoIds += ',';
					videoIds += playlistItemList.get(i).getSnippet().getResourceId().getVideoId();
				}
		
				YouTube.Videos.List videoList = ToolUtils.getYouTubeService().videos()
						.list("id, contentDetails, statistics");
				videoList.setKey("YOUR_YOUTUBE_API_KEY");
				videoList.setFields("items(id,contentDetails/duration,statistics(viewCount,likeCount,dislikeCount))");
				videoList.setId(videoIds);
		
				final List<Video> videoListResponse = videoList.execute().getItems();
		
				ToolUtils.getMainHandler().post(new PlaylistItemsTask(this, playlistItemsResponse, playlistItemList, videoListResponse));
				
			} catch (final IOException e) {
				postError(e);
			}
		}
	}
	
}
