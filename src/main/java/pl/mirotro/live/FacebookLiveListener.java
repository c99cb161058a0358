/*
 * On click, passes one fixed Facebook page address to the cards fragment's openFacebook method,
 * which does the opening.
 */
package pl.mirotro.live;

import android.view.View;

class FacebookLiveListener implements View.OnClickListener
    {
    final CardsFragment fragment;

    FacebookLiveListener(CardsFragment fragment)
        {
        this.fragment = fragment;
        }

    @Override
    public void onClick(View v)
        {
        fragment.openFacebook("https://www.facebook.com/examplestreampage");
        }
    }
