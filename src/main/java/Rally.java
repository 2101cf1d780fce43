import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the one RallyCanvas and, while it runs, drives its frames. Each paint() of the
 * canvas is one frame of the game, asked for every 85 ms.
 */
public class Rally extends MIDlet implements Runnable {

	static final int frameMillis = 85;

	RallyCanvas canvas;
	Thread frames;

	protected void startApp() {
		// The canvas is kept across pause and resume, so a resumed game goes on with the same one.
		if (canvas == null) {
			canvas = new RallyCanvas(this);
		}
		Display.getDisplay(this).setCurrent(canvas);
		frames = new Thread(this);
		frames.start();
	}

	protected void pauseApp() {
		// Clearing frames ends run(), whose loop goes on only while frames is its own thread.
		// startApp starts a new thread.
		frames = null;
	}

	protected void destroyApp(boolean unconditional) {
		frames = null;
	}

	public void exitGame() {
		destroyApp(true);
		notifyDestroyed();
	}

	public void run() {
		Thread self = Thread.currentThread();
		while (frames == self) {
			long start = System.currentTimeMillis();
			canvas.repaint();
			canvas.serviceRepaints();
			// Sleeps what is left of 85 ms. A frame that ran over still sleeps 1 ms, not 0.
			long rest = frameMillis - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(rest > 0 ? rest : 1);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
