/*
 * Runs one race screen. It builds fixed-point sine and cosine tables and reads the difficulty and
 * sound switch from the stored settings string. Each frame, render draws the scene, advances the
 * RacingScreen session, animates the start lights and shows the result banner. startRace,
 * restartRace and restoreState each replace the session with a new RacingScreen and reset the
 * timers and the countdown, so render needs one of them to have set session first. The countdown
 * and flashFrame counters link the lights sequence to the race start, and render clears the
 * pressed and released key flags when a result ends.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class RaceScreen {
    final short stateInit = 3, stateZero = 0, stateOne = 1, stateTwo = 2,
            stateThree =
            3, stateFour = 4, stateFive = 5;
    int screenWidth;

    int screenHeight;
    RallyCanvas canvas;

    Image skyImage;
    Image horizonImage;
    Image carImage;

    Image tyresImage;


    Image wheelImage;

    Image backgroundImage;

    Image markerImage;

    boolean soundOn = true;

    boolean fireReleased = false;
    boolean zeroReleased = false;
    boolean anyReleased = false;

    Font smallFont;
    Font largeFont;
    Font titleFont;

    static long[] cosTable;
    static long[] sinTable;

    /**
     * 361 entries, so indexes 0 to 360 inclusive are valid; the lookups can return index 360 as
     * well as 0.
     */
    final int tableSize = 361; // full revolution in 1 deg steps

    /**
     * Nonzero while the gantry of green lights slides away after the start; render counts it up
     * from 1 and resets it to 0 at 20.
     */
    int flashFrame = 0;

    /**
     * Frames since the player's car finished; the result banner stays for 31 frames before the
     * screen state changes.
     */
    int overTicks = 0;

    /**
     * Shared by every call to formatTime, which clears and refills it.
     */
    static StringBuffer timeBuffer = new StringBuffer(12);


    int score;

    // the player's row in the championship table
    int playerRow;

    boolean vibrationOn = false;


    /**
     * Turns whole degrees into a fixed-point value by multiplying by 0.01745 radians per degree;
     * for example 90 gives about 1.5705.
     */
    long toRadians(long degrees) {
        degrees = FixedMath.fromInt(degrees);
        return FixedMath.multiply(degrees,
                FixedMath.parseFixed("0.01745"));
    }

    /**
     * Fills both tables with one entry per whole degree from 0 to 360, passing each converted
     * angle to FixedMath. It must run before any cosLookup or sinLookup call, and the constructor
     * does this. The tables are static, so each new instance rebuilds the arrays that all
     * instances share.
     */
    public void buildTrigTables() {
        cosTable = new long[tableSize];
        sinTable = new long[tableSize];
        for (int i = 0; i < tableSize; i++) {
            long radians = toRadians(i);
            cosTable[i] = FixedMath.cosDegrees(radians);
            sinTable[i] = FixedMath.sinDegrees(radians);
        }
    }

    /**
     * Brings any angle into 0..360 before indexing. Whole turns are removed above 360 and below
     * -360, then a negative remainder is shifted up by 360. For example 725 becomes 5, -370
     * becomes 350 and -360 becomes 0, while 360 itself stays and reads the last entry.
     */
    public final long cosLookup(int angle) {
        for (; angle > 360; angle -= 360) {
        }
        for (; angle < -360; angle += 360) {
        }
        if (angle < 0) {
            angle = 360 + angle;
        }

        return cosTable[angle];
    }

    /**
     * Normalises the angle exactly as cosLookup does, so 725 reads entry 5 and -90 reads entry
     * 270.
     */
    public final long sinLookup(int angle) {
        for (; angle > 360; angle -= 360) {
        }
        for (; angle < -360; angle += 360) {
        }
        if (angle < 0) {
            angle = 360 + angle;
        }

        return sinTable[angle];
    }

    /**
     * Draws one frame in a fixed order: background, then session update and drawing, then result
     * handling, then the start lights. Later drawing covers earlier drawing, so the banner and
     * lights stay visible over the track.
     */
    public void render(Graphics g) {

        session.drawSky(g);
        session.drawGround(g);

        // The session keeps moving unless the race is over, the player's car has finished and
        // finishTicks has reached 25, so cars roll on briefly after the finish. Nothing moves
        // until countdown has dropped to 2 at the end of the lights.
        if (!raceOver || !session.car.finished ||
                (raceOver && canvas.finishTicks < 25)) {
            if (countdown <= 2) {
                session.update();
            }
        }

        // A failure while drawing the session is printed and the frame goes on, so the lights and
        // banner still appear.
        try {

            session.draw(g);
        } catch (Exception e) {
            System.out.println("render problem:" + e);
        }

        // On the first finish frame the rival states are copied and the field is ordered by
        // arrival time.
        if (raceOver && canvas.finishTicks == 0) {
            System.out.println("sorting time wise");

            session.copyRivalStates();
            session.sortByArrivalTime();

        }

        // Result handling for the player's finish; trackNo values up to 5 count here, and the
        // banner text below treats 5 as the final round.
        if (session.car.finished && trackNo <= 5) {

            // Runs only on the first finished frame, so the copy, and for stage 30 the sort, round
            // score and ranking update, happen once per finish rather than every frame.
            if (0 == overTicks) {
                session.copyRivalStates();

                if (stage == 30) {
                    System.out.println("sorting time wise 2!");
                    session.sortByArrivalTime();
                    session.applyRoundScore();
                    session.updateRanking();
                }
            }

            overTicks++;

            // After 31 frames of banner, every pressed and released flag is cleared so that no key
            // held during the result carries into the next screen. finished and overTicks are
            // reset so this block does not run again, and the canvas moves to state 100 when
            // trackNo is 0 and to 85 otherwise.
            if (overTicks > 30) {
                anyPressed = false;
                anyReleased = false;
                upReleased = false;
                upPressed = false;
                downReleased = false;
                downPressed = false;
                leftReleased = false;
                leftPressed = false;
                rightReleased = false;
                rightPressed = false;
                fireReleased = false;
                firePressed = false;

                session.car.finished = false;
                overTicks = 0;

                if (trackNo == 0) {
                    this.canvas.state = 100;
                } else {
                    this.canvas.state = 85;
                }
            }


            // A yellow box 120 by 40 pixels, centred at y 40, with red text over it; trackNo 5
            // reads as the end of the championship.
            g.setColor(255, 255, 0);
            g.fillRoundRect((screenWidth >> 1) - 60, 40, 120, 40, 5, 5);
            g.setColor(255, 0, 0);
            if (trackNo < 5) {
                g.drawString("Race Over", screenWidth >> 1, 45,
                        Graphics.HCENTER | Graphics.TOP);
            } else {
                g.drawString("Championship Over", screenWidth >> 1, 45,
                        Graphics.HCENTER | Graphics.TOP);
            }
            g.drawString("Your Rank : " + session.car.racePosition, screenWidth / 2, 60,
                    Graphics.HCENTER | Graphics.TOP);

        } // show Result

        // After the start the gantry slides up two pixels a frame: flashFrame 1 draws it at y 28
        // and flashFrame 19 at y -8, off the top, before the counter returns to 0.
        if (flashFrame > 0) {
            g.setColor(0, 0, 0); // black - off color
            g.fillRect(68, 30 - flashFrame * 2, 52, 5);
            g.fillRect(68, 0, 5, 30 - flashFrame * 2);
            g.fillRect(115, 0, 5, 30 - flashFrame * 2);
            for (int j = 0; j < 5; j++) {
                g.setColor(0, 0, 0);
                g.fillArc(68 + j * 10 - 1, 30 - flashFrame * 2 - 1, 11, 11, 0, 360);
                g.setColor(0, 255, 0); // green color
                g.fillArc(68 + j * 10, 30 - flashFrame * 2, 10, 10, 0, 360);
            }

            flashFrame++;

            if (flashFrame >= 20) {
                flashFrame = 0;
            }
        }

        // countdown steps from 30 down to 2, one step per frame. From 20 to 3 the gantry sits at y
        // 30 with five red lights, and greens are painted over them from the left: one for 20 to
        // 17, two for 16 to 13, three for 12 to 9, four for 8 to 5 and five for 4 and 3.
        if (countdown > 2 && countdown <= (lightsLimit)) {
            g.setColor(0, 0, 0); // black - off color
            g.fillRect(68, 30 - flashFrame * 2, 52, 5);
            g.fillRect(68, 0, 5, 30 - flashFrame * 2);
            g.fillRect(115, 0, 5, 30 - flashFrame * 2);
            for (int j = 0; j < 5; j++) {
                g.setColor(0, 0, 0);
                g.fillArc(68 + j * 10 - 1, 30 - 1, 11, 11, 0, 360);
                g.setColor(255, 0, 0); // red color
                g.fillArc(68 + j * 10, 30, 10, 10, 0, 360);
            }

            g.setColor(0, 255, 0); // green color

            if (countdown >= 17) {
                g.fillArc(68, 30, 10, 10, 0, 360);
            } else if (countdown >= 13) {
                g.fillArc(68, 30, 10, 10, 0, 360);
                g.fillArc(78, 30, 10, 10, 0, 360);
            } else if (countdown >= 9) {
                g.fillArc(68, 30, 10, 10, 0, 360);
                g.fillArc(78, 30, 10, 10, 0, 360);
                g.fillArc(88, 30, 10, 10, 0, 360);
            } else if (countdown >= 5) {
                g.fillArc(68, 30, 10, 10, 0, 360);
                g.fillArc(78, 30, 10, 10, 0, 360);
                g.fillArc(88, 30, 10, 10, 0, 360);
                g.fillArc(98, 30, 10, 10, 0, 360);
            } else if (countdown >= 3) {
                g.fillArc(68, 30, 10, 10, 0, 360);
                g.fillArc(78, 30, 10, 10, 0, 360);
                g.fillArc(88, 30, 10, 10, 0, 360);
                g.fillArc(98, 30, 10, 10, 0, 360);
                g.fillArc(108, 30, 10, 10, 0, 360);
            }

            countdown--;

            // When the step from 3 reaches 2, all five lights turn green, lightTime records the
            // start moment and flashFrame 1 begins the slide away; from the next frame the session
            // updates.
            if (countdown == 2) {
                flashFrame = 1;
                lightTime = System.currentTimeMillis();

                for (int j = 0; j < 5; j++) {
                    g.setColor(0, 0, 0);
                    g.fillArc(68 + j * 10 - 1, 29, 11, 11, 0, 360);
                    g.setColor(0, 255, 0); // green color
                    g.fillArc(68 + j * 10, 30, 10, 10, 0, 360);
                }
            }
        } else if (countdown > lightsLimit) {
            // Above 20 the gantry drops into view: y is 70 minus twice countdown, so 30 draws it
            // at 10 and 21 draws it at 28, two pixels short of where it rests.
            g.setColor(0, 0, 0); // black color !
            g.fillRect(68, 70 - countdown * 2, 52, 5);
            g.fillRect(68, 0, 5, 70 - countdown * 2);
            g.fillRect(115, 0, 5, 70 - countdown * 2);
            for (int j = 0; j < 5; j++) {
                g.setColor(0, 0, 0);
                g.fillArc(68 + j * 10 - 1, 70 - countdown * 2 - 1, 11, 11, 0, 360);
                g.setColor(255, 0, 0); // red color
                g.fillArc(68 + j * 10, 70 - countdown * 2, 10, 10, 0, 360);
            }

            countdown--;
        }

    }

    /**
     * Formats milliseconds as minutes, seconds and hundredths, each padded to two digits; 83456
     * gives 01:23:45. Minutes above 99 print with more digits. Each call overwrites the static
     * buffer, but the returned String is separate from it.
     */
    public static String formatTime(long l) {
        long min = l / 60000;
        long seconds = (l / 1000) % 60;
        long hundredths = (l / 10) % 100;
        timeBuffer.setLength(0);
        if (min <= 9) {
            timeBuffer.append('0');
        }
        timeBuffer.append(min);
        timeBuffer.append(":");
        if (seconds <= 9) {
            timeBuffer.append('0');
        }
        timeBuffer.append(seconds);
        timeBuffer.append(":");
        if (hundredths <= 9) {
            timeBuffer.append('0');
        }
        timeBuffer.append(hundredths);
        return timeBuffer.toString();
    }


    /**
     * Reads the settings before building the trig tables; session stays null until a start or
     * restore method runs.
     */
    public RaceScreen(RallyCanvas canvas) {
        raceOver = false;
        restarting = false;
        started = false;
        this.canvas = canvas;
        screenWidth = canvas.screenWidth;
        screenHeight = canvas.screenHeight;
        smallFont = Font.getFont(Font.FACE_PROPORTIONAL,
                Font.STYLE_PLAIN,
                Font.SIZE_SMALL);

        largeFont = Font.getFont(Font.FACE_PROPORTIONAL,
                Font.STYLE_PLAIN,
                Font.SIZE_SMALL);

        titleFont = Font.getFont(Font.FACE_PROPORTIONAL,
                Font.STYLE_PLAIN,
                Font.SIZE_SMALL);

        // The stored text holds the difficulty before '*' and the sound switch between '*' and
        // ':', as in Easy*On:On. Hard maps to 2, Medium to 1 and any other name to 0. A null or
        // malformed string throws and leaves sound on; if it throws before a difficulty is
        // applied, the canvas difficulty stays unchanged.
        try {
            settings = SettingsStore.loadSettings();
            canvas.difficultyName =
                    settings.substring(0, settings.indexOf(42));
            if (canvas.difficultyName.equals("Hard")) {
                canvas.applyDifficulty(2);
            } else if (canvas.difficultyName.equals("Medium")) {
                canvas.applyDifficulty(1);
            } else {
                canvas.applyDifficulty(0);
            }

            if (settings.substring(settings.indexOf(42) + 1, settings.indexOf
                    (58))
                    .equals("On")) {
                soundOn = true;
            } else {
                soundOn = false;
            }
        } catch (Exception e) {
            soundOn = true;
            System.out.println("Here is an exception in reading Game settings" +
                    e);
        }
        buildTrigTables();

    }

    int countdown = 30;

    final byte lightsLimit = 20;
    final byte maxCountdown = 30;

    long startTime = 0;
    long currentTime = 0;

    long pauseTime = 0;

    long lightTime = 0;

    /**
     * Adds the time from startTime to currentTime to every rival's elapsedTime and returns it;
     * with startTime 1000 and currentTime 1500, each car gains 500.
     */
    public long accumulateElapsed() {
        long delta = currentTime - startTime;

        for (int j = 0; j < RacingScreen.MaxCars; j++) {
            session.rivals[j].elapsedTime = session.rivals[j].elapsedTime +
                    delta;
        }


        return delta;
    }

    RacingScreen session;


    /**
     * 30 marks a championship run here: it makes startRace reset trackNo, and it makes render
     * score the round when the car finishes.
     */
    byte stage;

    /**
     * Starts the next track of a championship. stage becomes 30, so the guarded block always runs,
     * trackNo goes up by one, and the timers, countdown and lap count are reset; unlike startRace,
     * score is kept.
     */
    public void restartRace() {

        stage = 30;
        flashFrame = 0;


        if (stage == 30) { //restartrace
            raceOver = false;
            restarting = false;
            started = false;
            session = null;
            session = new RacingScreen(this, stage);
            session.car.speed = 0;
            session.car.lapCount = 0;
            trackNo++;
            startTime = 0;
            currentTime = 0;
            pauseTime = 0;
            countdown = maxCountdown;
            trackLapCount = 9;
        }
    }

    /**
     * Begins a fresh run on the given stage with a new session, clearing score, every score table
     * entry and the player name. trackNo drops to 0 for stage 30 and is otherwise left as it was.
     */
    public void startRace(byte stage) {
        raceOver = false;
        restarting = false;
        started = false;


        this.stage = stage;
        session = null;
        session = new RacingScreen(this, stage);

        session.car.speed = 0;
        session.car.lapCount = 0;
        flashFrame = 0;
        if ((trackNo == 0) || (stage == 30)) {
            trackNo = 0;
        }

        startTime = 0;
        currentTime = 0;
        pauseTime = 0;
        countdown = maxCountdown;
        trackLapCount = 9;
        score = 0;
        canvas.playerName = "player";


        for (int k = 0; k < RacingScreen.MaxCars; k++) {
            session.scoreTable[k].points = 0;
        }

    }

    /**
     * Rebuilds a championship from text of the form trackNo#name@score,p0,p1, where each value
     * ends with a comma. For 2#p1@40,10,20, trackNo is 2, the name is p1, score is 40 and the
     * first two score table entries are 10 and 20. Digits after the last comma are ignored, and
     * the canvas then goes to state 75.
     */
    public void restoreState(String encodedState) {
        raceOver = false;
        restarting = false;
        started = false;
        flashFrame = 0;
        stage = 30;
        session = null;
        session = new RacingScreen(this, stage);

        int index = encodedState.indexOf(35);


        trackNo = Integer.parseInt
                (encodedState.substring
                        (0,
                                index)

                );
        index++;

        canvas.playerName = encodedState.substring(index, encodedState.indexOf(64));

        System.out.println("trackNo = " + trackNo + " Gc.playerName = " +
                canvas.playerName);

        int prevIndex = 0;
        int valueCount = 0;

        index = encodedState.indexOf(64) + 1;
        // Scans every character after '@'. Each comma closes one value: the first is the player's
        // score and the rest fill scoreTable from index 0 upwards, with prevIndex marking where
        // the next value begins.
        for (; index < encodedState.length(); ) {
            if (valueCount == 0) {
                if (encodedState.charAt(index) == ',') {
                    score =
                            Integer.parseInt(encodedState.substring(encodedState.indexOf(64)
                                            + 1,
                                    index));

                    prevIndex = index + 1;
                    System.out.println("score = " + score);
                    valueCount++;
                }
            } else {
                if (encodedState.charAt(index) == ',') {
                    session.scoreTable[valueCount - 1].points =
                            Integer.parseInt(encodedState.substring(prevIndex,
                                    index));

                    System.out.println("opp score = " + session.scoreTable[valueCount
                            - 1].points);

                    prevIndex = index + 1;
                    valueCount++;
                }
            }
            index++;
        }

        startTime = 0;
        currentTime = 0;
        pauseTime = 0;
        countdown = maxCountdown;
        canvas.state = 75;
        trackLapCount = 9;
    }

    /**
     * Writes an opening comma, then every score table entry followed by a comma, e.g. ,10,20, for
     * two entries; the leading comma is the separator restoreState expects right after the score.
     */
    public String encodeScores() {

        String encodedScores = ",";

        for (int i = 0; i < RacingScreen.MaxCars; i++) {
            encodedScores += session.scoreTable[i].points + ",";
        }

        return encodedScores;
    }

    boolean raceOver = false;
    boolean restarting = false;

    boolean started = false;

    Image[] mapImages = new Image[6];

    SoundPlayer sound;

    String settings = "";

    boolean paused = false;


    boolean rightPressed = false;
    boolean upPressed = false;
    boolean downPressed = false;
    boolean firePressed = false;
    boolean zeroPressed = false;
    boolean leftPressed = false;



    boolean anyPressed = false;
    boolean rightReleased = false;
    boolean leftReleased = false;
    boolean upReleased = false;
    boolean downReleased = false;

    int trackNo;

    /**
     * Every start, restart and restore sets this to 9.
     */
    int trackLapCount = 10;
}
