/*
 * Quick-race tests: one runs a whole race through name entry to the standings, and the others set
 * up one piece of the race by hand. These cover the wall hit, the finish times predicted for
 * unfinished rivals and the clipping of a road quad. startQuickRace takes New Game and Quick Race,
 * moves right track times on track select (state 36), and needs four frames after fire to reach
 * the race state 10.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class QuickRaceTest {

	static RallyCanvas startQuickRace(int track) throws Exception {
		RallyCanvas canvas = Game.menu();
		Game.press(Game.FIRE); // New Game
		Game.press(Game.FIRE); // Quick Race
		assertEquals(36, canvas.state);
		Game.press(Game.RIGHT, track);
		Game.press(Game.FIRE);
		Game.frames(4);
		assertEquals(10, canvas.state);
		return canvas;
	}

	@Test
	public void aQuickRaceRunsThreeLapsThenNameEntryAndTheStandings() throws Exception {
		RallyCanvas canvas = startQuickRace(0);
		PlayerCar car = canvas.raceState.session.car;
		long start = car.carPos.y;
		canvas.keyPressed(Game.UP);
		// For 27 frames the held accelerator does nothing because the lights are red; ten frames
		// later the car has moved.
		Game.frames(27);
		assertEquals(start, car.carPos.y); // the lights are still red
		Game.frames(10);
		assertTrue(car.carPos.y > start);
		canvas.keyReleased(Game.UP);
		assertEquals(0, car.lapCount);
		Game.drive(300);
		assertTrue(car.lapCount >= 1);
		Game.drive(3000);
		assertTrue(canvas.raceState.raceOver);
		// Three laps end the race with lapCount 4, since the start line is also passed once on the
		// way out.
		assertEquals(4, car.lapCount);
		// 32 frames after the finish the canvas is on name entry (state 100).
		Game.frames(32);
		assertEquals(100, canvas.state);

		Championship.enteredName = "";
		Championship.cursorX = Championship.cursorY = 0;
		Game.press(Game.UP); // row 2, cell 20: U
		Game.press(Game.LEFT); // cell 29: done
		Game.press(Game.FIRE);
		assertEquals(100, canvas.state); // nothing entered yet
		Game.press(Game.RIGHT, 5); // cell 24: Y
		Game.press(Game.FIRE);
		// Back from x 4 to x 9, the done cell, so fire confirms "Y" and the standings (state 80)
		// follow.
		Game.press(Game.LEFT, 5);
		Game.press(Game.FIRE);
		assertEquals(80, canvas.state);
		assertEquals("Y", car.playerName);
		// The player's row in the ranking, found by race position, carries the player's own total
		// time.
		RivalCar row = canvas.raceState.session.ranking[car.racePosition - 1];
		assertEquals(car.totalTime, row.finishTime);
		Game.press(Game.FIRE);
		assertEquals(2, canvas.state);
	}

	@Test
	public void theOuterWallSlowsTheCarAndTurnsItAlongTheRoad() throws Exception {
		RallyCanvas canvas = startQuickRace(0);
		Game.frames(30);
		PlayerCar car = canvas.raceState.session.car;
		TrackSegment seg = canvas.raceState.session.track[0];
		// origin + halfWidth * normal + 5 * direction puts the car on the outer wall line, 5 units
		// into segment 0.
		car.carPos.copyFrom(seg.origin);
		car.carPos.addScaled(seg.normal, seg.halfWidth);
		car.carPos.addScaled(seg.direction, FixedMath.fromInt(5));
		// Turning left raises the heading, so -20 turns right, toward the outer wall on the + side
		// of normal.
		car.heading = -20; // heading into the wall
		car.updateAxes();
		car.speed = FixedMath.fromInt(2);
		Game.frames(1);
		assertTrue(car.speed < FixedMath.fromInt(2));
		assertTrue(car.heading > -20);
		canvas.state = 2;
	}

	@Test
	public void theStandingsPredictAnUnfinishedRivalFromItsPlaceInItsSegment() throws Exception {
		RallyCanvas canvas = Game.start();
		// The race and track 0 are set up without the menus, as in the track tests.
		canvas.raceState.startRace((byte) 20);
		canvas.readTrackFile("0.txt");
		RacingScreen session = canvas.raceState.session;
		session.timeBase = 0;
		session.car.racePosition = 10;
		for (int i = 0; i < 9; i++) {
			// All nine rivals go to segment 2 at speed 1; rival 1 starts at 8 and the rest at 2,
			// so rival 1 is 6 units ahead.
			session.rivals[i].setup(2, 0L, FixedMath.fromInt(i == 1 ? 8 : 2), FixedMath.fromInt(1));
		}
		session.copyRivalStates();
		RivalCar behind = session.ranking[0], ahead = session.ranking[1];
		session.sortByArrivalTime();
		// 6 units at 1 unit a frame is 6 frames of 85 ms, so the rival behind is predicted 510 ms
		// later, within 1 ms.
		assertEquals(85 * 6, behind.finishTime - ahead.finishTime, 1);
	}

	@Test
	public void aRoadQuadAcrossTheScreenIsClippedAtTheTopOnTheRight() throws Exception {
		RallyCanvas canvas = Game.start();
		RacingScreen session = canvas.raceState.session;
		// The first corner lies above the screen and two lie right of the 128-pixel screen;
		// clipping gives five corners, none above the top, the fifth on the right edge.
		long[][] quad = { { 140, -20 }, { -10, 40 }, { -10, 60 }, { 140, 40 } };
		for (int i = 0; i < 4; i++) {
			RacingScreen.trackCorners[i][0] = FixedMath.fromInt(quad[i][0]);
			RacingScreen.trackCorners[i][1] = FixedMath.fromInt(quad[i][1]);
		}
		session.buildEdgePolygon();
		assertEquals(5, RacingScreen.polyCount);
		for (int i = 0; i < 5; i++) {
			assertTrue(RacingScreen.polyPoints[i][1] >= 0); // no corner above the screen
		}
		assertEquals(FixedMath.fromInt(canvas.raceState.screenWidth), RacingScreen.polyPoints[4][0]);
	}
}
