/*
 * Stores the spinner's chosen position as the chat view state and closes the right drawer after a
 * delay.
 */
package pl.mirotro.live;

import android.view.View;
import android.widget.AdapterView;

class ChatModeSpinnerListener implements AdapterView.OnItemSelectedListener {
    final LiveFragment owner;

    ChatModeSpinnerListener(LiveFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // The position indexes ViewState.values(), so spinner entries must follow the enum's
        // declaration order; picking the current state again does nothing.
        if (owner.chatViewState != LiveFragment.ViewState.values()[pos]) {
            owner.chatViewState = LiveFragment.ViewState.values()[pos];
            owner.getMiroTroActivity().closeRightDrawerDelayed();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
