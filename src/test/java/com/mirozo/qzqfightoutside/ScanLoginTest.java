/*
 * Logs in as player1, opens the QR scanner and feeds it a gallery image holding a real QR code,
 * encoded by ZXing and decoded by the app. qrPicture renders the text as a black-and-white PNG in
 * the app's cache directory. pick hands that file to Gallery.pickFrom through the
 * "actionbar_right" view. Each test then checks three results: the last toast, whether the scanner
 * activity finishes, and the web logins the stub server has recorded.
 */
package com.mirozo.qzqfightoutside;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mirozo.qzqfightoutside.QRcode.ScanLoginQRcodeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The web console logs in by a QR code from a gallery image, decoded for real. */
@RunWith(RobolectricTestRunner.class)
public class ScanLoginTest {
    @Rule
    public final AppDriver app = new AppDriver();
    /**
     * The stub server is taken from AppDriver; the tests only read its webLogins record, where a
     * scanned login appears as one entry.
     */
    private final StubServer server = AppDriver.server();

    /** A PNG holding the text as a QR code, as the web console shows it. */
    static File qrPicture(String text) throws Exception {
        // The bitmap below takes its size from the matrix rather than from the requested 300,
        // because the encoder returns a larger matrix when the code does not fit.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Set modules become opaque black and the rest opaque white, so the picture has no
                // transparent pixels.
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        // createTempFile gives each call a unique name, so picking twice in one test never reuses
        // a file.
        File f = File.createTempFile("qrcode", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, and the quality value is ignored for it, so the modules survive
            // exactly for decoding.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /**
     * Login has to come first, because the scan button is clicked on the screen it leads to; the
     * returned activity is the scanner the tests observe.
     */
    private ScanLoginQRcodeActivity openScanner() {
        app.consentAndLogin("player1");
        app.click("scan");
        return app.waitForActivity(ScanLoginQRcodeActivity.class);
    }

    private void pick(String text) throws Exception {
        Gallery.pickFrom(app, "actionbar_right", qrPicture(text), false);
    }

    @Test
    public void aLoginCodeFromTheGalleryLogsTheWebConsoleIn() throws Exception {
        ScanLoginQRcodeActivity scanner = openScanner();
        pick("http://127.0.0.1/scan?scanType=login_web&key=K-4711");
        // The last toast is the failure message, so a timeout shows what the app said instead of
        // finishing within 5000 ms.
        assertTrue(AppDriver.lastToast(), app.waitFor(scanner::isFinishing, 5000));
        assertEquals("成功", AppDriver.lastToast());
        // The entry joins a leading value with the key taken from the link's key parameter, here
        // K-4711.
        assertTrue(server.webLogins().contains("2:K-4711"));
    }

    @Test
    public void otherCodesAreReportedAndTheScannerStays() throws Exception {
        ScanLoginQRcodeActivity scanner = openScanner();
        // Counting before the picks makes the final check concern only what these two scans
        // caused.
        int before = server.webLogins().size();
        pick("just some text");
        assertTrue(app.waitFor(() -> "暂无法识别该二维码".equals(AppDriver.lastToast()), 5000));
        // Without the reset, the second wait could pass on the toast left by the first pick.
        ShadowToast.reset();
        // A well-formed app link whose scanType is not login_web must be refused the same way as
        // plain text.
        pick("http://127.0.0.1/scan?scanType=ble_name&bleName=R-0001");
        assertTrue(app.waitFor(() -> "暂无法识别该二维码".equals(AppDriver.lastToast()), 5000));
        // Refused codes keep the scanner open, so the user can try another picture.
        assertFalse(scanner.isFinishing());
        assertEquals(before, server.webLogins().size());
    }
}
