/*
 * Two constant tables shared through this interface, each holding three two-entry byte sequences.
 */
package unnamed;

public interface FrameTable {
    public static final byte[][] GRAZE_SEQUENCES = new byte[][] { {  15, 16 },{  19, 20 },{  17, 18 } };

    public static final byte[][] CRASH_DUST_SEQUENCES = new byte[][] { {  11, 12 },{  9, 10 },{  23, 24 } };

}
