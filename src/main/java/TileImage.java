/*
 * Loads seven sprite frames from the resources name0.png to name6.png, leaving a frame null when
 * its load fails. Draws the frame picked by depth, either centred on a point or with its bottom
 * edge on it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class TileImage {
	Image frames[];

	TileImage() {
	}

	TileImage(String name, int offsets[]) {
		frames = new Image[7];
		for (int i = 0; i < frames.length; i++) {
			try {
				frames[i] = Image.createImage("/" + name + i + ".png");
			} catch (Exception e) {
				System.out.println("error in loading image " + name + i + ".png:" + e);
				e.printStackTrace();
			}
		}
	}

	// picks one of the seven frames by depth
	static int frameIndex(long y) {
		// Each frame covers two units of depth: y 10 gives 3, anything above 15 gives 6, and 5 or
		// less gives 0.
		if (y > FixedMath.fromInt(15)) return 6;
		if (y > FixedMath.fromInt(13)) return 5;
		if (y > FixedMath.fromInt(11)) return 4;
		if (y > FixedMath.fromInt(9)) return 3;
		if (y > FixedMath.fromInt(7)) return 2;
		if (y > FixedMath.fromInt(5)) return 1;
		return 0;
	}

	void drawFrameTop(Graphics g, int x, int y, long z) {
		g.drawImage(frames[frameIndex(z)], x, y, Graphics.HCENTER | Graphics.VCENTER);
	}

	void drawFrameBottom(Graphics g, int x, int y, long z) {
		g.drawImage(frames[frameIndex(z)], x, y, Graphics.HCENTER | Graphics.BOTTOM);
	}

}
