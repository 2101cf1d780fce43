// Fixed-point arithmetic with 24 fractional bits.
public abstract class FixedMath {
	private static int fracBits = 24;
	private static int decimalDigits = 8;
	/**
	 * one is 1 << fracBits and fracMask is one - 1, which split a value into its whole part (>>
	 * fracBits) and its fraction (& fracMask).
	 */
	private static long one = 16777216L;
	private static long fracMask = 16777215L;
	private static long decimalScale = 100000000L;
	private static long zeroValue = 0L;
	private static long piFixed = 52707178L;
	private static long[] constants = {
		one, 45605201L, 123967790L, 336979391L, 916004956L
	};
	public static long pi;
	public static long euler;

	static {
		pi = piFixed;
		euler = constants[1];
	}

	/**
	 * Adds 0.5 to the magnitude and then drops the fraction, so 2.5 gives 3 and -2.5 gives -3.
	 */
	public static long toWhole(long v) {
		if(v < zeroValue) return -(nudge(-v, 0) >> fracBits);
		return nudge(v, 0) >> fracBits;
	}

	public static long fromInt(long v) {
		return v << fracBits;
	}

	public static long parseFixed(String s) {
		int i = 0;
		if(s.charAt(0) == '-') i = 1;
		// With no decimal point s1 stays "-1", so s1 + 1 adds no fraction.
		String s1 = "-1";
		int j = s.indexOf('.');
		if(j >= 0) {
			// The fraction is padded or cut to eight digits: "0.5" gives 50000000, plus 1 is
			// 50000001, and (50000001 << 24) / 10^8 = 8388608, which is one half.
			for(s1 = s.substring(j + 1, s.length()); s1.length() < decimalDigits; s1 = s1 + "0");
			if(s1.length() > decimalDigits) s1 = s1.substring(0, decimalDigits);
		} else {
			j = s.length();
		}
		long l = zeroValue;
		// When no whole digits come before the point, as in ".5" or "-.5", the whole part stays 0.
		if(i != j) l = Long.parseLong(s.substring(i, j));
		long l1 = Long.parseLong(s1) + 1L;
		long l2 = (l << fracBits) + ((l1 << fracBits) / decimalScale);
		if(i == 1) l2 = -l2;
		return l2;
	}

	public static String toDecimalString(long v) {
		int i = 0;
		if(v < zeroValue) {
			i = 1;
			v = -v;
		}
		long l = v >> fracBits;
		String s;
		for(s = Long.toString((v & fracMask) * decimalScale >> fracBits); s.length() < decimalDigits; s = "0" + s);
		return (i != 0 ? "-" : "") + Long.toString(l) + "." + s;
	}

	public static long max(long l, long l1) {
		return l >= l1 ? l : l1;
	}

	public static long nudge(long v, int i) {
		long l = 10L;
		for(int j = 0; j < i; j++) {
			l *= 10L;
		}
		long l1 = divide(fromInt(5L), fromInt(l));
		if (v < zeroValue) l1 = -l1;
		return v + l1;
	}

	public static long multiply(long v, long v1) {
		boolean negative = false;
		int i = fracBits;
		long l = fracMask;
		// A whole-number operand needs no fraction split, because its integer part times the other
		// value is exact.
		if((v & l) == zeroValue) return (v >> i) * v1;
		if ((v1 & l) == zeroValue) return v * (v1 >> i);
		if((v < zeroValue && v1 > zeroValue) || (v > zeroValue && v1 < zeroValue)) negative = true;
		if (v < zeroValue) v = -v;
		if(v1 < zeroValue) v1 = -v1;
		// Halves both operands and drops one fractional bit until neither operand reaches
		// 2^(63-i); the final << (fracBits - i) restores the scale.
		for(; max(v, v1) >= 1L << 63 - i; l >>= 1) {
			v >>= 1;
			v1 >>= 1;
			i--;
		}

		long l1 = ((v >> i) * (v1 >> i)
				<< i)
				+ (((v & l) * (v1 & l) >> i) + ((v & ~l) * (v1 & l) >> i)) +
				((v & l) * (v1 & ~l) >> i)
				<< fracBits - i;
		if(l1 < zeroValue) throw new ArithmeticException("Overflow");
		if (negative) l1 = -l1;
		return l1;
	}

	public static long divide(long v, long v1) {
		boolean negative = false;
		int i = fracBits;
		if(v1 == one) return v;
		if((v1 & fracMask) == zeroValue) return v / (v1 >> i);
		if((v < zeroValue && v1 > zeroValue) || (v > zeroValue && v1 < zeroValue)) negative = true;
		if (v < zeroValue) v = -v;
		if(v1 < zeroValue) v1 = -v1;
		for(; max(v, v1) >= 1L << 63 - i;) {
			v >>= 1;
			v1 >>= 1;
			i--;
		}

		// (v << i) / v1 gives the quotient with i fraction bits. A whole divisor skips this step
		// and uses Java's truncating integer division.
		long l = (v << i) / v1
				<< fracBits - i;
		if(negative) l = -l;
		return l;
	}

	public static long sqrt(long v, int l) {
		if(v < zeroValue) throw new ArithmeticException("Bad Input");
		if(v == zeroValue) return zeroValue;
		// Newton iteration starting at (v + one) / 2: for sqrt(4.0) the estimates go 2.5, then
		// 2.05, then on toward 2. Zero returns early, which avoids dividing by zero.
		long l1 = v + one >> 1;
		for(int i = 0; i < l; i++) {
			l1 = l1 + divide(v, l1) >> 1;
		}

		if(l1 < zeroValue) throw new ArithmeticException("Overflow");
		return l1;
	}

	public static long sqrtPrecise(long v) {
		return sqrt(v, 24);
	}

	public static long sinDegrees(long v) {
		v = multiply(v, divide(fromInt(180L), pi)) % fromInt(360L);
		// Java's % keeps the sign of the dividend, so negative values are shifted into [0, 360)
		// before being folded to [-90, 90] and divided by 90.
		if(v < zeroValue) v = fromInt(360L) + v;
		long l = v;
		if(v >= fromInt(90L) && v < fromInt(270L)) l = fromInt(180L) - v;
		else if(v >= fromInt(270L) && v < fromInt(360L)) l = -(fromInt(360L) - v);
		l /= 90L;
		long l1 = multiply(l, l);
		return multiply(multiply(multiply(multiply(-73190L, l1) + 1333581L, l1) - 10836755L, l1) + 26353564, l);
	}

	public static long cosDegrees(long v) {
		return sinDegrees(pi / 2L - v);
	}
}
