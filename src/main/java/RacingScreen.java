/*
 * Runs one race view: each frame, update() turns the host's key flags into steering, background
 * scrolling and car updates, and draw() paints speed streaks, three road segments, side objects
 * with collision checks, the player car and a minimap. A world point becomes a screen point by
 * subtracting car.carPos and taking dot products with car.rightAxis for x and car.forwardAxis for
 * depth. Then x or a height is scaled by unit and divided by depth, and screen x is mirrored as
 * screenWidth minus x. Most working values sit in static scratch fields shared by the drawing
 * methods: drawSegment fills trackCorners before any clipping method reads them, and each clipper
 * leaves its result in polyPoints and polyCount. Results need a fixed order: sortByArrivalTime
 * reads the rival state that copyRivalStates puts in ranking, applyRoundScore scores ranking by
 * index, and updateRanking reads those round scores into the leaderboard.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Many fields are static, so they are shared by every instance: constructing another RacingScreen
 * resets sceneMode and trackVariant and repoints RivalCar and TrackSegment at the new instance,
 * and all instances use the same projection and polygon buffers.
 */
public final class RacingScreen {

    // the rivals in a race
    static final int MaxCars = 0x9;

    /**
     * Source of key flags, screen size, images, sound settings, the player's total score and the
     * player's leaderboard row.
     */
    RaceScreen host;

    PlayerCar car;
    /**
     * Live rival cars, advanced once per frame by update() and drawn on the minimap.
     */
    RivalCar[] rivals;
    /**
     * Separate RivalCar objects used for results, so reordering them never disturbs the live
     * rivals; copyRivalStates fills them and sortByArrivalTime reorders them.
     */
    RivalCar[] ranking;
    /**
     * Track segments indexed in a loop: draw and sortByArrivalTime wrap indices around its length.
     */
    TrackSegment[] track;

    static int raceTick;
    /**
     * The constructor replaces this with a random value from 1 to 3.
     */
    static int trackVariant = 3;
    /**
     * Horizontal shift of the three horizon images in drawGround; update() moves it while steering
     * and wraps it back within the 128-pixel spacing of those copies.
     */
    static int roadOffsetX = 0;
    static int skyOffsetX = 0;

    /**
     * anchor offsets for the car and start line tiles.
     */
    static int[][] tileOffsets = {
            {0x0E, 0x44},
            {0x74, 0x3C},
            {0x86, 0x33}};

    /**
     * projection scale in fixed point
     */
    final long unit = FixedMath.fromInt(0x28L);
    /**
     * Set from the stage argument of the constructor.
     */
    static byte sceneMode;

    /**
     * Minimap background, drawn with its top-left corner at (0x50, 0x16) before the car markers.
     */
    Image mapImage;

    /**
     * Fixed-point factors that turn world distances measured from TrackSegment.minX and minY into
     * minimap pixels.
     */
    long mapScaleX;
    long mapScaleY;
    /**
     * leaderboard entries: rival names and accumulated scores.
     */
    static ScoreEntry[] scoreTable = {
            new ScoreEntry(0x0, "Dixon"),
            new ScoreEntry(0x0, "Keanan"),
            new ScoreEntry(0x0, "Wheeler"),
            new ScoreEntry(0x0, "Nice"),
            new ScoreEntry(0x0, "Hernandez"),
            new ScoreEntry(0x0, "Darius"),
            new ScoreEntry(0x0, "Horn"),
            new ScoreEntry(0x0, "Viera"),
            new ScoreEntry(0x0, "Hurt")
    };
    /**
     * Rivals take these two tiles in turn by index parity, so even rivals use the first and odd
     * rivals the second.
     */
    static TileImage[] carTiles = {
            new TileImage("car_tile", tileOffsets[1]),
            new TileImage("wcar_tile", tileOffsets[1])
    };
    /**
     * Tile given to the player's placeholder entry that sortByArrivalTime appends to ranking.
     */
    static TileImage finishTile;
    /**
     * Drawn on the start line by drawStartLine, anchored with the first offset pair.
     */
    static TileImage startTile = new TileImage("startm_tile", tileOffsets[0x0]);
    /**
     * There are 11 values and ranking holds 10 entries, so applyRoundScore's loop over ranking
     * reads only the first 10.
     */
    static int[] scoreBySlot = {0x32, 0x28, 0x23, 0x20, 0x1E, 0x1C, 0x1A, 0x18, 0x16, 0x14, 0x13}; // score lookup by finish position.
    long timeBase; // base time added to the computed arrival times

    /**
     * Scratch points handed to the drawing methods, which overwrite them; cameraPoint is also
     * reused in draw to place each rival on the minimap.
     */
    static FixedPoint cameraPoint = new FixedPoint();

    static FixedPoint playerPoint = new FixedPoint();
    /**
     * Set true during the last of the three road passes in draw and cleared at the start of each
     * draw.
     */
    static boolean nearPass;
    int[] palette = {0x525252, 0x555555, 0x434343, 0x676767, 0x707070, 0x828282, 0x666666};
    /**
     * Per-streak lateral numerators: a streak's screen x is halfWidth plus its slope divided by
     * its depth. A streak gets a new random slope each time its depth wraps.
     */
    long[] streakSlopes = {
            (FixedMath.multiply((FixedMath.parseFixed("0.0")), (unit))),
            (FixedMath.multiply((FixedMath.parseFixed("-5.0")), (unit))),
            (FixedMath.multiply((FixedMath.parseFixed("5.0")), (unit))),
            (FixedMath.multiply((FixedMath.parseFixed("-15.0")), (unit))),
            (FixedMath.multiply((FixedMath.parseFixed("15.0")), (unit))),
            (FixedMath.multiply((FixedMath.parseFixed("-8.0")), (unit))),
            (FixedMath.multiply((FixedMath.parseFixed("8.0")), (unit)))
    };

    /**
     * Depth of each speed streak; draw lowers it by four times the car speed each frame and wraps
     * it once it drops below streakMinX.
     */
    long[] streakX = {
            (FixedMath.parseFixed("10.0")),
            (FixedMath.parseFixed("20.0")),
            (FixedMath.parseFixed("30.0")),
            (FixedMath.parseFixed("25.0")),
            (FixedMath.parseFixed("15.0")),
            (FixedMath.parseFixed("0.0")),
            (FixedMath.parseFixed("8.0"))
    };
    /**
     * Shared vertical numerator: screen y is halfHeight plus this divided by depth, so farther
     * streaks sit nearer the screen centre.
     */
    long streakSlope = FixedMath.multiply(FixedMath.parseFixed("10.0"), unit);
    /**
     * Depth span of each streak, recomputed from the car speed at the start of draw.
     */
    long streakLength;
    /**
     * Seven streaks, one per starting slope.
     */
    final int streakCount = streakSlopes.length;
    final long streakMinX = FixedMath.fromInt(0xAL);
    /**
     * On wrap, a streak moves to depth 100 + streakWrapX minus how far it fell below streakMinX.
     */
    final long streakWrapX = FixedMath.fromInt(0x1EL);
    Random random = (new Random());

    /**
     * depth-sorted projection buffers for side objects
     */
    static long[] projX = new long[0x14];
    static long[] projDepth = new long[0x14];
    static int[] projIndex = new int[0x14];
    /**
     * Number of valid entries in the projection buffers, reset to 0 for every segment.
     */
    static int projCount;

    /**
     * buildEdgePolygon uses four rows: the upper and lower edge at x = 0, then the same two edges
     * at the right screen edge.
     */
    static long[][] cornerPoints = new long[0x8][0x2];
    /**
     * Screen y of the last dash-strip sample; draw resets it to 0 each frame, and a 0 makes
     * drawSegment only record the next sample instead of filling from it.
     */
    static int prevY;
    /**
     * Screen x of the last dash-strip sample, also reused as the far end point of a speed streak.
     */
    static int prevX;
    /**
     * Projected x of the far end of the current segment's band; topY and heightPx hold that end's
     * bottom y and pixel height.
     */
    static int leftX;
    static int topY;
    static int heightPx;
    /**
     * Number of valid vertices in polyPoints after drawSegment or a clipping method has run; 0
     * means nothing is filled.
     */
    static int polyCount;
    /**
     * Line in fixed point as y = slopeA * x + interceptB, with inverseSlope giving x from y; every
     * clipping step overwrites these, so each one recomputes them before use.
     */
    static long slopeA;
    static long interceptB;
    static long inverseSlope;
    static long deltaX;
    static long deltaY;
    /**
     * Outputs of projectCorners: nearPoint lies on the edge through corners 0 and 1, farPoint on
     * the edge through corners 3 and 2, both at the x that was asked for.
     */
    static long[] nearPoint = new long[0x2];
    static long[] farPoint = new long[0x2];
    /**
     * Unclipped screen corners of the current band in fixed point, before mirroring: 0 near top, 1
     * far top, 2 far bottom, 3 near bottom.
     */
    static long[][] trackCorners = new long[0x4][0x2];
    /**
     * Clipped polygon output, up to six vertices used, read by drawSegment after clipping.
     */
    static long[][] polyPoints = new long[0x8][0x2];
    /**
     * Counts filled dash steps so the strip alternates between two colours.
     */
    static int dashCount = 0;

    /**
     * Ground height for projection; at zero, heights reduce to minus car.bankHeight.
     */
    final static long horizonY = FixedMath.fromInt(0x0L);

    /**
     * Height used for the start line's first end, side-object heights and the dash strip.
     */
    static final long cameraHeight = FixedMath.parseFixed("2.4");

    static FixedPoint nearRel = new FixedPoint();
    static FixedPoint farRel = new FixedPoint();
    static FixedPoint nearVec = new FixedPoint();
    static FixedPoint farVec = new FixedPoint();
    static FixedPoint sample = new FixedPoint();

