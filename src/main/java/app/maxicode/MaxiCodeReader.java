/*
 * Decodes a MaxiCode symbol from a binarized image by assuming the symbol fills the bounding box
 * of all black pixels. It resamples that box onto the fixed module grid and passes the grid, with
 * any hints, to the ZXing MaxiCode decoder. The decoder's text, raw bytes, corrected-error count
 * and optional error correction level become a ZXing Result that carries no position points.
 */
package app.maxicode;

import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.maxicode.decoder.Decoder;

public final class MaxiCodeReader implements Reader {
    private static final ResultPoint[] NO_POINTS = new ResultPoint[0];
    private final Decoder decoder = new Decoder();

    // Samples the 30x33 module grid from the enclosing rectangle; odd rows are shifted by half a module.
    private static BitMatrix extractBitMatrix(BitMatrix bits) throws NotFoundException {
        // The rectangle is null when the image has no black pixel, and that is reported as "not
        // found".
        int[] rect = bits.getEnclosingRectangle();
        if (rect == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        int left = rect[0];
        int top = rect[1];
        int width = rect[2];
        int height = rect[3];
        BitMatrix matrix = new BitMatrix(30, 33);
        for (int row = 0; row < 33; row++) {
            // Samples the vertical centre of each of the 33 row cells, clamped to the last pixel
            // row; with height 330, row 0 reads pixel row 5 and row 1 reads row 15, each offset by
            // top.
            int srcY = Math.min(((row * height) + (height / 2)) / 33, height - 1) + top;
            for (int col = 0; col < 30; col++) {
                // With width 300, column 0 reads x 5 on even rows and x 10 on odd rows; on odd
                // rows column 29 computes 300, which the clamp pulls back to 299.
                if (bits.get(Math.min((((col * width) + (width / 2)) + (((row & 1) * width) / 2)) / 30, width - 1) + left, srcY)) {
                    matrix.set(col, row);
                }
            }
        }
        return matrix;
    }

    @Override
    public Result decode(BinaryBitmap image) throws ChecksumException, FormatException, NotFoundException {
        return decode(image, null);
    }

    @Override
    public Result decode(BinaryBitmap image, Map hints) throws ChecksumException, FormatException, NotFoundException {
        BitMatrix bits = extractBitMatrix(image.getBlackMatrix());
        DecoderResult decoded = this.decoder.decode(bits, hints);
        Result result = new Result(decoded.getText(), decoded.getRawBytes(), NO_POINTS, BarcodeFormat.MAXICODE);
        result.putMetadata(ResultMetadataType.ERRORS_CORRECTED, decoded.getErrorsCorrected());
        String ecLevel = decoded.getECLevel();
        // The level is added only when the decoder reports one, so callers must allow it to be
        // absent.
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;
    }

    /**
     * Nothing to clear, because each decode keeps no state in this reader between calls.
     */
    @Override
    public void reset() {
    }
}
