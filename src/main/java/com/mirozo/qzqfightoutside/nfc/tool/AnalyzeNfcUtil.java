package com.mirozo.qzqfightoutside.nfc.tool;

import android.net.Uri;
import android.nfc.NdefRecord;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Reads the link out of an NDEF record.
 */
public class AnalyzeNfcUtil {

    /**
     * Prefixes of the NFC Forum URI record type: the first payload byte is an index into this
     * table and the rest of the payload follows the prefix.
     */
    private static final String[] URI_PREFIX = {
            "",
            "http://www.",
            "https://www.",
            "http://",
            "https://",
            "tel:",
            "mailto:",
            "ftp://anonymous:anonymous@",
            "ftp://ftp.",
            "ftps://",
            "sftp://",
            "smb://",
            "nfs://",
            "ftp://",
            "dav://",
            "news:",
            "telnet://",
            "imap:",
            "rtsp://",
            "urn:",
            "pop:",
            "sip:",
            "sips:",
            "tftp:",
            "btspp://",
            "btl2cap://",
            "btgoep://",
            "tcpobex://",
            "irdaobex://",
            "file://",
            "urn:epc:id:",
            "urn:epc:tag:",
            "urn:epc:pat:",
            "urn:epc:raw:",
            "urn:epc:",
            "urn:nfc:",
    };

    /**
     * Returns the record's URI for a well-known URI record or an absolute-URI record, else null.
     */
    public static Uri parse(NdefRecord record) {
        short tnf = record.getTnf();
        if (tnf == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_URI)) {
            byte[] payload = record.getPayload();
            if (payload == null || payload.length == 0) {
                return null;
            }
            int index = payload[0] & 0xFF;
            String prefix = index < URI_PREFIX.length ? URI_PREFIX[index] : "";
            String rest = new String(payload, 1, payload.length - 1, Charset.forName("UTF-8"));
            return Uri.parse(prefix + rest);
        }
        if (tnf == NdefRecord.TNF_ABSOLUTE_URI) {
            return Uri.parse(new String(record.getType(), Charset.forName("UTF-8")));
        }
        return null;
    }
}
