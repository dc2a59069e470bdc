/*
 * Tests FileActions, both through a web page in the app and directly. Web links with the appscan,
 * appupload and appselect schemes, and the page's file chooser, each start an activity for a
 * result. The test answers each one through the shadow activity and checks the effect: the page
 * reloaded with the decoded code, a file stored by the test server, URIs handed to the chooser
 * callback, or a view intent. The helpers render real Aztec and MaxiCode symbols to Bitmaps, and
 * the second test checks that decode reads both and returns null for a blank image.
 */
package app.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.google.zxing.aztec.AztecWriter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.R;
import settings.AppSettings;
import testutil.DataServer;
import testutil.ScreenFlow;

import uk.org.okapibarcode.backend.MaxiCode;
import uk.org.okapibarcode.graphics.Color;
import uk.org.okapibarcode.output.Java2DRenderer;

@RunWith(RobolectricTestRunner.class)
public class FileActionsTest {

    /**
     * Encodes the text as a 200 by 200 Aztec matrix and copies it into row-major ARGB pixels at
     * index y * width + x, set modules opaque black and the rest opaque white.
     */
    static Bitmap aztec(String text) {
        BitMatrix m = new AztecWriter().encode(text, BarcodeFormat.AZTEC, 200, 200);
        int[] px = new int[m.getWidth() * m.getHeight()];
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++)
                px[y * m.getWidth() + x] = m.get(x, y) ? 0xff000000 : 0xffffffff;
        return Bitmap.createBitmap(px, m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * Draws a MaxiCode symbol with Java2D at 6 pixels per module, then copies the image's ARGB
     * pixels, read row by row, into an Android Bitmap of the same size.
     */
    static Bitmap maxiCode(String text) {
        MaxiCode symbol = new MaxiCode();
        symbol.setMode(4);
        symbol.setContent(text);
        BufferedImage img = new BufferedImage(symbol.getWidth() * 6, symbol.getHeight() * 6, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        new Java2DRenderer(g, 6, Color.WHITE, Color.BLACK).render(symbol);
        g.dispose();
        int[] px = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        return Bitmap.createBitmap(px, img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);
    }

    @Test
    public void webPageScansUploadsChoosesAndSelectsThroughTheActivity() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        DataServer server = new DataServer(ctx);
        // The page URLs point at the test server's own port, so uploads land in its directory.
        String base = "http://127.0.0.1:" + server.server.getAddress().getPort() + "/app/";
        try {
            Intent route = new Intent().putExtra("link_url", base + "info.html");
            Activity page = ScreenFlow.follow(ScreenFlow.start(AppSettings.get(ctx).getScreens().getMainActivityClass(), route));

            ScreenFlow.tapLink(page, "appscan:" + base + "info.html");
            Intent capture = shadowOf(page).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
            // The camera result is answered with a thumbnail bitmap in the "data" extra. The
            // decoded text is URL-encoded into a code query on the page URL, with its space
            // becoming %20.
            shadowOf(page).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", aztec("Tonne 4711")));
            Activity result = ScreenFlow.follow(page);
            assertEquals(base + "info.html?code=Tonne%204711", shadowOf((WebView) result.findViewById(R.id.web_page_view)).getLastLoadedUrl());

            Uri photo = Uri.parse("content://app.test.photos/1");
            // A 1234-byte stream registered for this content URI stands in as the picked photo's
            // data.
            shadowOf(ctx.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[1234]));
            ScreenFlow.tapLink(page, "appupload:" + base + "upload");
            Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
            assertEquals("image/*", pick.getType());
            shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
            String uploaded = ctx.getString(R.string.files_uploaded);
            // The upload finishes off the main thread, so the test waits until the success toast
            // appears before checking the server's uploads directory for exactly one file.
            ScreenFlow.waitUntil(() -> uploaded.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
            assertEquals(uploaded, ShadowToast.getTextOfLatestToast());
            assertEquals(1, new File(server.dir, "uploads").list().length);

            WebView web = page.findViewById(R.id.web_page_view);
            Uri[][] chosen = new Uri[1][];
            // Calls the page's WebChromeClient directly, as a file input in the page would; the
            // callback stores the URIs it is given.
            shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> chosen[0] = uris, null);
            Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
            shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
            assertArrayEquals(new Uri[] { photo }, chosen[0]);

            ScreenFlow.tapLink(page, "appselect:");
            Intent select = shadowOf(page).getNextStartedActivityForResult().intent;
            shadowOf(page).receiveResult(select, Activity.RESULT_OK, new Intent().setData(photo));
            // Selecting a file is answered by a view intent for the same URI, started without
            // asking for a result.
            Intent view = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(photo, view.getData());
        } finally {
            server.stop();
        }
    }

    @Test
    public void decodesAztecThenMaxiCodeAndNothingInABlankImage() {
        // decode reads the Aztec symbol first, then the MaxiCode one, and returns null for a plain
        // white image with no symbol.
        assertEquals("Tonne 4711", FileActions.decode(aztec("Tonne 4711")));
        assertEquals("Gelber Sack 17", FileActions.decode(maxiCode("Gelber Sack 17")));
        Bitmap blank = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xffffffff);
        assertNull(FileActions.decode(blank));
    }
}
