package pl.mirotro;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import pl.mirotro.tools.UiThreadRunner;

class NfcRecordCallback implements UiThreadRunner.UiCallback {
    final NfcMessageCallback nfcMessageCallback;

    NfcRecordCallback(final NfcMessageCallback nfcMessageCallback) {
        this.nfcMessageCallback = nfcMessageCallback;
    }

    @Override
    public void onComplete() {
        // Each string is encoded with the platform default charset. A null page name, URL or id
        // throws here.
        final NdefRecord pageName = nfcMessageCallback.activity.createNdefRecord(nfcMessageCallback.activity
                .getCurrentPageName().getBytes());
        final NdefRecord pageUrl = nfcMessageCallback.activity.createNdefRecord(nfcMessageCallback.activity
                .getCurrentPageUrl().getBytes());
        final NdefRecord pageId = nfcMessageCallback.activity.createNdefRecord(nfcMessageCallback.activity
                .getCurrentPageId().getBytes());
        final NdefRecord recordAar = NdefRecord.createApplicationRecord(nfcMessageCallback.activity.getPackageName());
        // The order is page name, URL, id, then the application record. A reader that indexes records
        // by position depends on it.
        final NdefRecord[] records = { pageName, pageUrl, pageId, recordAar };
        nfcMessageCallback.message = new NdefMessage(records);
    }
}
