/*
 * Simulates and draws the player's car on a segmented track. Each frame, update() calls
 * updateSpeed, whose resolveCollisions moves carPos, holds it inside the current segment's edges
 * and recounts racePosition. update then advances lapSegment past every segment origin the car has
 * crossed, timing laps, and ends with keepOnRoad. Every heading change, including those in
 * leftTurnStep and rightTurnStep, is followed by updateAxes. placeOn must run first, since it sets
 * the position and axes that the other methods read.
 */
import javax.microedition.lcdui.Graphics;

public final class PlayerCar {
	RaceScreen game;
	long bankHeight = 0;
	/**
	 * Signed distance of carPos from the current segment's origin along its normal, taken before
	 * the move in resolveCollisions or keepOnRoad; update uses it for bankHeight.
	 */
	long lastOffset;
	FixedPoint carPos;
	FixedPoint forwardAxis;
	FixedPoint rightAxis;
	int heading;
	/**
	 * Index of the next segment. lapSegment - 1, wrapped to the end of the track, is the segment
	 * the car is on, and collision and steering both use it.
	 */
	int lapSegment;
	long speed;
	long maxSpeed;
	long minSpeed;
	long steerLimit = FixedMath.parseFixed("0.4");
	int racePosition;
	int roundScore;
	long distance;
	boolean accelerating = false;
	boolean braking = false;
	String playerName = "Player";
	int frameTicks;
	final long hitOutline[][] = {
			{FixedMath.fromInt(-20), FixedMath.fromInt(117)},
			{FixedMath.fromInt(-17), FixedMath.fromInt(79)},
			{FixedMath.fromInt(140), FixedMath.fromInt(63)},
			{FixedMath.fromInt(146), FixedMath.fromInt(112)}
	};
	FixedPoint hitNormals[];
	long hitLimits[] = new long[3];
	/**
	 * A collision starts when lateral passes halfWidth - edgeMargin or -halfWidth + leftClearance.
	 * The car is then put back at halfWidth - rightClearance or at -halfWidth + leftClearance.
	 */
	static final long edgeMargin = FixedMath.parseFixed("0.33");
	static final long leftClearance = FixedMath.parseFixed("0.15");
	static final long rightClearance = FixedMath.parseFixed("0.3");
	/**
	 * A rival within ±nearDistance sideways and ±carReach along the track, and more than carReach
	 * / 2 behind the player, is pushed nearDistance to one side.
	 */
	static final long nearDistance = FixedMath.parseFixed("3.6");
	static final long carReach = FixedMath.parseFixed("4.6");
	static final long wallTurnLimit = FixedMath.parseFixed("0.2");
	static final long minTopSpeed = FixedMath.parseFixed("1.8");
	FixedPoint tmpVec = new FixedPoint();
	FixedPoint trackVec = new FixedPoint();
	int rightWallHit;
	int leftWallHit;
	int rightTurn;
	int leftTurn;

	/**
	 * Must run after every change to heading. Otherwise forwardAxis (the heading from the sin/cos
	 * tables) and its perpendicular rightAxis go stale.
	 */
	void updateAxes() {
		forwardAxis.x = game.sinLookup(heading);
		forwardAxis.y = game.cosLookup(heading);
		forwardAxis.perpendicularInto(rightAxis);
	}

	public PlayerCar(RaceScreen g) {
		game = g;
		speedSuffix = " " + game.canvas.menuScreen.translate("mph");
		lapPrefix = game.canvas.menuScreen.translate("Lap") + " ";
		heading = 0;
		forwardAxis = new FixedPoint();
		carPos = new FixedPoint();
		rightAxis = new FixedPoint();
		bankHeight = 0;
		speed = 0L;
		maxSpeed = FixedMath.parseFixed("2.18");
		minSpeed = FixedMath.parseFixed("0.5"); 
	}

