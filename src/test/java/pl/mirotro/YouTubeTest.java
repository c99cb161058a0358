package pl.mirotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J10: the YouTube page; the YouTube Data API is answered by the web stand-in from files written here. */
@RunWith(RobolectricTestRunner.class)
public class YouTubeTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** Writes a file under www.googleapis.com/youtube/v3/ (an image, when the name ends in .png). */
	File put(String name, String json) throws Exception {
		File f = new File(tmp.getRoot(), name.endsWith(".png") ? name : "www.googleapis.com/youtube/v3/" + name);
		f.getParentFile().mkdirs();
		// A null body writes a small blank PNG, which the image asserts expect to see as a
		// BitmapDrawable. Otherwise single quotes become double quotes, so {'a':'b'} is stored as
		// {"a":"b"} and no value can hold an apostrophe.
		if (json == null) ImageIO.write(new BufferedImage(64, 8, BufferedImage.TYPE_INT_RGB), "png", f);
		else Files.write(f.toPath(), json.replace('\'', '"').getBytes("UTF-8"));
		return f;
	}

	MiroTroActivity open() throws Exception {
		System.setProperty("web.root", tmp.getRoot().getPath());
		// UTC makes publishedAt 2020-01-02T03:04:05Z read "3:04 AM" in every expected string.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		Intent intent = new Intent().setClassName("pl.mirotro", MiroTroActivity.class.getName())
				.putExtra("pl.mirotro.android.intent.extra.PAGE", "YOUTUBE")
				.putExtra("pl.mirotro.android.intent.extra.PAGE_EXTRA", "UCexampleLive00000000000");
		// This runs before the activity is built, so its first requests are answered from the
		// files. The handler factory then stays for the whole JVM, and later calls do nothing.
		web.WebStandIn.install();
		MiroTroActivity activity = Robolectric.buildActivity(MiroTroActivity.class, intent).setup().get();
		Start.run(3);
		return activity;
	}

	/**
	 * Walks the tree depth first, appending each TextView's text plus "|", and descends only into
	 * VISIBLE children. A visible but empty TextView still adds "|", which is why rows without
	 * video details read "||||".
	 */
	static String texts(View view) {
		String s = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (((ViewGroup) view).getChildAt(i).getVisibility() == View.VISIBLE) s += texts(((ViewGroup) view).getChildAt(i));
		return s;
	}

	/** The header and rows of the page's list, as its adapter gives them. */
	static String list(MiroTroActivity activity) {
		ListView list = activity.findViewById(R.id.listViewYT);
		String s = "";
		// getView with a null convertView builds every position fresh, including rows off screen.
		// Position 0 is the header with subscribers and total.
		for (int i = 0; i < list.getAdapter().getCount(); i++) s += texts(list.getAdapter().getView(i, null, list));
		return s;
	}

	@Test
	public void youTubePageShowsTheChannelsUploadsPlaylistsAndSearch() throws Exception {
		put("channels", "{'items':[{'id':'UCexampleLive00000000000','snippet':{'title':'Rock Live'},'contentDetails':{'relatedPlaylists':{'uploads':'UUlive'}},"
				+ "'statistics':{'subscriberCount':'1234'},'brandingSettings':{'channel':{'featuredChannelsUrls':['UCnew']},'image':{'bannerMobileLowImageUrl':'https://img.example/b.png'}}},"
				+ "{'id':'UCnew','snippet':{'title':'New'},'contentDetails':{'relatedPlaylists':{'uploads':'UUnew'}},'statistics':{'subscriberCount':'7'}}]}");
		// The first uploads page gives token P2 and a total of 3, which the header shows as "3
		// videos" although only two rows come with it.
		put("playlistItems", "{'nextPageToken':'P2','pageInfo':{'totalResults':3},'items':[{'snippet':{'title':'First','publishedAt':'2020-01-02T03:04:05Z','resourceId':{'videoId':'v1'}}},"
				+ "{'snippet':{'title':'Second','publishedAt':'2020-01-02T03:04:05Z','resourceId':{'videoId':'v2'}}}]}");
		// Only a request with exactly this query reads this file, here the one for page P2; any
		// other query, the first page's included, gets the plain playlistItems file. This page has
		// no token, so paging stops.
		put("playlistItems?fields=items/snippet(publishedAt,title,thumbnails/medium/url,resourceId/videoId),nextPageToken,pageInfo/totalResults"
				+ "&key=YOUR_YOUTUBE_API_KEY&maxResults=30&pageToken=P2&part=snippet&playlistId=UUexampleLive00000000000",
				"{'pageInfo':{'totalResults':3},'items':[{'snippet':{'title':'Third','publishedAt':'2020-01-02T03:04:05Z','resourceId':{'videoId':'v3'}}}]}");
		// Only v1 has details: PT1H2M3S shows as "1h 2m 3s" and viewCount 1000 as "1,000". The
		// rows for v2 and v3 keep those four fields empty.
		put("videos", "{'items':[{'id':'v1','snippet':{'title':'First','publishedAt':'2020-01-02T03:04:05Z'},'contentDetails':{'duration':'PT1H2M3S'},"
				+ "'statistics':{'viewCount':'1000','likeCount':'10','dislikeCount':'1'}}]}");
		put("playlists", "{'pageInfo':{'totalResults':1},'items':[{'id':'PL1','snippet':{'title':'Best of'},'contentDetails':{'itemCount':5}}]}");
		put("search", "{'pageInfo':{'totalResults':1},'items':[{'id':{'videoId':'v1'}}]}");
		put("img.example/b.png", null);
		MiroTroActivity activity = open();

		// the channel named in the intent, the list updated from the API, two pages of uploads
		Spinner channels = activity.findViewById(R.id.youtube_ab_spinner_channels);
		assertEquals(2, channels.getCount());
		assertEquals("Rock Live", texts(channels).replace("|", ""));
		assertTrue(((ImageView) activity.findViewById(R.id.imageBanner)).getDrawable() instanceof BitmapDrawable);
		assertEquals("1234 subscribers|3 videos|First|1/2/20 3:04 AM|1h 2m 3s|1,000|10|1|Second|1/2/20 3:04 AM|||||Third|1/2/20 3:04 AM|||||", list(activity));

		// a row opens the video (no YouTube app here: any viewer); its menu opens, copies, shares
		View row = ((ListView) activity.findViewById(R.id.listViewYT)).getChildAt(1);
		row.findViewById(R.id.itemButton).performClick();
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals("https://www.youtube.com/watch?v=v1", video.getDataString());
		assertNull(video.getPackage());
		// The menu is opened anew for each item; positions 0 to 2 are open, copy and share.
		for (int i = 0; i < 3; i++) {
			row.findViewById(R.id.imageButtonMenu).performClick();
			((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, i, i);
		}
		// Robolectric hands back the most recently started intent first, so the chooser from item
		// 2 comes out before the view intent from item 0. The chooser carries the share intent in
		// EXTRA_INTENT.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("https://www.youtube.com/watch?v=v1", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("https://www.youtube.com/watch?v=v1", ((ClipboardManager) activity.getSystemService("clipboard")).getPrimaryClip().getItemAt(0).getText());
		assertEquals("https://www.youtube.com/watch?v=v1", shadowOf(activity).getNextStartedActivity().getDataString());

		// the second spinner shows the playlists; Refresh loads them again
		((Spinner) activity.findViewById(R.id.youtube_ab_spinner_playlist)).setSelection(1);
		Start.run(2);
		// The file is rewritten after the first load with itemCount 1 and total 2, so "2
		// playlists" and "1 video" below appear only after a real reload.
		put("playlists", "{'pageInfo':{'totalResults':2},'items':[{'id':'PL1','snippet':{'title':'Best of'},'contentDetails':{'itemCount':1}}]}");
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		Start.run(2);
		assertTrue(list(activity), list(activity).startsWith("1234 subscribers|2 playlists|Best of|") && list(activity).endsWith("|1 video|"));

		// search in the channel, then back out of it: search view first, then the search page
		activity.menu.findItem(R.id.menu_collapse_search).expandActionView();
		// The padded query " first " gets the search file's single hit, v1, whose row matches its
		// upload row; the subtitle later shows the query as "first".
		activity.searchView.setQuery(" first ", true);
		Start.run(2);
		assertEquals("1234 subscribers|1 result|First|1/2/20 3:04 AM|1h 2m 3s|1,000|10|1|", list(activity));
		// The first back only closes the search view, leaving the search page with the channel as
		// title and the query as subtitle. The second back returns to the playlists page.
		activity.onBackPressed();
		Start.run(1);
		assertEquals("Rock Live first", activity.getSupportActionBar().getTitle() + " " + activity.getSupportActionBar().getSubtitle());
		activity.onBackPressed();
		Start.run(2);
		assertEquals("YouTube|Playlists|Rock Live|", texts(activity.getSupportActionBar().getCustomView()));
		assertTrue(list(activity).startsWith("1234 subscribers|2 playlists|Best of|"));

		// another channel
		((Spinner) activity.findViewById(R.id.youtube_ab_spinner_channels)).setSelection(1);
		Start.run(2);
		assertTrue(list(activity).startsWith("7 subscribers|2 playlists|"));
	}

	@Test
	public void lastPageEmptyResultFailedRequestAndThumbnailFallback() throws Exception {
		// one page without a next token: no further page is asked for; a video with no thumbnail
		// shows the placeholder, one with a thumbnail shows it
		File items = put("playlistItems", "{'pageInfo':{'totalResults':2},'items':[{'snippet':{'title':'A','resourceId':{'videoId':'v1'},"
				+ "'thumbnails':{'medium':{'url':'https://img.example/1.png'}}}},{'snippet':{'title':'B','resourceId':{'videoId':'v2'}}}]}");
		put("videos", "{'items':[]}");
		put("img.example/1.png", null);
		MiroTroActivity activity = open();
		ListView list = activity.findViewById(R.id.listViewYT);
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(((ImageView) list.getChildAt(1).findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
		// B has no thumbnail, so its image is the plain ColorDrawable placeholder rather than a
		// downloaded bitmap.
		assertEquals(0xFF404040, ((ColorDrawable) ((ImageView) list.getChildAt(2).findViewById(R.id.image)).getDrawable()).getColor());

		TextView error = activity.findViewById(R.id.textViewErrorYT);
		put("playlistItems", "{'pageInfo':{'totalResults':0},'items':[]}");
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		Start.run(2);
		assertEquals("Nothing found", error.getText().toString());
		assertEquals(View.GONE, list.getVisibility());

		items.delete();
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		Start.run(2);
		assertEquals("404 Not Found", error.getText().toString());
	}
}
