/*
 * A YouTube channel entry built from a title, channel id and uploads id, with description,
 * thumbnail, video count and category set later. The selected list is stored as a JSON array
 * string in the "youtube_channels" preferences. saveChannels writes that string, and
 * refreshChannels and loadChannels read it back, falling back to a default array from resources.
 * Equality uses only title, channel id and uploads id, which lets refreshChannels tell whether a
 * list really changed.
 */
package pl.mirotro.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.Html;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.mirotro.R;

public class YouTubeChannel {
	private CharSequence title;
	private String description;
	private String uploadsId;
	private String thumbnailUrl;
	private String channelId;
	private int videoCount;
	private String category;

	public YouTubeChannel(String json) throws JSONException {
		this(new JSONObject(json));
	}

	public YouTubeChannel(String title, String channelId, String uploadsId) {
		// Html.fromHtml decodes markup and entities, so the stored title is styled text, not the
		// raw string.
		this.title = Html.fromHtml(title);
		this.channelId = channelId;
		this.uploadsId = uploadsId;
	}

	public YouTubeChannel(JSONObject jobj) throws JSONException {
		// channel_title is required and throws when absent, while missing ids become empty strings
		// through optString.
		this(jobj.getString("channel_title"), jobj.optString("channel_id"), jobj.optString("uploads_id"));
	}

	/**
	 * Linear search returning the first match's position or -1, so for ids [a, b], looking up b
	 * gives 1.
	 */
	public static int indexOfChannel(ArrayList<YouTubeChannel> channelList, String channelId) {
		int index = 0;
		for (YouTubeChannel c : channelList) {
			if (c.getChannelId().equals(channelId)) {
				return index;
			}
			index++;
		}
		return -1;
	}

	public static ArrayList<YouTubeChannel> loadChannels(Context context) {
		ArrayList<YouTubeChannel> channelList = new ArrayList<>();
		refreshChannels(channelList, context);
		return channelList;
	}

	private static YouTubeChannel channelFromJson(JSONObject jobj) {
		// Returns null instead of throwing when the object has no channel_title.
		YouTubeChannel channel = null;
		try {
			channel = new YouTubeChannel(jobj);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return channel;
	}

	private static void parseChannels(ArrayList<YouTubeChannel> channels, JSONArray selectedChannels) {
		for (int i = 0; i < selectedChannels.length(); i++) {
			try {
				// Entries that are not objects or fail to parse are skipped, so the result can be
				// shorter than the array or empty.
				if (selectedChannels.get(i) instanceof JSONObject) {
					YouTubeChannel channel = channelFromJson(selectedChannels.getJSONObject(i));
					if (channel != null) {
						channels.add(channel);
					}
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
	}

	public static boolean saveChannels(Context context, JSONArray channelArray) {
		boolean success = false;
		// Only the first element is checked, so an empty array, or one starting with a non-object
		// or a title-less object, saves nothing and returns false.
		JSONObject firstChannel = channelArray.optJSONObject(0);
		if (firstChannel != null && channelFromJson(firstChannel) != null) {
			SharedPreferences preferences = context.getSharedPreferences("youtube_channels", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("youtube_channels_json", channelArray.toString());
			success = editor.commit();
		}
		return success;
	}

	public static boolean refreshChannels(ArrayList<YouTubeChannel> channels, Context context) {
		boolean anyNew = false;
		ArrayList<YouTubeChannel> newChannels = new ArrayList<>();
		try {
			JSONArray selectedChannels = null;
			SharedPreferences preferences = context.getSharedPreferences("youtube_channels", Context.MODE_PRIVATE);
			String channelJson = preferences.getString("youtube_channels_json", null);
			// A missing or empty saved string goes straight to the default array, as does saved
			// text that fails to parse.
			if (channelJson != null && !channelJson.equals("")) {
				try {
					selectedChannels = new JSONArray(channelJson);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (selectedChannels == null) {
				selectedChannels = new JSONArray(context.getString(R.string.youtube_channels_json));
			}
			parseChannels(newChannels, selectedChannels);
			if (newChannels.isEmpty()) {
				// No channels were found so reset to default
				selectedChannels = new JSONArray(context.getString(R.string.youtube_channels_json));
				parseChannels(newChannels, selectedChannels);
			}
		} catch (Resources.NotFoundException | JSONException ex) {
			ex.printStackTrace();
		}
		// ArrayList.equals compares element by element in order, so [A, B] against [B, A] counts
		// as new. The caller's list is changed in place, and true is returned only when its
		// contents differ.
		if (!channels.equals(newChannels)) {
			anyNew = true;
			channels.clear();
			channels.addAll(newChannels);
		}
		return anyNew;
	}

	public CharSequence getTitle() {
		return title;
	}

	public void setVideoCount(int videoCount) {
		this.videoCount = videoCount;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUploadsId() {
		return uploadsId;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public JSONObject toJson() {
		JSONObject jobj = new JSONObject();
		try {
			// Only the three identity fields are written, and the title is written as plain text,
			// so any HTML markup from the source is lost.
			jobj.put("channel_title", getTitle().toString());
			jobj.put("channel_id", getChannelId());
			jobj.put("uploads_id", getUploadsId());
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return jobj;
	}

	public String toString() {
		return toJson().toString();
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the same three fields that equals compares, so equal channels get equal hash
		// codes.
		result = prime * result + ((channelId == null) ? 0 : channelId.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		result = prime * result + ((uploadsId == null) ? 0 : uploadsId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		YouTubeChannel other = (YouTubeChannel) obj;
		if (channelId == null) {
			if (other.channelId != null)
				return false;
		} else if (!channelId.equals(other.channelId))
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		if (uploadsId == null) {
			if (other.uploadsId != null)
				return false;
		} else if (!uploadsId.equals(other.uploadsId))
			return false;
		return true;
	}

	public String getDescription() {
		return description;
	}

	public String getCategory() {
		return category;
	}

	public int getVideoCount() {
		return videoCount;
	}
}
