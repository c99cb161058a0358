/*
 * Switches the fragment between uploads and playlists when the action spinner changes. The first
 * event, fired when the adapter is attached, is ignored.
 */
package pl.mirotro.live;

import android.view.View;
import android.widget.AdapterView;

class NavigationSelectListener implements AdapterView.OnItemSelectedListener
{
    final YouTubeFragment fragment;

    NavigationSelectListener(YouTubeFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id)
    {
        // Spinner positions map to enum ordinals, so yt_actions must list UPLOADS before
        // PLAYLISTS; any position of 2 or more throws ArrayIndexOutOfBoundsException.
        fragment.currentChannelTab = YouTubeFragment.ChannelTab.values()[pos];

        if (!fragment.actionSpinnerReady)
        {
            fragment.actionSpinnerReady = true;
        }
        else
        {
            // The rebuilt tab keeps the current channel because its arguments are copied from the
            // fragment's.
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
