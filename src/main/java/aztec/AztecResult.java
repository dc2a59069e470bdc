/*
 * Extends a detector result, which holds the bit matrix and result points, with the symbol's
 * compact flag, data block count, layer count and bit count. All values are stored exactly as
 * passed to the constructor and are read back through getters.
 */
package aztec;

import com.google.zxing.ResultPoint;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;

public final class AztecResult extends DetectorResult {
  private final boolean compact;
  private final int nbDatablocks;
  private final int nbLayers;
  private final int bitCount;

  public AztecResult(BitMatrix bits,
                     ResultPoint[] points,
                     boolean compact,
                     int nbDatablocks,
                     int nbLayers,
                     int bitCount) {
    super(bits, points);
    this.compact = compact;
    this.nbDatablocks = nbDatablocks;
    this.nbLayers = nbLayers;
    this.bitCount = bitCount;
  }

  public int getNbLayers() {
    return this.nbLayers;
  }

  public int getNbDatablocks() {
    return this.nbDatablocks;
  }

  public boolean isCompact() {
    return this.compact;
  }

  public int getBitCount(){
    return bitCount;
  }
}
