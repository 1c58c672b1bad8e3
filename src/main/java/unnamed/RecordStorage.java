package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** Manages the storage of data to the mobile-device's persistent
 * memory.
 */
public class RecordStorage {
    
    /* Prevents the creation of direct instances of this class. */
    private RecordStorage () {
    }

    /** Stores a value as a binary value in a record in the
     * non-volatile memory of the device.  Any records already in
     * the store with the specified name are deleted first.
     * @return <code>true</code> if the record was written successfully.
     */
    public static boolean writeRecord (String recordName, byte[] recordData) {

        // Creates the store if it is absent, then deletes every record before adding one, so the
        // store holds only the latest data. A RecordStoreException gives false.
        RecordStore recordStore = null;
        try {

            // Open the database.
            recordStore = RecordStore.openRecordStore(recordName, true);

            // Clear the database of old records.
            RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, false);
            while ( recordEnumeration.hasNextElement() ) {
                recordStore.deleteRecord(recordEnumeration.nextRecordId());
            }

            // Add the new record.
            recordStore.addRecord(recordData, 0, recordData.length);

            // Close the database.
            recordStore.closeRecordStore();

            return true;

        } catch (RecordStoreException e) {
            // A failed delete or add still closes the database.
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (RecordStoreException ignored) {
                }
            }
            return false;
        }
    }

    /** Returns the first record in the specified database, or
     * <code>null</code> if the database is empty.
     */
    public static byte[] readRecord (String recordName) {

        System.out.println("Attempting to read database "+recordName);

        try {

            // Open the database.
            RecordStore recordStore = RecordStore.openRecordStore(recordName, true);

            // Get record.
            RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, false);

            // An empty store gives null.
            if ( !recordEnumeration.hasNextElement() ) {
                System.out.println("No data!");
                recordStore.closeRecordStore();
                return null;
            }

            // Only the first record is read; writeRecord keeps just one.
            byte[] recordData = recordEnumeration.nextRecord();

            // Close the database.
            recordStore.closeRecordStore();

            return recordData;

        } catch (RecordStoreException e) {
            // A store failure returns three bytes instead of null; HighScoreTable.fromBytes cannot
            // read a 4-byte int from them and falls back to defaults.
            return "000".getBytes();
        }

    }

}
