/*
 * Builds rows for one page of search results on the tab fragment. A result becomes a row only if
 * its video id matches an entry in the separately fetched video list, and every shown field comes
 * from that video entry. Paging state and the count text are updated first. After the loop,
 * loading is cleared, the footer updated, the page marked loaded, and the list shown if the
 * progress bar is still visible.
 */
package pl.mirotro.live;

import android.view.View;

import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import pl.mirotro.R;
import pl.mirotro.tools.YouTubeItemsInfo;

class SearchResultsTask implements Runnable {
    final YouTubeTabFragment.SearchRunnable host;
    final SearchListResponse searchResponse;

    final List searchResultList;
    final List videoList;

    SearchResultsTask(YouTubeTabFragment.SearchRunnable host, SearchListResponse searchResponse, List searchResultList, List videoResultList) {
        this.host = host;

        this.searchResponse = searchResponse;

        this.searchResultList = searchResultList;
        this.videoList = videoResultList;
    }

    @Override
    public void run() {
        host.owner.pageToken = searchResponse.getNextPageToken();
        host.owner.totalResults = searchResponse.getPageInfo().getTotalResults();
        host.owner.updateCountText();
        // The label lets the inner search jump straight to the next search result, both after a
        // match and when the video list runs out.
        inner:
        for (int i = 0; i < searchResultList.size(); i++) {
            Date interestingDate;
            String title;
            String videoUrl;
            String timeDate;
            SearchResult result = (SearchResult) searchResultList.get(i);
            // A result with no id adds no row.
            if (result.getId() != null) {
                if (result.getId().getVideoId() != null) {
                    // The URL prefers the video id, then the playlist id, and otherwise the site's
                    // home page.
                    videoUrl = "https://www.youtube.com/watch?v=" + result.getId().getVideoId();
                } else if (result.getId().getPlaylistId() != null) {
                    videoUrl = "https://www.youtube.com/playlist?list=" + result.getId().getPlaylistId();
                } else {
                    videoUrl = "https://www.youtube.com";
                }
                try {
                    Iterator videos = videoList.iterator();
                    while (true) {
                        if (!videos.hasNext()) {
                            // Running out of videos without a match skips this result, so it adds
                            // no row.
                            continue inner;
                        }
                        Video video = (Video) videos.next();
                        // The first video whose id equals the result's video id supplies the row.
                        // Later duplicates are never reached.
                        if (video.getId().equals(result.getId().getVideoId())) {
                            if (video.getSnippet().getPublishedAt() != null) {
                                interestingDate = new Date(video.getSnippet().getPublishedAt().getValue());
                            } else {
                                interestingDate = new Date();
                            }
                            title = video.getSnippet().getTitle();
                            // Date and time use the host activity's locale formats and are joined
                            // by one space.
                            timeDate = android.text.format.DateFormat.getDateFormat(host.owner.getHostFragment().getActivity()).format(interestingDate) + " " + android.text.format.DateFormat.getTimeFormat(host.owner.getHostFragment().getActivity()).format(interestingDate);
                            String thumbnailUrl = host.owner.getThumbnailUrl(video.getSnippet().getThumbnails());
                            String duration = host.owner.getDurationText(video);

                            String viewCount = pl.mirotro.tools.ToolUtils.formatNumber(video.getStatistics().getViewCount());
                            String likeCount = pl.mirotro.tools.ToolUtils.formatNumber(video.getStatistics().getLikeCount());
                            String dislikeCount = pl.mirotro.tools.ToolUtils.formatNumber(video.getStatistics().getDislikeCount());

                            // The row is added only after every field has been read, so a failure
                            // partway adds nothing.
                            host.owner.items.add(new YouTubeItemsInfo(
                                    title,
                                    timeDate,
                                    videoUrl,
                                    thumbnailUrl,
                                    duration,
                                    viewCount,
                                    likeCount,
                                    dislikeCount));
                            continue inner;
                        }
                    }
                } catch (Exception e) {
                    // An exception, such as a video without statistics, drops this result's row,
                    // and the loop moves on to the next result.
                    e.printStackTrace();
                }
            }
        }
        // loading is cleared before updateFooter, and pageLoaded is set after it.
        host.owner.loading = false;
        host.owner.updateFooter(false);
        host.owner.pageLoaded = true;

        // getView is null when the fragment has no view. The list replaces the progress bar only
        // while the bar is still visible.
        if (host.owner.getView() != null)
            if (host.owner.getView().findViewById(R.id.progressBarYT).getVisibility() == View.VISIBLE) {
                host.owner.getView().findViewById(R.id.progressBarYT).setVisibility(View.GONE);
                host.owner.getView().findViewById(R.id.listViewYT).setVisibility(View.VISIBLE);
            }
    }
}
