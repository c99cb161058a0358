/*
 * One feed entry: a title with a timestamp, or a failure carrying its exception. DateComparator
 * orders items by timestamp ascending, and toDisplayText builds HTML text "date time | title",
 * leaving the time out for UTC items.
 */
package pl.mirotro.tools;

import android.content.Context;
import android.text.Html;
import android.text.format.DateFormat;

import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

public class FeedItem {
	public static class DateComparator implements Comparator {
		public final int compareTimes(FeedItem f1, FeedItem f2) {
			// A failed item keeps time 0 and sorts as that value.
			return (Long.valueOf(f1.timeMillis)).compareTo(f2.timeMillis);
		}

		public int compare(Object o1, Object o2) {
			return compareTimes((FeedItem) o1, (FeedItem) o2);
		}
	}

	private boolean failed = false;
	private Exception error;
	private String title;
	private long timeMillis;
	private boolean useUtc;

	public FeedItem(Exception error) {
		this.error = error;
		failed = true;
	}

	public FeedItem(String title, long time, boolean useUtc) {
		this.title = title;
		timeMillis = time;
		this.useUtc = useUtc;
		if (useUtc) {
			final TimeZone tz = TimeZone.getDefault();
			// Subtract the default time zone offset
			timeMillis -= tz.getOffset(timeMillis);
		}
	}

	public CharSequence toDisplayText(Context context) {
		Date originalDate = new Date(timeMillis);
		String display = DateFormat.format("d MMM", originalDate).toString();
		if (!useUtc) {
			display += " " + DateFormat.getTimeFormat(context).format(originalDate);
		}
		display += " | " + title;
		return Html.fromHtml(display);
	}

	public boolean isFailed() {
		return failed;
	}

	public Exception getError() {
		return error;
	}
}