	public void placeOn(TrackSegment segment, int startHeading) {
		tyresY = (game.screenHeight - 59);
		wheelY = game.screenHeight - 28;
		hitOutline[1][1] = FixedMath.fromInt(game.screenHeight -39);
		hitOutline[2][1] = FixedMath.fromInt(game.screenHeight -55);
		carPos.copyFrom(segment.origin);
		// Starts the car halfway from the segment origin toward its negative-normal edge, at
		// lateral -halfWidth / 2.
		carPos.addScaled(segment.normal, -(segment.halfWidth >> 1));
		heading = startHeading;
		updateAxes();
		hitNormals = new FixedPoint[3];
		for (int i = 0; i < 3; i++) {
			hitNormals[i] = new FixedPoint();
			// Rotates edge (dx, dy) to (dy, -dx), the edge normal. hitLimits then holds n·p for
			// the edge's first point, the line constant.
			hitNormals[i].setXY(hitOutline[i + 1][1] - hitOutline[i][1], -(hitOutline[i + 1][0] - hitOutline[i][0]));
			hitNormals[i].normalize();
			hitLimits[i] = FixedMath.multiply(hitNormals[i].x, hitOutline[i][0])
			+ FixedMath.multiply(hitNormals[i].y, hitOutline[i][1]);
		}
	}

	public void updateSpeed() {
		// Throttle wins: accelerating adds 0.06 up to maxSpeed and clears braking, so the brake
		// step below is skipped in that frame.
		if (accelerating) {
			speed += FixedMath.parseFixed("0.06");
			if (speed > maxSpeed) {
				speed = maxSpeed;
			}
			braking = false;
		}

		if (braking) {
			speed -= FixedMath.parseFixed("0.091");
			if (speed < 0L) {
				speed = 0L;
			}
		}

		resolveCollisions();
	}

	/**
	 * Each wall hit lowers maxSpeed by frictionFactor, but never below minTopSpeed (1.8). Speed is
	 * clamped before that floor: max 1.85 with penalty 0.1 leaves speed at 1.75 and maxSpeed at 1.8.
	 */
	void onCrash() {
		maxSpeed -= game.canvas.frictionFactor;
		if (speed > maxSpeed) {
			speed = maxSpeed;
		}
		if (maxSpeed < minTopSpeed) {
			maxSpeed = minTopSpeed;
		}
	}

	/**
	 * Runs after the lap advance in update and repeats the edge check on the newly reached
	 * segment, with a 0.15 penalty. The wall flags are zeroed first, so every wall turn here also
	 * calls onCrash.
	 */
	public void keepOnRoad() {
		rightWallHit = 0;
		leftWallHit = 0;
		int lastSeg = lapSegment - 1;
		if (lastSeg < 0) lastSeg += game.session.track.length;
		TrackSegment seg = game.session.track[lastSeg];
		trackVec.setDifference(carPos, seg.origin);
		long lateral = trackVec.dot(seg.normal);
		lastOffset = lateral;
		if ((lateral > (seg.halfWidth - edgeMargin)) || (lateral < (-seg.halfWidth + leftClearance))) {
			if (speed > minSpeed) speed -= FixedMath.parseFixed("0.15");
			if (speed < 0L) speed = 0L;
			if ((lateral < (-seg.halfWidth + leftClearance))) {
				// Puts the car back at lateral -halfWidth + leftClearance and then moves it by
				// speed. This move is in addition to the one resolveCollisions already made in the
				// same update.
				carPos.addScaled(seg.normal, -(seg.halfWidth + lateral - leftClearance));
				if (seg.normal.dot(forwardAxis) >= 0) {
					carPos.addScaled(forwardAxis, speed);
				} else {
					if (seg.direction.dot(rightAxis) > wallTurnLimit) {
						heading--;
						updateAxes();
						if (0 == leftWallHit) {
							onCrash();
						}
						leftWallHit = 1;
					} else {
						leftWallHit = 0;
					}
					carPos.addScaled(seg.direction, speed);
				}
			} else {

				// Puts the car at lateral halfWidth - rightClearance; this branch may adjust
				// heading but makes no further move.
				carPos.addScaled(seg.normal, (seg.halfWidth - lateral) - rightClearance);
				if (seg.normal.dot(forwardAxis) >= 0) {
					if (seg.direction.dot(rightAxis) < wallTurnLimit) {
						heading++;
						updateAxes();
						if (0 == rightWallHit) {
							onCrash();
						}
						if (game.soundOn) game.sound.playEffect();
						if (game.paused) ;
						rightWallHit = 1;
					} else {
						rightWallHit = 0;
					}
				}
			}
		}
	}

