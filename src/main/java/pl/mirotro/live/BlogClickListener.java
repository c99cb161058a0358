/*
 * On click, stores the music blog address as the page extra on the hosting activity's intent, then
 * asks the activity to open the blog page.
 */
package pl.mirotro.live;

import android.view.View;

import pl.mirotro.BaseActivity;
import pl.mirotro.MiroTroActivity;

class BlogClickListener implements View.OnClickListener
    {
    final CardsFragment fragment;
    final MiroTroActivity activity;

    BlogClickListener(CardsFragment fragment, MiroTroActivity activity)
        {
        this.fragment = fragment;
        this.activity = activity;
        }

    @Override
    public void onClick(View v)
        {
        // putExtra replaces any page extra left on the same intent by an earlier click.
        activity.getIntent().putExtra("pl.mirotro.android.intent.extra.PAGE_EXTRA", "http://musicblog.example/");
        activity.openPage(BaseActivity.PageType.BLOG);
        }
    }
