package app.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.google.zxing.aztec.AztecWriter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.org.okapibarcode.backend.MaxiCode;
import uk.org.okapibarcode.graphics.Color;
import uk.org.okapibarcode.output.Java2DRenderer;

@RunWith(RobolectricTestRunner.class)
public class FileActionsTest {

    static Bitmap aztec(String text) {
        BitMatrix m = new AztecWriter().encode(text, BarcodeFormat.AZTEC, 200, 200);
        int[] px = new int[m.getWidth() * m.getHeight()];
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++)
                px[y * m.getWidth() + x] = m.get(x, y) ? 0xff000000 : 0xffffffff;
        return Bitmap.createBitmap(px, m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
    }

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
    public void decodesAztecThenMaxiCodeAndNothingInABlankImage() {
        assertEquals("Tonne 4711", FileActions.decode(aztec("Tonne 4711")));
        assertEquals("Gelber Sack 17", FileActions.decode(maxiCode("Gelber Sack 17")));
        Bitmap blank = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xffffffff);
        assertNull(FileActions.decode(blank));
    }
}