	/**
	 * Moves the car one step along forwardAxis, or along the segment when a wall blocks it. It then
	 * pushes aside rivals just behind and recounts racePosition.
	 */
	public void resolveCollisions() {
		rightWallHit = 0;
		leftWallHit = 0;
		leftTurn = 1;
		rightTurn = 1;
		int lastSeg = lapSegment - 1;
		if (lastSeg < 0)
			lastSeg += game.session.track.length;
		TrackSegment seg = game.session.track[lastSeg];
		trackVec.setDifference(carPos, seg.origin);
		// Both lateral and ahead (below) are measured before this call moves the car, so the rival
		// checks use the car's position before the move.
		long lateral = trackVec.dot(seg.normal);
		lastOffset = lateral;
		if ((lateral > (seg.halfWidth - edgeMargin)) || (lateral < (-seg.halfWidth + leftClearance))) {
			if (speed > minSpeed)
				speed -= FixedMath.parseFixed("0.10");
			if (speed < 0L)
				speed = 0L;
			if ((lateral < (-seg.halfWidth + leftClearance))) {
				carPos.addScaled(seg.normal, -(seg.halfWidth + lateral - leftClearance));
				// Facing away from the wall, the car keeps its heading and moves forward. Facing
				// into it, the heading turns one step while direction·rightAxis exceeds
				// wallTurnLimit, and the car slides along the segment.
				if (seg.normal.dot(forwardAxis) >= 0) {
					carPos.addScaled(forwardAxis, speed);
				} else {
					if (seg.direction.dot(rightAxis) > wallTurnLimit) {
						heading--;
						updateAxes();
						leftWallHit = 1;
						// leftTurn and rightTurn drop to 0 only when the car was fully past that
						// edge, not just inside the margin.
						if (lateral < -seg.halfWidth) {
							leftTurn = 0;
						} else {
							leftTurn = 1;
						}
					} else {

						leftWallHit = 0;
					}
					carPos.addScaled(seg.direction, speed);
				}
			} else {
				carPos.addScaled(seg.normal, (seg.halfWidth - lateral) - rightClearance);
				// The right edge mirrors the left: the sign tests flip, heading increases, and
				// rightTurn marks a car that is fully past +halfWidth.
				if (seg.normal.dot(forwardAxis) <= 0) {
					carPos.addScaled(forwardAxis, speed);
				} else {
					if (seg.direction.dot(rightAxis) < wallTurnLimit) {
						heading++;
						updateAxes();
						rightWallHit = 1;
						if (lateral > seg.halfWidth) {
							rightTurn = 0;
						} else {
							rightTurn = 1;
						}
					} else {

						rightWallHit = 0;
					}
					carPos.addScaled(seg.direction, speed);
				}
			}
		} else {
			carPos.addScaled(forwardAxis, speed);
		}
		long ahead = trackVec.dot(seg.direction);
		// racePosition restarts at 1 and gains one for each rival ahead; once the race is over or
		// finished, it keeps its last value.
		if (!game.raceOver && !finished)
			racePosition = 1;

		// push nearby rivals aside and count those ahead of the player
		for (int i = 0; i < RacingScreen.MaxCars; i++) {
			RivalCar rival = game.session.rivals[i];
			if (rival.segmentIndex == lastSeg &&
					rival.pos.lateral < lateral + nearDistance &&
					rival.pos.lateral > lateral - nearDistance &&
					rival.pos.along < ahead + carReach &&
					rival.pos.along > ahead - carReach &&
					rival.pos.along + (carReach >> 1) < ahead) {

				// Rivals to the player's right go to lateral + nearDistance, all others to lateral
				// - nearDistance. A result past halfTrackWidth - nearDistance is negated.
				if (rival.pos.lateral > lateral) {
					rival.pos.lateral = (lateral + nearDistance);
					if (rival.pos.lateral > (halfTrackWidth - nearDistance))
						rival.pos.lateral = -(rival.pos.lateral);
				} else {
					rival.pos.lateral = (lateral - nearDistance);
					if (rival.pos.lateral < (-halfTrackWidth + nearDistance))
						rival.pos.lateral = -(rival.pos.lateral);
				}
			}
			// A rival is ahead if it has more laps (counting lapBonus), or equal laps and a later
			// segment, or the same segment and a larger along; two such rivals give racePosition
			// 3.
			if (!game.raceOver && !finished && !rival.retired) {
				if (rival.lap + rival.lapBonus > lapCount + lapBonus) {
					racePosition++;
				} else if (rival.lap + rival.lapBonus == lapCount + lapBonus) {
					if (rival.segmentIndex > lastSeg) {
						racePosition++;
					} else if (rival.segmentIndex == lastSeg) {
						if (rival.pos.along > ahead) {
							racePosition++;
						}
					}
				}
			}
		}
	}

