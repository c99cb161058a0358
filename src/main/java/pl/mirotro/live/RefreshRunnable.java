/*
 * Runnable that calls the cards fragment's refreshOtherDataNow each time it runs.
 */
package pl.mirotro.live;

class RefreshRunnable implements Runnable
        {
        final CardsFragment fragment;

        RefreshRunnable(CardsFragment fragment)
            {
            this.fragment = fragment;
            }

        @Override
        public void run()
            {
            fragment.refreshOtherDataNow();
            }
        }
