/*
 * Keeps the game settings as one string in record 1 of the RMS store GameSettings, written with
 * writeUTF and mirrored in settingsCache. openSettings opens or creates the store. The first time
 * only, it fills the cache by reading record 1, or by writing defaults into an empty store; after
 * that it only reopens. loadSettings opens, reads and closes once, then returns the cache.
 * saveSettings writes record 1 through the open store, or opens and closes one around the write.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * utilities for RMS
 */
public
class SettingsStore {

    
    /**
     * Null whenever the store is closed; saveSettings uses that to decide whether it must open and
     * close the store around its write.
     */
    static RecordStore store;

    /**
     * Set after the first successful open; later opens skip reading record 1.
     */
    static boolean opened = false;

    static String settingsCache;

    private SettingsStore() {

    }

    
    /**
     * Creates record 1 with the default settings, which settingsCache then holds. On failure the
     * store is closed and settingsCache stays null.
     */
    private static void writeDefaultSettings() {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream outputStream = new DataOutputStream(byteOut);
        byte[] bytes = null;
        String settings = "Easy*On:On";

        try {
            try {
                outputStream.writeUTF(settings);
                bytes = byteOut.toByteArray();
                outputStream.close();
            } catch (IOException e) {

                System.out.println(e);
                // Turned into a RecordStoreException so that the single handler below closes the
                // store.
                throw new RecordStoreException();
            }
            store.addRecord(bytes, 0, bytes.length);
            settingsCache = settings;
        } catch (RecordStoreException rs) {
            closeStore();
            System.out.println(rs);
        }
    }

    
    static void openSettings() {
        try {
            store = RecordStore.openRecordStore("GameSettings", true);
            // Already loaded: the store is reopened for the caller, but the cache is not reread.
            if (opened) return;

            if (store.getNumRecords() == 0) {
                writeDefaultSettings();
            } else {

                byte[] bytes = store.getRecord(1);

                if (bytes != null) {
                    try {

                        ByteArrayInputStream inStream = new
                                ByteArrayInputStream(bytes);
                        DataInputStream dataIn = new
                                DataInputStream(inStream);

                        settingsCache = dataIn.readUTF();
                        dataIn.close();

                        // An empty stored string is replaced with Medium*On:Off and written back
                        // through the store, which is still open.
                        if (settingsCache.equals("")) {
                            settingsCache = "Medium*On:Off";
                            saveSettings(settingsCache);
                        }
                    } catch (IOException i) {
                    }
                }
            }
            opened = true;
        } catch (RecordStoreException rs) {
            System.out.println(rs);
        }
    }

    
    static void closeStore() {

        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException rs) {
            }
            store = null;
        }
    }

    
    static void saveSettings(String settings) {

        try {
            byte[] bytes = null;
            try {
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                DataOutputStream dataOut = new DataOutputStream(outStream);

                dataOut.writeUTF(settings);
                bytes = outStream.toByteArray();
                dataOut.close();
            } catch (IOException e) {
                throw new RecordStoreException();
            }

            if (store == null) {
                openSettings();
                store.setRecord(1, bytes, 0, bytes.length);
                closeStore();
            } else {
                store.setRecord(1, bytes, 0, bytes.length);
            }
        } catch (RecordStoreException rs) {
        }

        // The cache takes the new text even when the write failed, so loadSettings returns it for
        // the rest of the run.
        SettingsStore.settingsCache = settings;
    }

    
    static String loadSettings() {

        if (!opened) {
            openSettings();
            closeStore();
        }

        return SettingsStore.settingsCache;
    }
}
