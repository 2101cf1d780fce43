import static org.junit.Assert.*;

import org.junit.Test;

public class ChampionshipTest {

	// drives the race on the current track and returns the player's place
	static int race(RallyCanvas canvas) {
		// A few frames bring up the race screen, state 10.
		Game.frames(4);
		assertEquals(10, canvas.state);
		// Lets the start lights run before driving.
		Game.frames(30);
		Game.drive(5000);
		assertTrue(canvas.raceState.session.car.finished);
		int place = canvas.raceState.session.car.racePosition;
		// Lets the end-of-race frames pass before the next screen.
		Game.frames(31);
		return place;
	}

	@Test
	public void sixRacesAddUpPointsAndAPausedChampionshipResumes() throws Exception {
		RallyCanvas canvas = Game.menu();
		Game.press(Game.FIRE); // New Game
		Game.press(Game.DOWN);
		Game.press(Game.FIRE); // Championship
		// Points for the place: first place is scoreBySlot[0].
		int total = RacingScreen.scoreBySlot[race(canvas) - 1];
		assertEquals(100, canvas.state);
		Championship.enteredName = "AB";
		// Cell 29 is done, so fire confirms "AB".
		Championship.cursorX = 9;
		Championship.cursorY = 2;
		Game.press(Game.FIRE);
		assertEquals(85, canvas.state);
		Game.press(Game.FIRE);
		assertEquals(90, canvas.state);
		assertEquals(total, canvas.raceState.score);
		Game.press(Game.FIRE);
		assertEquals(75, canvas.state);
		assertEquals(1, canvas.raceState.trackNo);

		// pause the second race with 0: the championship is saved
		Game.frames(40);
		Game.press(Game.ZERO);
		assertEquals(2, canvas.state);
		String saved = SavedGame.load();
		// The save begins with the track number, name and score: "1#AB@", then the total.
		assertTrue(saved, saved.startsWith("1#AB@" + total + ","));

		// as after a restart: the title reads the save and Resume Game goes on with it
		canvas.raceState.restarting = false;
		Game.menu();
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		assertEquals(75, canvas.state);
		assertEquals(1, canvas.raceState.trackNo);
		assertEquals(total, canvas.raceState.score);
		assertEquals("AB", canvas.playerName);

		// Tracks 1 to 5 finish the six-race championship, and each place adds its points.
		for (int track = 1; track < 6; track++) {
			total += RacingScreen.scoreBySlot[race(canvas) - 1];
			assertEquals(85, canvas.state);
			Game.press(Game.FIRE);
			assertEquals(total, canvas.raceState.score);
			Game.press(Game.FIRE);
		}
		assertEquals(2, canvas.state);
		// A finished championship leaves no save.
		assertEquals("", SavedGame.load());
		SaveManager.names = null; // read the records again, as after a restart
		assertEquals("AB", SaveManager.recordName(0));
		assertEquals(total, SaveManager.recordScore(0));
		// Only one row, since the championship's earlier running totals were flushed.
		assertEquals("XXX", SaveManager.recordName(1));

		// nothing is saved now, so Resume Game shows the "no saved game" screen
		Game.menu();
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		assertEquals(150, canvas.state);
		Game.press(Game.FIRE);
		assertEquals(2, canvas.state);
	}
}