    static int halfWidth;
    static int halfHeight;
    static int screenX;
    static int screenY;
    static int roadThickness;
    /**
     * Numerator of the band's pixel height: roadWidth divided by depth, so a band 10 units away is
     * 10 pixels tall.
     */
    final static long roadWidth = FixedMath.fromInt(0x64L);
    /**
     * Depth below which a point counts as behind the camera; points are either rejected or moved
     * onto this depth before projection.
     */
    static final long nearClip = (((FixedMath.parseFixed("0.01"))));

    /**
     * Distance along nextSeg.direction that brings a far point behind the camera forward to depth
     * nearClip.
     */
    static long clipT;
    /**
     * Previous sample of the dash strip, used to find where it crosses nearClip.
     */
    static FixedPoint probe = new FixedPoint();

    /**
     * Horizontal sky position, stepped by 2 each drawSky call and wrapped into 0 to 126.
     */
    int skyScroll;

    public RacingScreen(RaceScreen raceScreen, byte stage) {
        // The constructor leaves track, mapImage, the map scales and timeBase unset, so they must
        // be assigned before draw or sortByArrivalTime run.
        sceneMode = stage;
        host = raceScreen;

        // Static back-references: every RivalCar and TrackSegment sees the most recently built
        // RacingScreen.
        RivalCar.racingScreen = this;
        RivalCar.raceScreen = raceScreen;

        car = (new PlayerCar(host));
        rivals = new RivalCar[MaxCars + 0x1];
        ranking = new RivalCar[MaxCars + 0x1];

        // Only the first MaxCars slots are filled; the last slot of both arrays stays null. Each
        // name in scoreTable is used once, since the table and MaxCars both count nine.
        for (int idx = 0; idx < MaxCars; idx++) {
            rivals[idx] = (new RivalCar(carTiles[idx % carTiles.length], scoreTable[idx % scoreTable.length].name));
            // ranking gets its own objects, not the rival ones, so later copying and sorting of
            // results leave the live cars untouched.
            ranking[idx] = (new RivalCar(carTiles[idx % carTiles.length], scoreTable[idx % scoreTable.length].name));
        }

        TrackSegment.racingScreen = this;

        raceTick = 0;

        // Shifting right by one keeps the value within the range where Math.abs never overflows.
        // The remainder is 0 to 2, so the result is 1 to 3; for example, 7 gives 7 % 3 + 1 = 2.
        trackVariant = Math.abs(random.nextInt() >> 1) % 0x3 + 0x1;
    }

    public void reset() {

    }

    /**
     * apply score for the player position in this round.
     */
    public void applyRoundScore() {
        try {
            // car.racePosition is 1-based. scoreBySlot has 11 entries, so ranks 1 to 11 are valid. Any
            // other rank throws and is caught below, which leaves the player's total unchanged.
            car.roundScore = scoreBySlot[car.racePosition - 0x1];
            // The player's points are added before the rival loop, so they stay added even if that
            // loop throws.
            host.score += (car.roundScore);

            // Each ranking entry gets the score for its index, so the entry at index 0 gets 0x32.
            // sortByArrivalTime must have filled the last slot first; otherwise that index is
            // null, and the exception is caught after the earlier entries were already scored.
            for (int idx = 0; idx < (ranking.length); idx++) {

                ranking[idx].roundScore = scoreBySlot[idx];
                ranking[idx].totalScore += (ranking[idx].roundScore);

            }
        } catch (Exception ex) {
            System.out.println("error in setScore = " + ex);
        }

    }

    /**
     * Adds the round scores to the leaderboard, sorts it and stores the player's place.
     */
    public void updateRanking() {
        try {
            // Each leaderboard row adds the round score of the first ranking entry with the same
            // name; the break stops a second match from counting twice, and a row with no match
            // gains nothing.
            for (int idx = 0; idx < (scoreTable.length); idx++) {
                for (int idx2 = 0; idx2 < (ranking.length); idx2++) {
                    if ((scoreTable[idx].name.equals(ranking[idx2].name))) {
                        scoreTable[idx].points += ranking[idx2].roundScore;
                        break;
                    }
                }
            }

            // Exchange sort into decreasing points: whenever a later row has more points it swaps
            // into place, so the highest remaining score ends at idx. For example, 5, 9, 7 becomes
            // 9, 5, 7 and then 9, 7, 5.
            for (int idx = 0; idx < (scoreTable.length) - 0x1; idx++) {
                for (int idx2 = idx; idx2 < (scoreTable.length); idx2++) {
                    if (scoreTable[idx].points < scoreTable[idx2].points) {
                        ScoreEntry temp = scoreTable[idx];
                        scoreTable[idx] = scoreTable[idx2];
                        scoreTable[idx2] = temp;
                    }
                }
            }
            // The player's place is the first index whose score the player's total equals or
            // beats. If the total beats none, the player's row is the last.
            for (int idx = 0; idx < (scoreTable.length); idx++) {
                if (host.score >= scoreTable[idx].points) {

                    host.playerRow = idx;
                    return;
                }
            }
            host.playerRow = scoreTable.length;
        } catch (Exception ex) {
            System.out.println("set Total Scores = " + ex);
        }

    }

    public void sortByArrivalTime() {

        // Estimates a finish time for every rival that has not finished, adds the player's
        // placeholder, sorts ranking by time, then moves the player to car.racePosition and makes
        // times and laps agree with that place.
        System.out.println("getTimeWiseSorting()");

        int count = 0x0;

        long totalA = 0x0L, totalB = 0x0L;

        for (int idx = 0x0; idx < MaxCars; idx++) {
            RivalCar rival = ranking[idx];
            // Rivals past lap 3 that have not retired keep their stored finishTime; retired rivals
            // are always recomputed and then pushed to the end.
            if (rival.lap > 0x5 - 0x2 && !rival.retired) {
                continue;
            }
            // Total length of one lap, summed over all segments.
            long sumAll = 0x0L;
            for (int idx3 = 0x0; idx3 < (track.length); idx3++) {
                sumAll += track[idx3].length;
            }
            long sumAfter = 0x0L;
            // Length from the rival's current segment to the end of the lap; the segment it is on
            // counts in full, and pos.along is taken off below.
            for (int seg = rival.segmentIndex; seg < (track.length); seg++) {
                sumAfter += track[seg].length;
            }
            // Distance still to go is the rest of this lap plus whole laps left, where a race is 5
            // - 2 = 3 laps. For example, a rival on lap 1 of a track totalling 100 units adds 2 *
            // 100, plus what remains of its segment and the segments after it.
            long remainder = sumAfter + FixedMath.multiply(FixedMath.fromInt(0x5 - 0x2 - rival.lap), sumAll) - rival.pos.along;

            // Arrival is 0x55 times remaining distance over speed, cut to a whole number; for
            // example, 170 units left at speed 2 gives 85 * 85 = 7225.
            int arrival = (int) FixedMath.toWhole(FixedMath.multiply(FixedMath.fromInt(0x55L), FixedMath.divide(remainder, rival.speed)));

            if (rival.retired) {
                // The largest int puts retired rivals behind every rival with a real estimate.
                arrival = 0x7FFFFFFF;
            }

            rival.finishTime = timeBase + arrival;
        }

        // The placeholder's time is the largest long, so the sort moves it to the last slot, where
        // it is read back below.
        ranking[MaxCars] = (new RivalCar(finishTile, car.playerName));

        ranking[MaxCars].finishTime = 0x7FFFFFFFFFFFFFFFL;

        try {
            int idx;
            // Exchange sort into increasing finishTime, so the earliest arrival ends at index 0.
            for (idx = 0x0; idx < (ranking.length) - 0x1; idx++) {
                for (int idx3 = idx + 0x1; idx3 < (ranking.length); idx3++) {
                    if ((ranking[idx].finishTime) > (ranking[idx3].finishTime)) {
                        RivalCar rival = ranking[idx];
                        ranking[idx] = ranking[idx3];
                        ranking[idx3] = rival;
                    }
                }

            }
        } catch (Exception ex) {
            System.out.println("error in getTimeWiseSorting() = " + ex);
        }

        RivalCar player = ranking[MaxCars];

        // Shifts entries down one place to open the slot at car.racePosition - 1, dropping the last one,
        // which is the placeholder saved in player. car.racePosition must be 1 to 10, or the index goes
        // out of range.
        for (int idx3 = ranking.length - 0x1; idx3 > car.racePosition - 0x1; idx3--) {
            ranking[idx3] = ranking[idx3 - 1];
        }

        // The placeholder object is reused for the player and takes the player's name, total time,
        // lap count and round score.
        ranking[car.racePosition - 0x1] = (player);

        ranking[car.racePosition - 0x1].name = car.playerName;

        ranking[car.racePosition - 0x1].finishTime = car.totalTime;

        ranking[car.racePosition - 0x1].lap = car.lapCount;

        ranking[car.racePosition - 0x1].roundScore = car.roundScore;

        // No one ranked behind the player may show an earlier finish time. Earlier times are
        // raised to exactly car.totalTime.
        for (int rankIdx = car.racePosition; rankIdx < (ranking.length); rankIdx++) {

            if ((ranking[rankIdx].finishTime) < (car.totalTime)) {
                ranking[rankIdx].finishTime += car.totalTime - ranking[rankIdx].finishTime;
            }
        }

        // Lap counts may not rise down the ranking while the entry above has fewer than 3 laps. A
        // higher count is capped to that entry's count, and the cap carries down because each step
        // reads the updated entry. For example, laps 3, 2, 3 become 3, 2, 2.
        for (int idx3 = 0x1; idx3 < (ranking.length); idx3++) {
            int prevFinish = ranking[idx3 - 0x1].lap;

            if (prevFinish < 0x5 - 0x2 && ranking[idx3].lap > ranking[idx3 - 0x1].lap) {

                ranking[idx3].lap = ranking[idx3 - 0x1].lap;
            }

        }
    }

