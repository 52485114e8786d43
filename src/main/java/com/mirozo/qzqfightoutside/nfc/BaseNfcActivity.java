package com.mirozo.qzqfightoutside.nfc;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;

import com.mirozo.qzqfightoutside.base.BaseActivity;

/**
 * Screens that read NFC tags. While the screen is in front, tags with an NDEF http(s) link or a
 * MIME record come to this activity itself (foreground dispatch) and arrive in onNewIntent with
 * NfcAdapter.ACTION_NDEF_DISCOVERED; subclasses read them there. mNfcAdapter is null on devices
 * without NFC.
 */
public class BaseNfcActivity extends BaseActivity {
    protected NfcAdapter mNfcAdapter;
    private PendingIntent mPendingIntent;
    private IntentFilter[] mFilters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int flags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The NFC service fills in the tag extras, so the intent must stay mutable.
            flags = PendingIntent.FLAG_MUTABLE;
        }
        mPendingIntent = PendingIntent.getActivity(this, 0, intent, flags);

        IntentFilter linkFilter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        linkFilter.addDataScheme("http");
        linkFilter.addDataScheme("https");
        IntentFilter mimeFilter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            mimeFilter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException(e);
        }
        mFilters = new IntentFilter[]{linkFilter, mimeFilter};
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }
}
