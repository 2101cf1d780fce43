import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The Championship Records table: ten (name, score) slots, highest first, "XXX" marking an empty
 * slot, kept in record 1 of the record store "Records". After each championship race save() puts
 * the running total into the table and writes it; flush(), called before that, takes out the row
 * the same championship saved last, so a championship holds one row, its final total at the end.
 */
final class SaveManager {

	static String[] names;
	static int[] scores;
	// the slot of the running championship's row, or -1
	static int current = -1;

	private SaveManager() {
	}

	static String recordName(int k) {
		read();
		return names[k];
	}

	static int recordScore(int k) {
		read();
		return scores[k];
	}

	/**
	 * Puts the row in below every higher or equal score, dropping the lowest, and writes the table.
	 * A score lower than all ten is not kept.
	 */
	static void save(int score, String name) {
		read();
		int slot = 0;
		// Stops at the first empty slot or the first lower score, so an equal score goes below the
		// rows already there.
		while (slot < 10 && !names[slot].equals("XXX") && scores[slot] >= score) {
			slot++;
		}
		if (slot == 10) {
			return;
		}
		// Shifts rows down from the bottom, which drops slot 9.
		for (int k = 9; k > slot; k--) {
			names[k] = names[k - 1];
			scores[k] = scores[k - 1];
		}
		names[slot] = name;
		scores[slot] = score;
		// Remembered so that the next flush() takes this row out again.
		current = slot;
		write();
	}

	/**
	 * Takes the running championship's last saved row out of the table.
	 */
	static void flush() {
		read();
		if (current < 0) {
			return;
		}
		// Moves the rows below up by one, and slot 9 becomes empty.
		for (int k = current; k < 9; k++) {
			names[k] = names[k + 1];
			scores[k] = scores[k + 1];
		}
		names[9] = "XXX";
		scores[9] = 0;
		current = -1;
		write();
	}

	// loads the table once; an empty or unreadable store gives ten empty slots
	private static void read() {
		// Reads the store only once. Setting names to null makes the next call read it again.
		if (names != null) {
			return;
		}
		names = new String[10];
		scores = new int[10];
		for (int k = 0; k < 10; k++) {
			names[k] = "XXX";
		}
		try {
			DataInputStream in = SavedGame.read("Records");
			// in is null when the store has no record, which leaves ten empty slots. An error
			// part-way keeps the slots read so far.
			for (int k = 0; in != null && k < 10; k++) {
				names[k] = in.readUTF();
				scores[k] = in.readInt();
			}
		} catch (Exception e) {
			System.out.println("SaveManager.read " + e);
		}
	}

	private static void write() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// Same order as read(): a UTF name, then an int score, ten times.
			for (int k = 0; k < 10; k++) {
				out.writeUTF(names[k]);
				out.writeInt(scores[k]);
			}
			SavedGame.write("Records", bytes.toByteArray());
		} catch (Exception e) {
			System.out.println("SaveManager.write " + e);
		}
	}
}
