/*
 * Builds rows for one page of playlists on the tab fragment. It first stores the next page token
 * and total and refreshes the count text. It then adds one YouTubeItemsInfo per playlist with
 * title, date, item count text, playlist URL and thumbnail. Finally it ends loading and shows the
 * list if the progress bar is still visible.
 */
package pl.mirotro.live;

import android.view.View;

import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistListResponse;

import java.util.Date;
import java.util.List;

import pl.mirotro.R;
import pl.mirotro.tools.YouTubeItemsInfo;

class PlaylistsTask implements Runnable {
    final YouTubeTabFragment.PlaylistsRunnable host;
    final PlaylistListResponse playlistList;

    final List playlistsList;
    final String dateKey;

    PlaylistsTask(YouTubeTabFragment.PlaylistsRunnable host, PlaylistListResponse playlistList, List playlistsList, String dateKey) {
        this.host = host;
        this.playlistList = playlistList;
        this.playlistsList = playlistsList;
        this.dateKey = dateKey;
    }

    public void run() {

        host.owner.pageToken = playlistList.getNextPageToken();
        host.owner.totalResults = playlistList.getPageInfo().getTotalResults();
        host.owner.updateCountText();
        for (int i = 0; i < playlistsList.size(); i++) {
            Playlist playlist = (Playlist) playlistsList.get(i);


            String title = "";
            String timeDate = "";
            // A playlist without a title gets empty title and date text.
            if (playlist.getSnippet().getTitle() != null) {
                Date interestingDate;
                // The date comes from the publish date first, then from the raw snippet value
                // under dateKey read as epoch milliseconds, and otherwise from the current time.
                if (playlist.getSnippet().getPublishedAt() != null) {
                    interestingDate = new Date(playlist.getSnippet().getPublishedAt().getValue());
                } else if (playlist.getSnippet().get(dateKey) != null) {
                    interestingDate = new Date((Long) playlist.getSnippet().get(dateKey));
                } else {
                    interestingDate = new Date();
                }
                title = playlist.getSnippet().getTitle();
                timeDate = android.text.format.DateFormat.getDateFormat(host.owner.getHostFragment().getActivity()).format(interestingDate) + " " + android.text.format.DateFormat.getTimeFormat(host.owner.getHostFragment().getActivity()).format(interestingDate);
            }

            String videoCount = "";
            try {
                int itemCount = playlist.getContentDetails().getItemCount().intValue();
                // getQuantityString picks the plural form for itemCount and inserts the number. A
                // missing content detail or count leaves the text empty.
                videoCount = host.owner.getResources().getQuantityString(R.plurals.video_count, itemCount, itemCount);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A playlist without an id links to the site's home page instead of a playlist page.
            String playlistUrl = "https://www.youtube.com";
            if (playlist.getId() != null) {
                playlistUrl = "https://www.youtube.com/playlist?list=" + playlist.getId();
            }

            String thumbnailUrl = host.owner.getThumbnailUrl(playlist.getSnippet().getThumbnails());

            host.owner.items.add(new YouTubeItemsInfo(
                    title,
                    timeDate,
                    playlistUrl,
                    thumbnailUrl,
                    videoCount));
        }
        // Loading is cleared before updateFooter and pageLoaded is set after it, the same order
        // the other result tasks use.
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
