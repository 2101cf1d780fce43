import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

/**
 * Named int settings (the key bindings), kept in the record store "KeySettings", one record a name.
 */
final class Settings {

	// entries 1..5 are game actions until RallyCanvas turns them into the device's key codes
	static int[] keyCodes = { 0, Canvas.LEFT, Canvas.RIGHT, Canvas.UP, Canvas.DOWN, Canvas.FIRE };

	private Settings() {
	}

	/**
	 * The value stored under name, or 0 when there is none (or the store can't be read).
	 */
	static int getInt(String name) {
		try {
			RecordStore store = RecordStore.openRecordStore("KeySettings", true);
			try {
				// Record ids start at 1, so 0 means there is no record for the name.
				int id = find(store, name);
				if (id > 0) {
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
					// Skips the name, which comes before the value.
					in.readUTF();
					return in.readInt();
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			System.out.println("Settings.getInt " + e);
		}
		return 0;
	}

	static void setInt(String name, int value) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(name);
			out.writeInt(value);
			// A record is the name as UTF, then the value as an int. find() and getInt() read that
			// layout.
			byte[] record = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore("KeySettings", true);
			try {
				int id = find(store, name);
				// Overwrites the name's existing record, so a name keeps one record.
				if (id > 0) {
					store.setRecord(id, record, 0, record.length);
				} else {
					store.addRecord(record, 0, record.length);
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			System.out.println("Settings.setInt " + e);
		}
	}

	// the id of the record that holds name, or 0
	private static int find(RecordStore store, String name) throws Exception {
		// Tries each id below getNextRecordID in turn. The first record whose leading string
		// equals name is the match.
		for (int id = 1; id < store.getNextRecordID(); id++) {
			if (name.equals(new DataInputStream(new ByteArrayInputStream(store.getRecord(id))).readUTF())) {
				return id;
			}
		}
		return 0;
	}
}