	/**
	 * The sideways push from the last turn step above slideThreshold. slideTurnRate 1.0 makes the
	 * extra steps round(speed - 0.8).
	 */
	long slideAmount;
	long slideTurnRate = FixedMath.parseFixed("1.0");
	long decayRate = FixedMath.parseFixed("0.001");

	/**
	 * Turns the heading by a speed-scaled number of steps. Blocked after a left-wall hit or once
	 * forwardAxis·normal is below -steerLimit. At speed 2.18 and maxSpeed 2.18: round(3)=3, +1 for
	 * moving, plus round(1.38)=1 over slideThreshold gives 5 steps.
	 */
	public int leftTurnStep() {
		if (1 == leftWallHit)
			return 0;
		int lastSeg = lapSegment - 1;
		if (lastSeg < 0)
			lastSeg += game.session.track.length;
		TrackSegment seg = game.session.track[lastSeg];
		if (forwardAxis.dot(seg.normal) < -steerLimit)
			return 0;
		// toWhole rounds half up, so a speed of 0.6 of maxSpeed gives round(1.8) = 2 steps before
		// the bonus step for moving.
		int steps = (int) FixedMath.toWhole(FixedMath.multiply(FixedMath.fromInt(3),
				FixedMath.divide(speed, maxSpeed)));
		if (speed > 0)
			steps++;
		// Above 0.8 the car also slides sideways by the excess times steerFactor and loses 0.1% of
		// the excess.
		if (speed > slideThreshold) {
			slideAmount = FixedMath.multiply(speed - slideThreshold, game.canvas.steerFactor);
			carPos.addScaled(seg.normal, slideAmount);
			steps += (int) FixedMath.toWhole(FixedMath.multiply(speed - slideThreshold, slideTurnRate));
			// At speed 2.18 the loss is 1.38 × 0.001 = 0.00138, which leaves about 2.1786.
			speed -= (FixedMath.multiply(speed - slideThreshold, decayRate));
		}
		heading += steps;
		updateAxes();
		return steps;
	}

	/**
	 * Mirror of leftTurnStep: pushes along -normal and turns the other way.
	 */
	public int rightTurnStep() {
		if (1 == rightWallHit)
			return 0;
		int lastSeg = lapSegment - 1;
		if (lastSeg < 0)
			lastSeg += game.session.track.length;
		TrackSegment seg = game.session.track[lastSeg];
		if (forwardAxis.dot(seg.normal) > steerLimit)
			return 0;
		int steps = (int) FixedMath.toWhole(FixedMath.multiply(FixedMath.fromInt(3),
				FixedMath.divide(speed, maxSpeed)));
		if (speed > 0)
			steps++;
		if (speed > slideThreshold) {
			slideAmount = FixedMath.multiply(speed - slideThreshold, game.canvas.steerFactor);
			carPos.addScaled(seg.normal, -slideAmount);
			steps += (int) FixedMath.toWhole(FixedMath.multiply(speed - slideThreshold, slideTurnRate));
			speed -= (FixedMath.multiply(speed - slideThreshold, decayRate));
		}
		heading -= steps;
		updateAxes();
		return steps;
	}

