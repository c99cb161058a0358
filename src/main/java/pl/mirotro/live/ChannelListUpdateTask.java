/*
 * Runs on the main handler after ChannelSearchTask has fetched channels, replacing the fragment's
 * channel list and keeping the selected channel consistent. It finds the old current channel by id
 * in the new list and falls back to index 0 if it is gone. The spinner moves only when the index
 * changed, and then the tab header is refreshed and the channel reloaded.
 */
package pl.mirotro.live;

import java.util.ArrayList;

import pl.mirotro.tools.YouTubeChannel;

class ChannelListUpdateTask implements Runnable{
    final ChannelSearchTask host;
    final ArrayList items;
    ChannelListUpdateTask(ChannelSearchTask host, ArrayList list) {
        this.host = host;
        items = list;
    }

    public void run() {
        // host.host is the YouTubeFragment that owns the list, adapter and selection state. The
        // adapter is notified only after the list contents are swapped.
        host.host.channels.clear();
        host.host.channels.addAll(items);
        host.host.channelAdapter.notifyDataSetChanged();

        //: check if indexes are not outdated

        //> retrieve old current channel index
        int oldChannelIndex = host.host.currentChannelIndex;
        //> retrieve new current channel index
        host.host.currentChannelIndex = YouTubeChannel.indexOfChannel(host.host.channels, host.host.currentChannel.getChannelId());

        //> fall back to the first channel when not found
        if(host.host.currentChannelIndex < 0) { host.host.currentChannelIndex = 0; }

        //> compare
        if(oldChannelIndex != host.host.currentChannelIndex) {
            host.host.channelSpinnerReady = false;
            try {
                host.host.getChannelSpinner().setSelection(host.host.currentChannelIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //: reload current channel data
        host.host.currentChannel = host.host.channels.get(host.host.currentChannelIndex);

        //> update UI
        host.host.currentTab.setSubscriberCount(host.host.currentChannel.getVideoCount(), true);
        host.host.currentTab.setBanner(
                host.host.currentChannel.getDescription(),
                host.host.currentChannel.getCategory(),
                true
        );

        host.host.loadChannelFromIntent(true);
    }
}
