package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Maintains a table of high scores.
 */
public class HighScoreTable {

    /** The maximum number of scores that this table can
     * support.
     */
    private static final int SCORES_COUNT = 10;

    /** The scores for this table. */
    private int[] scores;

    /** The names for this table. */
    private String[] names;

    /** Creates a new high score table. */
    public HighScoreTable ( int[] initScores, String[] initNames ) {

        // The table always has ten slots; missing entries become score 0 and name "-", and entries
        // past ten are ignored.
        this.scores = new int[SCORES_COUNT];
        this.names = new String[SCORES_COUNT];

        for ( int i=0; i<SCORES_COUNT; i++ ) {
            // Both arrays must be non-null, and the shorter one limits how many entries are
            // copied.
            if ( initScores!=null && initNames!=null &&
                 i<initScores.length && i<initNames.length ) {
                this.scores[i] = initScores[i];
                this.names[i] = initNames[i];
            } else {
                this.scores[i] = 0;
                this.names[i] = "-";
            }
        }
    }

    /** Attempts to read the high scores from the supplied binary data. */
    private static HighScoreTable fromBytes ( byte[] array ) {

        int[] scoreArray = null;
        String[] nameArray = null;

        try {

            // Expects ten 4-byte ints followed by ten names written as 2-byte chars, each ending
            // in ';'. Null or short data throws and is caught, giving null.
            ByteArrayInputStream byteInput = new ByteArrayInputStream(array);
            DataInputStream dataInput = new DataInputStream(byteInput);

            scoreArray = new int[SCORES_COUNT];
            nameArray = new String[SCORES_COUNT];

            StringBuffer currentName = new StringBuffer();
            int current;

            /* Read the scores. */
            for ( int i=0; i<SCORES_COUNT; i++ ) {
                scoreArray[i] = dataInput.readInt();
            }

            /* Read the names. */
            for ( int i=0; i<SCORES_COUNT; i++ ) {
                currentName.delete(0, currentName.length());
                // A name runs up to ';', so a saved name must not contain ';' or it splits on
                // reading.
                while ( (current=dataInput.readChar())!=';' ) {
                    currentName.append((char)current);
                }
                nameArray[i] = currentName.toString();
                // Truncate names that are too long...
                if (nameArray[i].length() > 10)
                        nameArray[i] = nameArray[i].substring(0, 10);
            }

            dataInput.close();
            byteInput.close();

            return new HighScoreTable(scoreArray, nameArray);

        } catch (Exception e) {
            // Unreadable data yields no table.
            return null;
        }
    }

    /** Renders the high score table as a byte array.
     *
     * <p>Note: this method cannot be static, because static
     * methods cannot access non-static members.
     * @return A byte array representing this object's values, null if there is
     * an error.
     */
    private byte[] toBytes () {

        try {

            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
            DataOutputStream dataOutput = new DataOutputStream(byteOutput);

            // Write the scores.
            for ( int i=0; i<SCORES_COUNT; i++ ) {
                dataOutput.writeInt(this.scores[i]);
            }

            // Write names so that they can be delimited with a semicolon.
            for ( int i=0; i<SCORES_COUNT; i++ ) {
                // writeChars uses two bytes per char, so "AB" with its ';' takes 6 bytes.
                dataOutput.writeChars(new StringBuffer().append(this.names[i]).append(';').toString());
            }

            dataOutput.close();

            byte[] buffer = byteOutput.toByteArray();
            byteOutput.close();

            return buffer;

        } catch (IOException e) {
            return null;
        }
    }

    /** Returns the score of the specified rank. */
    public int getScore ( int rank ) {
        // Out-of-range ranks give -1 rather than throwing.
        if ( rank>=0 && rank<SCORES_COUNT ) {
            return this.scores[rank];
        } else {
            return -1;
        }
    }

    /** Returns the name of the specified rank. */
    public String getName ( int rank ) {
        if ( rank>=0 && rank<SCORES_COUNT ) {
            return this.names[rank];
        } else {
            return "";
        }
    }

    /** Returns true if the specified score should be saved to the 
     * table.
     */
    public boolean qualifies ( int score ) {
        // Compare the score with the last in the table.
        return ( score>this.scores[SCORES_COUNT-1] );
    }

    /** Adds a score to the high score table if it qualifies and saves
     * the table. The position of the score in the table is determined by
     * its value.
     * @return true if the score was added.
     */
    public boolean addScore ( int score, String name ) {

        // Only scores strictly above the tenth qualify, so a tie with the last entry is rejected.
        if ( !qualifies(score) ) {
            return false;
        }

        // Starts at the last slot and climbs past every score less than or equal to the new one;
        // adding 40 to 50, 40, 40, 30 lands at rank 1, above both 40s.
        int rank = SCORES_COUNT-1;

        // Find the place where the score is allowed to reside; it goes
        // above any equal scores.
        while ( rank>0 && this.scores[rank-1]<=score ) {
            rank--;
        }

        // Insert the score and shift the scores below down.
        for ( int i=SCORES_COUNT-1; i>rank; i-- ) {
            // Shifting from the bottom up drops the old tenth entry.
            this.scores[i] = this.scores[i-1];
            this.names[i] = this.names[i-1];
        }

        this.scores[rank] = score;
        this.names[rank] = name;

        // The table is saved at once; the return value reports the insertion, not the save.
        if ( HighScoreTable.saveHighScores(this) ) {
            System.out.println("Saved high scores.");
        } else {
            System.out.println("Could not save high scores.");
        }
        return true;
    }

    /** Attempts to read the most recent high score table from
     * memory.  If this cannot be done a new table is created
     * with initial values.
     */
    public static HighScoreTable loadHighScores() {

        // readRecord can return null or a 3-byte fallback; neither holds a full 4-byte int, so
        // fromBytes returns null and a default table is used.
        byte[] data = RecordStorage.readRecord("HighScores");
        HighScoreTable table = HighScoreTable.fromBytes(data);
        if ( table==null ) {
            System.out.println("High scores could not be loaded.");
            table = new HighScoreTable(null, null);
        }
        return table;
    }

    /** Saves the specified high score data.  A convenience for calling
     * <code>RecordStorage.writeRecord</code> using
     * binary data from the specified high score table.
     */
    public static boolean saveHighScores (HighScoreTable highScores) {

        byte[] dataBytes = highScores.toBytes();
        if ( dataBytes==null ) {
            return false;
        }
        return RecordStorage.writeRecord("HighScores", dataBytes);
    }

}
