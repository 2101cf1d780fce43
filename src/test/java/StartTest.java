/*
 * Start-up and menu tests: loading to the main menu (state 2) with its images, Help and About with
 * scrolling, the language menu and the quit confirmation. The language test ends by selecting
 * language 0 again, so later tests read the menus untranslated.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

	@Test
	public void theGameLoadsAndFireOnTheTitleOpensATranslatedMainMenu() throws Exception {
		RallyCanvas canvas = Game.menu();
		assertEquals(2, canvas.state);
		assertNotNull(canvas.raceState.skyImage);
		assertNotNull(canvas.raceState.mapImages[5]);
		for (int i = 0; i < canvas.mainMenuItems.length; i++) {
			// In the starting language every main-menu item translates to itself.
			assertEquals(canvas.mainMenuItems[i], canvas.menuScreen.translate(canvas.mainMenuItems[i]));
		}
	}

	@Test
	public void helpAndAboutShowTheirTextAndScroll() throws Exception {
		RallyCanvas canvas = Game.menu();
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		assertEquals(3, canvas.state);
		assertEquals("Race nine rivals", canvas.menuScreen.helpLines[0]);
		// Two presses down scroll the help text 16 pixels; three presses up come back only as far
		// as 0.
		Game.press(Game.DOWN, 2);
		assertEquals(-16, canvas.menuScreen.scrollOffset);
		Game.press(Game.UP, 3);
		assertEquals(0, canvas.menuScreen.scrollOffset);
		Game.press(Game.FIRE);
		Game.press(Game.DOWN, 4);
		Game.press(Game.FIRE);
		assertEquals(4, canvas.state);
		assertEquals("An oval racing game", canvas.menuScreen.aboutLines[2]);
		Game.press(Game.FIRE);
		assertEquals(2, canvas.state);
	}

	@Test
	public void theLanguageMenuTurnsTheMenusIntoTheChosenLanguage() throws Exception {
		RallyCanvas canvas = Game.menu();
		Game.press(Game.DOWN, 3);
		Game.press(Game.FIRE); // Game Options
		Game.press(Game.DOWN);
		Game.press(Game.FIRE); // Language
		assertEquals(19, canvas.state);
		// Two languages are offered; the second one translates menu words into Spanish.
		assertEquals(2, canvas.menuScreen.languageCount);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		assertEquals(15, canvas.state);
		assertEquals("Nuevo juego", canvas.menuScreen.translate("New Game"));
		assertEquals("Japón", canvas.menuScreen.translate("Japan"));
		canvas.menuScreen.selectLanguage(0);
	}

	@Test
	public void confirmExitNoReturnsToTheMenu() throws Exception {
		RallyCanvas canvas = Game.menu();
		// Up from the first item wraps to Quit; state 700 is the confirmation, where down then
		// fire picks No.
		Game.press(Game.UP); // wraps to Quit
		Game.press(Game.FIRE);
		assertEquals(700, canvas.state);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		assertEquals(2, canvas.state);
	}
}
