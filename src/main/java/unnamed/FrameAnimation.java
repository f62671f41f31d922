/*
 * Plays frame animations cut from one sprite sheet through three tables: a sequence lists a
 * tile-command index for each frame, a tile command holds groups of four shorts that place sheet
 * cells at offsets, and cellBounds holds four shorts per cell giving its source rectangle.
 * startSequence or play picks a sequence and a loop count. advanceFrame then steps through it once
 * per call and counts finished passes. drawSequenceTile renders the current frame's cells, while
 * drawTile hands the tile index to the overridable drawSequenceFrame. The extended constructor
 * grows all three tables with extra cells, tiles and sequences.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FrameAnimation {
    public short[] cellBounds;
    public short[][] tileCommands;
    public short[][] sequences;
    public int sequenceIndex;
    public int frameIndex;
    public boolean sequenceEnded;
    public boolean finished;

    protected Image sheet;
    protected GameContext owner;

    /**
     * Passes left before the animation finishes: -1 loops forever because advanceFrame never
     * decrements it, and 0 makes the next advanceFrame set finished.
     */
    private int remainingLoops;

    public FrameAnimation(GameContext owner, Image sheet, short[] cellBounds, short[][] tileCommands, short[][] sequences) {
        this.owner = owner;
        initialize(sheet, cellBounds, tileCommands, sequences);
    }

    /**
     * The given tables may hold at most 28 sequences, 46 tile commands and 104 cell-bound values,
     * or System.arraycopy throws. After copying into the new arrays, it adds sequences 22 to 27
     * and tiles 36 to 45 and replaces tiles 21 to 25.
     */
    public FrameAnimation(GameContext owner, Image sheet, short[] cellBounds, short[][] tileCommands, short[][] sequences, boolean extended) {
        this.owner = owner;
        initialize(sheet, cellBounds, tileCommands, sequences);

        short[][] extendedSequences = new short[28][];
        System.arraycopy(this.sequences, 0, extendedSequences, 0, this.sequences.length);

        this.sequences = extendedSequences;

        this.sequences[22] = new short[]{36};
        // Each tile index repeats so that one image holds for several advanceFrame calls: tile 37
        // stays for six frames, then tile 38 for six.
        this.sequences[23] = new short[]{37, 37, 37, 37, 37, 37, 38, 38, 38, 38, 38, 38};
        this.sequences[24] = new short[]{39, 39, 40, 40};
        this.sequences[25] = new short[]{41};
        this.sequences[26] = new short[]{42, 42, 42, 42, 42, 42, 43, 43, 43, 43, 43, 43};
        this.sequences[27] = new short[]{44, 44, 45, 45};

        short[][] extendedCommands = new short[46][];
        System.arraycopy(this.tileCommands, 0, extendedCommands, 0, this.tileCommands.length);
        this.tileCommands = extendedCommands;

        // Tiles 36 to 40 place cell 24 and tiles 41 to 45 place cell 25; at four shorts per cell,
        // their bounds sit at 96 to 99 and 100 to 103, which are set further down.
        this.tileCommands[36] = new short[]{17, 0, 0, 0, 24, 0, 11, 8};
        this.tileCommands[37] = new short[]{16, 0, -2, -8, 24, 0, 8, 0};
        this.tileCommands[38] = new short[]{16, 0, -2, -6, 24, 0, 8, 2};
        this.tileCommands[39] = new short[]{16, 0, -2, -8, 5, 0, 95, 5, 24, 0, 8, 0};
        this.tileCommands[40] = new short[]{16, 0, -2, -8, 4, 0, 95, -2, 24, 0, 8, 0};
        this.tileCommands[41] = new short[]{17, 0, 0, 0, 25, 0, 11, 8};
        this.tileCommands[42] = new short[]{16, 0, -2, -8, 25, 0, 8, 0};
        this.tileCommands[43] = new short[]{16, 0, -2, -6, 25, 0, 8, 2};
        this.tileCommands[44] = new short[]{16, 0, -2, -8, 5, 0, 95, 5, 25, 0, 8, 0};
        this.tileCommands[45] = new short[]{16, 0, -2, -8, 4, 0, 95, -2, 25, 0, 8, 0};
        this.tileCommands[21] = new short[]{17, 0, 0, 0, 8, 0, 2, 7, 10, 0, 65, 7};
        this.tileCommands[22] = new short[]{16, 0, 0, 3, 8, 0, 2, 8, 10, 0, 65, 8};
        this.tileCommands[23] = new short[]{16, 0, 0, 1, 8, 0, 2, 6, 10, 0, 65, 6};
        this.tileCommands[24] = new short[]{16, 0, 0, 1, 8, 0, 2, 6, 10, 0, 65, 6, 5, 0, 95, 10};
        this.tileCommands[25] = new short[]{16, 0, 0, 1, 8, 0, 2, 6, 10, 0, 65, 6, 4, 0, 95, 4};

        short[] extendedBounds = new short[104];
        System.arraycopy(this.cellBounds, 0, extendedBounds, 0, this.cellBounds.length);
        this.cellBounds = extendedBounds;

        this.cellBounds[96] = 3;
        this.cellBounds[97] = 165;
        this.cellBounds[98] = 83;
        this.cellBounds[99] = 19;
        this.cellBounds[100] = 90;
        this.cellBounds[101] = 165;
        this.cellBounds[102] = 80;
        this.cellBounds[103] = 19;
    }

    /**
     * Both constructors use this. A null or empty sequence table becomes a single sequence that
     * shows tile 0, and sequence 0 starts looping forever.
     */
    private void initialize(Image sheet, short[] cellBounds, short[][] tileCommands, short[][] sequences) {
        this.sheet = sheet;
        this.cellBounds = cellBounds;
        this.tileCommands = tileCommands;
        this.sequences = sequences;
        this.sequenceEnded = false;

        if (this.sequences == null || this.sequences.length == 0) {
            this.sequences = new short[][]{{0}};
        }

        startSequence(0, -1);
    }

    public void release() {
        this.sheet = null;
        this.cellBounds = null;
        this.tileCommands = null;
        this.sequences = null;
    }

    /**
     * Draws nothing when the animation is finished or the current sequence is out of range or
     * empty. A frame index of -1, left by startSequence, is turned into 0 here. So drawing before
     * the first advanceFrame shows frame 0, and the next advance moves on to frame 1.
     */
    public final void drawSequenceTile(Graphics g, int pX, int pY) {
        if (this.finished) {
            return;
        }

        if (this.sequenceIndex < 0 || this.sequenceIndex >= this.sequences.length || this.sequences[this.sequenceIndex].length == 0) {
            return;
        }

        if (this.frameIndex == -1) {
            this.frameIndex = 0;
        }

        drawTileCells(g, pX, pY, this.sequences[this.sequenceIndex][this.frameIndex]);
    }

    /**
     * The new animation shares this one's sheet and table arrays by reference, but it keeps its
     * own position and starts at sequence 0, looping forever.
     */
    public FrameAnimation copy() {
        return new FrameAnimation(owner, this.sheet, this.cellBounds, this.tileCommands, this.sequences);
    }

    /**
     * Makes the same checks as drawSequenceTile, but passes the tile index to drawSequenceFrame,
     * which does nothing unless a subclass overrides it.
     */
    public final void drawTile(Graphics g, int pX, int pY) {
        if (this.finished) {
            return;
        }

        if (this.sequenceIndex < 0 || this.sequenceIndex >= this.sequences.length || this.sequences[this.sequenceIndex].length == 0) {
            return;
        }

        if (this.frameIndex == -1) {
            this.frameIndex = 0;
        }

        drawSequenceFrame(g, pX, pY, this.sequences[this.sequenceIndex][this.frameIndex]);
    }

    public void drawSequenceFrame(Graphics g, int pX, int pY, int tileIndex) {
        // Override in subclasses to render specific tile frames
    }

    /**
     * A negative tile index is read as an unsigned byte, so -1 becomes 255. Shorts past the last
     * whole group of four are ignored; for example, a 10-short tile draws two cells.
     */
    public final void drawTileCells(Graphics g, int pX, int pY, int tileIndex) {
        if (tileIndex < 0) {
            tileIndex &= 0xFF;
        }

        short[] tile = this.tileCommands[tileIndex];
        int subBegin = 0;
        int subCount = tile.length >> 2;

        // Each command is four shorts: cell, flip, dx, dy
        for (int sub = 0; sub < subCount; ++sub) {
            int nextIndex = sub << 2;
            int cellIndex = tile[nextIndex++];

            if (cellIndex < 0) {
                cellIndex &= 0xFF;
            }

            // The bounds for cell n start at n * 4 in cellBounds, in the order source x, y, width
            // and height, and each is read as unsigned when it is stored negative.
            cellIndex <<= 2;

            short flip = tile[nextIndex++];
            short dX = tile[nextIndex++];
            short dY = tile[nextIndex];

            int srcX;
            int srcY;
            int srcW;
            int srcH;

            // Cell 100 uses a fixed source region
            if (cellIndex == 400) {
                srcX = 10;
                srcY = 160;
                srcW = 80;
                srcH = 19;
            } else {
                if ((srcX = this.cellBounds[cellIndex++]) < 0) {
                    srcX &= 0xFF;
                }

                if ((srcY = this.cellBounds[cellIndex++]) < 0) {
                    srcY &= 0xFF;
                }

                if ((srcW = this.cellBounds[cellIndex++]) < 0) {
                    srcW &= 0xFF;
                }

                if ((srcH = this.cellBounds[cellIndex]) < 0) {
                    srcH &= 0xFF;
                }
            }

            GraphicsUtil.drawRegion(g, this.sheet, dX + pX, pY + dY, srcX, srcY, srcW, srcH, flip);
            // Sets the clip back to the full 240 by 320 area after each cell, so every later cell
            // and any drawing afterwards starts from that clip.
            g.setClip(0, 0, 240, 320);
        }
    }

    /**
     * Moves to the next frame, wrapping to 0 from the last frame or from -1, and sets
     * sequenceEnded while the last frame is shown. Each arrival at the last frame uses up one
     * loop. With 4 frames and loops 1, the calls give frames 0, 1, 2 and 3 (loops is now 0), and
     * the fifth call sets finished. A one-frame sequence ends on every call.
     */
    public final void advanceFrame() {
        if (this.remainingLoops == 0) {
            this.finished = true;
            return;
        }

        if (this.sequenceIndex < 0 || this.sequenceIndex >= this.sequences.length || this.sequences[this.sequenceIndex].length == 0) {
            return;
        }

        this.frameIndex = frameIndex != this.sequences[this.sequenceIndex].length - 1 && frameIndex >= 0 ? ++frameIndex : 0;
        if (frameIndex == this.sequences[this.sequenceIndex].length - 1) {
            this.sequenceEnded = true;
            if (this.remainingLoops != -1) {
                this.remainingLoops--;
            }
        } else {
            this.sequenceEnded = false;
        }
    }

    public final void play(int sequenceIndex) {
        startSequence(sequenceIndex, -1);
    }

    /**
     * An index out of range is ignored and leaves the current state unchanged. Frame -1 marks that
     * no frame has been reached yet.
     */
    public final void startSequence(int sequenceIndex, int loops) {
        if (sequenceIndex >= this.sequences.length || sequenceIndex < 0) {
            return;
        }

        this.remainingLoops = loops;
        this.finished = false;
        this.sequenceIndex = sequenceIndex;
        this.sequenceEnded = false;
        this.frameIndex = -1;
    }

    /**
     * Setting the loop count to zero keeps later advanceFrame calls reporting finished until a new
     * sequence starts.
     */
    public final void stop() {
        this.finished = true;
        this.remainingLoops = 0;
    }
}
