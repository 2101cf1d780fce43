/**
 * The name-entry screen's model: a cursor over key.png's 10 x 3 grid of 9-pixel cells (A to Z,
 * space, '.', delete, done) and the name typed so far.
 */
final class Championship {
	static final String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ .";
	static final int deleteCell = 28;
	static final int maxLength = 8;

	static String enteredName = "";
	// the confirmed name
	static String name;
	static int cursorX;
	static int cursorY;
	static int scrollTop;
	static int scrollLeft;

	/**
	 * 0 left, 1 right, 2 up, 3 down (the cursor wraps round the grid), 4 fire: takes the letter
	 * under the cursor, deletes the last one, or on "done" confirms the name and returns true. An
	 * empty name is not confirmed.
	 */
	static boolean action(int key) {
		switch (key) {
			case 0:
				// Adding 9 then taking mod 10 steps left with wrap: column 0 goes to 9.
				cursorX = (cursorX + 9) % 10;
				break;
			case 1:
				cursorX = (cursorX + 1) % 10;
				break;
			case 2:
				// Adding 2 then taking mod 3 steps up with wrap: row 0 goes to row 2.
				cursorY = (cursorY + 2) % 3;
				break;
			case 3:
				cursorY = (cursorY + 1) % 3;
				break;
			case 4:
				// Cells run row by row. Cells 0 to 27 are letters and 28 is delete, so x 9, y 2 is
				// cell 29, done.
				int cell = cursorY * 10 + cursorX;
				if (cell < letters.length()) {
					if (enteredName.length() < maxLength)
						enteredName += letters.charAt(cell);
				} else if (cell == deleteCell) {
					if (enteredName.length() > 0)
						enteredName = enteredName.substring(0, enteredName.length() - 1);
				} else if (enteredName.length() > 0) {
					name = enteredName;
					return true;
				}
				break;
		}
		return false;
	}
}
