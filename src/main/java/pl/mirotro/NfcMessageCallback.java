/*
 * Builds the NDEF message offered over NFC. A message with only the application record is stored
 * first, then NfcRecordCallback runs through UiThreadRunner and replaces it with one holding the
 * page name, URL and id.
 */
package pl.mirotro;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;

import pl.mirotro.tools.UiThreadRunner;

class NfcMessageCallback implements NfcAdapter.CreateNdefMessageCallback {
    final BaseActivity activity;
    /**
     * Written here first and then by NfcRecordCallback; its value after runAndWait returns is what
     * gets handed back.
     */
    NdefMessage message;

    NfcMessageCallback(final BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public NdefMessage createNdefMessage(final NfcEvent nfcEvent) {
        final NdefRecord recordAar = NdefRecord.createApplicationRecord(activity.getPackageName());
        final NdefRecord[] records = { recordAar };
        message = new NdefMessage(records);
        final UiThreadRunner.UiCallback callback = new NfcRecordCallback(this);
        final UiThreadRunner runner = new UiThreadRunner(activity, callback);
        runner.runAndWait();
        return message;
    }
}
