/*
 * On click, opens the live page. When the activity has no live fragment yet, it first stores the
 * primary live stream's slug as the page extra.
 */
package pl.mirotro.live;

import android.view.View;

import pl.mirotro.BaseActivity;
import pl.mirotro.MiroTroActivity;

class LiveClickListener implements View.OnClickListener
    {
    final CardsFragment fragment;
    final MiroTroActivity activity;

    LiveClickListener(CardsFragment fragment, MiroTroActivity activity)
        {
        this.fragment = fragment;
        this.activity = activity;
        }

    @Override
    public void onClick(View v)
        {
        // When the fragment already exists, the intent's page extra stays as it was.
        if (activity.liveFragment == null) {
            activity.getIntent().putExtra("pl.mirotro.android.intent.extra.PAGE_EXTRA", fragment.findPrimaryStream(fragment.liveItems).getLiveSlug());
        }
        activity.openPage(BaseActivity.PageType.LIVE);
        }
    }
