import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the game once in MicroEmulator (headless, record stores in memory), stops
 * its frame thread, and then drives frames and keys itself.
 */
final class Game {
	/**
	 * Key codes the tests send. ZERO is Canvas.KEY_NUM0, 48.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, ZERO = 48;

	static Rally rally;
	static RallyCanvas canvas;
	static Graphics screen;

	static synchronized RallyCanvas start() throws Exception {
		// Started once for every test. Later calls reuse the same MIDlet, canvas and in-memory
		// stores.
		if (rally == null) {
			Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--resizableDevice", "128", "128", "Rally" });
			rally = (Rally) MIDletBridge.getCurrentMIDlet();
			// pauseApp clears frames, so the game's own loop stops and only the tests paint
			// frames.
			rally.pauseApp();
			// Gives the loop time to see that frames was cleared and leave.
			Thread.sleep(300);
			canvas = rally.canvas;
			// paint() draws into an off-screen image the size of the canvas.
			screen = Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics();
		}
		return canvas;
	}

	/** Loads the game (the splash frames) and shows the main menu, as fire on the title does. */
	static RallyCanvas menu() throws Exception {
		start();
		// Runs frames until the title, state 1, or until 50 have passed. The next line forces
		// state 1 when an earlier test left another screen.
		for (int i = 0; i < 50 && canvas.state < 1; i++) {
			frames(1);
		}
		if (canvas.state != 1) {
			canvas.state = 1;
		}
		press(FIRE);
		// Each test starts on the first menu row.
		canvas.menuScreen.selectedIndex = 0;
		return canvas;
	}

	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			canvas.paint(screen);
		}
	}

	static void press(int key) {
		canvas.keyPressed(key);
		canvas.keyReleased(key);
		frames(1);
	}

	static void press(int key, int times) {
		for (int i = 0; i < times; i++) {
			press(key);
		}
	}

	/**
	 * Drives the player's car for up to n frames with the accelerator held, steering along the
	 * road, until the race is over; returns the frames driven.
	 */
	static int drive(int n) {
		canvas.keyPressed(UP);
		int i = 0;
		// Also stops once the race is over or the player's car has finished.
		for (; i < n && canvas.state == 10 && !canvas.raceState.raceOver && !canvas.raceState.session.car.finished; i++) {
			PlayerCar car = canvas.raceState.session.car;
			TrackSegment[] track = canvas.raceState.session.track;
			FixedPoint aim = new FixedPoint();
			aim.setDifference(track[(car.lapSegment + 1) % track.length].origin, car.carPos);
			aim.normalize();
			// Cross product of aim and the forward axis. It is positive when the next origin lies
			// to the left, since the right axis is (-forward.y, forward.x).
			long toLeft = FixedMath.multiply(aim.x, car.forwardAxis.y) - FixedMath.multiply(aim.y, car.forwardAxis.x);
			// A dead band of 0.05 each way: small errors are not steered.
			int key = toLeft > FixedMath.parseFixed("0.05") ? LEFT : toLeft < -FixedMath.parseFixed("0.05") ? RIGHT : 0;
			if (key != 0) {
				canvas.keyPressed(key);
			}
			frames(1);
			if (key != 0) {
				canvas.keyReleased(key);
			}
		}
		canvas.keyReleased(UP);
		return i;
	}
}
