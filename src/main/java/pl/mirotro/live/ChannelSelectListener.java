/*
 * Reacts to the channel spinner by recording the chosen channel on the fragment and reporting a
 * screen view for it. From the second event on, it also rebuilds the visible tab for that channel.
 * The first event is ignored because attaching the adapter fires a selection of its own.
 */
package pl.mirotro.live;

import android.view.View;
import android.widget.AdapterView;

import pl.mirotro.tools.ToolUtils;

class ChannelSelectListener implements AdapterView.OnItemSelectedListener
{
    final YouTubeFragment fragment;

    ChannelSelectListener(YouTubeFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id)
    {
        fragment.currentChannelIndex = pos;
        fragment.currentChannel = fragment.channels.get(fragment.currentChannelIndex);

        ToolUtils.trackScreen(fragment.getActivity().getApplicationContext(),
                              fragment.pageType.name() + " - " + fragment.currentChannel.getTitle() +
                              " - " + fragment.currentChannel.getChannelId());

        if (!fragment.channelSpinnerReady)
        {
            fragment.channelSpinnerReady = true;
        }
        else
        {
            // This must run before the tab is built: the create methods copy the fragment's
            // arguments, and the new tab reads its channel from this key.
            fragment.getArguments().putString("channelYTJSON", fragment.channels.get(fragment.currentChannelIndex).toString());

            switch (fragment.currentChannelTab)
            {
                case UPLOADS:
                {
                    fragment.showTab(fragment.createUploadsTab());
                    break;
                }
                case PLAYLISTS:
                {
                    fragment.showTab(fragment.createPlaylistsTab());
                    break;
                }
            }
        }
        return;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {
    }
}
