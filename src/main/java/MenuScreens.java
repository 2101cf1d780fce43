/*
 * Draws the game's menu, results, loading and settings screens on MIDP Graphics, and supplies
 * their translated text. The constructor reads the language list and selects the first language,
 * which fills the translation table through loadTextLines, then loads the logo images. Most
 * screens pass their labels through translate, which returns the text paired with a key, or an
 * empty string. The scrolling lists share selectedIndex for the highlighted row and scrollOffset
 * for vertical position. They draw their rows first, then paint black bands over the header area
 * and draw the title bar last, so scrolled rows never show through the header. Race and
 * championship screens read their results from the canvas's race state and from the racing
 * screen's static tables.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MenuScreens {

	/**
	 * Canvas that supplies screen size, race state, fonts, track names, key bindings and loading
	 * progress to every screen here.
	 */
	RallyCanvas game;
	/**
	 * Highlighted row of whichever screen is being drawn, and its meaning changes per screen:
	 * entry j-1 in drawMenu, 0 for Yes and 1 for No in drawExitConfirm, a language index, a
	 * key-setup row 0-4, or the track shown by drawTrackInfo. Nothing here bounds it, so callers
	 * keep it within the current screen's range.
	 */
	int selectedIndex;

	/**
	 * The constructor loads logoImage and dbLogoImage. dbLogoImage is set to null when its
	 * resource fails, and drawSplashProgress checks for that.
	 */
	Image lettersImage, logoImage, dbLogoImage, titleImage;
	int arrowBlink = 0;

	/**
	 * These are static, so every instance and any static reader sees the size of the most recently
	 * constructed canvas.
	 */
	static int screenWidth, screenHeight;
    /**
     * Added to the y of every row on the list screens. The scrollbar thumb is drawn at 21 -
     * scrollOffset/2, so a negative offset moves it down: an offset of -32 puts the thumb at y 37.
     */
    int scrollOffset = 0;
	/**
	 * Raw "name,code" entries read from languages.txt. The constructor creates the array with 8
	 * slots.
	 */
	String[] languageNames;
	String[] aboutLines; 
    /**
     * Starts at 1, and loadLanguages sets it to the number of '~'-terminated entries it read.
     * drawLanguageMenu draws this many rows.
     */
    byte languageCount = 1;

	// entries have the form "key*translated text"
    String translations[] = new String[400];

	/**
	 * Number of valid entries in translations. translate searches only these, so leftover entries
	 * from an earlier language beyond this count are ignored.
	 */
	int translationCount;

    /**
     * While true, drawKeySetup shows a prompt for the selected row at the bottom of the screen.
     */
    boolean waitingForKey = false;
	/**
	 * Row pitch of 16 pixels for menus. The title bar is this plus 2, so 18 pixels tall.
	 */
	final int lineHeight;
	/**
	 * In MIDP, the arguments 64, 0 and 8 mean a proportional, plain, small font.
	 */
	final Font font;
	int panelHeight;
	/**
	 * Text after the comma of the selected language entry. It forms part of every resource name
	 * that loadTextLines opens, such as "/texts.<code>.txt".
	 */
	String languageCode;
	String[] helpLines;

	/**
	 * Cycles 0 to 3. Its parity picks the arrow frame, and every arrow draw advances it.
	 */
	int animationFrame ;

	/**
	 * Language loading sits in its own try, so a failure there leaves translationCount at 0 but
	 * still lets the images load. In that case translate returns "" for every key. A missing
	 * resource makes getResourceAsStream return null, and the resulting NullPointerException is
	 * also caught here.
	 */
	public MenuScreens(RallyCanvas canvas) {
		lineHeight = 16;
		font = Font.getFont(64, 0, 8);
		panelHeight = 80;
		animationFrame = 0;
		game = canvas;

		// This copies the screen size into the static fields before any screen can use it.
		screenWidth = canvas.screenWidth;
		screenHeight = canvas.screenHeight;
		try {
			languageNames = new String[8];
			// This must run before selectLanguage(0), which reads languageNames[0]. If nothing was
			// read, that slot is null, and the exception from selectLanguage is caught below.
			loadLanguages();
			// the first language until another is chosen
			selectLanguage(0);
		} catch (Exception exception) {
			System.out.println("got" + exception);
		}
		try {
			logoImage = Image.createImage("/logo.png");

		} catch (Exception exception1) {
			System.out.println("error in startScreens" + exception1);
		}
		try {
			// The image is optional: on failure it stays null, and the splash screen falls back to
			// logoImage.
			dbLogoImage = Image.createImage("/dblogo.png");
		} catch (Exception exception) {
			dbLogoImage = null;
		}
		
	}

	/**
	 * Fills an 18-pixel red bar across the top, outlines it and centres the translated title with
	 * anchor 17 (HCENTER|TOP). It returns top + lineHeight, which is 16, and callers add their own
	 * gap to that before placing content. Clearing is optional, so list screens can draw the bar
	 * over rows they have already painted.
	 */
	public int drawTitleBar(Graphics g, String s, boolean clearScreen) {
		if (clearScreen) {
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, screenWidth, screenHeight);
		}
		int top = 0;

		g.setColor(255, 0, 0);
		g.fillRect(0, top, screenWidth, lineHeight + 2);

		g.setColor(200, 182, 236);
		g.drawRect(0, top, screenWidth, lineHeight + 2);
		g.setColor(255, 255, 255);
		g.setFont(font);
		g.drawString(translate(s), screenWidth >> 1, top + 1, 17);
		return top + lineHeight;
	}

	/**
	 * Draws one row per ranking entry, 16 pixels apart, starting at 20 + scrollOffset. The
	 * player's row is found by racePosition - 1 and shows the car's player name in white; every
	 * other row is yellow.
	 */
	public void drawRaceStandings(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setFont(game.raceState.titleFont);
		g.setColor(255, 253, 232);
		int x = 5;
		int timeX = 124;
		for (int k = 0; k < game.raceState.session.ranking.length; k++) {
			if (game.raceState.session.car.racePosition - 1 == k) {
				g.setColor(255, 255, 255);
				g.drawString((new StringBuffer()).append(k + 1)
						.append(". ").append(
								game.raceState.session.car.playerName)
						.toString(), x, 20 + scrollOffset + 16
						* k, 20);
			} else {
				g.setColor(255, 253, 0);
				g.drawString((new StringBuffer()).append(k + 1)
						.append(". ").append(
								game.raceState.session.ranking[k].name)
						.toString(), x, 20 + scrollOffset + 16
						* k, 20);
			}
			// Retirement is checked before laps, so a crashed car shows CRASHED whatever its lap
			// count. Three laps count as a finished race: a car on lap 1 shows "+2 Lap(s)".
			// Anchors 8|16 and 24 are both RIGHT|TOP, so the status column is right-aligned at x
			// 124.
			if (game.raceState.session.ranking[k].retired) {
				g.drawString(translate("CRASHED"), timeX,
						20 + scrollOffset + 16 * k, 8 | 16);
			} else if (game.raceState.session.ranking[k].lap < 3) {
				g.drawString(
						(new StringBuffer())
								.append("+")
								.append(
										3
												- game.raceState.session.ranking[k].lap)
								.append(" Lap(s)").toString(), timeX,
						20 + scrollOffset + 16 * k, 24);
			} else {
				g.drawString(
						RaceScreen.formatTime(game.raceState.session.ranking[k].finishTime),
						timeX, 20 + scrollOffset + 16 * k, 24);
			}
		}
		// The gray 2-pixel scrollbar track runs down the right edge from y 21, and the red 8-pixel
		// thumb is placed from scrollOffset.
		g.setColor(217, 217, 217);
		g.fillRect(screenWidth - 2, 21, 2, screenHeight - 21);
		
		g.setColor(255, 0, 0);
		g.fillRect(screenWidth - 2, 21-scrollOffset/2, 2,8);

		// These black bands cover rows scrolled into the header (y 0-20) or below y 100. They must
		// come before the footer text and the title bar, which are drawn on top of them.
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, 20);
		g.fillRect(0, 100, screenWidth, 100);
		g.setColor(121, 121, 121);
		g.setFont(font);
		g.drawString(translate("Press Joystick"), screenWidth >> 1,
				screenHeight - 4, 1 | 32);
		drawTitleBar(g, "Race", false);
	}

	/**
	 * Always draws MaxCars + 1 rows, so ranking must hold at least that many entries. It adds a
	 * points column from scoreBySlot[k], left-aligned at x 109, just right of the times, which are
	 * right-aligned at x 107.
	 */
	public void drawFullStandings(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setFont(game.raceState.titleFont);
		g.setColor(255, 253, 232);
		int x = 1;
		int timeX = 107;
		int pointsX = 109;
		for (int k = 0; k <RacingScreen.MaxCars + 1; k++) {
			// This row shows game.playerName, whereas drawRaceStandings uses the car's playerName.
			if (game.raceState.session.car.racePosition - 1 == k) {
				g.setColor(255, 255, 255);
				g.drawString((new StringBuffer()).append(k + 1)
						.append(". ").append(game.playerName)
						.toString(), x, 30 + scrollOffset + 16
						* k, 20);
			} else {
				g.setColor(255, 253, 0);
				// long names are shortened so they do not overlap the next column
				if(game.raceState.session.ranking[k].name.equals("Hernandez")){
					g.drawString((new StringBuffer()).append(k + 1)
							.append(". ")
							.append("Hern-").toString(),x, 30 + scrollOffset + 16
							* k, 20);
				}else if (k >= RacingScreen.MaxCars && game.raceState.session.ranking[k].name.equals("Wheeler")){
					g.drawString((new StringBuffer()).append(k + 1)
							.append(". ")
							.append("Whee-").toString(),x, 30 + scrollOffset + 16
							* k, 20);
				}else{
					g.drawString((new StringBuffer()).append(k + 1)
							.append(". ")
							.append(game.raceState.session.ranking[k].name).toString(), x, 30 + scrollOffset + 16 * k, 20);
				}
			}
			if (game.raceState.session.ranking[k].retired) {
				g.drawString(translate("CRASHED"), timeX,
						30 + scrollOffset + 16 * k, 8 | 16);
			} else if (game.raceState.session.ranking[k].lap < 3) {
				g.drawString((new StringBuffer()).append("+")
						.append(3 - game.raceState.session.ranking[k].lap)
						.append(" Lap(s)")
						.toString(), timeX, 30 + scrollOffset + 16
						* k, 24);
			} else {
				g.drawString(RaceScreen.formatTime(game.raceState.session.ranking[k].finishTime), timeX,
						30 + scrollOffset + 16 * k, 24);
			}
			// Points follow the row slot k, not the driver in that row.
			g.drawString(((new StringBuffer()).append("")
					.append(RacingScreen.scoreBySlot[k]).toString()), pointsX,
					30 + scrollOffset + 16 * k, 20);
		}
		
		g.setColor(217, 217, 217);
		g.fillRect(screenWidth - 2, 21, 2, screenHeight - 21);
		
		g.setColor(255, 0, 0);
		g.fillRect(screenWidth - 2, 21-scrollOffset/2, 2,8);

		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, 20);
		g.fillRect(0, 110, screenWidth, 100);
		g.setColor(121, 121, 121);
		g.setFont(font);
		g.drawString(translate("Press Joystick"), screenWidth >> 1,
				screenHeight - 4, 1 | 32);
		drawTitleBar(g, "Race", false);

	}
	
	/**
	 * The player's row is raceState.playerRow, and its points come from raceState.score. With
	 * MaxCars + 1 rows, scoreTable must supply MaxCars entries.
	 */
	public void drawChampionshipStandings(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setFont(game.raceState.titleFont);
		g.setColor(255, 253, 232);
		int x = 5;
		int pointsX = 124;
		// l only advances on rows that are not the player's, so scoreTable holds the other drivers
		// in display order. The player's row is raceState.playerRow.
		for (int k = 0, l = 0; k <RacingScreen.MaxCars + 1; k++) {
			if (game.raceState.playerRow == k) {
				g.setColor(255, 255, 255);
				g.drawString((new StringBuffer()).append("").append(k + 1)
						.append(". ").append(game.playerName).
							toString(), x, 30 + scrollOffset + 16
						* k, 20);
				g.drawString((new StringBuffer()).append("")
								.append(game.raceState.score)
								.toString(), pointsX, 30 + scrollOffset + 16
						* k, 24);
			} else {
				g.setColor(255, 253, 0);
				g.drawString(
						(new StringBuffer())
								.append("")
								.append(k + 1)
								.append(". ")
								.append(RacingScreen.scoreTable[l].name).toString(), x, 30 + scrollOffset + 16
						* k, 20);
				g.drawString((new StringBuffer()).append("").
								append(RacingScreen.scoreTable[l].points).toString(), pointsX, 30 + scrollOffset + 16
						* k, 24);
				l++;
			}
		}
		g.setColor(217, 217, 217);
		g.fillRect(screenWidth - 2, 21, 2, screenHeight - 21);
		
		g.setColor(255, 0, 0);
		g.fillRect(screenWidth - 2, 21-scrollOffset/2, 2,8);

		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, 20);
		g.fillRect(0, 110, screenWidth, 100);
		g.setColor(121, 121, 121);
		g.setFont(font);
		g.drawString(translate("Press Joystick"), screenWidth >> 1,
				screenHeight - 4, 1 | 32);
		// The title switches once trackNo reaches 5: tracks 0-4 show "Championship", and later
		// values show "Final Rankings".
		drawTitleBar(g, game.raceState.trackNo<5 ? "Championship" : "Final Rankings", false);

	}

	/**
	 * Shows the name and four fixed statistic lines for track index 0-5, taken from selectedIndex.
	 * Other indexes draw only the name and the arrows, and trackNames must still hold that index.
	 * The lines sit at y 37, 54, 71 and 88 with anchor 1|16 (HCENTER|TOP). The figures are literal
	 * text; only the labels and unit words pass through translate.
	 */
	public void drawTrackInfo(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(255, 204, 51);
		g.setFont(game.raceState.largeFont);
		g.drawString(translate(game.trackNames[selectedIndex]),
				screenWidth / 2, 15, 1 | 16);
		g.setColor(255, 255, 255);
		g.setFont(game.raceState.titleFont);
		switch (selectedIndex) {
		case 0:
			g.drawString(((new StringBuffer()).append(
					translate("Length")).append(":").append("1 ")
					.append(translate("mile")).append(" ")
					.append(translate("oval")).toString()),
					screenWidth / 2, 37, 1 | 16);
			g.drawString(((new StringBuffer()).append(
					translate("Front Straight")).append(":")
					.append("1179 ").append(translate("feet")).toString()),
					screenWidth / 2, 54, 1 | 16);
			g.drawString(((new StringBuffer()).append(
					translate("Back Straight")).append(":")
					.append("1551 ").append(translate("feet")).toString()),
					screenWidth / 2, 71, 1 | 16);
			g.drawString(((new StringBuffer()).append(
					translate("Width")).append(":").append("56-71 ")
					.append(translate("feet")).toString()),
					screenWidth / 2, 88, 1 | 16);
			break;

		case 1:
			g.drawString(((new StringBuffer()).append(
					translate("Length")).append(" : ").append(
					"1.5 ").append(translate("miles")).append(" ").append(
					translate("oval")).toString()),
					screenWidth / 2, 37, 1 | 16);
			g.drawString(((new StringBuffer()).append(
					translate("Straights")).append(" : ").append(
					"1760 ").append(translate("feet")).toString()),
					screenWidth / 2, 54, 1 | 16);
			g.drawString(((new StringBuffer()).append(
					translate("Turns")).append(" : ").append("650 ")
					.append(translate("feet")).toString()),
					screenWidth / 2, 71, 1 | 16);
			g.drawString(((new StringBuffer()).append(
					translate("Width")).append(" : ").append("60-72 ")
					.append(translate("feet")).toString()),
					screenWidth / 2, 88, 1 | 16);
			break;

		case 2:
			g.drawString(((new StringBuffer()).append(
					translate("Length")).append(" : ").append(
					"2.5 ").append(translate("miles")).append(" ")
					.append(translate("oval")).toString()),
					screenWidth / 2, 37, 1 | 16);
			g.drawString(((new StringBuffer()).append(
					translate("Front Straight")).append(" : ")
					.append("5/8 mile").toString()),
					screenWidth / 2, 54, 1 | 16);
			g.drawString(((new StringBuffer()).append(
					translate("Back Straight")).append(" : ")
					.append("5/8 mile").toString()),
					screenWidth / 2, 71, 1 | 16);
			g.drawString(((new StringBuffer()).append(
					translate("Width")).append(" : ").append("50 ")
					.append(translate("feet")).toString()),
					screenWidth / 2, 88, 1 | 16);
			break;

		case 3:
			g.drawString(((new StringBuffer()).append(
					translate("Length")).append(" : ").append(
					"1 ").append(translate("mile")).append(" ")
					.append(translate("oval")).toString()),
					screenWidth / 2, 37, 1 | 16);
			g.drawString(((new StringBuffer()).append(
					translate("Straights")).append(" : ").append(
					"1510 ").append(translate("feet")).toString()),
					screenWidth / 2, 54, 1 | 16);
			g.drawString(((new StringBuffer()).append(
					translate("Back Straight")).append(" : ")
					.append("1350 ").append(translate("feet")).toString()),
					screenWidth / 2, 71, 1 | 16);
			g.drawString(((new StringBuffer()).append(
					translate("Width")).append(" : ").append("60-71 ")
					.append(translate("feet")).toString()),
					screenWidth / 2, 88, 1 | 16);
			break;

		case 4:
			g.drawString(((new StringBuffer()).append(
					translate("Length")).append(" : ").append(
					"1.5 ").append(translate("mile")).append(" ")
					.append(translate("oval")).toString()),
					screenWidth / 2, 37, 1 | 16);
			g.drawString(((new StringBuffer()).append(
					translate("Straights")).append(" : ").append(
					"2250 ").append(translate("feet")).toString()),
					screenWidth / 2, 54, 1 | 16);
			g.drawString(((new StringBuffer()).append(
					translate("Turns")).append(" : ").append("750 ")
					.append(translate("feet")).toString()),
					screenWidth / 2, 71, 1 | 16);
			g.drawString(((new StringBuffer()).append(
					translate("Width")).append(" : ").append("58 ")
					.append(translate("feet")).toString()),
					screenWidth / 2, 88, 1 | 16);
			break;

		case 5:
			g.drawString(((new StringBuffer()).append(
					translate("Length")).append(" : ").append(
					"1.5 ").append(translate("mile")).append(" ")
					.append(translate("oval")).toString()),
					screenWidth / 2, 37, 1 | 16);
			g.drawString(((new StringBuffer()).append(
					translate("Front Straight")).append(":").append(
					"1982 ").append(translate("feet")).toString()),
					screenWidth / 2, 54, 1 | 16);
			g.drawString(((new StringBuffer()).append(
					translate("Back Straight")).append(":").append(
					"1982 ").append(translate("feet")).toString()),
					screenWidth / 2, 71, 1 | 16);
			g.drawString(((new StringBuffer()).append(
					translate("Width")).append(" : ").append("80 ")
					.append(translate("feet")).toString()),
					screenWidth / 2, 88, 1 | 16);
			break;
		}
		g.setColor(255, 255, 0);
		g.setFont(game.raceState.largeFont);
		// The arrow pair is drawn with anchor 1|32 (HCENTER|BOTTOM) at y 118, below the
		// statistics.
		g.drawString("<      >", screenWidth / 2, 118, 1 | 32);
	}
	
	/**
	 * Shows one 7x6 frame of the marker strip through a clip. The frame switches every call, and the
	 * clip is set back to full screen afterwards.
	 */
	public void drawAnimatedArrow(Graphics g, int x, int y) {
		// The marker is shifted down 3 pixels from the text row it marks, and the 7x6 clip limits
		// drawing to one frame.
		y += 3;
		g.setClip(x, y, 7, 6);
			g.setClip(x, y, 7, 6);
			// two 7-pixel frames side by side in the strip
			g
					.drawImage(game.raceState.markerImage, x
							- 7 * (animationFrame % 2), y, 20);
			// The counter goes 0, 1, 2, 3, 0, and % 2 turns that into 0, 1, 0, 1, so the frame
			// alternates on every call.
			animationFrame++;
			animationFrame &= 3;
		// Restoring the full clip is needed: without it, later drawing on the same Graphics would
		// be cut to the arrow box.
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Reads the file one byte at a time and turns each byte into a String. Each '~' completes an
	 * entry, and any text after the last '~' is discarded. A ninth entry overruns the 8-slot array
	 * and throws ArrayIndexOutOfBoundsException. That exception, like the NullPointerException
	 * from a missing resource, is not an IOException, so it passes up to the constructor's catch.
	 */
	public void loadLanguages() {
		int i = 0;
		try {
			InputStream inputstream = getClass().getResourceAsStream(
					"/languages.txt");
			String s = "";
			byte buffer[] = new byte[1];
			// entries are separated by '~'
			while (inputstream.read(buffer) != -1) {
				if ((new String(buffer)).equals("~")) {
					languageNames[i] = s;
					s = "";
					i++;
					// The count is updated as each entry completes, so entries read before a
					// failure are still counted.
					languageCount = (byte) i;
				} else {
					s = (new StringBuffer()).append(s).append(
							new String(buffer)).toString();
				}
			}

			inputstream.close();
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
			System.out.println((new StringBuffer()).append("hererer").append(
					ioexception).toString());
		}
	}

	/**
	 * Chooses language i of languages.txt and loads its texts. Entries read "name,code", and the
	 * code is the text after the first comma.
	 */
	void selectLanguage(int i) {
		String currLang = languageNames[i];
		// For example, "English,en" gives "en". Without a comma, indexOf returns -1, so the whole
		// entry becomes the code.
		languageCode = currLang.substring(currLang.indexOf(',') + 1, currLang.length());
		// load translations
		translationCount = loadTextLines("texts", translations, 0);
	}

	/**
	 * Draws a white 10-pixel bar background, then the progress fill over it. The fill is still in
	 * the orange set for the heading, because nothing resets the colour in between.
	 */
	public void drawLoadingTrack(Graphics g, int i) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(207, 12, 0);
		g.drawRoundRect(7, 36, screenWidth - 14, screenHeight - 72, 15, 15);
		g.setColor(255, 255, 255);
		g.fillRect(20, 100, screenWidth - 40, 10);
		g.setColor(255, 204, 51);
		g.setFont(game.raceState.titleFont);
		g.drawString(translate("Loading Track"), screenWidth / 2, 40, 1 | 16);
		g.setFont(game.raceState.largeFont);
		g
				.drawString(
						translate(game.trackNames[game.raceState.trackNo]),
						screenWidth / 2, 59, 1 | 16);
		// The integer division happens before the multiply, so the bar can fall a few pixels
		// short. With a 128-wide screen and lastTrackStep 3, each step adds 29 pixels and three steps
		// fill 87 of 88. A lastTrackStep of 0 throws.
		g.fillRect(20, 100, (screenWidth - 40) / game.lastTrackStep
				* game.loadStep, 10);
		// 16777215 is 0xFFFFFF, so drawing continues in white.
		g.setColor(16777215);
	}

	/**
	 * Clears the screen to white and fills progress inside an 84x6 frame at (20, 102). The second
	 * logo is shown when it loaded, otherwise the first.
	 */
	public void drawSplashProgress(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(229, 101, 0);

		// Each load step fills 84 / (lastImageStep + 1) pixels of the 84-pixel frame. With
		// lastImageStep 8 that is 9 pixels per step.
		g.fillRect(20, 102, (84 / (game.lastImageStep + 1)) * game.loadStep, 6);
		if (dbLogoImage != null)
			g.drawImage(dbLogoImage, screenWidth >> 1, 54, 1 | 16);
		else
			g.drawImage(logoImage, screenWidth >> 1, 54, 1 | 16);
		g.setColor(252, 255, 0);
		// The two outlines, one pixel apart, are drawn after the fill so they stay visible around
		// it.
		g.drawRect(20, 102, 84, 6);
		g.setColor(0, 0, 255);
		g.drawRect(19, 101, 85, 7);
	}

	public void drawLogoScreen(Graphics g) {
		g.setColor(66, 66, 255);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// Anchor 3 is HCENTER|VCENTER, so the logo is centred on the screen.
		g.drawImage(logoImage, screenWidth >> 1, screenHeight >> 1, 3);
	}

	public void drawTitleScreen(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// titleImage must be assigned before this runs, because drawImage throws
		// NullPointerException for a null image.
		g.drawImage(titleImage, screenWidth >> 1, screenHeight >> 1, 3);
	}

	/**
	 * Entries start at y 24 and are 16 pixels apart. The selected entry is red, with the arrow at
	 * x 0 on the same row. The scrollbar sits at the fixed column x 126. Only the header area is
	 * masked; there is no footer band.
	 */
	public void drawMenu(Graphics g, String items[]) {
        
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setFont(font);
		int y = 24;
		// items[0] is the title, the rest are the entries
		for (int j = 1; j < items.length; j++) {
			// selectedIndex counts entries, not the title, so selectedIndex 0 highlights items[1].
			if(selectedIndex == (j - 1)){
                drawAnimatedArrow(g, 0, (scrollOffset + y));   
                g.setColor(255, 0, 0);              
            }
            else{
               	g.setColor(255, 253, 232);                 
            }         
            // Entries are translation keys, so an entry with no translation draws as blank.
            g.drawString(translate(items[j]), 10, scrollOffset + y, 20);   
					
			y += lineHeight;
		}
		g.setColor(217, 217, 217);
		g.fillRect(126, 21, 2, screenHeight - 21);
		g.setColor(255, 0, 0);
		g.fillRect(126, 21-scrollOffset/2, 2,8);
		
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, 20);
		
		// The title bar is drawn last so it covers any rows scrolled under the header.
		drawTitleBar(g, items[0], false);
	}

	public void drawExitConfirm(Graphics g) {
		// Vertical layout: the title returns 16, the question lines sit at 22 and 38, Yes at 52
		// and No at 68. The arrow at x 45 sits left of the centred words.
		int k = drawTitleBar(g, "Confirm Exit", true);
		g.setFont(font);

		g.setColor(255,253,232);
		k += 6;
		g.drawString(translate("Are you really sure"), screenWidth >> 1, k, 17);
		k += 16;
		g.drawString(translate(" you want to Exit?"), screenWidth >> 1, k, 17);

		k += 14;

        if(selectedIndex == 0){
				drawAnimatedArrow(g, 45, k);
				g.setColor(255, 0, 0);
			}
        else{
				g.setColor(255,253, 232);
		}
		g.drawString(translate("Yes"), screenWidth >> 1, k, 17);
		k+=16;
		if(selectedIndex == 1){
				drawAnimatedArrow(g, 45, k);
				g.setColor(255, 0, 0);
		}
        else{
				g.setColor(255,253, 232);
			}		
		g.drawString(translate("No"), screenWidth >> 1, k, 17);
		k+=16;
	}

	/**
	 * Lines come from arrays filled by loadTextLines, so the first null marks the end of the text.
	 * The lines are drawn untranslated; only the title s passes through translate in drawTitleBar.
	 * A band below y 102 keeps the footer clear.
	 */
	public void drawTextScreen(Graphics g, String s, String lines[]) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setFont(game.raceState.titleFont);
		g.setColor(255, 253, 232);
		int x = 1;
		int k = 0;
		for (int l = 0; l < lines.length; l++) {
			if (lines[l] == null) {
				break;
			}
			g.drawString(lines[l], x, 22 + scrollOffset + 16 * k, 20);
			k++;
		}
		g.setColor(217, 217, 217);
		g.fillRect(126, 21, 2, screenHeight - 21);
		
		g.setColor(255, 0, 0);
		g.fillRect(126, 21-scrollOffset/2, 2,8);
		
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, 20);		
		
		g.fillRect(0, 102, screenWidth, 100);
		g.setColor(121, 121, 121);
		g.setFont(font);
		g.drawString(translate("Press Joystick"), screenWidth >> 1,
				screenHeight - 4, 1 | 32);
		drawTitleBar(g, s, false);
	}
	
	/**
	 * Shows up to ten record slots from SaveManager. A skipped slot keeps its own row position, so
	 * gaps remain and the numbering follows the slot, not the visible count. Scores are
	 * right-aligned at screenWidth - 20 using anchor 24.
	 */
	public void drawChampionshipRecords(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setFont(game.raceState.titleFont);
		g.setColor(255, 253, 232);
		int x = 5;
		int i = 160;
		g.setColor(255, 253, 0);
		for (int k =0 ; k < 10 ; k++) {
			String n = SaveManager.recordName(k);
			// "XXX" marks an empty record slot
			if(n.equals("XXX"))
				continue;
			int m = SaveManager.recordScore(k);
			g.drawString((new StringBuffer()).append("")
							.append(k + 1).append(". ")
							.append(n).toString(), 15, 22 + scrollOffset + 16
					* k, 20);
			g.drawString(((new StringBuffer()).append("").append(m)
					.toString()), screenWidth - 20,
					22 + scrollOffset + 16 * k, 24);
		}
		g.setColor(217, 217, 217);
		g.fillRect(screenWidth - 2, 21, 2, screenHeight - 21);
		g.setColor(255, 0, 0);
		g.fillRect(screenWidth - 2, 21 - scrollOffset / 2, 2, 8);

		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, 20);
		g.fillRect(0, 102, screenWidth, 100);
		g.setColor(121, 121, 121);
		g.setFont(font);
		g.drawString(translate("Press Joystick"), screenWidth >> 1,
				screenHeight - 4, 1 | 32);
		drawTitleBar(g, "Championship Records", false);
	}

	public void drawLanguageMenu(Graphics g) {
		try {
			int k = 5;
			// Rows start at 5 + 16 = 21. Each row shows the part of the entry before the comma.
			k += drawTitleBar(g, "Language", true);
			g.setFont(font);
			for (int l = 0; l < languageCount; l++) {
				// On the selected row, selectedIndex equals l, so it reads the same entry. An
				// entry without a comma makes substring(0, -1) throw; the catch below then stops
				// the remaining rows from being drawn.
				if (selectedIndex == l) {
					drawAnimatedArrow(g, 0, k);
					g.setColor(255, 0, 0);
					g.drawString(languageNames[selectedIndex].substring(0,
							languageNames[selectedIndex].indexOf(',')), 10, k,
							20);
				} else {
					g.setColor(255, 253, 232);
					g.drawString(languageNames[l].substring(0, languageNames[l]
							.indexOf(',')), 10, k, 20);
				}
				k += lineHeight;
			}
		} catch (Exception exception) {
			System.out.println("Lang Menu " + exception);
		}
	}

	public void drawNameEntry(Graphics g) {
		int k = 5;
		k += 9;
		// Layout: k becomes 14 + 16 = 30. The white name field is 90x18 at y 30, the name is drawn
		// at y 33, and the letter grid starts at y 53.
		k += drawTitleBar(g, "Enter Name", true);
		g.setColor(255, 255, 255);
		g.fillRect(14, k, 90, 18);
		k += 3;
		g.setColor(0, 0, 0);

		g.drawString(Championship.enteredName, 17, k, 20);
		k+=20;
		g.drawImage(lettersImage, 15, k, 20);
		g.setColor(255, 0, 0);
		// Grid cells are 9 pixels square. cursorX 2 and cursorY 1 put the box at (33, 62). A
		// second outline one pixel further out thickens the highlight.
		g.drawRect(15 + Championship.cursorX * 9, k + Championship.cursorY * 9, 9, 9);
		g.drawRect(15 + Championship.cursorX * 9 - 1, k + Championship.cursorY * 9 - 1, 11,
				11);

	}

	/**
	 * Shows a fixed two-line message with the footer prompt. Its only input is the current
	 * translation table.
	 */
	public void drawNoSavedGame(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(121, 121, 121);
		g.drawRoundRect(10, 45, 157, 153, 10, 10);
		g.setFont(game.raceState.titleFont);

		g.setColor(255, 253, 232);

		g.drawString(translate("Sorry! there is no Game"), 14, 45 + 8, 20);
		g.drawString((new StringBuffer()).append(
				translate("saved which can be resumed")).append(".")
				.toString(), 14, 45 + 21, 20);

		g.setColor(121, 121, 121);
		g.setFont(font);
		g.drawString(translate("Press Joystick"), screenWidth >> 1,
				screenHeight - 4, 1 | 32);

	}

	/**
	 * The five rows sit at y 21, 37, 53, 69 and 85. All rows are drawn in cream first, then the
	 * selected row is redrawn in red over the same text, so only its colour changes. The prompt
	 * uses anchor 1|32 (HCENTER|BOTTOM) at screenHeight. Row 4 is not a key; its prompt reports
	 * blank keys instead.
	 */
	public void drawKeySetup(Graphics g) {
		int i = 0;

		try {
			int k = 5;
			k += drawTitleBar(g, "Key Setup", true);
			g.setFont(font);
			g.setColor(255, 253, 232);

			g.drawString((new StringBuffer()).append(translate("Left"))
					.append(": ").append(game.keyName(game.leftKey)).toString(), 10, k
					+ 0, 20);
			g.drawString((new StringBuffer()).append(translate("Right"))
					.append(": ").append(
							game.keyName(game.rightKey)).toString(), 10, k + 16, 20);
			g.drawString((new StringBuffer()).append(
					translate("Accelerate")).append(": ").append(
					game.keyName(game.upKey)).toString(), 10, k + 32, 20);
			g.drawString((new StringBuffer()).append(translate("Brake"))
					.append(": ").append(game.keyName(game.downKey)).toString(), 10, k
					+ 48, 20);
			g.drawString(translate("Game Options"), 10, k + 64, 20);

			switch (selectedIndex) {
			case 0:
				g.setColor(255, 0, 0);
				g
						.drawString((new StringBuffer())
								.append(translate("Left")).append(": ")
								.append(game.keyName(game.leftKey)).toString(),
								10, k + 0, 20);
				if (waitingForKey) {
					g.setColor(255, 0, 0);
					g.setFont(font);
					g.drawString(translate("Press key for Left Key"),
							screenWidth >> 1, screenHeight, 1 | 32);
				}
				break;

			case 1:
				g.setColor(255, 0, 0);
				g.drawString((new StringBuffer()).append(translate("Right"))
						.append(": ").append(
								game.keyName(game.rightKey)).toString(), 10,
						k + 16, 20);
				if (waitingForKey) {
					g.setColor(255, 0, 0);
					g.setFont(font);
					g.drawString(translate("Press key for Right Key"),
							screenWidth >> 1, screenHeight, 1 | 32);
				}
				break;

			case 2:
				g.setColor(255, 0, 0);

				g.drawString((new StringBuffer()).append(
						translate("Accelerate")).append(": ").append(
						game.keyName(game.upKey)).toString(), 10, k + 32, 20);
				if (waitingForKey) {
					g.setColor(255, 0, 0);
					g.setFont(font);
					g.drawString(translate("Press key for Accelerate"),
							screenWidth >> 1, screenHeight, 1 | 32);
				}
				break;

			case 3:
				g.setColor(255, 0, 0);
				g
						.drawString((new StringBuffer())
								.append(translate("Brake")).append(": ")
								.append(game.keyName(game.downKey)).toString(),
								10, k + 48, 20);
				if (waitingForKey) {
					g.setColor(255, 0, 0);
					g.setFont(font);
					g.drawString(translate("Press key for Brake"),
							screenWidth >> 1, screenHeight, 1 | 32);
				}
				break;

			case 4:
				g.setColor(255, 0, 0);
				g.drawString(translate("Game Options"), 10, k + 64, 20);
				if (waitingForKey) {
					g.setColor(255, 0, 0);
					g.setFont(font);
					g.drawString(translate("One or More Keys Blank"),
							screenWidth >> 1, screenHeight, 1 | 32);
				}
				break;
			}
		} catch (Exception exception1) {
			System.out.println((new StringBuffer()).append("in strtscr ")
					.append(exception1).append("  ").append(i).toString());
		}
	}

	/**
	 * Opens "/" + name + "." + languageCode + ".txt". Only what one read into a 2000-byte buffer
	 * returns is decoded. Unfilled bytes become zero characters, which contain no separator and so
	 * are dropped with the trailing text. A missing resource gives a null stream, and the
	 * NullPointerException, like an ArrayIndexOutOfBoundsException when lines is too short, is not
	 * caught here.
	 */
	public int loadTextLines(String name, String lines[], int first) {
		int next = 0;
		String text = "";
		int end = 1;
		// lines end at '\n', the "about" text uses '~'
		int separator = 10;
		if (name.equals("about")) {
			separator = 126;
		}
		// Lines are written from index first onward; the return value is the next free index, or
		// first itself when the stream fails.
		next = first;
		try {
			InputStream inputstream = getClass().getResourceAsStream(
					(new StringBuffer()).append("/").append(name)
							.append(".").append(
									languageCode)
							.append(".txt").toString());

			// first byte selects the encoding: 'A' means ISO8859_1
			int encoding = inputstream.read();
			byte buffer[] = new byte[2000];
			inputstream.read(buffer);
			if (65 == encoding) {
				text = new String(buffer, "ISO8859_1");
			} else {
				text = new String(buffer, "UTF-8");
			}
			buffer = null;

			inputstream.close();
			int start = 1;
			// Scanning starts at index 1, so the character right after the encoding byte is always
			// skipped. Text after the last separator is dropped, so every line needs a trailing
			// separator to be read. The caller's array must hold first plus the number of lines.
			for (end = text.indexOf(separator, 1); end != -1; end = text
					.indexOf(separator, start)) {
				// For example, a body of "#Yes*Ja\nNo*Nein\n" with first 0 stores "Yes*Ja" and
				// "No*Nein" and returns 2.
				lines[next++] = text.substring(start, end);

				start = end + 1;
			}

		} catch (IOException ioexception) {
			ioexception.printStackTrace();

			System.out.println(ioexception);
		}
		return next;
	}

	/**
	 * Scans entries in order, and the first whose key (the text before the first '*') equals s
	 * wins, so later duplicates are never used. A miss returns "". An entry without '*' makes
	 * substring throw, which ends the scan with "" even when a later entry would match; a null s
	 * ends the same way.
	 */
	public String translate(String s) {
		try {
			for (int i = 0; i < translationCount; i++) {
				if (s.equals(translations[i].substring(0, translations[i]
						.indexOf('*')))) {
					return translations[i].substring(translations[i]
							.indexOf('*') + 1, translations[i].length());
				}

			}

			return "";
		} catch (Exception exception) {
			System.out.println((new StringBuffer()).append("herer").append(
					exception).toString());

		}
		return "";
	}

}
