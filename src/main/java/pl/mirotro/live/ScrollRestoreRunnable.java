/*
 * Scrolls the given ScrollView to the fragment's saved position, with x from savedScroll[0] and y
 * from savedScroll[1]. The array is read when the runnable runs, not when it is built.
 */
package pl.mirotro.live;

import android.widget.ScrollView;

class ScrollRestoreRunnable implements Runnable
        {
        final CardsFragment fragment;
        final ScrollView scrollView;

        ScrollRestoreRunnable(CardsFragment fragment, ScrollView scrollView)
            {
            this.fragment = fragment;
            this.scrollView = scrollView;
            }

        @Override
        public void run()
            {
            scrollView.scrollTo(fragment.savedScroll[0], fragment.savedScroll[1]);
            }
        }
