/*
 * Loads each of the six track files and checks the built segments. Each segment's end must meet
 * the next origin within 0.01 and its half-width must be half of span. Its direction must be
 * square to its normal, the total length must match the half-mile figure, and segment 0 must point
 * along the starting heading. A second test drives one rival by hand through its green light, a
 * push aside, four start-line passes and a pause.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TrackTest {

	static final long close = FixedMath.parseFixed("0.01");

	@Test
	public void theSixTracksAreClosedOvalsStartingAsTheCarIsPlaced() throws Exception {
		RallyCanvas canvas = Game.start();
		int[] miles = { 2, 3, 5, 2, 3, 3 }; // in half miles, as the track screen gives them
		for (int t = 0; t < 6; t++) {
			canvas.raceState.startRace((byte) 20);
			canvas.readTrackFile(t + ".txt");
			TrackSegment[] track = canvas.raceState.session.track;
			long length = 0;
			for (int i = 0; i < track.length; i++) {
				TrackSegment seg = track[i];
				FixedPoint end = new FixedPoint();
				end.copyFrom(seg.origin);
				end.addScaled(seg.direction, seg.length);
				FixedPoint gap = new FixedPoint();
				gap.setDifference(end, track[(i + 1) % track.length].origin);
				// The gap is compared squared, so 0.01 bounds the square of the distance.
				assertTrue("track " + t + " segment " + i, gap.dot(gap) < close);
				assertTrue(Math.abs(seg.halfWidth - (TrackSegment.span >> 1)) < close);
				assertTrue(Math.abs(seg.direction.dot(seg.normal)) < close);
				length += seg.length;
			}
			// 300 units a half mile, within one unit per half mile: track 2 is 1500 ± 5.
			assertEquals(300 * miles[t], FixedMath.toWhole(length), miles[t]);
			assertTrue(TrackSegment.minX > 0 && TrackSegment.minY > 0);
			// heading 0 (180 on track 3) runs along segment 0, with the outer wall on the right
			long ahead = (t == 3) ? -FixedMath.fromInt(1) : FixedMath.fromInt(1);
			// Heading 0 points along (sin 0, cos 0) = (0, 1), and its right axis from
			// perpendicularInto is (-1, 0), which must be the outer-wall normal.
			assertTrue(Math.abs(track[0].direction.y - ahead) < close);
			assertTrue(Math.abs(track[0].normal.x + ahead) < close);
		}
	}

	@Test
	public void aRivalCountsLapsAtTheStartLineAndFinishesOnTheFourth() throws Exception {
		RallyCanvas canvas = Game.start();
		RaceScreen race = canvas.raceState;
		race.startRace((byte) 20);
		canvas.readTrackFile("0.txt");
		RacingScreen session = race.session;
		// A negative timeBase lets the first rival to finish set it.
		session.timeBase = -1;
		RivalCar rival = session.rivals[0];
		rival.setup(0, FixedMath.fromInt(3), FixedMath.fromInt(2), FixedMath.fromInt(2));
		rival.update();
		assertEquals(0, rival.elapsedTime); // waits for the green light
		race.countdown = 2;
		// Countdown 2 is the green light; dating it 5000 ms back starts the rival's clock 5 s ago.
		race.lightTime = System.currentTimeMillis() - 5000;
		rival.pos.lateral = -FixedMath.fromInt(5); // pushed aside: it steers back to its lane
		for (int i = 0; i < 40; i++) {
			rival.update();
		}
		// Each update closes 1/16 of the gap to the lane: from 8 units, 40 updates leave about 8 ×
		// (15/16)^40 ≈ 0.6.
		assertTrue(Math.abs(rival.pos.lateral - FixedMath.fromInt(3)) < FixedMath.fromInt(1));
		int crossings = rival.lap;
		while (rival.lap < 4) {
			int before = rival.segmentIndex;
			rival.update();
			if (before == 0 && rival.segmentIndex == 1) {
				crossings++;
				assertEquals(crossings, rival.lap);
			}
			if (rival.segmentIndex == 0 && rival.lap > 0) {
				assertEquals(1, rival.lapBonus);
			}
			int slots = 0;
			for (int s = 0; s < session.track.length; s++) {
				for (int k = 0; k < 20; k++) {
					if (session.track[s].objects[k] == rival.pos) {
						assertEquals(rival.segmentIndex, s);
						slots++;
					}
				}
			}
			// The rival's place sits in exactly one side-object slot, in its current segment.
			assertEquals(1, slots);
		}
		assertTrue(rival.finishTime >= 5000 && rival.finishTime < 6000);
		assertEquals(rival.finishTime, session.timeBase);

		// a pause moves the clock on: a later finisher does not change timeBase
		RivalCar second = session.rivals[1];
		second.setup(0, 0L, 0L, FixedMath.fromInt(3));
		second.update();
		race.startTime = 0;
		race.currentTime = 2000;
		// A 2000 ms pause moves the second rival's clock start on, so its finish is about 3000 ms
		// instead of 5000.
		race.accumulateElapsed();
		while (second.lap < 4) {
			second.update();
		}
		assertTrue(second.finishTime >= 3000 && second.finishTime < 4000);
		assertEquals(rival.finishTime, session.timeBase);
		// A countdown above 2 sends the rivals back to waiting on the grid.
		race.countdown = 30;
	}
}
