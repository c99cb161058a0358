/*
 * Turns one page of playlist items into YouTubeItemsInfo rows on the tab fragment. Each item is
 * paired with the matching entry from a separate video list to fill duration, views, likes and
 * dislikes. Paging state and the count text are updated first, then rows are appended, then
 * loading ends, and the list replaces the progress bar if the bar is still showing. Every item
 * adds a row, with empty strings where data is missing.
 */
package pl.mirotro.live;

import android.view.View;

import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.PlaylistItemSnippet;
import com.google.api.services.youtube.model.Video;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import pl.mirotro.R;
import pl.mirotro.tools.ToolUtils;
import pl.mirotro.tools.YouTubeItemsInfo;

class PlaylistItemsTask implements Runnable {
    final YouTubeTabFragment.PlaylistItemsRunnable host;
    final PlaylistItemListResponse playlistItemList;
    final List playlistItemsList;
    final List videoList;

    PlaylistItemsTask(YouTubeTabFragment.PlaylistItemsRunnable host, PlaylistItemListResponse playlistItemList, List playlistItemsList, List videoList) {
        this.host = host;
        this.playlistItemList = playlistItemList;
        this.playlistItemsList = playlistItemsList;
        this.videoList = videoList;
    }

    public void run() {
        // On the last page the response carries no next token, so pageToken becomes null.
        host.owner.pageToken = playlistItemList.getNextPageToken();
        host.owner.totalResults = playlistItemList.getPageInfo().getTotalResults();
        // Paging state is written before rows are built, so updateCountText already sees the new
        // total.
        host.owner.updateCountText();
        for (int i = 0; i < playlistItemsList.size(); i++) {
            PlaylistItemSnippet snippet = ((PlaylistItem) playlistItemsList.get(i)).getSnippet();

            String title = "";
            String timeDate = "";
            // Without a title the date text stays empty as well. With a title but no publish date,
            // the current time is shown.
            if (snippet.getTitle() != null) {
                Date interestingDate;
                if (snippet.getPublishedAt() != null) {
                    interestingDate = new Date(snippet.getPublishedAt().getValue());
                } else {
                    interestingDate = new Date();
                }
                title = snippet.getTitle();
                // Date and time use the host activity's locale formats and are joined by one
                // space.
                timeDate = android.text.format.DateFormat.getDateFormat(host.owner.getHostFragment().getActivity()).format(interestingDate) + " " + android.text.format.DateFormat.getTimeFormat(host.owner.getHostFragment().getActivity()).format(interestingDate);
            }

            String videoUrl = "";
            // Only items with a video id get a watch URL; the rest keep an empty URL.
            if (snippet.getResourceId().getVideoId() != null) {
                videoUrl = "https://www.youtube.com/watch?v=" + ((PlaylistItem) playlistItemsList.get(i)).getSnippet().getResourceId().getVideoId();
            }

            String thumbnailUrl = host.owner.getThumbnailUrl(((PlaylistItem) playlistItemsList.get(i)).getSnippet().getThumbnails());

            String duration = "";
            String viewCount = "";
            String likeCount = "";
            String dislikeCount = "";
            try {
                // This is a linear search per item, so n items against m videos take up to n×m
                // comparisons. The first id match wins.
                Iterator videos = videoList.iterator();
                while (videos.hasNext()) {
                    Video video = (Video) videos.next();
                    if (video.getId().equals(snippet.getResourceId().getVideoId())) {
                        duration = host.owner.getDurationText(video);
                        viewCount = ToolUtils.formatNumber(video.getStatistics().getViewCount());
                        likeCount = ToolUtils.formatNumber(video.getStatistics().getLikeCount());
                        dislikeCount = ToolUtils.formatNumber(video.getStatistics().getDislikeCount());
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An item with no matching video still gets a row, with empty duration and counts.
            host.owner.items.add(new YouTubeItemsInfo(
                    title,
                    timeDate,
                    videoUrl,
                    thumbnailUrl,
                    duration,
                    viewCount,
                    likeCount,
                    dislikeCount));
        }
        // loading is cleared before updateFooter, and pageLoaded is set after it.
        host.owner.loading = false;
        host.owner.updateFooter(false);
        host.owner.pageLoaded = true;

        // getView() is null when no view exists. The progress bar is swapped for the list only while
        // it is still showing.
        if (host.owner.getView() != null)
            if (host.owner.getView().findViewById(R.id.progressBarYT).getVisibility() == View.VISIBLE) {
                host.owner.getView().findViewById(R.id.progressBarYT).setVisibility(View.GONE);
                host.owner.getView().findViewById(R.id.listViewYT).setVisibility(View.VISIBLE);
            }
    }
}
