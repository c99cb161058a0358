/*
 * Runnable that hides the cards fragment's progress indicator by calling setProgressVisible(false)
 * when it runs.
 */
package pl.mirotro.live;

class HideProgressRunnable implements Runnable
        {
        final CardsFragment fragment;

        HideProgressRunnable(CardsFragment fragment)
            {
            this.fragment = fragment;
            }

        @Override
        public void run()
            {
            fragment.setProgressVisible(false);
            }
        }