	final long crashSlowdown = FixedMath.parseFixed("0.5");
	final long slideThreshold = FixedMath.parseFixed("0.8");

	int messageTicks = 0;
	int lapCount = 0;
	/**
	 * Starts at Integer.MAX_VALUE, so the first timed lap always becomes the best.
	 */
	long bestLapTime = Integer.MAX_VALUE;
	long lastLapTime = 0;
	boolean finished = false;
	long totalTime = 0;
	/**
	 * Set to 1 while lapSegment is 1 after the first crossing, before lapCount increments at
	 * segment 2, so comparisons with rivals count the car a lap ahead early.
	 */
	int lapBonus = 0;
	static final long trackWidth = TrackSegment.span;
	static final long halfTrackWidth = TrackSegment.span >> 1;
	static final long smallStep = FixedMath.parseFixed("0.5"); 
	int steerFrame = 1;
	int wheelX = 29;
	int wheelY = 90;
	final int wheelWidth = 85;
	final int wheelHeight = 40;
	int tyresFrame = 0;
	int tyresX = 12;
	int tyresY = 58;
	final int tyresWidth = 103;
	final int tyresHeight = 41;
	static String speedSuffix;
	static String lapPrefix;

	static StringBuffer textBuffer = new StringBuffer(16);
	static String textCache;

	/**
	 * Milliseconds since game.lightTime, minus game.pauseTime; update resets both whenever a lap
	 * is timed.
	 */
	public long elapsedTime() {
		return System.currentTimeMillis() - game.lightTime - game.pauseTime;
	}

	public void update() {
		updateSpeed();
		// -0.5 plus (cameraHeight - horizonY) × (halfTrackWidth - lastOffset) / trackWidth: at
		// lastOffset 0 this is half the difference minus 0.5, and at halfTrackWidth it is just
		// -0.5.
		bankHeight = -smallStep + FixedMath.divide(FixedMath.multiply(RacingScreen.cameraHeight - RacingScreen.horizonY,
				halfTrackWidth - lastOffset),
				trackWidth);

		FixedPoint probe = new FixedPoint();
		TrackSegment seg = game.session.track[lapSegment];
		probe.setDifference(carPos, seg.origin);
		long ahead = probe.dot(seg.direction);
		// A positive projection on the segment direction means the car has passed that segment's
		// origin, so the loop keeps advancing, wrapping at the track length.
		while (ahead > 0) {
			lapSegment++;
			if (lapSegment >= game.session.track.length) {
				lapSegment -= game.session.track.length;
			}
			if (lapCount > 0 && lapSegment == 1) {
				lapBonus = 1;
			} else {
				lapBonus = 0;
			}
			// Reaching segment 2 counts a lap. The first time (lapCount 1) only starts counting;
			// each later time records the best, total and last lap times and restarts the lap
			// clock.
			if (lapSegment == 2) {
				lapCount++;
				if (1 < lapCount) {
					if (bestLapTime > elapsedTime()) {
						bestLapTime = elapsedTime();
					}

					totalTime += elapsedTime();
					// lapCount 4 means three timed laps are done. Stage 20 then sets
					// game.raceOver, stage 30 sets finished, and session.timeBase takes totalTime
					// if it is still negative.
					if (lapCount > 3) {
						if (game.session.timeBase < 0) {
							game.session.timeBase = totalTime;
						}
						if (game.stage == 20) {
							game.raceOver = true;
						} else if (game.stage == 30) {
							finished = true;
						}
					}

					lastLapTime = elapsedTime();
					// A value of 50 keeps the lap box up for 51 drawHud calls, since drawHud shows
					// it down to 0.
					messageTicks = 50;
					game.lightTime = System.currentTimeMillis();
					game.pauseTime = 0;
				}
			}
			seg = game.session.track[lapSegment];
			probe.setDifference(carPos, seg.origin);
			ahead = probe.dot(seg.direction);
		}
		if (lapSegment >= game.session.track.length) {
			lapSegment -= game.session.track.length;
		}

		keepOnRoad();
	}

