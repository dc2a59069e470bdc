/*
 * Plain JUnit tests, without Robolectric, for MaxiCodeReader. A MaxiCode symbol is rendered with
 * Okapi Barcode into a Java2D image, turned into a ZXing BinaryBitmap and decoded back to its
 * text. An all-white image must throw NotFoundException instead.
 */
package app.maxicode;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

import uk.org.okapibarcode.backend.MaxiCode;
import uk.org.okapibarcode.graphics.Color;
import uk.org.okapibarcode.output.Java2DRenderer;

public class MaxiCodeReaderTest {

    /**
     * Copies the image's ARGB pixels row by row (scan width w) into an RGBLuminanceSource.
     * HybridBinarizer then thresholds them to black and white for the reader.
     */
    private static BinaryBitmap bitmap(BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight();
        int[] pixels = img.getRGB(0, 0, w, h, null, 0, w);
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
    }

    @Test
    public void decodesPureMaxiCodeImage() throws Exception {
        MaxiCode symbol = new MaxiCode();
        symbol.setMode(4);
        symbol.setContent("Tonne 17 Gelber Sack");
        // Each module is drawn 8 pixels wide, so a symbol W modules wide becomes an image 8 × W
        // pixels wide.
        int mag = 8;
        BufferedImage img = new BufferedImage(symbol.getWidth() * mag, symbol.getHeight() * mag, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        new Java2DRenderer(g, mag, Color.WHITE, Color.BLACK).render(symbol);
        g.dispose();

        Result result = new MaxiCodeReader().decode(bitmap(img));

        assertEquals("Tonne 17 Gelber Sack", result.getText());
        assertEquals(BarcodeFormat.MAXICODE, result.getBarcodeFormat());
        // The decoded result must carry no result points.
        assertEquals(0, result.getResultPoints().length);
    }

    @Test(expected = NotFoundException.class)
    public void allWhiteImageIsNotFound() throws Exception {
        // A 90 × 90 white square holds no dark modules, so the reader must not find a symbol.
        BufferedImage img = new BufferedImage(90, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 90, 90);
        g.dispose();
        new MaxiCodeReader().decode(bitmap(img));
    }
}
