/**
 * Roadside sprite with fixed-point position, speed and screen offset.
 */
class SideObject {
	TileImage sprite;
	long lateral;
	long along;
	long speed;
	FixedPoint screenPos;
	boolean finished;
	// height is worked out each frame when drawn; a movable object (a rival) is pushed aside on a hit
	long height;
	boolean movable;
	SideObject(TileImage img, long x, long y, long speed) {
		this.sprite = img;
		this.lateral = x;
		this.along = y;
		this.speed = speed;
		screenPos = new FixedPoint();
	}

}
