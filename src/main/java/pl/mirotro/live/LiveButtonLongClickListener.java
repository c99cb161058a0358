/*
 * Handles long presses on the drawer buttons. Refresh buttons show their content description as a
 * short toast; channel buttons open a browser menu for that service's web URL anchored on the
 * pressed view, with Facebook using its own menu; unknown ids return false so default long-click
 * handling runs.
 */
package pl.mirotro.live;

import android.view.View;
import android.widget.Toast;

import pl.mirotro.R;
import pl.mirotro.tools.ToolUtils;

class LiveButtonLongClickListener implements View.OnLongClickListener {
    final LiveFragment owner;

    LiveButtonLongClickListener(LiveFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View v) {
        boolean consumed = true;
        switch(v.getId())
        {
            case R.id.imageButtonRefreshStream:
                ToolUtils.showToastText(owner.getActivity().getBaseContext(),
                        v.getContentDescription(), Toast.LENGTH_SHORT);
                break;
            case R.id.imageButtonRefreshChat:
                ToolUtils.showToastText(owner.getActivity().getBaseContext(),
                        v.getContentDescription(), Toast.LENGTH_SHORT);
                break;
            case R.id.imageButtonYT:
                owner.showBrowserMenu("https://www.youtube.com/channel/" + owner.currentChannel.getYtIdsList().get(0), v);
                break;
            case R.id.imageButtonFB:
                owner.showFacebookMenu(owner.currentChannel.getFacebookUrl(), v);
                break;
            case R.id.imageButtonGplus:
                owner.showBrowserMenu(owner.currentChannel.getGplusUrl(), v);
                break;
            case R.id.imageButtonTS3:
                owner.showBrowserMenu(owner.currentChannel.getTs3Url(), v);
                break;
            case R.id.imageButtonDM:
                // These use the web URIs, while the click listener uses app URIs such as
                // hitboxAppUri and twitchAppUri.
                owner.showBrowserMenu(owner.currentChannel.dailymotionUri().toString(), v);
                break;
            case R.id.imageButtonGL:
                owner.showBrowserMenu(owner.currentChannel.gamingliveUri().toString(), v);
                break;
            case R.id.imageButtonH:
                owner.showBrowserMenu(owner.currentChannel.hitboxUri().toString(), v);
                break;
            case R.id.imageButtonT:
                owner.showBrowserMenu(owner.currentChannel.twitchUri().toString(), v);
                break;
            case R.id.imageButtonU:
                owner.showBrowserMenu(owner.currentChannel.ustreamUri().toString(), v);
                break;
            case R.id.buttonLiveGame:
                // The same provider-dependent search URL as the click handler.
                owner.showBrowserMenu(owner.currentChannel.getSearchUrl(owner.currentStreamProvider), v);
                break;
            default:
                // The info button and any unknown id end up here.
                consumed = false;
        }
        return consumed;
    }
}
