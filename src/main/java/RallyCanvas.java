/*
 * Runs the whole game as a state machine: the int `state` picks what `paint` draws each frame and
 * how key events are read. At startup `paint` calls `loadNextImage` once per frame while `state`
 * is -1, then shows the logo, the title and the menus. Choosing a race sets `state` 75, where
 * `loadTrackData` advances one step per frame, reads the binary track resource and, in the frame
 * that reaches racing (10), places the player and rival cars on the grid. `keyPressed` turns key
 * codes into pressed flags on the `RaceScreen`, and `processKeyAction` acts on them once per
 * press, guarded by `keyHandled`, which a release unlocks through `keyReleased` or
 * `resetKeyState`. State 200 is key setup, where presses move a selection and capture new bindings
 * into `Settings`, while difficulty and sound choices go to `SettingsStore`.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RallyCanvas extends Canvas {
	/**
	 * Screen id read by `paint` and the key handlers: -1 loading, 0 logo, 1 title, 2 main menu, 3
	 * help, 4 about, 5 records, 10 racing, 15 to 19 options, 31 race type, 36 track select, 75
	 * track loading, 80 to 90 standings, 100 name entry, 150 no saved game, 200 key setup, 700
	 * exit confirm.
	 */
	int state;
	/**
	 * Device key codes for the standard game actions, used to read menu input; the racing state
	 * uses the player's own bindings instead.
	 */
	protected int fireKeyCode, leftKeyCode, rightKeyCode, upKeyCode, downKeyCode, zeroKeyCode;
	int screenWidth, screenHeight;
	Image backBuffer;
	MenuScreens menuScreen;
	RaceScreen raceState;
	Rally midlet;
	/**
	 * 0 lets the next press act; 1 means a press was already acted on and waits for a release to
	 * clear it, so holding a key acts only once.
	 */
	int keyHandled = 0;
	int frameCounter = 0;
	/**
	 * Player bindings loaded from `Settings`; they are read in the racing state (10) and changed
	 * in key setup (200).
	 */
	int leftKey, rightKey, fireKey, upKey, downKey;
	/**
	 * A non-empty string means a championship can be resumed, which switches the main menu to the
	 * list that includes Resume Game.
	 */
	String savedGame = "";
	boolean keyChanged = false;
	/**
	 * Key capture progress in setup: 0 means up and down move the selection; the first fire press
	 * on an entry sets it to 1 and at once to 2 in the same call. The next non-zero key then
	 * becomes the binding, and its release resets this to 0.
	 */
	byte keyHoldCount = 0;
	int idleTicks = 0;
	/**
	 * Fixed-point tuning values that `applyDifficulty` replaces; the defaults equal the Medium
	 * case.
	 */
	long frictionFactor = FixedMath.parseFixed("0.014");
	long maxSpeed =  FixedMath.parseFixed("1.75");
	long steerFactor = FixedMath.parseFixed("0.35");
	/**
	 * Shown on the options menu and written at the front of the saved options string.
	 */
	String difficultyName = "Medium";

	/**
	 * Six names, one per track index 0 to 5, matching the six map images and the wrap range of
	 * track select.
	 */
	String[] trackNames = {"Phoenix", "Miami", "Indiana", "Colorado", "Texas", "Japan"};
	/**
	 * Element 0 is the heading, so `selectedIndex` 0 is New Game; without a save, index 5 is Quit.
	 */
	final String[] mainMenuItemsNoSave = { "Main Menu", "New Game", "Help", "Championship Records", "Game Options", "About", "Quit" };
	/**
	 * With Resume Game present, every item after it moves down one, so Quit is index 6.
	 */
	final String[] mainMenuItems = { "Main Menu", "New Game", "Resume Game", "Help", "Championship Records", "Game Options", "About", "Quit" };
	final String[] raceTypeItems = { "Select Race Type", "Quick Race", "Championship", "Main Menu" };
	/**
	 * Not final because `paint` rewrites entries 1 and 4 each frame with the current sound and
	 * difficulty.
	 */
	String[] gameOptionItems = { "Game Options", "Sound", "Language", "Key Setup", "Difficulty", "Main Menu" };
	final String[] difficultyItems = { "Difficulty", "Easy", "Medium", "Hard" };
	final String[] soundItems = { "Sound", "On", "Off" };

	/**
	 * One step counter shared by `loadNextImage` and `loadTrackData`; it must be reset to 0 before
	 * `state` becomes 75.
	 */
	int loadStep = 0;
	/**
	 * Final step numbers of the two loaders; `lastTrackStep` is passed to the track loading screen
	 * to size its progress.
	 */
	int lastImageStep = 8;
	int lastTrackStep = 3;
	/**
	 * Frames counted since the race ended; past 30 the game moves on to name entry.
	 */
	int finishTicks = 0;
	/**
	 * Name written into the saved championship string and passed to `SaveManager`.
	 */
	String playerName="player";
	
	public RallyCanvas(Rally midlet) {
		// Starting at -1 makes the first paints run the incremental image loader.
		state = -1;
		this.midlet = midlet;
		// Full-screen mode is set before the size is read, because on MIDP switching it can change
		// `getWidth` and `getHeight`.
		setFullScreenMode(true);
		screenWidth = this.getWidth();
		screenHeight = this.getHeight();
		fireKeyCode = this.getKeyCode(Canvas.FIRE);
		leftKeyCode = this.getKeyCode(Canvas.LEFT);
		rightKeyCode = this.getKeyCode(Canvas.RIGHT);
		upKeyCode = this.getKeyCode(UP);
		downKeyCode = this.getKeyCode(Canvas.DOWN);
		zeroKeyCode = Canvas.KEY_NUM0;
		
		// Replaces each entry from index 1 on in place, turning a game action into this device's
		// key code; index 0 is left as it is.
		for (int i=1;i<Settings.keyCodes.length;i++) {
			Settings.keyCodes[i]= this.getKeyCode(Settings.keyCodes[i]);
		}
		
		menuScreen = new MenuScreens(this);
		raceState = new RaceScreen(this);

		// If the stored fire binding still holds the game action constant, swap in a real key
		// code, or -5 when the device puts fire on key 5.
		if (Settings.getInt("keyFire") == Canvas.FIRE) {
			if (this.getKeyCode(Canvas.FIRE) == Canvas.KEY_NUM5)
				Settings.setInt("keyFire", -5);
			else
				Settings.setInt("keyFire", this.getKeyCode(Canvas.FIRE));
		}

		// Any failure while reading the bindings is printed and the constructor carries on.
		try {
			loadKeyBindings();
		} catch (Exception e) {
			System.out.println("jkewhrkewjhr" + e);
		}


		// Only when the platform does not double buffer is an offscreen image made; `paint` then
		// draws into it and copies it out.
		if (!this.isDoubleBuffered()) {
			backBuffer = Image.createImage(screenWidth, screenHeight);
		}

	}

	/**
	 * Builds the label for a key on the setup screen. Codes 0 and `KEY_NUM0` both read as
	 * unassigned, because the 0 key is kept for leaving a race. Digits, # and * show as
	 * themselves, and other codes are named by their game action. Any other code becomes "Special
	 * Key" plus its absolute value, so -7 shows as "Special Key 7".
	 */
	public String keyName(int keyCode) {
		switch (keyCode) {
			case 0:
				return menuScreen.translate("Unassigned");
			case Canvas.KEY_NUM0:
				return menuScreen.translate("Unassigned");
			case Canvas.KEY_NUM1:
				return "1";
			case Canvas.KEY_NUM2:
				return "2";
			case Canvas.KEY_NUM3:
				return "3";
			case Canvas.KEY_NUM4:
				return "4";
			case Canvas.KEY_NUM5:
				return "5";
			case Canvas.KEY_NUM6:
				return "6";
			case Canvas.KEY_NUM7:
				return "7";
			case Canvas.KEY_NUM8:
				return "8";
			case Canvas.KEY_NUM9:
				return "9";
			case Canvas.KEY_POUND:
				return '#' + "";
			case Canvas.KEY_STAR:
				return '*' + "";
			default:
				switch (getGameAction(keyCode)) {
					case Canvas.LEFT:
						return menuScreen.translate("Left");

					case Canvas.RIGHT:
						return menuScreen.translate("Right");

					case Canvas.DOWN:
						return menuScreen.translate("Down");

					case Canvas.UP:
						return menuScreen.translate("Up");

					case Canvas.FIRE:
						return menuScreen.translate("Joystick");
					default:
						return menuScreen.translate("Special Key") + " " + Math.abs(keyCode);
				}
		}

	}

	/**
	 * Reads the five bindings from `Settings`. When all four directions are 0, nothing has been
	 * stored, so the Canvas game action constants are written back as defaults; the fire binding
	 * is not part of that test.
	 */
	public void loadKeyBindings() {

		leftKey = Settings.getInt("keyLeft");
		rightKey = Settings.getInt("keyRight");
		fireKey = Settings.getInt("keyFire");
		upKey = Settings.getInt("keyUp");
		downKey = Settings.getInt("keyDown");
		if (leftKey == 0 && rightKey == 0 && upKey == 0 && downKey == 0) {
			Settings.setInt("keyLeft", Canvas.LEFT);
			Settings.setInt("keyRight", Canvas.RIGHT);
			Settings.setInt("keyUp", UP);
			Settings.setInt("keyDown", Canvas.DOWN);
			leftKey = Canvas.LEFT;
			rightKey = Canvas.RIGHT;
			upKey = UP;
			downKey = Canvas.DOWN;
		}
	}

	/**
	 * Writes the current five bindings back; called when key setup is left with every key
	 * assigned.
	 */
	public void saveKeyBindings() {

		Settings.setInt("keyRight", rightKey);
		Settings.setInt("keyLeft", leftKey);
		Settings.setInt("keyFire", fireKey);
		Settings.setInt("keyUp", upKey);
		Settings.setInt("keyDown", downKey);
	}

	/**
	 * Loads one resource per call, one call per paint while `state` is -1, so the splash progress
	 * can redraw between loads. Step 8 sets `state` to 0 without advancing `loadStep`. If a load
	 * throws, the step is not advanced, so the next paint retries the same resource.
	 */
	public void loadNextImage() {
		try {
			switch (this.loadStep) {
				case 0:
					// Size is read again here and copied to both screens, since it may differ from
					// what the constructor saw before full-screen mode took effect.
					screenWidth = this.getWidth();
					screenHeight = this.getHeight();
					raceState.screenWidth = screenWidth;
					raceState.screenHeight = screenHeight;
					menuScreen.screenWidth = screenWidth;
					menuScreen.screenHeight = screenHeight;
					menuScreen.lettersImage = Image.createImage("/key.png");
					this.loadStep++;
					break;

				case 1:
					raceState.markerImage = Image.createImage("/bullet_tile.png");
					this.loadStep++;
					break;

				case 2:
					raceState.tyresImage = Image.createImage("/new-tyres.png");
					this.loadStep++;
					break;

				case 3:
					raceState.skyImage = Image.createImage("/skyBG.png");
					this.loadStep++;
					break;

				case 4:
					raceState.wheelImage = Image.createImage("/handwheel.png");
					this.loadStep++;
					break;

				case 5:
					raceState.carImage = Image.createImage("/car.png");
					this.loadStep++;
					break;

				case 6:
					// Six mini-map images, indexed by track number 0 to 5.
					raceState.mapImages[0] = Image.createImage("/0.png");
					raceState.mapImages[1] = Image.createImage("/1.png");
					raceState.mapImages[2] = Image.createImage("/2.png");
					raceState.mapImages[3] = Image.createImage("/3.png");
					raceState.mapImages[4] = Image.createImage("/4.png");
					raceState.mapImages[5] = Image.createImage("/5.png");
					this.loadStep++;
					break;

				case 7:
					// The sound player is created during loading as its own step.
					raceState.sound = new SoundPlayer();
					this.loadStep++;
					break;

				case 8:
					menuScreen.titleImage = Image.createImage("/title.png");
					// Loading ends by moving to the logo; `loadStep` stays at 8 until a race
					// resets it.
					state = 0;
					break;

			}
		} catch (Exception e) {
			System.out.println("here" + e + " loadCtr = " + this.loadStep);
		}

	}

	/**
	 * Four steps, one per paint in `state` 75, after `drawLoadingTrack` has drawn progress. A
	 * throwing step is printed and not advanced, so it is retried on the next frame. Step 3 sets
	 * `state` to 10, and `paint` then places the cars in the same frame.
	 */
	public void loadTrackData() {
		try {
			switch (this.loadStep) {
				case 0:
					// 30 = championship, 20 = quick race
					if (raceState.stage == 30 && raceState.trackNo == 0) {
						raceState.startRace(raceState.stage);
					} else if (raceState.stage == 20) {
						raceState.startRace(raceState.stage);
					}

					// Garbage collection runs between the race setup and the track read.
					System.gc();
					this.loadStep++;
					break;

				case 1:
					try {
						// The track resource is named by the track number, so track 2 reads
						// "2.txt"; a failure is printed and loading goes on to the next step.
						readTrackFile(raceState.trackNo + ".txt");
					} catch (Exception e) {
						System.out.println("readTrackInfo()" + e);
					}
					this.loadStep++;
					break;

				case 2:
					// Scale factors map track coordinates onto the mini-map: the image size
					// divided by the track extent that `readTrackFile` computed. For example, a
					// map 60 pixels wide over a span of 300 gives 0.2.
					raceState.session.mapImage = raceState.mapImages[raceState.trackNo];
					// Fixed-point arithmetic
					raceState.session.mapScaleX = FixedMath.divide(FixedMath.fromInt(raceState.session.mapImage.getWidth()),
							(TrackSegment.maxX - TrackSegment.minX));
					raceState.session.mapScaleY = FixedMath.divide(FixedMath.fromInt(raceState.session.mapImage.getHeight()),
							(TrackSegment.maxY - TrackSegment.minY));
					this.loadStep++;
					break;

				case 3:
					// Horizon artwork is named "/f" plus the track number, so track 3 uses
					// "/f3.png".
					raceState.horizonImage = Image.createImage("/f" + raceState.trackNo + ".png");
					state = 10;
					raceState.started = true;
					break;
			}
		} catch (Exception e) {
			System.out.println("loadTrackData()" + e);
		}
	}


	/**
	 * Resource layout is a big-endian int count, then for each segment seven longs: three points
	 * stored y before x, and the turn in degrees. The bounds start inverted (min at MAX_VALUE, max
	 * at 0) so TrackSegment can widen them as segments are built. Max starts at 0, so negative
	 * coordinates never lower it.
	 */
	void readTrackFile(String file) {
		TrackSegment.minX = Long.MAX_VALUE;
		TrackSegment.maxX = 0L;
		TrackSegment.minY = Long.MAX_VALUE;
		TrackSegment.maxY = 0L;
		// Kept outside the `try` so the `finally` block can close the stream whether reading
		// succeeds or fails.
		InputStream is = null;
		try {
			is = this.getClass().getResourceAsStream(file);

			DataInputStream dis = new DataInputStream(is);
			// The same three point objects are refilled for every segment and handed to each
			// `TrackSegment` constructor.
			FixedPoint start = new FixedPoint();
			FixedPoint end = new FixedPoint();
			FixedPoint wall = new FixedPoint();
			int segmentCount = dis.readInt();
			// The array is sized from the count at the front of the file; if reading fails
			// partway, the entries not reached stay null.
			raceState.session.track = new TrackSegment[segmentCount];
			for (int t = 0; t < segmentCount; t++) {
				start.y = dis.readLong();
				start.x = dis.readLong();
				end.y = dis.readLong();
				end.x = dis.readLong();
				wall.y = dis.readLong();
				wall.x = dis.readLong();
				long curvature = dis.readLong();
				raceState.session.track[t] = new TrackSegment(start, end, wall, curvature);
			}
		} catch (Exception e) {
			System.out.println("error reading file = " + e);
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The state number chooses what one frame draws. Key releases set anyReleased, and the next paint
	 * clears the per-key lock via resetKeyState, except in key setup (200), where keyReleased
	 * handles it itself.
	 */
	public void paint(Graphics g) {
		if (state != 200)
			if (raceState.anyReleased) {
				resetKeyState();
			}

		// The real screen `Graphics` is kept so the back buffer can be copied onto it once the
		// frame is drawn.
		Graphics gMain = g;
		if (backBuffer != null)
			g = backBuffer.getGraphics();
		switch (state) {
			case -1:
				loadNextImage();
				menuScreen.drawSplashProgress(g);
				g.setColor(0);
				break;

			case 0:
				// Without a logo image the title comes at once. Otherwise `frameCounter` runs 1 to
				// 15 with the logo shown, and on the 16th frame it moves to the title. Music
				// starts on whichever path reaches the title, if sound is on.
				if (menuScreen.dbLogoImage == null) {
					state = 1;

					if (raceState.soundOn)
						raceState.sound.playMusic();
					break;
				}

				frameCounter++;
				if (frameCounter > 15) {
					state = 1;

					if (raceState.soundOn)
						raceState.sound.playMusic();
					break;

				}

				menuScreen.drawLogoScreen(g);
				break;

			case 1:
				menuScreen.drawTitleScreen(g);
				break;

			case 2:
				// Resume Game is offered when a race was left with the 0 key (`restarting`) or a
				// saved championship string exists.
				if ((raceState.restarting) || (savedGame != "" && savedGame != null)) {
					menuScreen.drawMenu(g, this.mainMenuItems);
				} else {
					menuScreen.drawMenu(g, this.mainMenuItemsNoSave);
				}
				break;

			case 3:
				// Help text is loaded on first display into a 50-line array; leaving help with
				// fire sets it back to null, so it reloads next time.
				if (menuScreen.helpLines == null) {
					menuScreen.helpLines = new String[50];
					menuScreen.loadTextLines("help", menuScreen.helpLines, 0);
				}
				menuScreen.drawTextScreen(g, "Help", menuScreen.helpLines);
				break;

			case 4:
				if (menuScreen.aboutLines == null) {
					menuScreen.aboutLines = new String[30];
					// The first two about lines come from the MIDlet name and version properties,
					// and the file text fills from index 2 on.
					menuScreen.aboutLines[0] = midlet.getAppProperty("MIDlet-Name");
					menuScreen.aboutLines[1] = midlet.getAppProperty("MIDlet-Version");
					menuScreen.loadTextLines("about", menuScreen.aboutLines, 2);
				}
				menuScreen.drawTextScreen(g, "About", menuScreen.aboutLines);
				break;

			case 5:
				
				menuScreen.drawChampionshipRecords(g);
				break;

			case 10:

				// The race is drawn only once `loadTrackData` has set `started`.
				if (raceState.started)
					raceState.render(g);

				// After the race ends, a banner with the player's rank is drawn over the race.
				// Once `finishTicks` passes 30, every input flag is cleared so a key held at the
				// finish does not act on the name entry screen, and the race flags are reset.
				if (raceState.raceOver) {
					finishTicks++;

					g.setColor(0xffff00);
					g.fillRoundRect((screenWidth >> 1) - 50, 40, 100, 40, 5, 5);

					g.setColor(0xff0000);
					g.drawString("Race Over", raceState.screenWidth >> 1, 45, Graphics.HCENTER | Graphics.TOP);

					g.drawString("Rank = " + raceState.session.car.racePosition, raceState.screenWidth >> 1, 60,
							Graphics.HCENTER | Graphics.TOP);
					if (finishTicks > 30) {

						raceState.anyPressed = false;
						raceState.anyReleased = false;
						raceState.upReleased = false;
						raceState.upPressed = false;
						raceState.downReleased = false;
						raceState.downPressed = false;
						raceState.leftReleased = false;
						raceState.leftPressed = false;
						raceState.rightReleased = false;
						raceState.rightPressed = false;
						raceState.fireReleased = false;
						raceState.firePressed = false;
						state = 100;
						finishTicks = 0;
						raceState.raceOver = false;
						raceState.started = false;
					}
				}
				break;

			case 15:
				// Option labels are rebuilt each frame so they show the current sound and
				// difficulty.
				gameOptionItems[1] = "Sound " + ((raceState.soundOn) ? "On" : "Off");
				gameOptionItems[4] = "Difficulty " + difficultyName;
				menuScreen.drawMenu(g, this.gameOptionItems);
				break;

			case 16:
				menuScreen.drawMenu(g, this.difficultyItems);
				break;

			case 17:
				menuScreen.drawMenu(g, this.soundItems);
				break;

			case 19:
				menuScreen.drawLanguageMenu(g);
				break;

			case 31:
				menuScreen.drawMenu(g, this.raceTypeItems);
				break;

			case 36:
				try {
					menuScreen.drawTrackInfo(g);
				} catch (Exception e) {
					// A track info drawing failure is printed and the frame ends without further
					// drawing.
					System.out.println("track error");
				}
				break;

			case 75:
				try {
					// Progress is drawn before the step runs, so the screen shows the step about
					// to load.
					menuScreen.drawLoadingTrack(g, lastTrackStep);
					loadTrackData();
				} catch (Exception e) {
					System.out.println("loader 1 error = " + e);
					e.printStackTrace();
				}
				// Reached in the same frame in which loadTrackData switched to racing; the grid
				// is placed once, before the first race frame renders.
				if (state == 10) {
					try {
						// The player starts on the first segment; track 3 alone starts facing 180
						// degrees.
						TrackSegment start = raceState.session.track[0];
						int carHeading = 0; // adjust car direction per track
						switch (raceState.trackNo) {
							case 3:
								carHeading = 180;
								break;
						}
						raceState.session.car.placeOn(start, carHeading);
						raceState.session.car.lapSegment = 1;
						raceState.session.timeBase = -1;
						// Rivals start one segment behind the player's `lapSegment` (here 0); a
						// negative result would wrap to the last segment.
						int rivalStartIndex = raceState.session.car.lapSegment - 1;
						if (rivalStartIndex < 0) {
							rivalStartIndex = raceState.session.track.length + rivalStartIndex;
						}
						long rawGap = FixedMath.parseFixed("0.5");
						// -1 plus 0.5 gives -0.5 in fixed point, so the subtraction below removes
						// -0.5 and then 0.5 and leaves the first segment's curvature unchanged.
						long adjustedGap = FixedMath.fromInt(-1L) + rawGap;
						long rivalX = FixedMath.parseFixed("2.2");
						long stepX = 0;
						long stepY = 0;

						// nine rival cars
						if (RacingScreen.MaxCars > 0) {
							
							// Spreads the grid over the cars: the first segment's curvature and a
							// depth of 14 are each divided by the car count, so 7 cars would give
							// a depth step of 2. The block is skipped when there are no cars,
							// which avoids dividing by zero.
							stepX = FixedMath.divide(start.curvature - adjustedGap - rawGap,
									FixedMath.fromInt(RacingScreen.MaxCars));
							stepY = FixedMath.divide(FixedMath.fromInt(14L),
									FixedMath.fromInt(RacingScreen.MaxCars));
						}
						long baseSpeed = maxSpeed;
						long[] speedSteps = {
								FixedMath.parseFixed("0.05"),
								FixedMath.parseFixed("0.08"),
								FixedMath.parseFixed("0.10"),
								FixedMath.parseFixed("0.06"),
								FixedMath.parseFixed("0.07")
						};

						long offsets[] = {
								FixedMath.parseFixed("0.00"),
								FixedMath.parseFixed("0.10"),
								FixedMath.parseFixed("0.17"),
								FixedMath.parseFixed("0.25"),
								FixedMath.parseFixed("0.30")
						};
						Random random = new Random();
						long startY[] = {
								FixedMath.parseFixed("7.5"),
								FixedMath.parseFixed("-3.5"),
						};
						for (int c = 0; c < RacingScreen.MaxCars; c++) {
							// Lateral start positions alternate by car index: even cars at 7.5,
							// odd cars at -3.5. The depth starts at 2.2 and grows by the depth
							// step per car.
							long startX = startY[c % startY.length];
							// The unsigned shift clears the sign bit, so the remainder picks an
							// offset index from 0 to 4. On Medium, an offset of 0.17 gives a rival
							// speed of 1.75 plus 0.17, which is 1.92.
							long speedFactor = maxSpeed + offsets[(random.nextInt() >>> 1) % 5];

							raceState.session.rivals[c].setup(rivalStartIndex, startX, rivalX,
									speedFactor);
							startX += stepX;
							rivalX += stepY;
						}
						// The player's distance is zeroed after the first update, so the race
						// counts from the grid.
						raceState.session.update();
						raceState.session.car.distance = 0;
					} catch (Exception e) {
						System.out.println("loader 1-2 error = " + e);
						e.printStackTrace();
					}
				}
				break;

			case 80:
				menuScreen.drawRaceStandings(g);
				break;

			case 85:
				menuScreen.drawFullStandings(g);
				break;

			case 90:
				menuScreen.drawChampionshipStandings(g);
				break;

			case 100:
				menuScreen.drawNameEntry(g);
				break;

			case 150:
				menuScreen.drawNoSavedGame(g);
				break;

			case 200:
				menuScreen.drawKeySetup(g);
				break;

			case 700:
				menuScreen.drawExitConfirm(g);
				break;
		}

		// Copy out only when drawing went to the back buffer.
		if (g != gMain)
			gMain.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Outside key setup, a press only sets a flag in `RaceScreen`. Menus match the device
	 * game-action codes plus the fixed negative codes checked beside them (-1 up, -2 down, -3
	 * left, -4 right, -5 and -23 fire), then call `processKeyAction` at once. In the race (10) the
	 * player's bindings are matched, and only the 0 key acts here.
	 */
	protected void keyPressed(int keyCode) {

		if (state != 200) {
			if (state != 10) {

				if (keyCode == fireKeyCode || -5 == keyCode || -23 == keyCode) {
					raceState.firePressed = true;
				} else if (keyCode == leftKeyCode || -3 == keyCode) {
					raceState.leftPressed = true;
				} else if (keyCode == rightKeyCode || -4 == keyCode) {
					raceState.rightPressed = true;
				} else if (keyCode == upKeyCode || -1 == keyCode) {
					raceState.upPressed = true;
				} else if (keyCode == downKeyCode || -2 == keyCode) {
					raceState.downPressed = true;
				} else if (keyCode == Canvas.KEY_NUM0 || keyCode == zeroKeyCode) {
					raceState.zeroPressed = true;
				}
				processKeyAction();

			} else {
				if (keyCode == leftKey || -3 == keyCode) {
					raceState.leftPressed = true;
				} else if (keyCode == rightKey || -4 == keyCode) {
					raceState.rightPressed = true;
				} else if (keyCode == upKey || -1 == keyCode) {
					raceState.upPressed = true;
				} else if (keyCode == downKey || -2 == keyCode) {
					raceState.downPressed = true;
				} else if (keyCode == Canvas.KEY_NUM0 || keyCode == zeroKeyCode) {
					// The 0 key leaves the race for the main menu with `restarting` set, so Resume
					// Game can return to it. In a championship, progress is first stored as track
					// number, "#", name, "@", score and the encoded scores; track 2, "player" and
					// a score of 150 give "2#player@150" followed by the scores.
					raceState.zeroPressed = true;
					menuScreen.selectedIndex = 0;
					raceState.restarting = true;
					if (raceState.stage == 30) {
						savedGame = "" + raceState.trackNo + "#" + playerName + "@" + raceState.score + raceState.encodeScores();
						SavedGame.store(savedGame);
					}

					raceState.sound.stopEffect();
					menuScreen.scrollOffset = 0;
					state = 2;
					raceState.startTime = System.currentTimeMillis();
				}
			}
			raceState.anyPressed = true;
		} else {
			// In key setup, only the first press after a release is handled; `keyReleased` sets
			// `keyHandled` back to 0.
			if (keyHandled == 0) {

				if (keyCode == upKeyCode || keyCode == Canvas.KEY_NUM2 || -1 == keyCode || -10 == keyCode) {
					// Up and down move the selection only while no capture is in progress. Up
					// wraps from 0 to 4, the last entry, and moving onto or off entry 4 clears
					// `waitingForKey`.
					if (keyHoldCount == 0) {
						if (menuScreen.selectedIndex > 0) {
							if (menuScreen.selectedIndex == 4) {
								menuScreen.waitingForKey = false;
							}

							menuScreen.selectedIndex--;
						} else {
							menuScreen.selectedIndex = 4;
							menuScreen.waitingForKey = false;
						}
					}
				} else if (keyCode == downKeyCode || keyCode == Canvas.KEY_NUM8 || -2 == keyCode || -11 == keyCode) {
					if (keyHoldCount == 0) {
						if (menuScreen.selectedIndex < 4) {
							menuScreen.selectedIndex++;
						} else {
							menuScreen.selectedIndex = 0;
							menuScreen.waitingForKey = false;
						}
					}
				} else if (keyCode == fireKeyCode || keyCode == Canvas.KEY_NUM5 || keyCode == -5 || -23 == keyCode) {
					// Fire on entry 4 stays in setup and waits if `hasUnassignedKeys` finds a gap.
					// Otherwise it saves the bindings and returns to the options menu. Fire on
					// entries 0 to 3 begins capture.
					switch (menuScreen.selectedIndex) {
						case 4:
							if (keyHoldCount < 1) {
								if (hasUnassignedKeys()) {
									menuScreen.waitingForKey = true;
									state = 200;
								} else {
									state = 15;
									saveKeyBindings();
									menuScreen.selectedIndex = 0;
								}
							}

							break;

						default:
							if (keyHoldCount < 1)
								keyHoldCount = 1;

							menuScreen.waitingForKey = true;
					}
				}

				// Capture trace: the first fire sets `keyHoldCount` to 1, this branch sees fire
				// and raises it to 2, and nothing is bound. On the next press, `keyHoldCount` is
				// 2, so that key (fire included) is stored for the selected direction and
				// `keyChanged` is set. Codes 0 and `KEY_NUM0` are refused because 0 is kept for
				// leaving a race.
				if (keyHoldCount > 0) {
					if (keyHoldCount == 1 && (keyCode == fireKeyCode || keyCode == Canvas.KEY_NUM5 || keyCode == -5 || -23 == keyCode))
						keyHoldCount++;
					else if (keyCode != 0 && keyCode != Canvas.KEY_NUM0) {
						switch (menuScreen.selectedIndex) {
							case 0:
								Settings.setInt("keyLeft", keyCode);
								leftKey = keyCode;
								break;

							case 1:
								Settings.setInt("keyRight", keyCode);
								rightKey = keyCode;
								break;

							case 2:
								Settings.setInt("keyUp", keyCode);
								upKey = keyCode;
								break;

							case 3:
								Settings.setInt("keyDown", keyCode);
								downKey = keyCode;
								break;
						}
						keyChanged = true;
					}
				}

			}
			// Set for every key in setup, so one press is handled until its release.
			keyHandled = 1;
		}
	}

	/**
	 * Releases clear the held flag for that direction and set a matching "released" flag. anyReleased
	 * asks the next paint to unlock keyHandled. In key setup, releasing the key after a capture
	 * reloads bindings and ends capture.
	 */
	protected void keyReleased(int keyCode) {
		if (state != 200) {
			// Menu releases match the same codes as presses, apart from -23; race releases use the
			// player's bindings.
			if (state != 10) {
				if (keyCode == fireKeyCode || -5 == keyCode) {
					raceState.firePressed = false;
					raceState.fireReleased = true;
				} else if (keyCode == leftKeyCode || -3 == keyCode) {
					raceState.leftPressed = false;
					raceState.leftReleased = true;
				} else if (keyCode == rightKeyCode || -4 == keyCode) {
					raceState.rightPressed = false;
					raceState.rightReleased = true;
				} else if (keyCode == upKeyCode || -1 == keyCode) {
					raceState.upPressed = false;
					raceState.upReleased = true;
				} else if (keyCode == downKeyCode || -2 == keyCode) {
					raceState.downPressed = false;
					raceState.downReleased = true;
				} else if (keyCode == Canvas.KEY_NUM0 || keyCode == zeroKeyCode) {
					raceState.zeroPressed = false;
					raceState.zeroReleased = true;
				}
			} else {
				if (keyCode == leftKey || -3 == keyCode) {
					raceState.leftPressed = false;
					raceState.leftReleased = true;
				} else if (keyCode == rightKey || -4 == keyCode) {
					raceState.rightPressed = false;
					raceState.rightReleased = true;
				} else if (keyCode == upKey || -1 == keyCode) {
					raceState.upPressed = false;
					raceState.upReleased = true;
				} else if (keyCode == downKey || -2 == keyCode) {
					raceState.downPressed = false;
					raceState.downReleased = true;
				} else if (keyCode == Canvas.KEY_NUM0 || keyCode == zeroKeyCode) {
					raceState.zeroPressed = false;
					raceState.zeroReleased = true;
				}
			}
			raceState.anyReleased = true;
		} else {
			// In setup the release itself unlocks the next press and, after a capture, resets
			// capture state and reloads the bindings; `paint` skips `resetKeyState` in this state.
			if (keyHandled == 1)
				keyHandled = 0;

			if (keyChanged) {
				keyHoldCount = 0;
				menuScreen.waitingForKey = false;
				loadKeyBindings();
				keyChanged = false;
			}
		}
	}

	/**
	 * Runs only when `keyHandled` is 0 and then sets it to 1, so a held key acts once. Of the
	 * direction flags, only the first set one in the order right, left, up, down, fire is handled.
	 * All flags are cleared afterwards, so each press acts at most once.
	 */
	protected void processKeyAction() {
		raceState.anyPressed = false;
		if (keyHandled == 0) {
			if (this.state == 10) {
				// In the race, the 0 key leaves for the main menu and stores championship
				// progress, the same as in `keyPressed`.
				if (raceState.zeroPressed) {
					menuScreen.selectedIndex = 0;
					raceState.restarting = true;
					if (raceState.stage == 30) {
						savedGame = "" + raceState.trackNo + "#" + playerName + "@" + raceState.score + raceState.encodeScores();
						SavedGame.store(savedGame);
					}
					menuScreen.scrollOffset = 0;
					state = 2;
					raceState.startTime = System.currentTimeMillis();
				}
			} else {
				if (raceState.rightPressed) {
					switch (this.state) {
						// Track select wraps through indices 0 to 5, and the track number equals
						// the selected index.
						case 36:
							menuScreen.selectedIndex++;
							if (menuScreen.selectedIndex > 5)
								menuScreen.selectedIndex = 0;

							switch (menuScreen.selectedIndex) {
								case 0:
									raceState.trackNo = 0;
									break;

								case 1:
									raceState.trackNo = 1;
									break;

								case 2:
									raceState.trackNo = 2;
									break;

								case 3:
									raceState.trackNo = 3;
									break;

								case 4:
									raceState.trackNo = 4;
									break;

								case 5:
									raceState.trackNo = 5;
									break;
							}
							break;

						case 100:
							// Name entry passes direction codes to `Championship.action`: 0 left,
							// 1 right, 2 up, 3 down and 4 fire.
							Championship.action(1);
							break;
					}
				}
				else if (raceState.leftPressed) {
					switch (this.state) {
						case 36:
							menuScreen.selectedIndex--;
							if (menuScreen.selectedIndex < 0)
								menuScreen.selectedIndex = 5;
							switch (menuScreen.selectedIndex) {
								case 0:
									raceState.trackNo = 0;
									break;

								case 1:
									raceState.trackNo = 1;
									break;

								case 2:
									raceState.trackNo = 2;
									break;

								case 3:
									raceState.trackNo = 3;
									break;

								case 4:
									raceState.trackNo = 4;
									break;

								case 5:
									raceState.trackNo = 5;
									break;
							}
							break;

						case 100:
							Championship.action(0);
							break;
					}
				}
				else if (raceState.upPressed) {
					switch (this.state) {
						case 2:
							// The last main-menu index is 5 without Resume Game and 6 with it.
							// Wrapping from the top to the last item scrolls the list up 19 pixels
							// (16 + 3), and returning to index 0 resets the scroll.
							int maxIndex = (!raceState.restarting && (savedGame == "" || savedGame == null)) ? 5 : 6;
							if (menuScreen.selectedIndex > 0) {
								menuScreen.selectedIndex--;
								if (0 == menuScreen.selectedIndex && menuScreen.scrollOffset < 0)
									menuScreen.scrollOffset = 0;
							} else {
								menuScreen.selectedIndex = maxIndex;
								if (menuScreen.scrollOffset <= 0)
									menuScreen.scrollOffset -= 16 + 3;
							}
							break;

						case 3:
							// Text and standings screens scroll in 8-pixel steps. Moving up is
							// clamped at 0; moving down has no limit in this code.
							menuScreen.scrollOffset += 8;
							if (menuScreen.scrollOffset >= 0)
								menuScreen.scrollOffset = 0;
							break;

						case 4:
							menuScreen.scrollOffset += 8;
							if (menuScreen.scrollOffset >= 0)
								menuScreen.scrollOffset = 0;
							break;

						case 5:
							menuScreen.scrollOffset += 8;
							if (menuScreen.scrollOffset >= 0)
								menuScreen.scrollOffset = 0;
							break;

						case 15:
							if (menuScreen.selectedIndex > 0) {
								menuScreen.selectedIndex--;
							} else {
								menuScreen.selectedIndex = 4;
							}
							break;

						case 16:
							// select difficulty
							if (menuScreen.selectedIndex > 0) {
								menuScreen.selectedIndex--;
							} else {
								menuScreen.selectedIndex = 2;
							}

							break;

						case 17:
							// sound aboutLines
							if (menuScreen.selectedIndex > 0) {
								menuScreen.selectedIndex--;
							} else {
								menuScreen.selectedIndex = 1;
							}
							break;

						case 19:
							// language menu
							if (menuScreen.selectedIndex > 0) {
								menuScreen.selectedIndex--;
							} else {
								// The language list wraps to its last entry, whose count comes
								// from `MenuScreens`.
								menuScreen.selectedIndex = menuScreen.languageCount - 1;
							}
							break;

						case 31:
							if (menuScreen.selectedIndex > 0) {
								menuScreen.selectedIndex--;
							} else {
								menuScreen.selectedIndex = 2;
							}
							break;

						case 80:
							menuScreen.scrollOffset += 8;
							if (menuScreen.scrollOffset >= 0)
								menuScreen.scrollOffset = 0;
							break;

						case 85:
							menuScreen.scrollOffset += 8;
							if (menuScreen.scrollOffset >= 0)
								menuScreen.scrollOffset = 0;
							break;

						case 90:
							menuScreen.scrollOffset += 8;
							if (menuScreen.scrollOffset >= 0)
								menuScreen.scrollOffset = 0;
							break;

						case 100:
							Championship.action(2);
							break;

						case 700:
							if (menuScreen.selectedIndex > 0) {
								menuScreen.selectedIndex--;
							} else {
								menuScreen.selectedIndex = 1;
							}
							break;
					}

				}
				else if (raceState.downPressed) {
					switch (this.state) {
						case 2:
							int maxIndex = (!raceState.restarting && (savedGame == "" || savedGame == null)) ? 5 : 6;
							if (menuScreen.selectedIndex < maxIndex) {
								menuScreen.selectedIndex++;
								if (menuScreen.selectedIndex == maxIndex && menuScreen.scrollOffset <= 0)
									menuScreen.scrollOffset -= 16 + 3;
							} else {
								menuScreen.selectedIndex = 0;
								if (menuScreen.scrollOffset < 0)
									menuScreen.scrollOffset = 0;
							}
							break;

						case 3:
							menuScreen.scrollOffset -= 8;
							break;

						case 4:
							menuScreen.scrollOffset -= 8;
							break;

						case 5:
							menuScreen.scrollOffset -= 8;
							break;

						case 15:
							if (menuScreen.selectedIndex < 4) {
								menuScreen.selectedIndex++;
							} else {
								menuScreen.selectedIndex = 0;
							}

							break;

						case 16:
							if (menuScreen.selectedIndex < 2) {
								menuScreen.selectedIndex++;
							} else {
								menuScreen.selectedIndex = 0;
							}

							break;

						case 17:
							if (menuScreen.selectedIndex < 1) {
								menuScreen.selectedIndex++;
							} else {
								menuScreen.selectedIndex = 0;
							}

							break;

						case 19:
							// language menu
							if (menuScreen.selectedIndex < menuScreen.languageCount - 1) {
								menuScreen.selectedIndex++;
							} else {
								menuScreen.selectedIndex = 0;
							}
							break;

						case 31:
							if (menuScreen.selectedIndex < 2) {
								menuScreen.selectedIndex++;
							} else {
								menuScreen.selectedIndex = 0;
							}
							break;

						case 80:
							menuScreen.scrollOffset -= 8;
							break;

						case 85:
							menuScreen.scrollOffset -= 8;
							break;

						case 90:
							menuScreen.scrollOffset -= 8;
							break;

						case 100:
							Championship.action(3);
							break;

						case 700:
							if (menuScreen.selectedIndex < 1) {
								menuScreen.selectedIndex++;
							} else {
								menuScreen.selectedIndex = 0;
							}
							break;
					}
				} else if (raceState.firePressed) {
					switch (this.state) {
						case 1:
							// Leaving the title loads any saved championship, drops the title
							// image, runs garbage collection and stops the music.
							savedGame = SavedGame.load();
							menuScreen.scrollOffset = 0;
							state = 2;
							menuScreen.titleImage = null;
							System.gc();

							if (raceState.soundOn)
								raceState.sound.stopMusic();

							break;

						case 2:
							menuScreen.scrollOffset = 0;

							// Without Resume Game, indices 0 to 5 map to new game, help, records,
							// options, about and quit. With it, index 1 resumes, and the rest move
							// down by one.
							if ((!raceState.restarting) && (savedGame == "" || savedGame == null)) {
								switch (menuScreen.selectedIndex) {
									case 0:
										menuScreen.selectedIndex = 0;
										state = 31;
										break;

									case 1:
										menuScreen.selectedIndex = 0;
										state = 3;
										break;

									case 2:
										menuScreen.selectedIndex = 0;
										state = 5;
										break;

									case 3:
										menuScreen.selectedIndex = 0;
										state = 15;
										break;

									case 4:
										menuScreen.selectedIndex = 0;
										state = 4;
										break;

									case 5:
										menuScreen.selectedIndex = 0;

										state = 700;
										break;
								}
							} else {
								switch (menuScreen.selectedIndex) {
									case 0:
										menuScreen.selectedIndex = 0;
										state = 31;
										break;

									case 1:
										// A race left with the 0 key resumes at `state` 10. If
										// `countdown` is 2 or less, the time returned by
										// `accumulateElapsed` is added to `pauseTime`.
										if (raceState.restarting) {
											state = 10;
											raceState.restarting = false;
											if (raceState.countdown <= 2) {
												raceState.currentTime = System.currentTimeMillis();
												raceState.pauseTime += raceState.accumulateElapsed();
											}
										} else {
											try {
												savedGame = SavedGame.load();
												System.out.println(" getting game from rms " + savedGame);
											} catch (Exception e) {
												state = 150;
												System.out.println(e);
											}
											// A stored championship is restored, then the stored
											// string is cleared so the same save cannot be resumed
											// twice. If it is empty or null, the no-saved-game
											// screen shows instead.
											if (savedGame != null && !savedGame.equals("")) {
												raceState.restoreState(savedGame);
												System.gc();
												savedGame = "";
												SavedGame.store(savedGame);
												loadStep = 0;
											} else {
												state = 150;
											}
										}
										break;

									case 2:
										menuScreen.selectedIndex = 0;
										menuScreen.scrollOffset = 0;
										state = 3;
										break;

									case 3:
										menuScreen.selectedIndex = 0;
										menuScreen.scrollOffset = 0;
										state = 5;
										break;

									case 4:
										menuScreen.selectedIndex = 0;
										state = 15;
										break;

									case 5:
										menuScreen.scrollOffset = 0;
										menuScreen.selectedIndex = 0;
										state = 4;
										break;

									case 6:
										menuScreen.selectedIndex = 0;
										state = 700;
										break;
								}
							}
							break;

						case 3:
							menuScreen.helpLines = null;
							menuScreen.scrollOffset = 0;
							state = 2;
							break;

						case 4:
							menuScreen.aboutLines = null;
							menuScreen.scrollOffset = 0;
							state = 2;
							break;

						case 5:
							state = 2;
							menuScreen.scrollOffset = 0;
							Championship.scrollTop = 0;
							Championship.scrollLeft = 0;
							break;

						case 6:
							state = 2;
							break;

						// Option indices are one less than the labels in `gameOptionItems`,
						// because element 0 there is the heading.
						case 15:
							// goto sub menus: sound, language, keys, difficulty
							switch (menuScreen.selectedIndex) {
								case 0:
									// goto sound menu state = 17
									menuScreen.selectedIndex = 0;
									state = 17;
									break;

								case 1:
									// goto language menu
									menuScreen.selectedIndex = 0;
									state = 19;
									break;

								case 2:
									// goto key menu
									menuScreen.selectedIndex = 0;
									state = 200;
									break;

								case 3:
									menuScreen.selectedIndex = 0;
									state = 16;
									break;

								case 4:
									// return to main menu
									menuScreen.selectedIndex = 0;
									menuScreen.scrollOffset = 0;
									state = 2;
									if (raceState.restarting) {
										menuScreen.scrollOffset = 0;
										state = 2;
									}
									break;
							}
							break;

						case 16:
							// save difficulty

							applyDifficulty(menuScreen.selectedIndex);
							saveOptions();

							menuScreen.selectedIndex = 0;
							state = 15;

							break;

						case 17:
							// sound aboutLines
							// turn sound on
							switch (menuScreen.selectedIndex) {
								case 0:
									raceState.soundOn = true;
									menuScreen.selectedIndex = 0;
									state = 15;
									break;

								case 1:
									raceState.soundOn = false;
									menuScreen.selectedIndex = 0;
									state = 15;
									break;
							}
							// Saved after either choice, so sound and difficulty are stored
							// together.
							saveOptions();
							break;

						case 19:
							// load new language
							menuScreen.selectLanguage(menuScreen.selectedIndex);
							state = 15;
							break;

						case 31:
							// The logo images are dropped here; no screen after race-type
							// selection uses them.
							menuScreen.dbLogoImage = null;
							menuScreen.logoImage = null;
							switch (menuScreen.selectedIndex) {
								case 0:
									state = 36;
									break;

								case 1:
									// championship
									raceState.stage = 30;
									loadStep = 0;
									raceState.trackNo = 0;
									state = 75;
									break;

								case 2:
									menuScreen.scrollOffset = 0;
									state = 2;
									menuScreen.selectedIndex = 0;
									break;
							}
							break;

						case 34:
							state = 10;
							break;

						case 36:
							// A quick race uses the track chosen on the track select screen; index
							// 0 sets track 0 here explicitly.
							if (menuScreen.selectedIndex == 0)
								raceState.trackNo = 0;
							// quick race
							raceState.stage = 20;
							loadStep = 0;
							state = 75;
							break;

						case 80:
							raceState.session.car.playerName = "Player";
							menuScreen.scrollOffset = 0;
							state = 2;
							break;

						case 85:
							if (raceState.stage == 30) {
								menuScreen.scrollOffset = 0;
								state = 90;
							}
							break;

						case 90:
							// After the championship table, the game moves to the next track while
							// the track number is below 5. After the last track (5), the final
							// score is saved and the stored championship is cleared.
							SaveManager.flush();
							menuScreen.scrollOffset = 0;
							state = 2;
							menuScreen.scrollOffset = 0;
							// if in midst of championship, automatically go to the next track
							if (raceState.stage == 30) {
								if (raceState.trackNo < 5) {
									try {
										SaveManager.save(raceState.score, playerName);
										raceState.restartRace();
										loadStep = 0;
										state = 75;
									} catch (Exception e) {
										System.out.println("reset error = " + e);
										e.printStackTrace();
									}
								} else {
									SaveManager.save(raceState.score, playerName);
									savedGame = "";
									SavedGame.store(savedGame);
								}
							}
							break;

						case 100:
							// `action(4)` returns true once the name is confirmed. A championship
							// then shows full standings (85), then the championship table (90); a
							// quick race shows race standings (80).
							boolean champSelected = Championship.action(4);
							try {
								if (champSelected) {
									if (raceState.stage == 30) {
										playerName = Championship.name;
										raceState.session.car.playerName = Championship.name;
										menuScreen.scrollOffset = 0;
										raceState.session.reset();
										state = 85;
									} else if (raceState.stage == 20) {
										raceState.session.car.playerName = Championship.name;
										menuScreen.scrollOffset = 0;
										raceState.session.reset();
										state = 80;
									}

								}
							} catch (Exception e) {
								System.out.println("fiund " + e);
								e.printStackTrace();
							}
							break;

						case 150:
						case 151:
							menuScreen.scrollOffset = 0;
							state = 2;
							menuScreen.selectedIndex = 0;
							break;

						case 700:
							// Index 0 confirms quitting; any other choice returns to the main
							// menu.
							switch (menuScreen.selectedIndex) {
								case 0:
									midlet.exitGame();
									break;
							}
							menuScreen.selectedIndex = 0;
							menuScreen.scrollOffset = 0;
							state = 2;
							break;
					}
				}

				// All flags are cleared whether or not anything matched, so a stale flag cannot
				// act on a later screen.
				raceState.anyPressed = false;
				raceState.anyReleased = false;
				raceState.upReleased = false;
				raceState.upPressed = false;
				raceState.downReleased = false;
				raceState.downPressed = false;
				raceState.leftReleased = false;
				raceState.leftPressed = false;
				raceState.rightReleased = false;
				raceState.rightPressed = false;
				raceState.fireReleased = false;
				raceState.firePressed = false;
			}
			keyHandled = 1;
		}
	}

	/**
	 * Looks at entries 1 to 5 of `Settings.keyCodes`; any entry equal to 0 counts as unassigned
	 * and keeps key setup open.
	 */
	public boolean hasUnassignedKeys() {
		for (int i = 1; i < 6; i++) {
			if (Settings.keyCodes[i] == 0)
				return true;
		}
		return false;
	}

	/**
	 * Called from `paint` after a release outside key setup: it clears `anyReleased`, unlocks the
	 * next press and, if a binding changed, ends capture and reloads the bindings.
	 */
	protected void resetKeyState() {
		
		raceState.anyReleased = false;
		if (keyHandled == 1)
			keyHandled = 0;
		if (keyChanged) {
			keyHoldCount = 0;
			menuScreen.waitingForKey = false;
			loadKeyBindings();
			keyChanged = false;
		}
	}

	/**
	 * Writes the difficulty and sound choices in the "Difficulty*Sound:..." form that RaceScreen
	 * reads at start.
	 */
	void saveOptions() {
		SettingsStore.saveSettings(difficultyName + "*" + (raceState.soundOn ? "On" : "Off") + ":On");
	}

	/**
	 * Takes the difficulty menu index 0 to 2; any other value leaves the settings and name
	 * unchanged. Easy has no friction, and each harder level raises friction, top speed and
	 * steering.
	 */
	public void applyDifficulty(int difficulty) {
		switch (difficulty) {
			case 0: // Easy
				frictionFactor = 0L;
				maxSpeed = FixedMath.parseFixed("1.6");
				steerFactor = FixedMath.parseFixed("0.25");
				difficultyName = "Easy";
				break;
			case 1: // Medium
				frictionFactor = FixedMath.parseFixed("0.014");
				maxSpeed = FixedMath.parseFixed("1.75");
				steerFactor = FixedMath.parseFixed("0.35");
				difficultyName = "Medium";
				break;
			case 2: // Hard
				frictionFactor = FixedMath.parseFixed("0.054");
				maxSpeed = FixedMath.parseFixed("1.8");
				steerFactor = FixedMath.parseFixed("0.45");
				difficultyName = "Hard";
				break;
		}
	}

}
