/*
 * On click, hands a fixed Facebook page address to the cards fragment's openFacebook method to
 * open it.
 */
package pl.mirotro.live;

import android.view.View;

class FacebookMainListener implements View.OnClickListener
    {
    final CardsFragment fragment;

    FacebookMainListener(CardsFragment fragment)
        {
        this.fragment = fragment;
        }

    @Override
    public void onClick(View v)
        {
        fragment.openFacebook("https://www.facebook.com/exampleblogpage");
        }
    }
