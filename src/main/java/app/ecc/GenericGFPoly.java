/*
 * Represents a polynomial over a GenericGF field. Coefficients are stored highest degree first,
 * with leading zeros stripped by the constructor, so index 0 is the leading coefficient and the
 * zero polynomial is the single array {0}. add, multiply, scale and multiplyByMonomial build a new
 * coefficient array from GenericGF.addOrSubtract and field.multiply, then pass it to the
 * constructor for normalisation. Shortcut cases may instead return an operand itself or
 * field.getZero().
 */
package app.ecc;

final class GenericGFPoly {
    private final int[] coefficients;
    private final GenericGF field;

    GenericGFPoly(GenericGF field, int[] coefficients) {
        // An empty array has no degree, so it is rejected; the zero polynomial must be passed as
        // {0}.
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        this.field = field;
        int length = coefficients.length;
        // An array that is already normalised is kept by reference, not copied, so later writes to
        // the caller's array would show through this polynomial.
        if (length <= 1 || coefficients[0] != 0) {
            this.coefficients = coefficients;
            return;
        }
        // Strip leading zero coefficients
        int firstNonZero = 1;
        while (firstNonZero < length && coefficients[firstNonZero] == 0) {
            firstNonZero++;
        }
        // Example: {0,0,3,1} stops at index 2 and becomes {3,1}, meaning 3x + 1, while an all-zero
        // input such as {0,0} collapses to {0}.
        if (firstNonZero == length) {
            this.coefficients = new int[]{0};
            return;
        }
        int[] trimmed = new int[length - firstNonZero];
        this.coefficients = trimmed;
        System.arraycopy(coefficients, firstNonZero, trimmed, 0, trimmed.length);
    }

    GenericGFPoly add(GenericGFPoly other) {
        if (!this.field.equals(other.field)) {
            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
        }
        if (isZero()) {
            return other;
        }
        if (other.isZero()) {
            return this;
        }
        int[] smaller = this.coefficients;
        int[] larger = other.coefficients;
        if (smaller.length > larger.length) {
            int[] swap = smaller;
            smaller = larger;
            larger = swap;
        }
        int[] sum = new int[larger.length];
        // Terms are aligned at the constant end. With lengths 4 and 2, lengthDiff is 2, so sum[0]
        // and sum[1] copy the larger's top terms, and sum[2], sum[3] combine smaller[0],
        // smaller[1] with larger[2], larger[3]. The constructor trims leading terms that cancel.
        int lengthDiff = larger.length - smaller.length;
        System.arraycopy(larger, 0, sum, 0, lengthDiff);
        for (int i = lengthDiff; i < larger.length; i++) {
            sum[i] = GenericGF.addOrSubtract(smaller[i - lengthDiff], larger[i]);
        }
        return new GenericGFPoly(this.field, sum);
    }

    int evaluateAt(int point) {
        if (point == 0) {
            return getCoefficient(0);
        }
        int sum = 0;
        // Every power of 1 is 1, so the value is the field sum of all coefficients.
        if (point == 1) {
            for (int coefficient : this.coefficients) {
                sum = GenericGF.addOrSubtract(sum, coefficient);
            }
            return sum;
        }
        // Horner's method
        int[] values = this.coefficients;
        int result = values[0];
        int length = values.length;
        // Each step computes result times point plus the next coefficient; for {3,0,5} at point p
        // this gives (3p + 0)p + 5.
        for (int i = 1; i < length; i++) {
            result = GenericGF.addOrSubtract(this.field.multiply(point, result), this.coefficients[i]);
        }
        return result;
    }

    int getCoefficient(int degree) {
        int[] values = this.coefficients;
        // Highest-first storage maps degree 0 to the last index; a degree above getDegree() gives
        // a negative index and throws.
        return values[(values.length - 1) - degree];
    }

    int getDegree() {
        return this.coefficients.length - 1;
    }

    boolean isZero() {
        // This holds only because the constructor leaves a non-zero leading coefficient unless the
        // whole polynomial is {0}.
        return this.coefficients[0] == 0;
    }

    GenericGFPoly scale(int scalar) {
        if (scalar == 0) {
            return this.field.getZero();
        }
        if (scalar == 1) {
            return this;
        }
        int length = this.coefficients.length;
        int[] product = new int[length];
        for (int i = 0; i < length; i++) {
            product[i] = this.field.multiply(this.coefficients[i], scalar);
        }
        return new GenericGFPoly(this.field, product);
    }

    GenericGFPoly multiply(GenericGFPoly other) {
        if (!this.field.equals(other.field)) {
            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
        }
        if (isZero() || other.isZero()) {
            return this.field.getZero();
        }
        int[] first = this.coefficients;
        int firstLength = first.length;
        int[] second = other.coefficients;
        int secondLength = second.length;
        // Degrees add, so lengths m and n need m + n - 1 slots; a degree-1 times a degree-2
        // polynomial fills 4 slots, giving degree 3. Each pair i, j accumulates into slot i + j.
        int[] product = new int[(firstLength + secondLength) - 1];
        for (int i = 0; i < firstLength; i++) {
            int coefficient = first[i];
            for (int j = 0; j < secondLength; j++) {
                int index = i + j;
                product[index] = GenericGF.addOrSubtract(product[index], this.field.multiply(coefficient, second[j]));
            }
        }
        return new GenericGFPoly(this.field, product);
    }

    GenericGFPoly multiplyByMonomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        }
        if (coefficient == 0) {
            return this.field.getZero();
        }
        int length = this.coefficients.length;
        // Scaled coefficients fill the front and degree trailing zeros remain, shifting every term
        // up: {a,b} with degree 2 becomes {a·c, b·c, 0, 0}.
        int[] product = new int[length + degree];
        for (int i = 0; i < length; i++) {
            product[i] = this.field.multiply(this.coefficients[i], coefficient);
        }
        return new GenericGFPoly(this.field, product);
    }

    @Override
    public String toString() {
        if (isZero()) {
            return "0";
        }
        // Terms are written from the highest degree down, with each coefficient shown as a^k where
        // k is field.log of it; a coefficient of 1 is omitted except on the constant term.
        StringBuilder sb = new StringBuilder(getDegree() * 8);
        for (int degree = getDegree(); degree >= 0; degree--) {
            int coefficient = getCoefficient(degree);
            if (coefficient != 0) {
                if (coefficient < 0) {
                    sb.append(degree == getDegree() ? "-" : " - ");
                    coefficient = -coefficient;
                } else if (sb.length() > 0) {
                    sb.append(" + ");
                }
                if (degree == 0 || coefficient != 1) {
                    int log = this.field.log(coefficient);
                    if (log == 0) {
                        sb.append('1');
                    } else if (log == 1) {
                        sb.append('a');
                    } else {
                        sb.append("a^");
                        sb.append(log);
                    }
                }
                if (degree != 0) {
                    if (degree == 1) {
                        sb.append('x');
                    } else {
                        sb.append("x^");
                        sb.append(degree);
                    }
                }
            }
        }
        return sb.toString();
    }
}