    public void update() {
        int step;
        long pull;
        // With no steering key held, steerFrame moves one step per frame toward 1, the centre of
        // its 0 to 2 range.
        if (!host.leftPressed && !host.rightPressed) {
            if (car.steerFrame > 0x1) {
                car.steerFrame--;
            }
            if (car.steerFrame < 0x1) {
                car.steerFrame++;
            }
        }
        if (host.leftPressed) {
            // The turn step is forced to 0 when car.leftTurn is 0, so the background stops
            // scrolling while the frame still changes.
            step = (car.leftTurnStep());
            if (0x0 == car.leftTurn) {
                step = 0x0;
            }
            car.steerFrame--;
            if (car.steerFrame < 0x0) {
                car.steerFrame = 0x0;
            }
            // Scrolls the horizon with the turn. Once roadOffsetX plus the screen width passes 128
            // it jumps back to -128; for example, with a screen width of 128, any positive offset
            // resets.
            if ((roadOffsetX + host.screenWidth) > 0x80) {
                roadOffsetX = -0x80;
            } else {
                roadOffsetX += (step << 0x1);
            }
            if ((skyOffsetX + host.screenWidth) > 0x78) {
                skyOffsetX = -0x80;
            } else {
                skyOffsetX += (step << 0x1);
            }
        } else if (host.rightPressed) {
            // Mirror of the left branch: steerFrame rises to at most 2, and the offsets move the
            // other way and wrap back to 0 below -124 and -120.
            pull = (car.rightTurnStep());
            if (0x0 == car.rightTurn) {
                pull = 0x0L;
            }
            car.steerFrame++;
            if (car.steerFrame > 0x2) {
                car.steerFrame = 0x2;
            }
            if (roadOffsetX < -0x7C) {
                roadOffsetX = 0x0;
            } else {
                roadOffsetX = (int) (roadOffsetX - (pull << 0x1));
            }
            if (skyOffsetX < -0x78) {
                skyOffsetX = 0x0;
            } else {
                skyOffsetX = (int) (skyOffsetX - (pull << 0x1));
            }
        }
        // The player car is updated before the rivals, using this frame's key flags.
        car.accelerating = (host.upPressed);
        car.braking = (host.downPressed);
        car.update();
        for (int idx = 0x0; idx < MaxCars; idx++) {
            rivals[idx].update();
        }
    }

    public void draw(Graphics graphics) {
        // Below speed 2 a streak spans twice the speed in depth, otherwise five times, so streaks
        // lengthen sharply at higher speed.
        if ((car.speed) < (FixedMath.fromInt(0x2L))) {
            streakLength = (FixedMath.multiply((car.speed), FixedMath.fromInt(0x2L)));
        } else {
            streakLength = (FixedMath.multiply((car.speed), FixedMath.fromInt(0x5L)));
        }
        for (int idx = 0x0; idx < streakCount; idx++) {
            streakX[idx] -= (car.speed << 0x2);
            if (streakX[idx] < streakMinX) {
                // Wrap example: a streak at depth 8 is 2 below streakMinX, so it moves to 100 + 30
                // - 2 = 128.
                streakX[idx] = ((FixedMath.fromInt(0x64L) + streakWrapX) - (streakMinX - streakX[idx]));

                // The shift and remainder give a value from -34 to 34, because Java's remainder
                // keeps the sign of the dividend.
                streakSlopes[idx] = (FixedMath.multiply((FixedMath.fromInt((random.nextInt() >> 0x2) % 0x23)), (unit)));
            }
            // draw motion streak lines on the road.
            graphics.setColor(0x555555);

            // Streaks at or inside nearClip are skipped. halfWidth and halfHeight still hold the
            // values set during the previous frame's segment drawing, and are 0 before the first
            // one.
            if ((streakX[idx]) > (nearClip)) {
                // The streak runs from its depth to its depth plus streakLength; the farther end
                // sits nearer the screen centre.
                screenX = halfWidth + (int) (FixedMath.toWhole((FixedMath.divide((streakSlopes[idx]), (streakX[idx])))));

                screenY = ((halfHeight + (int) (FixedMath.toWhole((FixedMath.divide((streakSlope), streakX[idx]))))));

                prevX = ((halfWidth + (int) (FixedMath.toWhole((FixedMath.divide((streakSlopes[idx]), (streakX[idx]) + streakLength))))));

                prevY = ((halfHeight + (int) (FixedMath.toWhole((FixedMath.divide((streakSlope), (streakX[idx]) + streakLength))))));

                graphics.drawLine(screenX, screenY, prevX, prevY);
            }
        }

        // Starts two segments ahead of the car. A single add or subtract wraps it, as long as
        // lapSegment is inside the track and the track has at least two segments.
        int segIdx = ((car.lapSegment + 0x3 - 0x1));
        if (segIdx >= (track.length)) {
            segIdx -= (track.length);
        }
        if (segIdx < 0x0) {
            segIdx = (track.length) + segIdx;
        }
        // 0xFFFFFFFF is -1 as an int, so prevIdx is one segment behind segIdx, wrapped the same
        // way.
        int prevIdx = (0xFFFFFFFF + segIdx);
        if (prevIdx >= (track.length)) {
            prevIdx -= (track.length);
        }
        if (prevIdx < 0x0) {
            prevIdx = (track.length) + prevIdx;
        }
        // Clearing prevY makes the dash strip start fresh each frame; it then carries from one
        // drawSegment call to the next within the frame.
        prevY = (0x0);
        heightPx = (0x0);
        topY = (0x0);
        leftX = (0x0);
        nearPass = (false);
        // draw three road segments.
        for (int pass = 0x0; pass < 0x3; pass++) {

            // Passes run from the farthest segment to the car's own, so nearer bands paint over
            // farther ones. Each band spans from seg's origin to the previous segment's origin,
            // and index parity picks its colour.
            TrackSegment seg = track[segIdx];
            TrackSegment prevSeg = track[prevIdx];

            if (0x2 == pass) {
                nearPass = true;
            }

            drawSegment(graphics, seg, prevSeg, cameraPoint, playerPoint, segIdx % 0x2);

            segIdx--;
            if (segIdx >= (track.length)) {
                segIdx -= (track.length);
            }
            if (segIdx < 0x0) {
                segIdx = (track.length) + segIdx;
            }
            prevIdx--;
            if (prevIdx >= (track.length)) {
                prevIdx -= (track.length);
            }
            if (prevIdx < 0x0) {
                prevIdx = (track.length) + prevIdx;
            }
        }
        // Side objects are drawn for the segment ahead of the car, the car's own and the one
        // behind, after all road passes, so they paint over the road.
        int backIdx = ((car.lapSegment + 0x3 - 0x2));
        if (backIdx >= (track.length)) {
            backIdx -= (track.length);
        }
        if (backIdx < 0x0) {
            backIdx = (track.length) + backIdx;
        }
        // draw the start line and the side objects of three segments.
        for (int back = 0x0; back < 0x3; back++) {
            TrackSegment seg = track[backIdx];

            // The start line is drawn only while segment 1 is among these three, before that
            // segment's objects.
            if (0x1 == backIdx) {
                drawStartLine(graphics, seg, cameraPoint, playerPoint);
            }

            drawSideObjects(graphics, seg, cameraPoint, playerPoint);

            backIdx--;
            if (backIdx >= (track.length)) {
                backIdx -= (track.length);
            }
            if (backIdx < 0x0) {
                backIdx = (track.length) + backIdx;
            }
        }

        try {
            // The car is painted after the road and objects so it stays on top; any exception is
            // printed and the frame continues.
            car.paint(graphics);
        } catch (Exception ex) {
            System.out.println("draw car " + ex);
        }
        // Resets the clip left by the drawing above before the map is placed. Anchor 0x14 is
        // TOP|LEFT.
        graphics.clipRect(0x0, 0x0, host.screenWidth, host.screenHeight);
        graphics.setClip(0x0, 0x0, host.screenWidth, host.screenHeight);
        graphics.drawImage(mapImage, 0x50, 0x16, 0x14);
        // Each rival's world position is its segment origin plus lateral along the normal and
        // along along the direction, the same build the road drawing uses.
        for (int idx = 0x0; idx < MaxCars; idx++) {
            RivalCar rival = rivals[idx];
            TrackSegment seg = track[rival.segmentIndex];
            cameraPoint.copyFrom((seg.origin));
            cameraPoint.addScaled((seg.normal), (rival.pos.lateral));
            cameraPoint.addScaled((seg.direction), (rival.pos.along));
            // The map's x axis is mirrored (max minus position), matching the mirrored screen x
            // used when drawing the road. mapScaleX and mapScaleY scale world units to map pixels.
            int iconX = 0x4E + (int) (FixedMath.toWhole((FixedMath.multiply(mapScaleX, ((TrackSegment.maxX - TrackSegment.minX) - (cameraPoint.x - TrackSegment.minX))))));
            int iconY = ((0x14) + (int) (FixedMath.toWhole((FixedMath.multiply(mapScaleY, (cameraPoint.y - TrackSegment.minY))))));
            // Only the part of markerImage inside this 10 by 8 box is visible. Rival images are
            // drawn 10 pixels further left than the player's, so a different part of the image
            // shows through the box.
            graphics.setClip(iconX, iconY, 0xA, 0x8);
            graphics.clipRect(iconX, iconY, 0xA, 0x8);
            graphics.drawImage(host.markerImage, (iconX - (host.markerImage).getWidth() / 0x2) - 0xA, iconY, 0x14);
        }
        // The player's marker uses car.carPos directly, with the same mirrored x and scale as the
        // rivals.
        int markerX = 0x4E + (int) (FixedMath.toWhole((FixedMath.multiply(mapScaleX, (TrackSegment.maxX - TrackSegment.minX - (car.carPos.x - TrackSegment.minX))))));
        int markerY = ((0x14) + (int) (FixedMath.toWhole((FixedMath.multiply(mapScaleY, (car.carPos.y - TrackSegment.minY))))));

        graphics.setClip(markerX, markerY, 0xA, 0x8);
        graphics.clipRect(markerX, markerY, 0xA, 0x8);

        graphics.drawImage(host.markerImage, markerX - (host.markerImage).getWidth() / 0x2, markerY, 0x14);

        graphics.setClip(0x0, 0x0, host.screenWidth, host.screenHeight);
    }

    // =================== Render and Polygon Routines ===================

