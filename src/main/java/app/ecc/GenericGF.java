/*
 * Builds expTable from successive doublings of 1, reduced by the primitive polynomial, and
 * logTable as its inverse, so multiply becomes an addition of logs modulo size-1; addition and
 * subtraction are both XOR.
 */
package app.ecc;

/**
 * A Galois field GF(size) built from a primitive polynomial, with exp/log tables for the
 * multiplications GenericGFPoly needs.
 */
final class GenericGF {
    private final int[] expTable;
    private final int[] logTable;
    private final GenericGFPoly zero;
    private final int size;

    GenericGF(int primitive, int size) {
        this.size = size;
        expTable = new int[size];
        logTable = new int[size];
        int x = 1;
        for (int i = 0; i < size; i++) {
            expTable[i] = x;
            x *= 2;
            if (x >= size) {
                x ^= primitive;
                // The mask keeps x below size, which relies on size being a power of two.
                x &= size - 1;
            }
        }
        for (int i = 0; i < size - 1; i++) {
            logTable[expTable[i]] = i;
        }
        zero = new GenericGFPoly(this, new int[]{0});
    }

    static int addOrSubtract(int a, int b) {
        return a ^ b;
    }

    int multiply(int a, int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        // For example with size 16, logs 10 and 9 sum to 19, and 19 mod 15 = 4 selects
        // expTable[4].
        return expTable[(logTable[a] + logTable[b]) % (size - 1)];
    }

    int log(int a) {
        if (a == 0) {
            throw new IllegalArgumentException();
        }
        return logTable[a];
    }

    GenericGFPoly getZero() {
        return zero;
    }
}
