/*
 * Runnable that calls the cards fragment's refreshLiveData each time it is run.
 */
package pl.mirotro.live;

class ReloadRunnable implements Runnable
        {
        final CardsFragment fragment;

        ReloadRunnable(CardsFragment fragment)
            {
            this.fragment = fragment;
            }

        @Override
        public void run()
            {
            fragment.refreshLiveData();
            }
        }