    boolean drawStartLine(Graphics g, TrackSegment seg, FixedPoint left, FixedPoint right) {
        // Builds the two ends of the line across the segment origin, at minus and plus halfWidth
        // along the normal, then expresses them as car-relative x and depth in the caller's left
        // and right points, which this method overwrites.
        nearVec.copyFrom(seg.origin);
        farVec.copyFrom(seg.origin);
        nearVec.addScaled(seg.normal, -seg.halfWidth);
        farVec.addScaled(seg.normal, seg.halfWidth);
        nearRel.setDifference(nearVec, car.carPos);
        left.x = (car.rightAxis.dot(nearRel));
        left.y = (car.forwardAxis.dot(nearRel));
        farRel.setDifference(farVec, car.carPos);
        right.x = (car.rightAxis.dot(farRel));
        right.y = (car.forwardAxis.dot(farRel));
        // Draws only when both ends are in front of the car and returns true; otherwise nothing is
        // drawn and it returns false.
        if (left.y > 0x0L && right.y > 0x0L) {
            // Dividing by the negated depth flips the sign of x, and the mirroring below flips it
            // back on screen.
            right.x = (FixedMath.divide((FixedMath.multiply((right.x), (unit))), -(right.y)));
            left.x = (FixedMath.divide((FixedMath.multiply((left.x), (unit))), -(left.y)));
            g.setColor(0xFF, 0xFF, 0xFF);
            int x1 = (halfWidth + (int) (FixedMath.toWhole((left.x))));

            // The first end's height uses cameraHeight and the second uses horizonY, each minus
            // car.bankHeight.
            int y1 = ((halfHeight + (int) (FixedMath.toWhole((FixedMath.divide((FixedMath.multiply((cameraHeight - car.bankHeight), (unit))), (left.y)))))));

            int x2 = ((halfWidth + (int) (FixedMath.toWhole((right.x)))));

            int y2 = ((halfHeight + (int) (FixedMath.toWhole((FixedMath.divide((FixedMath.multiply((horizonY - car.bankHeight), (unit))), (right.y)))))));

            g.setClip(0x0, 0x0, host.screenWidth, host.screenHeight);
            // Both ends are mirrored as screenWidth minus x; the first is moved 10 pixels further
            // left.
            g.drawLine((host.screenWidth - x1 - 0xA), y1, (host.screenWidth - x2), y2);
            // The start tile goes 15 pixels left of the first end's mirrored x, with that end's
            // depth passed for scaling.
            startTile.drawFrameTop(g, (host.screenWidth - x1 - 0xF), y1, (left.y));
            return true;
        }
        return false;
    }

    /**
     * Renders all side props/objects for a track segment and handles player
     * collisions with them.
     */
    void drawSideObjects(Graphics g, TrackSegment seg, FixedPoint rel, FixedPoint world) {
        // Recomputed here as well as in drawSegment, so projection always uses the current screen
        // size.
        halfWidth = ((host.screenWidth) >> 0x1);

        halfHeight = ((host.screenHeight) >> 0x1);

        projCount = (0x0);
        for (int idx = 0x0; idx < 0x14; idx++) {
            // Scans all 20 slots of seg.objects, which must hold at least that many; empty slots
            // are skipped.
            SideObject obj = seg.objects[idx];
            if (null == obj) {
                continue;
            }
            // The caller's world point is reused as scratch: it holds the object's world position,
            // then its offset from the car.
            world.copyFrom((seg.origin));
            world.addScaled((seg.normal), (obj.lateral));
            world.addScaled((seg.direction), (obj.along));
            world.setDifference((world), (car.carPos));
            sample.x = (car.rightAxis.dot(world));
            sample.y = (car.forwardAxis.dot(world));
            // Insertion by decreasing depth, so the farthest object is drawn first and nearer ones
            // cover it. For example, depths 5, 9, 7 end up as 9, 7, 5.
            if (sample.y > nearClip) {
                int insert;
                for (insert = 0x0; insert < projCount; insert++) {
                    if ((projDepth[insert]) <= (sample.y)) {
                        break;
                    }
                }
                // Shifts the nearer entries up one slot to open the insert position; the 20 slots
                // cannot overflow because at most 20 objects are scanned.
                for (int idx3 = projCount - 0x1; idx3 >= insert; idx3--) {
                    projX[idx3 + 0x1] = (projX[idx3]);
                    projDepth[idx3 + 0x1] = (projDepth[idx3]);
                    projIndex[idx3 + 0x1] = (projIndex[idx3]);
                }

                projX[insert] = ((sample.x));
                projDepth[insert] = ((sample.y));
                projIndex[insert] = ((idx));
                projCount++;
            }
        }
        FixedPoint screenPoint = new FixedPoint();
        for (int idx = 0x0; idx < projCount; idx++) {
            SideObject obj2 = seg.objects[projIndex[idx]];
            sample.x = (projX[idx]);
            sample.y = (projDepth[idx]);
            sample.x = (FixedMath.divide((FixedMath.multiply((sample.x), (unit))), -(sample.y)));
            screenX = halfWidth + (int) (FixedMath.toWhole((sample.x)));
            // Height varies linearly across the road: with seg.width twice seg.halfWidth, an
            // object at lateral -halfWidth gets the full cameraHeight and one at +halfWidth gets
            // 0.
            obj2.height = (FixedMath.multiply(cameraHeight - horizonY, (FixedMath.divide(((seg.halfWidth) - (obj2.lateral)), (seg.width)))));
            screenY = ((halfHeight + (int) (FixedMath.toWhole((FixedMath.divide((FixedMath.multiply(obj2.height + horizonY - car.bankHeight, (unit))), (sample.y)))))));
            // Screen point in fixed point, mirrored and moved 15 pixels left, tested against the
            // hit planes of host.session.car.
            screenPoint.setXY((FixedMath.fromInt(host.screenWidth - screenX - 0xF)), FixedMath.fromInt((screenY)));

            // An object hits when it lies inside three half-planes given by hitNormals and
            // hitLimits. A movable object uses half the second limit and counts only when
            // TileImage.frameIndex of its depth is 0.
            if (obj2.movable) {
                long halfLimit = (host.session.car.hitLimits[0x1]) / 0x2L;
                if ((screenPoint.dot(host.session.car.hitNormals[0x1]) < halfLimit)
                        && (0x0 == TileImage.frameIndex(sample.y))
                        && (screenPoint.dot(host.session.car.hitNormals[0x0]) < (host.session.car.hitLimits[0x0]))
                        && (screenPoint.dot(host.session.car.hitNormals[0x2]) < (host.session.car.hitLimits[0x2]))) {
                    // The hit object is moved onto the line hitNormals[1] · p = hitLimits[1],
                    // keeping the x it had last frame: y = (limit - n.x * x) / n.y.
                    screenPoint.x = (obj2.screenPos.x);
                    screenPoint.y = (FixedMath.divide((host.session.car.hitLimits[0x1]) - (FixedMath.multiply((host.session.car.hitNormals[0x1].x), (screenPoint.x))), (host.session.car.hitNormals[0x1].y)));
                    // Speed is cut by crashSlowdown and, for movable objects only, held at
                    // minSpeed or above.
                    host.session.car.speed = FixedMath.multiply(host.session.car.speed, host.session.car.crashSlowdown);
                    if (host.session.car.speed < host.session.car.minSpeed) {
                        host.session.car.speed = host.session.car.minSpeed;
                    }
                    if (host.soundOn) {
                        host.sound.playEffect();
                    }
                    if (host.vibrationOn) {
                    }
                    host.session.car.onCrash();
                    // A movable object that was hit is pushed 0.35 along its lateral offset,
                    // shifting it for later frames.
                    obj2.lateral -= (FixedMath.parseFixed("0.35"));
                }
            } else if ((screenPoint.dot(host.session.car.hitNormals[0x1]) < (host.session.car.hitLimits[0x1])) && (screenPoint.dot(host.session.car.hitNormals[0x0]) < (host.session.car.hitLimits[0x0])) && (screenPoint.dot(host.session.car.hitNormals[0x2]) < (host.session.car.hitLimits[0x2]))) {
                // A fixed object takes the same snap and slowdown with the full second limit,
                // without a speed floor and without being moved.
                screenPoint.x = (obj2.screenPos.x);
                screenPoint.y = (FixedMath.divide((host.session.car.hitLimits[0x1]) - (FixedMath.multiply((host.session.car.hitNormals[0x1].x), (screenPoint.x))), (host.session.car.hitNormals[0x1].y)));
                host.session.car.speed = FixedMath.multiply(host.session.car.speed, host.session.car.crashSlowdown);
                if (host.soundOn) {
                    host.sound.playEffect();
                }
                if (host.vibrationOn) {
                }
                host.session.car.onCrash();
            }
            // The drawn point is stored so the next hit can reuse its x.
            obj2.screenPos.copyFrom((screenPoint));
            obj2.sprite.drawFrameBottom(g, (int) FixedMath.toWhole(screenPoint.x), (int) FixedMath.toWhole(screenPoint.y), sample.y);
        }
    }

