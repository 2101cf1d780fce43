/**
 * Roadside sprite with fixed-point position, speed and screen offset.
 */
class SideObject {
	TileImage sprites;
	long posX;
	long posY;
	long speed;
	FixedPoint offset;
	boolean finished;
	SideObject(TileImage img, long x, long y, long speed) {
		this.sprites = img;
		this.posX = x;
		this.posY = y;
		this.speed = speed;
		offset = new FixedPoint();
	}

}
