/*
 * Runs off the main thread to rebuild the channel list. It reads featured channel ids from the
 * default channel's branding settings, adds streamer YouTube ids, fetches details in chunks of 50,
 * and turns each usable channel into a YouTubeChannel. The result is saved as JSON and handed to
 * ChannelListUpdateTask on the main handler. The host's updateThread interrupt flag is polled
 * after each network call so a cancelled update stops early. host.lastUpdateTime records success
 * as the current time and failure as 0.
 */
package pl.mirotro.live;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import pl.mirotro.R;
import pl.mirotro.tools.Streamer;
import pl.mirotro.tools.ToolUtils;
import pl.mirotro.tools.YouTubeChannel;

class ChannelSearchTask implements Runnable{
    final YouTubeFragment host;

    ChannelSearchTask(YouTubeFragment host) {
        this.host = host;
    }

    /**
     * Requests details for up to 50 comma-separated ids. The fields mask trims each item to title,
     * default thumbnail, uploads playlist, subscriber count, and the two banner image keys that
     * resolveBannerKey gives for false and true.
     */
    private List<Channel> fetchChannels(String channelIds) throws IOException {
        YouTube.Channels.List channelsList = ToolUtils.getYouTubeService()
                .channels()
                .list("id,snippet,contentDetails,statistics,brandingSettings");

        channelsList.setKey("YOUR_YOUTUBE_API_KEY");
        channelsList.setId(channelIds);

        channelsList.setFields("items("
                + "id,"
                + "snippet(title,thumbnails/default),"
                + "contentDetails/relatedPlaylists/uploads,"
                + "statistics/subscriberCount,"
                + "brandingSettings/image(" + host.resolveBannerKey(false) + "," + host.resolveBannerKey(true) + ")"
                + ")");
        // Matches the chunk size used in run, so one request returns every channel of a chunk.
        channelsList.setMaxResults(50l);

        ChannelListResponse response = channelsList.execute();
        return response.getItems();
    }

    @Override
    public void run() {
        try {
            YouTube.Channels.List channelsList = ToolUtils.getYouTubeService()
                    .channels()
                    .list("brandingSettings");

            channelsList.setKey("YOUR_YOUTUBE_API_KEY");
            // The default channel is queried for branding settings alone, only to read its
            // featured channel ids.
            String channelIds = host.getString(R.string.youtube_id_channel_default);
            channelsList.setId(channelIds);

            channelsList.setFields("items(brandingSettings/channel/featuredChannelsUrls)");
            channelsList.setMaxResults(50l);

            ChannelListResponse response = channelsList.execute();

            // Interruption is polled rather than thrown, so a cancelled run returns quietly and
            // leaves lastUpdateTime as it was.
            if(host.updateThread.isInterrupted()) { return; }

            List<Channel> channels = response.getItems();
            boolean saved;
            if(channels != null) {
                ArrayList<YouTubeChannel> list = new ArrayList();
                ArrayList<String> channelIdList = new ArrayList();

                // The default channel id goes first, so it stays ahead of featured channels and
                // streamer ids in the final order.
                channelIdList.add(channelIds);

                for(Channel cha : channels) {
                    if(cha.getBrandingSettings() != null && cha.getBrandingSettings().getChannel().getFeaturedChannelsUrls() != null) {
                        for (String id : cha.getBrandingSettings().getChannel().getFeaturedChannelsUrls()) {
                            // Featured ids are added as they come, so repeats among them are kept.
                            // Only the streamer ids below are checked against the list.
                            channelIdList.add(id);
                        }
                    }
                }

                for(String streamerYt : Streamer.getYtIds(Streamer.fetchStreamers(host.getActivity().getApplicationContext(), null))) {
                    if(!channelIdList.contains(streamerYt)) {
                        channelIdList.add(streamerYt);
                    }
                }

                List<Channel> channelList = new ArrayList<Channel>();
                // Lists.partition yields consecutive sublists of at most 50. For example, 120 ids
                // give chunks of 50, 50 and 20, which means three requests.
                List<List<String>> channelsListInChunks = Lists.partition(channelIdList, 50);
                for(List<String> chunk : channelsListInChunks) {

                    String chunkIds = "";
                    for(String id : chunk) {
                        chunkIds += id + ",";
                    }
                    // Strips the trailing commas left by the loop, so "a,b," becomes "a,b". An
                    // empty chunk string sends no request.
                    chunkIds = chunkIds.replaceAll(",+$", "");

                    if (!chunkIds.equals("")) {
                        channelList.addAll(fetchChannels(chunkIds));
                    }
                    // Checked after every chunk, so an interrupt stops both further requests and
                    // the save.
                    if (host.updateThread.isInterrupted()) { return; }
                }

                if(channelList.isEmpty()) {
                    // Fetching no channels counts as a failed update: lastUpdateTime ends at 0 and
                    // no UI update is posted.
                    saved = false;
                } else {
                    for(Channel yt : channelList) {
                        // A channel without a title or an uploads playlist is dropped, as below.
                        if (yt.getSnippet() == null || yt.getSnippet().getTitle() == null || yt.getContentDetails() == null
                                || yt.getContentDetails().getRelatedPlaylists() == null) continue;
                        String title = yt.getSnippet().getTitle();
                        // The arrow strings come from resources and are swapped for their
                        // replacement strings. replaceAll treats the first string as a regular
                        // expression.
                        title = title.replaceAll(host.getString(R.string.utf8_left_arrow), host.getString(R.string.utf8_left_arrow_fix));
                        title = title.replaceAll(host.getString(R.string.utf8_right_arrow), host.getString(R.string.utf8_right_arrow_fix));
                        String channelId = yt.getId();
                        String playlistId = yt.getContentDetails().getRelatedPlaylists().getUploads();

                        // The title is already known to be non-null here. A channel still missing
                        // its id or uploads playlist is left out.
                        if ((title != null) && (channelId != null) && (playlistId != null)) {
                            YouTubeChannel channel = new YouTubeChannel(title, channelId, playlistId);
                            // Each optional field has its own try, so a missing thumbnail, banner
                            // or subscriber count leaves only that field unset instead of dropping
                            // the channel.
                            try {
                                channel.setThumbnailUrl(yt.getSnippet().getThumbnails().getDefault().getUrl());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // pickBannerUrl with false and with true picks the two banner
                                // images requested in fetchChannels. They are stored in the
                                // description and category fields.
                                channel.setDescription(host.pickBannerUrl(false, yt.getBrandingSettings().getImage()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                channel.setCategory(host.pickBannerUrl(true, yt.getBrandingSettings().getImage()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // The subscriber count, a BigInteger, is stored in the video count
                                // field. intValue keeps only its low 32 bits.
                                channel.setVideoCount(yt.getStatistics().getSubscriberCount().intValue());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            list.add(channel);
                        }
                    }
                    JSONArray array = new JSONArray();
                    for(YouTubeChannel yt : list) {
                        array.put(yt.toJson());
                    }
                    // The JSON save happens before the UI update is posted, and the update is
                    // posted whether or not saving succeeded.
                    saved = YouTubeChannel.saveChannels(host.getActivity().getApplicationContext(), array);
                    ToolUtils.getMainHandler().post(new ChannelListUpdateTask(this, list));
                }
            } else {
                saved = false;
            }
            // This line is reached only when not interrupted. A successful save stamps the current
            // time; a failed save or a null item list stores 0.
            host.lastUpdateTime = saved ? System.currentTimeMillis() : 0;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a network error, resets lastUpdateTime to 0 so the update
            // counts as failed.
            host.lastUpdateTime = 0;
        }
    }
}