    /**
     * Builds the clipped polygon when the quad spans the whole screen width.
     */
    void buildEdgePolygon() {
        // Used when the band spans the whole screen width: its far end is left of the screen and
        // its near end is right of it. It cuts both edges at x = 0 and at the right screen edge,
        // then handles the top.
        projectCorners(0x0L);
        cornerPoints[0x0][0x0] = (nearPoint[0x0]);
        cornerPoints[0x0][0x1] = (nearPoint[0x1]);
        cornerPoints[0x1][0x0] = (farPoint[0x0]);
        cornerPoints[0x1][0x1] = (farPoint[0x1]);
        projectCorners(FixedMath.fromInt(host.screenWidth));
        cornerPoints[0x2][0x0] = (nearPoint[0x0]);
        cornerPoints[0x2][0x1] = (nearPoint[0x1]);
        cornerPoints[0x3][0x0] = (farPoint[0x0]);
        cornerPoints[0x3][0x1] = (farPoint[0x1]);
        // Row 0 is the upper edge at x = 0 and row 2 the upper edge at the right edge. When both
        // are above the screen, the top screen corners replace them, giving four vertices.
        if (cornerPoints[0x0][0x1] < 0x0L) {
            if (cornerPoints[0x2][0x1] < 0x0L) {
                polyCount = 0x4;
                polyPoints[0x0][0x0] = (FixedMath.fromInt(host.screenWidth));
                polyPoints[0x0][0x1] = (0x0L);
                polyPoints[0x1][0x0] = (0x0L);
                polyPoints[0x1][0x1] = (0x0L);
                polyPoints[0x2][0x0] = ((cornerPoints[0x1][0x0]));
                polyPoints[0x2][0x1] = ((cornerPoints[0x1][0x1]));
                polyPoints[0x3][0x0] = (cornerPoints[0x3][0x0]);
                polyPoints[0x3][0x1] = (cornerPoints[0x3][0x1]);
            } else {
                // Only the left end of the upper edge is above the screen; the edge's crossing of
                // y = 0 becomes an extra vertex, x = inverseSlope * (0 - interceptB), giving five
                // vertices.
                polyCount = 0x5;
                deltaX = (trackCorners[0x0][0x0] - trackCorners[0x1][0x0]);
                deltaY = (trackCorners[0x0][0x1] - trackCorners[0x1][0x1]);
                slopeA = (FixedMath.divide(deltaY, deltaX));
                inverseSlope = (FixedMath.divide(deltaX, deltaY));
                interceptB = (trackCorners[0x0][0x1] - (FixedMath.multiply(slopeA, (trackCorners[0x0][0x0]))));
                long zero = 0x0L;
                nearPoint[0x0] = (FixedMath.multiply(inverseSlope, zero - interceptB));
                nearPoint[0x1] = (zero);
                polyPoints[0x2][0x0] = (0x0L);
                polyPoints[0x2][0x1] = (0x0L);
                polyPoints[0x1][0x0] = ((nearPoint[0x0]));
                polyPoints[0x1][0x1] = ((nearPoint[0x1]));
                polyPoints[0x0][0x0] = (cornerPoints[0x2][0x0]);
                polyPoints[0x0][0x1] = (cornerPoints[0x2][0x1]);
                polyPoints[0x3][0x0] = (cornerPoints[0x1][0x0]);
                polyPoints[0x3][0x1] = (cornerPoints[0x1][0x1]);
                polyPoints[0x4][0x0] = (cornerPoints[0x3][0x0]);
                polyPoints[0x4][0x1] = (cornerPoints[0x3][0x1]);
            }
        } else if (cornerPoints[0x2][0x1] < 0x0L) {
            // Same as the branch above, but with the right end above the screen, so the top-right
            // screen corner is used.
            polyCount = 0x5;
            deltaX = (trackCorners[0x0][0x0] - trackCorners[0x1][0x0]);
            deltaY = (trackCorners[0x0][0x1] - trackCorners[0x1][0x1]);
            slopeA = (FixedMath.divide(deltaY, deltaX));
            inverseSlope = (FixedMath.divide(deltaX, deltaY));
            interceptB = (trackCorners[0x0][0x1] - (FixedMath.multiply(slopeA, (trackCorners[0x0][0x0]))));
            long zero = 0x0L;
            nearPoint[0x0] = (FixedMath.multiply(inverseSlope, zero - interceptB));
            nearPoint[0x1] = (zero);
            polyPoints[0x0][0x0] = (FixedMath.fromInt(host.screenWidth));
            polyPoints[0x0][0x1] = (0x0L);
            polyPoints[0x1][0x0] = ((nearPoint[0x0]));
            polyPoints[0x1][0x1] = ((nearPoint[0x1]));
            polyPoints[0x2][0x0] = (cornerPoints[0x0][0x0]);
            polyPoints[0x2][0x1] = (cornerPoints[0x0][0x1]);
            polyPoints[0x3][0x0] = (cornerPoints[0x1][0x0]);
            polyPoints[0x3][0x1] = (cornerPoints[0x1][0x1]);
            polyPoints[0x4][0x0] = (cornerPoints[0x3][0x0]);
            polyPoints[0x4][0x1] = (cornerPoints[0x3][0x1]);
        } else {
            // Neither end is above the screen: the four cut points form the polygon.
            polyCount = 0x4;
            polyPoints[0x0][0x0] = (cornerPoints[0x2][0x0]);
            polyPoints[0x0][0x1] = (cornerPoints[0x2][0x1]);
            polyPoints[0x1][0x0] = (cornerPoints[0x0][0x0]);
            polyPoints[0x1][0x1] = (cornerPoints[0x0][0x1]);
            polyPoints[0x2][0x0] = (cornerPoints[0x1][0x0]);
            polyPoints[0x2][0x1] = (cornerPoints[0x1][0x1]);
            polyPoints[0x3][0x0] = (cornerPoints[0x3][0x0]);
            polyPoints[0x3][0x1] = (cornerPoints[0x3][0x1]);
        }
    }

    /**
     * Intersects the quad's upper and lower edges with the vertical line at x.
     */
    void projectCorners(long x) {
        // Evaluates both band edges at one x. For example, with corners 0 and 1 at (0, 10) and
        // (20, 30) the slope is 1 and the intercept 10, so x = 5 gives y = 15. It overwrites
        // slopeA, interceptB, deltaX and deltaY.
        deltaX = (trackCorners[0x0][0x0] - trackCorners[0x1][0x0]);
        deltaY = (trackCorners[0x0][0x1] - trackCorners[0x1][0x1]);
        slopeA = (FixedMath.divide(deltaY, deltaX));
        interceptB = (trackCorners[0x0][0x1] - (FixedMath.multiply(slopeA, (trackCorners[0x0][0x0]))));
        nearPoint[0x0] = (x);
        nearPoint[0x1] = (FixedMath.multiply(slopeA, (x)) + interceptB);
        deltaX = (trackCorners[0x3][0x0] - trackCorners[0x2][0x0]);
        deltaY = (trackCorners[0x3][0x1] - trackCorners[0x2][0x1]);
        slopeA = (FixedMath.divide(deltaY, deltaX));
        interceptB = (trackCorners[0x3][0x1] - (FixedMath.multiply(slopeA, (trackCorners[0x3][0x0]))));
        farPoint[0x0] = (x);
        farPoint[0x1] = (FixedMath.multiply(slopeA, (x)) + interceptB);
    }

    /**
     * Clips the quad at the given x (the right screen edge) and against the
     * top and bottom of the screen.
     */
    void clipCornersRight(long n) {
        // Used when the far end is on screen and the near end is past the right edge. The polygon
        // keeps far corners 1 and 2 and replaces the near side with points cut at x = n.
        projectCorners(n);
        // If the lower edge at the cut is below the screen, the point where it meets the bottom
        // replaces it and the bottom-right screen corner is added; if the upper edge at the cut is
        // above the screen, its y = 0 crossing and the top-right corner are used.
        if (farPoint[0x1] >= FixedMath.fromInt(host.screenHeight)) {
            if (nearPoint[0x1] < 0x0L) {
                polyCount = 0x6;
                deltaX = (trackCorners[0x3][0x0] - trackCorners[0x2][0x0]);
                deltaY = (trackCorners[0x3][0x1] - trackCorners[0x2][0x1]);
                slopeA = (FixedMath.divide(deltaY, deltaX));
                inverseSlope = (FixedMath.divide(deltaX, deltaY));
                interceptB = (trackCorners[0x3][0x1] - (FixedMath.multiply(slopeA, (trackCorners[0x3][0x0]))));
                long bottom = FixedMath.fromInt(host.screenHeight);
                // x where the lower edge reaches the bottom: (bottom - interceptB) * inverseSlope.
                farPoint[0x0] = (FixedMath.multiply(inverseSlope, bottom - interceptB));
                farPoint[0x1] = (bottom);
                deltaX = (trackCorners[0x0][0x0] - trackCorners[0x1][0x0]);
                deltaY = (trackCorners[0x0][0x1] - trackCorners[0x1][0x1]);
                slopeA = (FixedMath.divide(deltaY, deltaX));
                inverseSlope = (FixedMath.divide(deltaX, deltaY));
                interceptB = (trackCorners[0x0][0x1] - (FixedMath.multiply(slopeA, (trackCorners[0x0][0x0]))));
                long zero = 0x0L;
                nearPoint[0x0] = (FixedMath.multiply(inverseSlope, zero - interceptB));
                nearPoint[0x1] = (zero);
                polyPoints[0x2][0x0] = (trackCorners[0x1][0x0]);
                polyPoints[0x2][0x1] = (trackCorners[0x1][0x1]);
                polyPoints[0x1][0x0] = ((nearPoint[0x0]));
                polyPoints[0x1][0x1] = ((nearPoint[0x1]));
                polyPoints[0x0][0x0] = (FixedMath.fromInt(host.screenWidth));
                polyPoints[0x0][0x1] = (0x0L);
                polyPoints[0x5][0x0] = (FixedMath.fromInt(host.screenWidth));
                polyPoints[0x5][0x1] = (FixedMath.fromInt(host.screenHeight));
                polyPoints[0x4][0x0] = ((farPoint[0x0]));
                polyPoints[0x4][0x1] = ((farPoint[0x1]));
                polyPoints[0x3][0x0] = (trackCorners[0x2][0x0]);
                polyPoints[0x3][0x1] = (trackCorners[0x2][0x1]);
            } else {
                polyCount = 0x5;
                deltaX = (trackCorners[0x3][0x0] - trackCorners[0x2][0x0]);
                deltaY = (trackCorners[0x3][0x1] - trackCorners[0x2][0x1]);
                inverseSlope = (FixedMath.divide(deltaX, deltaY));
                slopeA = (FixedMath.divide(deltaY, deltaX));
                interceptB = (trackCorners[0x3][0x1] - (FixedMath.multiply(slopeA, (trackCorners[0x3][0x0]))));
                long bottom = FixedMath.fromInt(host.screenHeight);
                farPoint[0x0] = (FixedMath.multiply(inverseSlope, bottom - interceptB));
                farPoint[0x1] = (bottom);
                polyPoints[0x1][0x0] = (trackCorners[0x1][0x0]);
                polyPoints[0x1][0x1] = (trackCorners[0x1][0x1]);
                polyPoints[0x0][0x0] = ((nearPoint[0x0]));
                polyPoints[0x0][0x1] = ((nearPoint[0x1]));
                polyPoints[0x4][0x0] = (FixedMath.fromInt(host.screenWidth));
                polyPoints[0x4][0x1] = (FixedMath.fromInt(host.screenHeight));
                polyPoints[0x3][0x0] = ((farPoint[0x0]));
                polyPoints[0x3][0x1] = ((farPoint[0x1]));
                polyPoints[0x2][0x0] = (trackCorners[0x2][0x0]);
                polyPoints[0x2][0x1] = (trackCorners[0x2][0x1]);
            }
        } else if (nearPoint[0x1] < 0x0L) {
            polyCount = 0x5;
            deltaX = (trackCorners[0x0][0x0] - trackCorners[0x1][0x0]);
            deltaY = (trackCorners[0x0][0x1] - trackCorners[0x1][0x1]);
            slopeA = (FixedMath.divide(deltaY, deltaX));
            inverseSlope = (FixedMath.divide(deltaX, deltaY));
            interceptB = (trackCorners[0x0][0x1] - (FixedMath.multiply(slopeA, (trackCorners[0x0][0x0]))));
            long zero = 0x0L;
            nearPoint[0x0] = (FixedMath.multiply(inverseSlope, zero - interceptB));
            nearPoint[0x1] = (zero);
            polyPoints[0x2][0x0] = (trackCorners[0x1][0x0]);
            polyPoints[0x2][0x1] = (trackCorners[0x1][0x1]);
            polyPoints[0x1][0x0] = ((nearPoint[0x0]));
            polyPoints[0x1][0x1] = ((nearPoint[0x1]));
            polyPoints[0x0][0x0] = (FixedMath.fromInt(host.screenWidth));
            polyPoints[0x0][0x1] = (0x0L);
            polyPoints[0x4][0x0] = ((farPoint[0x0]));
            polyPoints[0x4][0x1] = ((farPoint[0x1]));
            polyPoints[0x3][0x0] = (trackCorners[0x2][0x0]);
            polyPoints[0x3][0x1] = (trackCorners[0x2][0x1]);
        } else {
            // Neither overflows: the far corners plus both cut points.
            polyCount = 0x4;
            polyPoints[0x1][0x0] = (trackCorners[0x1][0x0]);
            polyPoints[0x1][0x1] = (trackCorners[0x1][0x1]);
            polyPoints[0x0][0x0] = ((nearPoint[0x0]));
            polyPoints[0x0][0x1] = ((nearPoint[0x1]));
            polyPoints[0x3][0x0] = ((farPoint[0x0]));
            polyPoints[0x3][0x1] = ((farPoint[0x1]));
            polyPoints[0x2][0x0] = (trackCorners[0x2][0x0]);
            polyPoints[0x2][0x1] = (trackCorners[0x2][0x1]);
        }
    }

