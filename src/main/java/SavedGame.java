import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The saved championship: one string, in the layout RallyCanvas writes, kept in record 1 of the
 * record store "SavedGame". SaveManager keeps its table the same way.
 */
final class SavedGame {

	private SavedGame() {
	}

	static void store(String game) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			new DataOutputStream(bytes).writeUTF(game);
			write("SavedGame", bytes.toByteArray());
		} catch (Exception e) {
			System.out.println("SavedGame.store " + e);
		}
	}

	/**
	 * The saved string, or "" when nothing was ever saved or the store can't be read.
	 */
	static String load() {
		try {
			DataInputStream in = read("SavedGame");
			if (in != null) {
				return in.readUTF();
			}
		} catch (Exception e) {
			System.out.println("SavedGame.load " + e);
		}
		// Also reached when the store exists but holds no record.
		return "";
	}

	// record 1 of the named record store, or null when it has none
	static DataInputStream read(String name) throws RecordStoreException {
		// The store is created if it is missing, so a first start finds it empty instead of
		// failing.
		RecordStore store = RecordStore.openRecordStore(name, true);
		try {
			// getRecord returns the bytes as an array, so the stream can still be read after the
			// store is closed.
			return store.getNumRecords() == 0 ? null : new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		} finally {
			store.closeRecordStore();
		}
	}

	// writes record 1 of the named record store
	static void write(String name, byte[] record) throws RecordStoreException {
		RecordStore store = RecordStore.openRecordStore(name, true);
		try {
			// The first record added to a new store gets id 1, and setRecord(1, ...) finds it
			// after that.
			if (store.getNumRecords() == 0) {
				store.addRecord(record, 0, record.length);
			} else {
				store.setRecord(1, record, 0, record.length);
			}
		} finally {
			store.closeRecordStore();
		}
	}
}
