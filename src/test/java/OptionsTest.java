/*
 * Drives the options menus with Game's key presses and checks what each choice changes and stores:
 * a rebound Right key, sound and difficulty, and the defaults written when no settings store
 * exists. Game.start runs the game only once, so every test shares one canvas and one set of
 * in-memory record stores. The first two tests therefore end by storing the default Right binding
 * again, turning sound back on and saving the options.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class OptionsTest {

	@Test
	public void aKeyReboundInKeySetupIsShownKeptAndUsedInTheRace() throws Exception {
		RallyCanvas canvas = Game.menu();
		Game.press(Game.DOWN, 3);
		Game.press(Game.FIRE); // Game Options
		Game.press(Game.DOWN, 2);
		Game.press(Game.FIRE); // Key Setup
		// State 200 is the Key Setup screen; fire on a row makes it wait for the next key.
		assertEquals(200, canvas.state);
		Game.press(Game.DOWN); // the Right row
		Game.press(Game.FIRE);
		assertTrue(canvas.menuScreen.waitingForKey);
		// The key pressed while waiting is bound to the Right row: kept on the canvas, stored
		// under "keyRight" and shown by its name "6".
		Game.press(javax.microedition.lcdui.Canvas.KEY_NUM6);
		assertFalse(canvas.menuScreen.waitingForKey);
		assertEquals(javax.microedition.lcdui.Canvas.KEY_NUM6, canvas.rightKey);
		assertEquals(javax.microedition.lcdui.Canvas.KEY_NUM6, Settings.getInt("keyRight"));
		assertEquals("6", canvas.keyName(canvas.rightKey));
		Game.press(Game.DOWN, 3); // Game Options row
		Game.press(Game.FIRE);
		assertEquals(15, canvas.state);

		// Setting state 10 directly makes the canvas read keys as race controls without running a
		// race.
		canvas.state = 10;
		canvas.keyPressed(javax.microedition.lcdui.Canvas.KEY_NUM6);
		assertTrue(canvas.raceState.rightPressed); // steers right
		canvas.keyReleased(javax.microedition.lcdui.Canvas.KEY_NUM6);
		// Back to the menu state, then the default binding is stored and loaded again so later
		// tests start with the usual Right key.
		canvas.state = 2;
		Settings.setInt("keyRight", javax.microedition.lcdui.Canvas.RIGHT);
		canvas.loadKeyBindings();
	}

	@Test
	public void soundAndDifficultyAreSavedAndAppliedAtTheNextStart() throws Exception {
		RallyCanvas canvas = Game.menu();
		Game.press(Game.DOWN, 3);
		Game.press(Game.FIRE); // Game Options
		Game.press(Game.FIRE); // Sound
		Game.press(Game.DOWN);
		Game.press(Game.FIRE); // Off
		Game.press(Game.DOWN, 3);
		Game.press(Game.FIRE); // Difficulty
		Game.press(Game.DOWN, 2);
		Game.press(Game.FIRE); // Hard
		// The stored string carries the difficulty first, then sound Off; the last field keeps its
		// default.
		assertEquals("Hard*Off:On", SettingsStore.loadSettings());
		SettingsStore.opened = false; // read the store again, as a new start does
		canvas.applyDifficulty(1);
		// A new RaceScreen reads the sound setting from the store it has just been told to reopen.
		RaceScreen next = new RaceScreen(canvas);
		assertFalse(next.soundOn);
		assertEquals("Hard", canvas.difficultyName);
		assertEquals(FixedMath.parseFixed("1.8"), canvas.maxSpeed);
		canvas.raceState.soundOn = true;
		canvas.applyDifficulty(1);
		canvas.saveOptions();
	}

	@Test
	public void aFirstStartRunsWithTheDefaultSettingsItWrites() throws Exception {
		RallyCanvas canvas = Game.start();
		SettingsStore.closeStore();
		// Closing, deleting and forgetting the store and its cache makes the next read behave as
		// on a first start.
		javax.microedition.rms.RecordStore.deleteRecordStore("GameSettings");
		SettingsStore.opened = false;
		SettingsStore.settingsCache = null;
		canvas.applyDifficulty(1);
		new RaceScreen(canvas);
		assertEquals("Easy", canvas.difficultyName);
		assertEquals("Easy*On:On", SettingsStore.loadSettings());
	}
}
