/*
 * Turns an NFC tag message into a launch of the main activity, then closes itself. onNewIntent
 * only stores a new intent; onResume, the one place it is read, acts on it. The first three
 * records of the first message give a page name, a link and a page extra.
 */
package pl.mirotro;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import pl.mirotro.BaseActivity.PageType;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class NdefDiscoveredActivity extends Activity {

    void handleNdefIntent(Intent intent) {

        Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        // A message without the three records opens nothing.
        if (rawMsgs == null || rawMsgs.length == 0 || ((NdefMessage) rawMsgs[0]).getRecords().length < 3) {
            finish();
            return;
        }
        NdefMessage message = (NdefMessage) rawMsgs[0];
        byte[] pageNameBytes = message.getRecords()[0].getPayload();
        byte[] uriBytes = message.getRecords()[1].getPayload();
        byte[] pageExtraBytes = message.getRecords()[2].getPayload();
        // Payloads are decoded with the platform default charset, and records past the third are
        // ignored.
        String pageName = new String(pageNameBytes);
        String uriString = new String(uriBytes);
        String pageExtra = new String(pageExtraBytes);

        Intent launchIntent = new Intent(getApplicationContext(), MiroTroActivity.class);

        // A non-empty link wins and is sent as the intent data, so the page name and extra go
        // unused.
        if (!uriString.isEmpty())
            launchIntent.setData(Uri.parse(uriString));
        else {
            PageType page = PageType.fromName(pageName);
            // Only a page whose PageType comes before RECENT is passed on; otherwise the main
            // activity opens with neither extra.
            if (page.ordinal() < PageType.RECENT.ordinal()) {
                launchIntent.putExtra("pl.mirotro.android.intent.extra.PAGE", pageName);
                // An empty third record leaves the extra unset.
                if (!pageExtra.isEmpty())
                    launchIntent.putExtra("pl.mirotro.android.intent.extra.PAGE_EXTRA", pageExtra);
            }
        }
        startActivity(launchIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        // onResume follows a new intent, so storing it here is enough for it to be handled.
        setIntent(newIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction()))
            handleNdefIntent(getIntent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(getApplicationContext()).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(getApplicationContext()).reportActivityStop(this);
    }
}
