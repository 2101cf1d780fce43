/**
 * One piece of track, from its origin to the next segment's origin. It is built from the three
 * points that readTrackFile reads (the origin, the end, and the point on the outer wall level with
 * the origin) and a value, the turn in degrees to the next segment. The + side of normal is the
 * outer wall, drawn red and white; the - side is the green infield. A point on the road is origin +
 * lateral * normal + along * direction.
 */
final class TrackSegment {
	// road width, the same on every track
	static final long span = FixedMath.fromInt(40);
	static RacingScreen racingScreen;
	// track bounds, widened by each segment's origin
	static long minX, maxX, minY, maxY;

	FixedPoint origin = new FixedPoint();
	FixedPoint direction = new FixedPoint();
	FixedPoint normal = new FixedPoint();
	long halfWidth;
	long width;
	long length;
	long curvature;
	SideObject[] objects = new SideObject[20];

	TrackSegment(FixedPoint start, FixedPoint end, FixedPoint wall, long curvature) {
		origin.copyFrom(start);
		direction.setDifference(end, start);
		// Measured before normalize() makes direction a unit vector. An end 30 along y from the
		// start gives length 30.
		length = FixedMath.sqrtPrecise(direction.dot(direction));
		direction.normalize();
		normal.setDifference(wall, start);
		// The distance from origin to the wall point, taken before normal is normalized. width is
		// twice it.
		halfWidth = FixedMath.sqrtPrecise(normal.dot(normal));
		normal.normalize();
		width = halfWidth << 1;
		this.curvature = curvature;
		// Only origins widen the bounds, and nothing here resets them, so they keep earlier
		// segments' values.
		minX = Math.min(minX, start.x);
		maxX = Math.max(maxX, start.x);
		minY = Math.min(minY, start.y);
		maxY = Math.max(maxY, start.y);
	}
}
