/*
 * On click, stores the live channel id from the string resources as the page extra, then opens the
 * YouTube page.
 */
package pl.mirotro.live;

import android.view.View;

import pl.mirotro.BaseActivity;
import pl.mirotro.MiroTroActivity;
import pl.mirotro.R;

class YoutubeLiveClickListener implements View.OnClickListener
    {
    final CardsFragment fragment;
    final MiroTroActivity activity;

    YoutubeLiveClickListener(CardsFragment fragment, MiroTroActivity activity)
        {
        this.fragment = fragment;
        this.activity = activity;
        }

    @Override
    public void onClick(View v)
        {
        // The resource is read at each click, and putExtra overwrites any page extra already on
        // the intent.
        activity.getIntent().putExtra("pl.mirotro.android.intent.extra.PAGE_EXTRA", fragment.getString(R.string.youtube_id_channel_live));
        activity.openPage(BaseActivity.PageType.YOUTUBE);
        }
    }
