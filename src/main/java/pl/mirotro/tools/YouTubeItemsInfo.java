/*
 * Parcelable holder for one YouTube list row with nine string fields, set only by the constructors
 * and only read afterwards. The playlist constructor leaves duration and the three counts null,
 * and the video constructor leaves itemCount null, so the null fields show which kind a row is.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package pl.mirotro.tools;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the YouTube list: a playlist (with its item count) or a video (with its duration and
 * statistics).
 */
public class YouTubeItemsInfo implements Parcelable {
	/**
	 * Parcelable needs this public static CREATOR. The Parcel constructor is package-private, so a
	 * creator in this package can call it.
	 */
	public static final Parcelable.Creator CREATOR = new YouTubeItemsInfoCreator();

	private String title;
	private String date;
	private String url;
	private String imageUrl;
	private String itemCount;
	private String duration;
	private String viewCount;
	private String likeCount;
	private String dislikeCount;

	public YouTubeItemsInfo(String title, String date, String url, String imageUrl, String itemCount) {
		this.title = title;
		this.date = date;
		this.url = url;
		this.imageUrl = imageUrl;
		this.itemCount = itemCount;
	}

	public YouTubeItemsInfo(String title, String date, String url, String imageUrl, String duration, String viewCount, String likeCount, String dislikeCount) {
		this.title = title;
		this.date = date;
		this.url = url;
		this.imageUrl = imageUrl;
		this.duration = duration;
		this.viewCount = viewCount;
		this.likeCount = likeCount;
		this.dislikeCount = dislikeCount;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. readString returns the nulls
	 * written for unset fields.
	 */
	YouTubeItemsInfo(Parcel in) {
		title = in.readString();
		date = in.readString();
		url = in.readString();
		imageUrl = in.readString();
		itemCount = in.readString();
		duration = in.readString();
		viewCount = in.readString();
		likeCount = in.readString();
		dislikeCount = in.readString();
	}

	@Override
	public int describeContents() {
		// 0, because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(title);
		out.writeString(date);
		out.writeString(url);
		out.writeString(imageUrl);
		out.writeString(itemCount);
		out.writeString(duration);
		out.writeString(viewCount);
		out.writeString(likeCount);
		out.writeString(dislikeCount);
	}

	public String getTitle() {
		return title;
	}

	public String getDate() {
		return date;
	}

	public String getUrl() {
		return url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getItemCount() {
		return itemCount;
	}

	public String getDuration() {
		return duration;
	}

	public String getViewCount() {
		return viewCount;
	}

	public String getLikeCount() {
		return likeCount;
	}

	public String getDislikeCount() {
		return dislikeCount;
	}
}
