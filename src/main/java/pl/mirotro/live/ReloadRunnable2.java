package pl.mirotro.live;

/**
 * Has the same effect as ReloadRunnable: asks the fragment to refresh its live data.
 */
class ReloadRunnable2 implements Runnable
        {
        final CardsFragment fragment;

        ReloadRunnable2(CardsFragment fragment)
            {
            this.fragment = fragment;
            }

        @Override
        public void run()
            {
            fragment.refreshLiveData();
            }
        }
