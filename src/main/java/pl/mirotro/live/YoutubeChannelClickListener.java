/*
 * On click, stores the default channel id from the string resources as the page extra and opens
 * the YouTube page.
 */
package pl.mirotro.live;

import android.view.View;

import pl.mirotro.BaseActivity;
import pl.mirotro.MiroTroActivity;
import pl.mirotro.R;

class YoutubeChannelClickListener implements View.OnClickListener
    {
    final CardsFragment fragment;
    final MiroTroActivity activity;

    YoutubeChannelClickListener(CardsFragment fragment, MiroTroActivity activity)
        {
        this.fragment = fragment;
        this.activity = activity;
        }

    @Override
    public void onClick(View v)
        {
        // The id is read from resources at click time, and putExtra replaces any earlier page
        // extra on the intent.
        activity.getIntent().putExtra("pl.mirotro.android.intent.extra.PAGE_EXTRA", fragment.getString(R.string.youtube_id_channel_default));
        activity.openPage(BaseActivity.PageType.YOUTUBE);
        }
    }
