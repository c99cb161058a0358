/*
 * On click, stores the forum's new-content search address as the page extra on the activity's
 * intent, then opens the forum page.
 */
package pl.mirotro.live;

import android.view.View;

import pl.mirotro.BaseActivity;
import pl.mirotro.MiroTroActivity;

class ForumClickListener implements View.OnClickListener
    {
    final CardsFragment fragment;
    final MiroTroActivity activity;

    ForumClickListener(CardsFragment fragment, MiroTroActivity activity)
        {
        this.fragment = fragment;
        this.activity = activity;
        }

    @Override
    public void onClick(View v)
        {
        // putExtra replaces any page extra an earlier click left on the intent.
        activity.getIntent().putExtra("pl.mirotro.android.intent.extra.PAGE_EXTRA", "http://forum.musicboard.example/index.php?app=core&module=search&do=viewNewContent");
        activity.openPage(BaseActivity.PageType.FORUM);
        }
    }
