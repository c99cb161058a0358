/*
 * Dispatches drawer button clicks by view id. The two refresh buttons reload the stream or chat
 * provider and close the right drawer after a delay; the info button only calls loadLiveInfo;
 * every other button closes the drawer at once and hands a link from the current channel to
 * another page, an app or an outside handler. Ids without a case are ignored.
 */
package pl.mirotro.live;

import android.view.View;

import pl.mirotro.MiroTroActivity;
import pl.mirotro.R;
import pl.mirotro.BaseActivity.PageType;

class LiveButtonClickListener implements View.OnClickListener {
    final LiveFragment owner;

    LiveButtonClickListener(LiveFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.imageButtonRefreshStream:
                owner.loadStreamProvider();
                owner.getMiroTroActivity().closeRightDrawerDelayed();
                break;
            case R.id.imageButtonRefreshChat:
                owner.loadChatProvider();
                owner.getMiroTroActivity().closeRightDrawerDelayed();
                break;
            case R.id.imageButtonYT:
                // Declared in this case but scoped to the whole switch block, so the
                // buttonLiveGame case reuses it by plain assignment.
                MiroTroActivity activity = owner.getMiroTroActivity();
                activity.closeRightDrawer();
                // Only the first YouTube id is used, stored in the page extra for the opened page
                // to read; an empty id list makes get(0) throw IndexOutOfBoundsException.
                activity.getIntent().putExtra("pl.mirotro.android.intent.extra.PAGE_EXTRA", owner.currentChannel.getYtIdsList().get(0));
                activity.openPage(PageType.YOUTUBE);
                break;
            case R.id.imageButtonFB:
                owner.getMiroTroActivity().closeRightDrawer();
                owner.openFacebook(owner.currentChannel.getFacebookUrl());
                break;
            case R.id.imageButtonGplus:
                owner.getMiroTroActivity().closeRightDrawer();
                // The package name aims the G+ URI at that app.
                owner.openUriInPackage(owner.currentChannel.getGplusUri(), "com.google.android.apps.plus");
                break;
            case R.id.imageButtonTS3:
                owner.getMiroTroActivity().closeRightDrawer();
                // Left to checkTs3Client in the fragment.
                owner.checkTs3Client();
                break;
            case R.id.imageButtonDM:
                owner.getMiroTroActivity().closeRightDrawer();
                // Each streaming app button passes its app URI, package name, true, a display name
                // and a not-found message from resources.
                owner.openUriWithFallback(owner.currentChannel.dailymotionUri(),
                        "com.dailymotion.dailymotion", true,
                        owner.getString(R.string.dailymotion),
                        owner.getString(R.string.dailymotion_not_found));
                break;
            case R.id.imageButtonGL:
                owner.getMiroTroActivity().closeRightDrawer();
                // Opened through openExternal with no package or fallback text.
                owner.openExternal(owner.currentChannel.gamingliveUri());
                break;
            case R.id.imageButtonH:
                owner.getMiroTroActivity().closeRightDrawer();
                owner.openUriWithFallback(owner.currentChannel.hitboxAppUri(),
                        "hitbox.app", true,
                        owner.getString(R.string.hitbox),
                        owner.getString(R.string.hitbox_not_found));
                break;
            case R.id.imageButtonT:
                owner.getMiroTroActivity().closeRightDrawer();
                owner.openUriWithFallback(owner.currentChannel.twitchAppUri(),
                        "tv.twitch.android.app", true,
                        owner.getString(R.string.twitch),
                        owner.getString(R.string.twitch_not_found));
                break;
            case R.id.imageButtonU:
                owner.getMiroTroActivity().closeRightDrawer();
                owner.openUriWithFallback(owner.currentChannel.ustreamMobileUri(),
                        "tv.ustream.ustream", true,
                        owner.getString(R.string.ustream),
                        owner.getString(R.string.ustream_not_found));
                break;
            case R.id.buttonLiveGame:
                activity = owner.getMiroTroActivity();
                activity.closeRightDrawer();
                // The search URL depends on the current stream provider, so the same button
                // searches different sites.
                activity.getIntent().putExtra("pl.mirotro.android.intent.extra.PAGE_EXTRA", owner.currentChannel.getSearchUrl(owner.currentStreamProvider));
                activity.openPage(PageType.BLOG);
                break;
            case R.id.buttonLiveInfo:
                // Unlike the other buttons, this leaves the drawer open.
                owner.loadLiveInfo();
                break;
        }
    }
}