    /**
     * Clips the quad at the given x (the left screen edge) and against the
     * top and bottom of the screen.
     */
    void clipCornersLeft(long n) {
        // Same as clipCornersRight but at the left edge, keeping corners 0 and 3 and adding the
        // left screen corners.
        projectCorners(n);
        // Vertex order runs from corner 0 through the left screen corners to corner 3.
        if (farPoint[0x1] >= FixedMath.fromInt(host.screenHeight)) {
            if (nearPoint[0x1] < 0x0L) {
                polyCount = 0x6;
                deltaX = (trackCorners[0x3][0x0] - trackCorners[0x2][0x0]);
                deltaY = (trackCorners[0x3][0x1] - trackCorners[0x2][0x1]);
                slopeA = (FixedMath.divide(deltaY, deltaX));
                inverseSlope = (FixedMath.divide(deltaX, deltaY));
                interceptB = (trackCorners[0x3][0x1] - (FixedMath.multiply(slopeA, (trackCorners[0x3][0x0]))));
                long bottom = FixedMath.fromInt(host.screenHeight);
                farPoint[0x0] = (FixedMath.multiply(inverseSlope, bottom - interceptB));
                farPoint[0x1] = (bottom);
                deltaX = (trackCorners[0x0][0x0] - trackCorners[0x1][0x0]);
                deltaY = (trackCorners[0x0][0x1] - trackCorners[0x1][0x1]);
                slopeA = (FixedMath.divide(deltaY, deltaX));
                inverseSlope = (FixedMath.divide(deltaX, deltaY));
                interceptB = (trackCorners[0x0][0x1] - (FixedMath.multiply(slopeA, (trackCorners[0x0][0x0]))));
                long zero = 0x0L;
                nearPoint[0x0] = (FixedMath.multiply(inverseSlope, zero - interceptB));
                nearPoint[0x1] = (zero);
                polyPoints[0x0][0x0] = (trackCorners[0x0][0x0]);
                polyPoints[0x0][0x1] = (trackCorners[0x0][0x1]);
                polyPoints[0x1][0x0] = ((nearPoint[0x0]));
                polyPoints[0x1][0x1] = ((nearPoint[0x1]));
                polyPoints[0x2][0x0] = (0x0L);
                polyPoints[0x2][0x1] = (0x0L);
                polyPoints[0x3][0x0] = (0x0L);
                polyPoints[0x3][0x1] = (FixedMath.fromInt(host.screenHeight));
                polyPoints[0x4][0x0] = ((farPoint[0x0]));
                polyPoints[0x4][0x1] = ((farPoint[0x1]));
                polyPoints[0x5][0x0] = (trackCorners[0x3][0x0]);
                polyPoints[0x5][0x1] = (trackCorners[0x3][0x1]);
            } else {
                polyCount = 0x5;
                deltaX = (trackCorners[0x3][0x0] - trackCorners[0x2][0x0]);
                deltaY = (trackCorners[0x3][0x1] - trackCorners[0x2][0x1]);
                inverseSlope = (FixedMath.divide(deltaX, deltaY));
                slopeA = (FixedMath.divide(deltaY, deltaX));
                interceptB = (trackCorners[0x3][0x1] - (FixedMath.multiply(slopeA, (trackCorners[0x3][0x0]))));
                long bottom = FixedMath.fromInt(host.screenHeight);
                farPoint[0x0] = (FixedMath.multiply(inverseSlope, bottom - interceptB));
                farPoint[0x1] = (bottom);
                polyPoints[0x0][0x0] = (trackCorners[0x0][0x0]);
                polyPoints[0x0][0x1] = (trackCorners[0x0][0x1]);
                polyPoints[0x1][0x0] = ((nearPoint[0x0]));
                polyPoints[0x1][0x1] = ((nearPoint[0x1]));
                polyPoints[0x2][0x0] = (0x0L);
                polyPoints[0x2][0x1] = (FixedMath.fromInt(host.screenHeight));
                polyPoints[0x3][0x0] = ((farPoint[0x0]));
                polyPoints[0x3][0x1] = ((farPoint[0x1]));
                polyPoints[0x4][0x0] = (trackCorners[0x3][0x0]);
                polyPoints[0x4][0x1] = (trackCorners[0x3][0x1]);
            }
        } else if (nearPoint[0x1] < 0x0L) {
            polyCount = 0x5;
            deltaX = (trackCorners[0x0][0x0] - trackCorners[0x1][0x0]);
            deltaY = (trackCorners[0x0][0x1] - trackCorners[0x1][0x1]);
            slopeA = (FixedMath.divide(deltaY, deltaX));
            inverseSlope = (FixedMath.divide(deltaX, deltaY));
            interceptB = (trackCorners[0x0][0x1] - (FixedMath.multiply(slopeA, (trackCorners[0x0][0x0]))));
            long zero = 0x0L;
            nearPoint[0x0] = (FixedMath.multiply(inverseSlope, zero - interceptB));
            nearPoint[0x1] = (zero);
            polyPoints[0x0][0x0] = (trackCorners[0x0][0x0]);
            polyPoints[0x0][0x1] = (trackCorners[0x0][0x1]);
            polyPoints[0x1][0x0] = ((nearPoint[0x0]));
            polyPoints[0x1][0x1] = ((nearPoint[0x1]));
            polyPoints[0x2][0x0] = (0x0L);
            polyPoints[0x2][0x1] = (0x0L);
            polyPoints[0x3][0x0] = ((farPoint[0x0]));
            polyPoints[0x3][0x1] = ((farPoint[0x1]));
            polyPoints[0x4][0x0] = (trackCorners[0x3][0x0]);
            polyPoints[0x4][0x1] = (trackCorners[0x3][0x1]);
        } else {
            polyCount = 0x4;
            polyPoints[0x0][0x0] = (trackCorners[0x0][0x0]);
            polyPoints[0x0][0x1] = (trackCorners[0x0][0x1]);
            polyPoints[0x1][0x0] = ((nearPoint[0x0]));
            polyPoints[0x1][0x1] = ((nearPoint[0x1]));
            polyPoints[0x2][0x0] = ((farPoint[0x0]));
            polyPoints[0x2][0x1] = ((farPoint[0x1]));
            polyPoints[0x3][0x0] = (trackCorners[0x3][0x0]);
            polyPoints[0x3][0x1] = (trackCorners[0x3][0x1]);
        }

    }

