package aztec;

import androidx.activity.result.d_2;

import java.util.List;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import com.google.zxing.aztec.decoder.Decoder;

import com.google.zxing.aztec.detector.Detector;

import com.google.zxing.common.DecoderResult;

import k5.f_2;
import k5.i_2;

public final class AztecReader implements Reader {

  @Override
  public Result decode(BinaryBitmap image, Map hints) throws i_2, f_2 {
    Detector detector = new Detector(image.getBlackMatrix());
    DecoderResult decoderResult = null;
    ResultPoint[] points = null;
    i_2 checksumException = null;
    f_2 formatException = null;
    int bitCount = 0;

    try {
      AztecResult aztecResult = detector.detect(false);
      points = aztecResult.getPoints();
      bitCount = aztecResult.getBitCount();
      decoderResult = new Decoder().decode(aztecResult);
    } catch (i_2 e) {
      checksumException = e;
    } catch (f_2 e) {
      formatException = e;
    }
    // The second pass runs only when the first produced no decoder result. Points and bitCount are
    // then overwritten, so they always describe the attempt that succeeded.
    if (decoderResult == null) {
      try {
        AztecResult aztecResult = detector.detect(true);
        points = aztecResult.getPoints();
        bitCount = aztecResult.getBitCount();
        decoderResult = new Decoder().decode(aztecResult);
      } catch (i_2 | f_2 e) {
        // The first attempt's failure is rethrown ahead of the mirrored one. A checksum error is
        // preferred because it means a symbol was found but its data was damaged.
        if (checksumException != null) {
          throw checksumException;
        }
        if (formatException != null) {
          throw formatException;
        }
        throw e;
      }
    }

    if (hints != null) {
      // The value stored under NEED_RESULT_POINT_CALLBACK is handed to d_2.a. It is looked up only
      // when hints were supplied.
      d_2.a(hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK));
    }

    Result result = new Result(decoderResult.getText(),
        decoderResult.getRawBytes(),
        decoderResult.getNumBits(),
        points,
        BarcodeFormat.AZTEC,
        System.currentTimeMillis());

    List<byte[]> byteSegments = decoderResult.getByteSegments();
    if (byteSegments != null) {
      result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
    }
    String ecLevel = decoderResult.getECLevel();
    if (ecLevel != null) {
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
    }

    // The errors-corrected metadata includes the detector's bit count as well as the decoder's
    // corrected error count. For example, 3 plus 2 records 5.
    int temp = bitCount + decoderResult.getErrorsCorrected();
    result.putMetadata(ResultMetadataType.ERRORS_CORRECTED, temp);

    // The symbology identifier is "]z" followed by the decoder's modifier, e.g. "]z0".
    result.putMetadata(ResultMetadataType.SYMBOLOGY_IDENTIFIER, "]z" + decoderResult.getSymbologyModifier());
    return result;
  }

  @Override
  public void reset() {
  }

}
