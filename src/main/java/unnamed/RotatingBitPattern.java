package unnamed;

/**
 * Used to create bit patterns that can be rotated.
 */
public class RotatingBitPattern {
    
	/** The tile's column on the board. */
	public int column;

    /** The tile's row on the board. */
    public int row;

	/** One of the patterns defined below. */
	public int pattern;

	/** The array that stores the rotating pattern. */
	public byte[] bits;

    /** The flow state: 1 none, 2 joined to the left edge, 3 to the right edge, 4 to both. */
    public int flow;

	/** The number of rotations performed, modulo 4. */
	public int phase;

    /** The coin on the tile: 0 none, 1 or 2 one of the two coin images. */
    public int coin = 0;

    /** Completion flag, cleared whenever the pattern is (re)initialized. */
    public boolean done;

    /** Specifies that the pattern should be two bits alternating: 0 1 0 1. */
    public final int ALT_2 = 0;

    /** Specifies that the pattern should be two high bits and two low: 1 1 0 0. */
    public final int ALT_4 = 1;

    /** Specifies that the pattern should be three high bits and one low: 1 1 1 0. */
    public final int ALT_3 = 2;

    /** Specifies that the pattern should be four high bits: 1 1 1 1. */
    public final int FULL = 3;

    /** Specifies that the pattern should be one high bit and three low: 1
     * 0 0 0.
     */
    public final int SINGLE = 4;


    /** Creates a new RotatingBitPattern. */
    public RotatingBitPattern (int column, int row, int pat, int ph, int coin) {
        // Loads the base pattern, then rotates it ph times, leaving phase at ph mod 4; for example
        // ALT_4 with ph 1 gives 0 1 1 0.
        this.column = column;
        this.row = row;
        this.phase = 0;
        this.flow = 1;
        this.pattern = pat;
        loadPattern();
        for ( int i=0; i<ph; i++ )
            rotateBits();
	    this.coin = coin;
        this.done = false;
    }

        /** Reinitializes this pattern the same way the constructor does.
	*/
    public void reset (int column, int row, int pat, int ph, int coin) {
        this.column = column;
        this.row = row;
		this.phase = 0;
		this.flow=1;
		this.pattern = pat;
        loadPattern();
		for ( int i=0; i<ph; i++ )
			rotateBits();
		this.coin = coin;
        this.done = false;
    }

    /** Creates a RotatingBitPattern with the ALT_4 pattern. */
    public RotatingBitPattern (int column, int row) {
        // Leaves phase and coin at 0.
        this.column = column;
        this.row = row;
        this.flow = 1;
        this.pattern = ALT_4;
        loadPattern();
        this.done = false;
    }


    public void copyFrom (RotatingBitPattern other) {
        // Copies the four bits into this object's own array, which every constructor allocates;
        // column and row are not copied.
        this.flow = other.flow;
        this.phase = other.phase;
        for ( int i=0; i<4; i++ ) {
            this.bits[i] = other.bits[i];
        }
        this.pattern = other.pattern;
        this.coin = other.coin;
        this.done = other.done;
    }


    /** Loads the base pattern. */
    public void loadPattern () {

        // Allocates a new array on each call, so a reference to the old array no longer follows
        // this pattern. A pattern outside 0 to 4 leaves all four bits 0.
        bits = new byte[4];

        switch (pattern) {
		case ALT_2:
			bits[0] = 0;
			bits[1] = 1;
			bits[2] = 0;
			bits[3] = 1;
			break;
		case ALT_4:
			bits[0] = 1;
			bits[1] = 1;
			bits[2] = 0;
			bits[3] = 0;
			break;
		case ALT_3:
			bits[0] = 1;
			bits[1] = 1;
			bits[2] = 1;
			bits[3] = 0;
			break;
		case FULL:
			bits[0] = 1;
			bits[1] = 1;
			bits[2] = 1;
			bits[3] = 1;
			break;
		case SINGLE:
			bits[0] = 1;
			bits[1] = 0;
			bits[2] = 0;
			bits[3] = 0;
			break;
        }
    }


    /** Rotates the bit pattern by one position, moving the last bit
     * to the front.
     */
    public void rotateBits () {

        // Keeps phase in the range 0 to 3.
        phase++;
        if ( phase>=4 )
            phase -= 4;

        // The last bit moves to the front: 1 0 0 0 becomes 0 1 0 0.
        byte t = bits[3];

        bits[3]=bits[2];
        bits[2]=bits[1];
        bits[1]=bits[0];
        bits[0]=t;

    }

    
}
