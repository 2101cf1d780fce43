/*
 * Checks the Championship Records table (highest first, one row per championship, a too-low score
 * dropped), the name-entry cursor, and where updateRanking puts the player among nine rivals. The
 * first test begins by dropping the cached table and the store, so it starts from ten empty slots.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class RecordsTest {

	@Test
	public void recordsStayHighestFirstAndAChampionshipKeepsOneRow() throws Exception {
		Game.start();
		SaveManager.names = null;
		SaveManager.current = -1;
		javax.microedition.rms.RecordStore.deleteRecordStore("Records");
		// Traced: A 100 goes in; B 40 goes below it and is flushed; B 150 takes the top; C 100
		// ties A and goes below it, giving B, A, C.
		SaveManager.save(100, "A");
		SaveManager.current = -1; // A's championship is over
		SaveManager.flush(); // B's starts: nothing to take out
		SaveManager.save(40, "B");
		SaveManager.flush();
		SaveManager.save(150, "B");
		SaveManager.current = -1;
		SaveManager.save(100, "C");
		// Clearing names makes the next call read the table back from the store.
		SaveManager.names = null;
		assertEquals("B", SaveManager.recordName(0));
		assertEquals(150, SaveManager.recordScore(0));
		assertEquals("A", SaveManager.recordName(1));
		assertEquals("C", SaveManager.recordName(2));
		assertEquals("XXX", SaveManager.recordName(3));
		// Each D score beats every row before it, so after ten saves the table is 209 down to 200
		// and the earlier rows are gone.
		for (int k = 0; k < 10; k++) {
			SaveManager.current = -1;
			SaveManager.save(200 + k, "D");
		}
		SaveManager.save(1, "E"); // lower than all ten
		assertEquals(209, SaveManager.recordScore(0));
		assertEquals(200, SaveManager.recordScore(9));
	}

	@Test
	public void nameEntryWrapsDeletesAndWillNotConfirmAnEmptyName() {
		Championship.enteredName = "";
		Championship.cursorX = 0;
		Championship.cursorY = 0;
		// From (0, 0) left wraps x to 9 and up wraps y to 2: cell 29, done.
		Championship.action(0);
		Championship.action(2);
		assertEquals(9, Championship.cursorX);
		assertEquals(2, Championship.cursorY);
		assertFalse(Championship.action(4)); // done, with no letters
		Championship.action(3);
		Championship.action(1);
		for (int i = 0; i < 10; i++) {
			Championship.action(4); // A, at most eight
		}
		assertEquals("AAAAAAAA", Championship.enteredName);
		// Down twice to row 2 and left twice to x 8 reach cell 28, delete; then right to cell 29
		// confirms.
		Championship.action(3);
		Championship.action(3);
		Championship.action(0);
		Championship.action(0);
		assertFalse(Championship.action(4)); // delete
		assertEquals("AAAAAAA", Championship.enteredName);
		Championship.action(1);
		assertTrue(Championship.action(4));
		assertEquals("AAAAAAA", Championship.name);
	}

	@Test
	public void aPlayerBehindEveryRivalTakesTheLastRowOfTheTable() throws Exception {
		RallyCanvas canvas = Game.start();
		canvas.raceState.startRace((byte) 30);
		// The points 10 to 18 go to the rival rows, and the player's row starts in the middle of
		// the table.
		canvas.raceState.playerRow = 3;
		for (int k = 0; k < 9; k++) {
			RacingScreen.scoreTable[k].points = 10 + k;
		}
		canvas.raceState.score = 5;
		canvas.raceState.session.updateRanking();
		// A score of 5 is below every rival, so the player takes row 9, the last of ten, and row 0
		// holds 18.
		assertEquals(9, canvas.raceState.playerRow);
		assertEquals(18, RacingScreen.scoreTable[0].points);
		canvas.raceState.score = 12;
		canvas.raceState.session.updateRanking();
		// With 12 the player ranks above the rival on 12, so only the six rivals on 13 to 18 are
		// above it.
		assertEquals(6, canvas.raceState.playerRow);
		canvas.raceState.startRace((byte) 30);
	}
}
