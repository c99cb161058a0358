/*
 * Runs on the main thread after an intent switches the channel. If the view exists, it unwinds
 * every back-stack entry, such as searches, and rebinds each tab it reveals. It then reselects the
 * channel spinner.
 */
package pl.mirotro.live;

import pl.mirotro.R;

class TabRefreshRunnable implements Runnable
{
    final YouTubeFragment fragment;

    TabRefreshRunnable(YouTubeFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        if (fragment.getView() != null)
        {
            android.support.v4.app.FragmentManager manager = fragment.getChildFragmentManager();

            while (manager.popBackStackImmediate())
            {
                fragment.currentTab = (YouTubeTabFragment)manager.findFragmentById(R.id.youtube_tab);
                fragment.currentTab.setHost(fragment);
                fragment.currentTab.onShowError();
            }

            // Set to ready so the coming selection event rebuilds the tab instead of being
            // ignored.
            fragment.channelSpinnerReady = true;
            fragment.getChannelSpinner().setSelection(fragment.currentChannelIndex);
        }
        return;
    }
}