    /**
     * Renders one track quad and its edge strip.
     */
    void drawSegment(Graphics graphics, TrackSegment seg, TrackSegment nextSeg, FixedPoint rel, FixedPoint rP, int side) {
        int ix;
        // Draws two things for a segment: a filled band along its +halfWidth edge whose pixel
        // height is roadWidth over depth at each end, and a stepped two-colour strip traced along
        // its -halfWidth edge.
        halfWidth = ((host.screenWidth) >> 0x1);

        halfHeight = ((host.screenHeight) >> 0x1);

        nearVec.copyFrom((seg.origin));
        farVec.copyFrom((nextSeg.origin));
        nearVec.addScaled((seg.normal), (seg.halfWidth));
        farVec.addScaled((nextSeg.normal), (nextSeg.halfWidth));
        nearRel.setDifference(nearVec, car.carPos);
        rel.x = (car.rightAxis.dot(nearRel));
        rel.y = (car.forwardAxis.dot(nearRel));
        farRel.setDifference(farVec, car.carPos);
        rP.x = (car.rightAxis.dot(farRel));
        rP.y = (car.forwardAxis.dot(farRel));
        // The near end lies at seg's origin and the far end at nextSeg's origin. If both are
        // behind nearClip nothing is drawn and prevY is left unchanged.
        if ((rP.y) < (nearClip)) {

            if ((rel.y) < (nearClip)) {
                return;
            }

            // Moving the far point by clipT along nextSeg.direction sets its depth to exactly
            // nearClip: rP.y + clipT * (direction · forward) = nearClip.
            clipT = FixedMath.divide((nearClip - rP.y), (nextSeg.direction.dot(car.forwardAxis)));

            leftX = ((halfWidth - (int) (FixedMath.toWhole((FixedMath.divide((FixedMath.multiply(rP.x + (FixedMath.multiply(clipT, (nextSeg.direction.dot(car.rightAxis)))), unit)), (nearClip)))))));

            // Dividing by nearClip (0.01) multiplies by 100, so a clipped far end lands well off
            // screen, where the clipping below cuts it back.
            topY = ((halfHeight + (int) (FixedMath.toWhole((FixedMath.divide((FixedMath.multiply((horizonY - car.bankHeight), (unit))), (nearClip)))))));

            heightPx = (int) (FixedMath.toWhole((FixedMath.divide((roadWidth), (nearClip)))));

            screenX = ((halfWidth - (int) (FixedMath.toWhole((FixedMath.divide((FixedMath.multiply((rel.x), (unit))), (rel.y)))))));

            screenY = ((halfHeight + (int) (FixedMath.toWhole((FixedMath.divide((FixedMath.multiply((horizonY - car.bankHeight), (unit))), (rel.y)))))));

            roadThickness = (int) (FixedMath.toWhole((FixedMath.divide((roadWidth), (rel.y)))));
        } else {
            leftX = ((halfWidth - (int) (FixedMath.toWhole((FixedMath.divide((FixedMath.multiply((rP.x), (unit))), (rP.y)))))));
            topY = ((halfHeight + (int) (FixedMath.toWhole((FixedMath.divide((FixedMath.multiply((horizonY - car.bankHeight), (unit))), (rP.y)))))));
            heightPx = (int) (FixedMath.toWhole((FixedMath.divide((roadWidth), (rP.y)))));
            screenX = ((halfWidth - (int) (FixedMath.toWhole((FixedMath.divide((FixedMath.multiply((rel.x), (unit))), (rel.y)))))));
            screenY = ((halfHeight + (int) (FixedMath.toWhole((FixedMath.divide((FixedMath.multiply((horizonY - car.bankHeight), (unit))), (rel.y)))))));
            roadThickness = (int) (FixedMath.toWhole((FixedMath.divide((roadWidth), (rel.y)))));
        }
        polyCount = (0x0);
        // Both polyPoints and trackCorners get the unclipped band; the clipping methods read
        // trackCorners and overwrite polyPoints.
        polyPoints[0x0][0x0] = (trackCorners[0x0][0x0] = (FixedMath.fromInt(screenX)));
        polyPoints[0x0][0x1] = (trackCorners[0x0][0x1] = (FixedMath.fromInt(screenY - roadThickness)));
        polyPoints[0x1][0x0] = (trackCorners[0x1][0x0] = (FixedMath.fromInt(leftX)));
        polyPoints[0x1][0x1] = (trackCorners[0x1][0x1] = (FixedMath.fromInt(topY - heightPx)));
        polyPoints[0x2][0x0] = (trackCorners[0x2][0x0] = (FixedMath.fromInt(leftX)));
        polyPoints[0x2][0x1] = (trackCorners[0x2][0x1] = (FixedMath.fromInt(topY)));
        polyPoints[0x3][0x0] = (trackCorners[0x3][0x0] = (FixedMath.fromInt(screenX)));
        polyPoints[0x3][0x1] = (trackCorners[0x3][0x1] = (FixedMath.fromInt(screenY)));
        int color;
        if (0x0 == side) {
            color = -2434342;
        } else {
            color = -6291456;
        }
        // leftX is the far end and screenX the near end. If both are left of the screen, or the
        // far end is right of it, nothing is filled. A near end past the right edge is clipped
        // there, or across the whole width when the far end is also left of the screen.
        if (leftX < 0x0) {
            if (screenX < 0x0) {
                polyCount = 0x0;
            } else if (screenX >= host.screenWidth) {
                buildEdgePolygon();
            } else {
                clipCornersLeft(0x0L);
            }
        } else if (leftX >= host.screenWidth) {
            polyCount = 0x0;
        } else if (screenX >= host.screenWidth) {
            clipCornersRight(FixedMath.fromInt(host.screenWidth));
        } else {
            // Fully on screen: the four corners already in polyPoints are used.
            polyCount = 0x4;
        }
        int[] screenXs = new int[polyCount];
        int[] screenYs = new int[polyCount];
        for (ix = 0x0; ix < polyCount; ix++) {
            // Mirrors x here, the same flip used for objects and streaks.
            screenXs[ix] = host.screenWidth - (int) (FixedMath.toWhole(polyPoints[ix][0x0]));

            screenYs[ix] = ((int) (FixedMath.toWhole(polyPoints[ix][0x1])));
        }
        graphics.clipRect(0x0, 0x0, host.screenWidth, host.screenHeight);
        graphics.setClip(0x0, 0x0, host.screenWidth, host.screenHeight);
        // Fills a gray quad between the last two vertices and the screen's middle row before the
        // band, so the band covers it.
        if (polyCount > 0x2) {
            int[] polyX = new int[0x4];
            int[] polyY = new int[0x4];
            polyX[0x0] = (screenXs[polyCount - 0x1]);
            polyY[0x0] = ((screenYs[polyCount - 0x1]));
            polyX[0x1] = (screenXs[polyCount - 0x2]);
            polyY[0x1] = ((screenYs[polyCount - 0x2]));
            polyX[0x2] = ((polyX[0x1]));
            polyY[0x2] = (host.screenHeight >> 0x1);
            polyX[0x3] = ((polyX[0x0]));
            polyY[0x3] = (host.screenHeight >> 0x1);
            fillPolygon(graphics, polyX, polyY, 0x4, -8882056);
        }
        // With a polyCount of 0 the arrays are empty and fillPolygon draws nothing.
        fillPolygon(graphics, screenXs, screenYs, polyCount, color);
        dashCount = (0x0);
        // Same car-relative transform as the band, now for the -halfWidth edge, which the stepped
        // strip follows.
        nearVec.copyFrom((seg.origin));
        farVec.copyFrom((nextSeg.origin));
        nearVec.addScaled((seg.normal), (-seg.halfWidth));
        farVec.addScaled((nextSeg.normal), (-(nextSeg.halfWidth)));
        nearRel.setDifference(nearVec, car.carPos);
        rel.x = (car.rightAxis.dot(nearRel));
        rel.y = (car.forwardAxis.dot(nearRel));
        farRel.setDifference(farVec, car.carPos);
        rP.x = (car.rightAxis.dot(farRel));
        rP.y = (car.forwardAxis.dot(farRel));

        dashCount = (0x0);
        long diffX = ((rel.x - rP.x));
        long diffY = ((rel.y - rP.y));
        int found = ((0x0));
        // Eleven samples from the near end (step 0) to the far end (step 10): sample = rel - (rel
        // - rP) * step / 10. For example, with rel.y 10 and rP.y 0, step 5 gives depth 5.
        for (int step = 0x0; step <= 0xA; step++) {
            long stepX = (rel.x - (rP.x));
            long stepY = (rel.y - (rP.y));
            if (0xA == step) {
                sample.x = ((rP.x));
                sample.y = ((rP.y));
            } else {
                sample.x = ((rel.x - (FixedMath.divide((FixedMath.multiply(stepX, FixedMath.fromInt(step))), (FixedMath.fromInt(0xAL))))));
                sample.y = ((rel.y - (FixedMath.divide((FixedMath.multiply(stepY, FixedMath.fromInt(step))), (FixedMath.fromInt(0xAL))))));
            }
            // The first sample at or behind the camera is replaced by the point where the line
            // through it and the previous sample reaches depth nearClip. At step 0 the previous
            // sample is taken one step beyond the near end.
            if (sample.y <= 0x0L && 0x0 == found) {
                probe.x = ((rel.x - (FixedMath.divide((FixedMath.multiply(stepX, FixedMath.fromInt(step - 0x1))), (FixedMath.fromInt(0xAL))))));
                probe.y = ((rel.y - (FixedMath.divide((FixedMath.multiply(stepY, FixedMath.fromInt(step - 0x1))), (FixedMath.fromInt(0xAL))))));
                long spanX = probe.x - sample.x;
                long spanY = probe.y - sample.y;
                // A zero span is replaced by 0x3E8 raw units so neither division below has a zero
                // divisor.
                if (0x0L == spanX) {
                    spanX = 0x3E8L;
                }
                if (0x0L == spanY) {
                    spanY = 0x3E8L;
                }
                slopeA = (FixedMath.divide(spanY, spanX));
                inverseSlope = (FixedMath.divide(spanX, spanY));
                interceptB = (probe.y - (FixedMath.multiply(slopeA, probe.x)));
                // x on that line at y = nearClip: (nearClip - interceptB) * inverseSlope.
                sample.x = ((FixedMath.multiply(inverseSlope, nearClip - interceptB)));
                sample.y = ((nearClip));
                found = ((0x1));
            }
            // Samples still behind the camera after the crossing are skipped.
            if (sample.y > 0x0L) {
                sample.x = (FixedMath.divide((FixedMath.multiply((sample.x), (unit))), -(sample.y)));
                screenX = halfWidth + (int) ((FixedMath.toWhole((sample.x))));

                screenY = ((halfHeight + (int) (FixedMath.toWhole((FixedMath.divide((FixedMath.multiply((cameraHeight - car.bankHeight), (unit))), (sample.y)))))));
                int dashColor;
                // The rectangle colour and the triangle colour alternate together with each filled
                // step.
                if (0x0 == dashCount % 0x2) {
                    graphics.setColor(0x7D, 0xFF, 0x0);
                    dashColor = -8519936;
                } else {
                    graphics.setColor(0x19, 0x9B, 0x0);
                    dashColor = -15099136;
                }

                if (prevY == 0x0) {
                    prevY = ((screenY));

                    prevX = ((screenX));

                } else if ((screenY - prevY) > 0x0) {
                    graphics.setClip(0x0, 0x0, host.screenWidth, host.screenHeight);

                    // Fills the rows from the previous sample down to this one, from the left edge
                    // to 5 pixels left of the mirrored sample x.
                    graphics.fillRect(0x0, prevY, host.screenWidth - screenX - 0x5, screenY - prevY);

                    if (screenX >= 0x0 || prevX >= 0x0) {

                        // A step that moves more than 5 pixels both down and right gets a triangle
                        // to smooth the stair.
                        if (((screenY - prevY) > 0x5 && (screenX - prevX) > 0x5) && prevX < host.screenWidth) {
                            // triangle between two dash steps, edge sloping one way
                            int[] polyX = new int[0x3];
                            int[] polyY = new int[0x3];
                            // If the new point runs past the right edge or the bottom, it is cut
                            // back onto the line through the two samples: at the right edge, or at
                            // the bottom when the right-edge crossing is still below the screen.
                            if ((screenX + 0x5) >= host.screenWidth || screenY >= host.screenHeight) {
                                long edgeDx = ((FixedMath.fromInt(screenX - prevX)));
                                slopeA = (FixedMath.divide((FixedMath.fromInt((screenY - prevY))), edgeDx));
                                interceptB = ((FixedMath.fromInt(screenY)) - (FixedMath.multiply(slopeA, FixedMath.fromInt(screenX))));
                                long edgeRight = ((FixedMath.fromInt(host.screenWidth)));
                                long edgeY = ((FixedMath.multiply(slopeA, edgeRight)) + interceptB);
                                if (edgeY > FixedMath.fromInt(host.screenHeight)) {
                                    long dx = ((FixedMath.fromInt(screenX - prevX)));
                                    long dy = ((FixedMath.fromInt(screenY - prevY)));
                                    inverseSlope = (FixedMath.divide(dx, dy));
                                    slopeA = (FixedMath.divide(dy, dx));
                                    interceptB = ((FixedMath.fromInt(screenY)) - (FixedMath.multiply(slopeA, FixedMath.fromInt(screenX))));
                                    long bottom = ((FixedMath.fromInt(host.screenHeight)));
                                    screenX = ((int) (FixedMath.toWhole((FixedMath.multiply(inverseSlope, bottom - interceptB)))));

                                    screenY = host.screenHeight - 0x1;
                                    // When the cut lands on the bottom, the rectangle is extended
                                    // down to the last row before the triangle is drawn.
                                    graphics.fillRect(0x0, prevY, host.screenWidth - screenX - 0x5, screenY + 0x5 - prevY);
                                } else {
                                    screenX = host.screenWidth - 0x6;
                                    screenY = ((int) (FixedMath.toWhole(edgeY)));
                                }
                            }
                            polyX[0x0] = ((host.screenWidth - screenX - 0x5));
                            polyY[0x0] = (prevY);
                            polyX[0x1] = ((host.screenWidth - prevX - 0x5));
                            polyY[0x1] = (prevY);
                            polyX[0x2] = ((host.screenWidth - screenX - 0x5));
                            polyY[0x2] = (screenY);
                            graphics.clipRect(0x0, 0x0, host.screenWidth, host.screenHeight);
                            graphics.setClip(0x0, 0x0, host.screenWidth, host.screenHeight);
                            fillPolygon(graphics, polyX, polyY, 0x3, dashColor);
                        } else if (((screenY - prevY) > 0x5 && (screenX - prevX) < -0x5) && prevX < host.screenWidth) {
                            // triangle between two dash steps, edge sloping the other way
                            int[] polyX = new int[0x3];
                            int[] polyY = new int[0x3];
                            if ((screenX + 0x5) < 0x0 || screenY >= host.screenHeight) {
                                long edgeDx = ((FixedMath.fromInt(screenX - prevX)));
                                slopeA = (FixedMath.divide((FixedMath.fromInt((screenY - prevY))), edgeDx));
                                interceptB = ((FixedMath.fromInt(screenY)) - (FixedMath.multiply(slopeA, FixedMath.fromInt(screenX))));
                                long edgeY = ((FixedMath.multiply(slopeA, (0x0L))) + interceptB);
                                if (edgeY > FixedMath.fromInt(host.screenHeight)) {
                                    long dx = ((FixedMath.fromInt(screenX - prevX)));
                                    long dy = ((FixedMath.fromInt(screenY - prevY)));
                                    inverseSlope = (FixedMath.divide(dx, dy));
                                    slopeA = (FixedMath.divide(dy, dx));
                                    interceptB = ((FixedMath.fromInt(screenY)) - (FixedMath.multiply(slopeA, FixedMath.fromInt(screenX))));
                                    long bottom = ((FixedMath.fromInt(host.screenHeight)));
                                    screenX = ((int) (FixedMath.toWhole((FixedMath.multiply(inverseSlope, bottom - interceptB)))));

                                    screenY = host.screenHeight - 0x1;

                                    graphics.setColor(0x78, 0x78, 0x78);
                                    graphics.fillRect(host.screenWidth - screenX - 0x5, prevY, screenX + 0x5, host.screenHeight - prevY);
                                } else {
                                    screenX = 0x0;
                                    screenY = ((int) (FixedMath.toWhole(edgeY)));
                                }
                            }
                            polyX[0x0] = ((host.screenWidth - prevX - 0x5));
                            polyY[0x0] = (prevY);
                            polyX[0x1] = ((host.screenWidth - screenX - 0x5));
                            polyY[0x1] = (prevY);
                            polyX[0x2] = ((host.screenWidth - screenX - 0x5));
                            polyY[0x2] = (screenY);
                            graphics.clipRect(0x0, 0x0, host.screenWidth, host.screenHeight);
                            graphics.setClip(0x0, 0x0, host.screenWidth, host.screenHeight);
                            fillPolygon(graphics, polyX, polyY, 0x3, -8882056);

                        }
                    }
                    // The next step's rectangle starts at this step's point, possibly the cut one.
                    dashCount++;
                    prevY = ((screenY));
                    prevX = ((screenX));

                }
            }
        }
        graphics.setClip(0x0, 0x0, host.screenWidth, host.screenHeight);
    }

