/*
 * On click, gives the cards fragment's openFacebook method this listener's own fixed Facebook page
 * address to open.
 */
package pl.mirotro.live;

import android.view.View;

class FacebookStreamerListener implements View.OnClickListener
    {
    final CardsFragment fragment;

    FacebookStreamerListener(CardsFragment fragment)
        {
        this.fragment = fragment;
        }

    @Override
    public void onClick(View v)
        {
        fragment.openFacebook("https://www.facebook.com/examplegamerpage");
        }
    }
