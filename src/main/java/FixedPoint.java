/**
 * 2D vector of fixed-point longs (FixedMath, 24 fractional bits).
 */
final class FixedPoint {
	long x;
	long y;

	void copyFrom(FixedPoint p) {
		x = p.x;
		y = p.y;
	}

	void setXY(long x, long y) {
		this.x = x;
		this.y = y;
	}

	// this += v * s
	void addScaled(FixedPoint v, long s) {
		x += FixedMath.multiply(v.x, s);
		y += FixedMath.multiply(v.y, s);
	}

	// this = a - b
	void setDifference(FixedPoint a, FixedPoint b) {
		x = a.x - b.x;
		y = a.y - b.y;
	}

	long dot(FixedPoint v) {
		return FixedMath.multiply(x, v.x) + FixedMath.multiply(y, v.y);
	}

	/**
	 * Scales to length 1. A zero vector throws ArithmeticException.
	 */
	void normalize() {
		// dot(this) is the squared length, so its root is the length, and dividing each part by it
		// leaves length 1.
		long length = FixedMath.sqrtPrecise(dot(this));
		x = FixedMath.divide(x, length);
		y = FixedMath.divide(y, length);
	}

	/**
	 * out = (-y, x): for a heading (sin h, cos h) that is the axis to its right, since turning left
	 * raises the heading.
	 */
	void perpendicularInto(FixedPoint out) {
		// Turning (0, 1) this way gives (-1, 0).
		out.x = -y;
		out.y = x;
	}
}