    public void drawSky(Graphics g) {
        // Steps 2 pixels per call. Anything above 127 wraps to 0, so the position runs 0, 2, ...,
        // 126.
        skyScroll += 0x2;
        if (skyScroll > 0x7F) {
            skyScroll = (0x0);
        }
        g.drawImage(host.skyImage, skyScroll, 0x0, 0x14);
        // A second copy 128 pixels to the left fills the strip the first one leaves as it scrolls
        // right.
        g.drawImage(host.skyImage, skyScroll - 0x80, 0x0, 0x14);
    }

    public void drawGround(Graphics g) {
        // Anchor 24 + 0xc is 36, BOTTOM|LEFT, so the three copies, 128 pixels apart, sit on the
        // screen's middle row.
        g.drawImage(host.horizonImage, (-0x80 + roadOffsetX), (host.screenHeight >> 0x1), 24 + 0xc);

        g.drawImage(host.horizonImage, (0x0 + roadOffsetX), (host.screenHeight >> 0x1), 24 + 0xc);

        g.drawImage(host.horizonImage, (0x80 + roadOffsetX), (host.screenHeight >> 0x1), 24 + 0xc);

        // The lower half of the screen is then filled with flat gray, which the road drawn
        // afterwards covers.
        g.setColor(0x78, 0x78, 0x78);

        g.fillRect(0x0, (host.screenHeight >> 0x1), host.screenWidth, (host.screenHeight >> 0x1));

        g.setClip(0x0, 0x0, host.screenWidth, host.screenHeight);
    }

    public void fillPolygon(Graphics g, int[] xs, int[] ys, int count, int color) {
        g.setColor(color);
        // A fan from vertex 0 covers the polygon exactly when it is convex; n vertices give n - 2
        // triangles, and fewer than three draw nothing.
        int vertex = 0x1;
        // fan triangulation from the first vertex
        while (vertex < count - 0x1) {
            g.fillTriangle(xs[0x0], ys[0x0], xs[vertex], ys[vertex], xs[vertex + 0x1], ys[vertex + 0x1]);
            ++vertex;
        }
    }

    void copyRivalStates() {
        // Copies fields one by one so ranking keeps its own objects and tiles; sortByArrivalTime
        // reads the speed, segment, lap, progress and retired flag copied here.
        for (int idx = 0x0; idx < MaxCars; ++idx) {
            ranking[idx].speed = (rivals[idx].speed);
            ranking[idx].name = (rivals[idx].name);
            ranking[idx].segmentIndex = (rivals[idx].segmentIndex);

            ranking[idx].lane = (rivals[idx].lane);

            ranking[idx].rank = (rivals[idx].rank);

            ranking[idx].finishTime = (rivals[idx].finishTime);

            ranking[idx].lap = (rivals[idx].lap);

            ranking[idx].state = (rivals[idx].state);

            ranking[idx].retired = (rivals[idx].retired);

            ranking[idx].pos.along = (rivals[idx].pos.along);
        }

    }

}
