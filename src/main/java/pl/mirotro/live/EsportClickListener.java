/*
 * On click, opens the esport page. When the activity has no esport fragment yet, it first stores
 * the primary esport stream's slug as the page extra.
 */
package pl.mirotro.live;

import android.view.View;

import pl.mirotro.BaseActivity;
import pl.mirotro.MiroTroActivity;

class EsportClickListener implements View.OnClickListener
    {
    final CardsFragment fragment;
    final MiroTroActivity activity;

    EsportClickListener(CardsFragment fragment, MiroTroActivity activity)
        {
        this.fragment = fragment;
        this.activity = activity;
        }

    @Override
    public void onClick(View v)
        {
        // When the fragment already exists, the intent's page extra is left as it was.
        if (activity.esportFragment == null) {
            activity.getIntent().putExtra("pl.mirotro.android.intent.extra.PAGE_EXTRA", fragment.findPrimaryStream(fragment.esportItems).getLiveSlug());
        }
        activity.openPage(BaseActivity.PageType.ESPORT);
        }
    }
