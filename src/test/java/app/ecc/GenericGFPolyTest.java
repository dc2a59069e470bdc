/*
 * Tests GenericGFPoly arithmetic over a small field, where each coefficient is an element of
 * GF(16) written as an integer. The expected strings and values follow from the field: addition is
 * bitwise XOR of coefficients, and products come from the powers of a. For example, p = x + 2 and
 * q = x + 3 sum to 0x + (2 XOR 3) = 1, and multiply to x^2 + (2 XOR 3)x + 2·3 = x^2 + x + a^5.
 * Evaluating that product at 2 gives 4 XOR 2 XOR 6 = 0, since a is a root of p. At 4 it gives a^4
 * XOR 4 XOR 6 = 3 XOR 4 XOR 6 = 1.
 */
package app.ecc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GenericGFPolyTest {
    // GF(16) from x^4 + x + 1: a = 2, a^4 = 3, a^5 = 6.
    private final GenericGF field = new GenericGF(0x13, 16);

    /**
     * Coefficients are given from the highest degree down, so poly(1, 2) is x + 2.
     */
    private GenericGFPoly poly(int... c) {
        return new GenericGFPoly(field, c);
    }

    @Test
    public void arithmeticOverTheField() {
        GenericGFPoly p = poly(1, 2);
        GenericGFPoly q = poly(1, 3);
        assertEquals("x + a", p.toString());
        assertEquals("x + a^4", q.toString());

        GenericGFPoly sum = p.add(q);
        assertEquals(0, sum.getDegree());
        assertEquals("1", sum.toString());

        GenericGFPoly product = p.multiply(q);
        assertEquals("x^2 + x + a^5", product.toString());
        assertEquals("ax + a^2", p.scale(2).toString());
        // multiplyByMonomial(2, 1) multiplies q by 1·x^2, shifting each term up two degrees.
        assertEquals("x^3 + a^4x^2", q.multiplyByMonomial(2, 1).toString());

        assertEquals(6, product.evaluateAt(0));
        assertEquals(6, product.evaluateAt(1));
        assertEquals(0, product.evaluateAt(2));
        assertEquals(1, product.evaluateAt(4));
    }

    @Test
    public void zeroAndLeadingZeros() {
        // Leading zero coefficients are dropped, so 0x^2 + 0x + 5 is the constant 5, of degree 0.
        assertEquals(0, poly(0, 0, 5).getDegree());
        assertTrue(poly(0, 0, 0).isZero());
        assertEquals("0", poly(1, 2).multiply(field.getZero()).toString());
        assertEquals("0", poly(1, 2).scale(0).toString());
        assertEquals(poly(7).add(field.getZero()).getCoefficient(0), 7);
    }

    @Test(expected = IllegalArgumentException.class)
    public void polynomialsOfDifferentFieldsDoNotMix() {
        // The second field is built with the same parameters but is a separate instance. The test
        // expects it to be rejected, so fields must be the same object, not merely equal in value.
        poly(1, 2).add(new GenericGFPoly(new GenericGF(0x13, 16), new int[]{1}));
    }
}
