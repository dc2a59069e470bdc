/*
 * Renders a ZXing Aztec symbol into a padded RGB image and decodes it with AztecReader. The test
 * checks the text, the format, the metadata and the result points, which are reported both in the
 * result and through the callback hint. A blank image must throw NotFoundException.
 */
package aztec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.aztec.AztecWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class AztecReaderTest {

    /**
     * Copies the matrix into a grayscale-able pixel array with a white border of 10 pixels on
     * every side, the quiet zone a detector needs. For example, a 60x60 matrix gives an 80x80
     * image, with the symbol at pixels 10 to 69.
     */
    private static BinaryBitmap image(BitMatrix m) {
        int w = m.getWidth() + 20, h = m.getHeight() + 20;
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Pixels in the border and unset matrix modules are white; only set modules inside
                // the border are black.
                boolean black = x >= 10 && y >= 10 && x < w - 10 && y < h - 10 && m.get(x - 10, y - 10);
                pixels[y * w + x] = black ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
    }

    @Test
    public void decodesAztecSymbolAndReportsResultPoints() throws Exception {
        BitMatrix m = new AztecWriter().encode("Abfuhr 2024: Restmuell", BarcodeFormat.AZTEC, 120, 120);
        List<ResultPoint> seen = new ArrayList<>();
        // Every point that the reader reports while detecting is added to seen, so that it can be
        // compared with the points in the final result.
        Map<DecodeHintType, Object> hints = Map.of(DecodeHintType.NEED_RESULT_POINT_CALLBACK,
                (com.google.zxing.ResultPointCallback) seen::add);

        Result result = new AztecReader().decode(image(m), hints);

        assertEquals("Abfuhr 2024: Restmuell", result.getText());
        assertEquals(BarcodeFormat.AZTEC, result.getBarcodeFormat());
        // The callback must have been called once per result point.
        assertEquals(result.getResultPoints().length, seen.size());
        assertTrue(seen.size() > 0);
        assertEquals("]z0", result.getResultMetadata().get(com.google.zxing.ResultMetadataType.SYMBOLOGY_IDENTIFIER));
        // A freshly rendered symbol needs no error correction, so zero corrected errors are
        // expected.
        assertEquals(0, result.getResultMetadata().get(com.google.zxing.ResultMetadataType.ERRORS_CORRECTED));
    }

    @Test(expected = NotFoundException.class)
    public void blankImageIsNotFound() throws Exception {
        // An empty 60x60 matrix renders as an all-white image, in which no symbol can be found.
        new AztecReader().decode(image(new BitMatrix(60, 60)));
    }
}
