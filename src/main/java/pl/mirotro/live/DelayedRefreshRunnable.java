/*
 * Re-checks the activity intent for a requested channel, treating it as new, then refreshes stale
 * channel data.
 */
package pl.mirotro.live;

class DelayedRefreshRunnable implements Runnable
{
    final YouTubeFragment fragment;

    DelayedRefreshRunnable(YouTubeFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        fragment.loadChannelFromIntent(true);
        fragment.refreshChannelsIfStale();
    }
}