	public void paint(Graphics g) {
		if (speed > 0L) {
			tyresFrame++;
			// Toggles 0/1 each frame while moving, to pick one of two rows in the tyres strip.
			if (tyresFrame > 1) {
				tyresFrame = 0;
			}
		}
		g.setClip(0, 0, game.screenWidth, game.screenHeight);
		// The car body is anchored at the bottom-left of the screen. Each clip that follows shows
		// one frame of a vertical image strip.
		g.drawImage(game.carImage, 0, game.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
		g.setClip(tyresX, tyresY, tyresWidth, tyresHeight);
		// The clip shows one frame of the strip, which is shifted up by tyresFrame rows.
		g.drawImage(game.tyresImage, tyresX, tyresY - (tyresFrame * tyresHeight), Graphics.TOP | Graphics.LEFT);
		g.setClip(wheelX, wheelY, wheelWidth, wheelHeight);
		g.drawImage(game.wheelImage, wheelX, wheelY - (steerFrame * wheelHeight), Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, game.screenWidth, game.screenHeight);
		drawHud(g);

	}

	public void drawHud(Graphics g) {
		// Speed is shown as round(speed × 100), so 2.18 reads 218.
		int disp = (int) (FixedMath.toWhole(FixedMath.multiply(speed,
				FixedMath.fromInt(100))));
		g.setFont(game.largeFont);
		textBuffer.setLength(0);
		textBuffer.append(disp);
		textBuffer.append(speedSuffix);
		textCache = textBuffer.toString();
		g.setColor(255, 0, 0);
		g.drawString(textCache, 4+1, 2 -1, Graphics.LEFT | Graphics.TOP);
		textBuffer.setLength(0);
		textBuffer.append(lapPrefix);
		// lapCount 0 still reads lap 1, and any value of 3 or more reads 3/3.
		if (lapCount == 0)
			textBuffer.append("1/").append(3);
		else if (lapCount >= 3)
			textBuffer.append(3).append("/").append(3);
		else
			textBuffer.append(lapCount).append("/").append(3);
		textCache = textBuffer.toString();
		g.setColor(255, 0, 0);
		g.drawString(textCache, 4+1, 18 -1, Graphics.LEFT | Graphics.TOP);
		textBuffer.setLength(0);
		textBuffer.append(racePosition).append("/").append(RacingScreen.MaxCars + 1);
		textCache = textBuffer.toString();
		g.setColor(255, 0, 0);
		g.drawString(textCache, game.screenWidth, 3 -1, Graphics.RIGHT | Graphics.TOP);
		if (messageTicks >= 0 && this.lapCount > 1) {
			drawLapBox(g);
			messageTicks--;
		}
		textCache = null;
	}

	public void drawLapBox(Graphics g) {
		g.setFont(game.titleFont);
		g.setColor(0, 0, 0);
		// A fixed-size box at fixed coordinates, with the best lap (B) shown above the last lap
		// (L).
		g.fillRoundRect(60, 79, 68, 39, 8, 8);
		g.setColor(90, 202, 53);
		textBuffer.setLength(0);
		textBuffer.append("B ");
		textBuffer.append(RaceScreen.formatTime(bestLapTime));
		g.drawString(textBuffer.toString(), 64, 81, Graphics.LEFT | Graphics.TOP);
		g.setColor(255, 255, 0);
		textBuffer.setLength(0);
		textBuffer.append("L ");
		textBuffer.append(RaceScreen.formatTime(lastLapTime));
		g.drawString(textBuffer.toString(), 64, 101, Graphics.LEFT | Graphics.TOP);

	}

}
