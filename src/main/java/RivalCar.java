/**
 * One of the nine rivals. It drives its lane round the track at its own speed and stands in its
 * segment's side objects, so it is drawn, hits the player and can be pushed aside; then it steers
 * back to its lane. Like the player it counts a lap each time it passes the start line (segment
 * 1's origin); on the fourth pass it has finished, and records its race time on the player's clock.
 */
final class RivalCar {
	static RacingScreen racingScreen;
	static RaceScreen raceScreen;

	String name;
	// its place in segment segmentIndex
	SideObject pos;
	int segmentIndex;
	int lap;
	int lapBonus;
	// the lateral place it drives at, and goes back to when pushed aside
	long lane;
	int rank;
	int state;
	int roundScore;
	int totalScore;
	long speed;
	long finishTime;
	// when its race clock started, moved on by each pause (RaceScreen.accumulateElapsed)
	long elapsedTime;
	boolean retired;

	RivalCar(TileImage sprite, String name) {
		this.name = name;
		pos = new SideObject(sprite, 0L, 0L, 0L);
		pos.movable = true;
	}

	void setup(int segment, long lateral, long along, long speed) {
		pos.lateral = lateral;
		lane = lateral;
		pos.along = along;
		this.speed = speed;
		moveTo(segment);
	}

	public void update() {
		// Rivals wait on the grid for the green light, which starts their clock.
		if (raceScreen.countdown > 2) {
			return;
		}
		// 0 means its clock has not started. It is set from the light time on the first frame past
		// the countdown.
		if (elapsedTime == 0) {
			elapsedTime = raceScreen.lightTime;
		}
		TrackSegment[] track = racingScreen.track;
		// Closes a sixteenth of the gap to its lane each frame. Pushed 8 off, it is 7.5 off after
		// one frame.
		pos.lateral += (lane - pos.lateral) >> 4;
		pos.along += speed;
		// A while rather than an if, so a step longer than a segment still ends in the right
		// segment.
		while (pos.along > track[segmentIndex].length) {
			pos.along -= track[segmentIndex].length;
			moveTo((segmentIndex + 1) % track.length);
			// Only entering segment 1 counts a lap, since && skips ++lap otherwise. The fourth
			// crossing is the finish.
			if (segmentIndex == 1 && ++lap == 4) {
				finishTime = System.currentTimeMillis() - elapsedTime;
				// Below 0 means no rival has finished, so only the first finisher sets timeBase.
				if (racingScreen.timeBase < 0) {
					racingScreen.timeBase = finishTime;
				}
			}
		}
		// Segment 0 ends a lap, so a rival there is a lap further on than its count.
		lapBonus = (lap > 0 && segmentIndex == 0) ? 1 : 0;
	}

	// takes pos out of its segment's side objects and puts it into the given segment's
	private void moveTo(int segment) {
		// Clears the old slot before filling a new one, so pos is never in two segments. If all 20
		// new slots are taken, pos is in none.
		SideObject[] objects = racingScreen.track[segmentIndex].objects;
		for (int i = 0; i < objects.length; i++) {
			if (objects[i] == pos) {
				objects[i] = null;
			}
		}
		segmentIndex = segment;
		objects = racingScreen.track[segment].objects;
		for (int i = 0; i < objects.length; i++) {
			if (objects[i] == null) {
				objects[i] = pos;
				return;
			}
		}
	}
}
