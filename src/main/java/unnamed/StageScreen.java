/*
 * Runs one playable stage: a player sprite moves back and forth along a path of points built from
 * rail tiles, pushed by left and right keys, among actors from the stage's actor table, with a
 * HUD, a stage-clear tally swept by a spark, a game-over menu and a score-submission prompt.
 * load() builds the sprite animations once and must come before init(), which resets an attempt
 * and rebuilds the path only when the stage number changes. After that tick() advances physics,
 * timers and panels each frame, paint() draws the matching view, and keyPressed() turns keys into
 * pushForce or menu actions. Play state is shared through pathPoints, pathIndex and swingSpeed,
 * and scoreMode switches all three entry points from play to the panel. dispose() frees stage
 * assets and resets loadedStage so the next init rebuilds.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StageScreen extends Panel {
    /**
     * Starting value of stepScore for each attempt. Restarting from the game-over menu or with -7
     * during play takes 100 and floors it at 0, so three restarts take it from its initial 500 to
     * 200. Being static, it outlives dispose() and any new StageScreen.
     */
    public static int coins = 500;

    private Image topLeftImage;
    private Image topRightImage;
    private Image certImage;
    private Image gamePassImage;
    private Image stagePassImage;
    private boolean initialized = false;

    /**
     * While true, tick, paint and keyPressed serve the centred panel (stage-clear tally or
     * game-over menu) instead of gameplay. Set by finishStage and by the game-over timer in tick;
     * cleared by init, dispose and the tally's confirm key.
     */
    public boolean scoreMode;
    /**
     * True while the panel grows toward panelFullWidth by panelFullHeight; once both are reached
     * tick shrinks it to 16 pixels under the full size, and panel keys act only on that settled
     * size.
     */
    private boolean panelExpanding;
    private boolean gameOver;
    public boolean grazing;
    /**
     * Makes updateCamera jump straight to its target instead of easing; init holds it true only
     * around its own updateCamera call, so each attempt starts with the view already in place.
     */
    private boolean cameraSnap;
    /**
     * Set when forward motion is clamped at the end point; tick consumes it once end sequence 21
     * or 22 finishes, calling finishStage on stages before the last.
     */
    private boolean reachedEnd;
    public boolean tutorialMode;
    /**
     * When true, play keys other than 4 and -3 are ignored; init clears it.
     */
    public boolean touchOnly;
    /**
     * True from onHit until the crash effect, dust effect and player sequence have all finished;
     * while set the body shakes and updateSwing fires no sparks.
     */
    private boolean crashing;
    private boolean stagePassed;
    /**
     * True once every tally row is revealed, by the sweep in tick or by the select key; it enables
     * the soft keys and the confirm handling in the stage-clear panel.
     */
    private boolean showResult;

    /**
     * Counts the first tick after init: that tick only increments it and returns, and the player's
     * sequence frames are drawn only once it reaches 1.
     */
    private int startupFrames;
    public FrameAnimation player;
    /**
     * Pool of ten animations on sprite sheet 14, one per bulletStates row; used for sparks on the
     * track and for the tally sweep, and bullets[0] also draws the firework shells.
     */
    public FrameAnimation[] bullets;
    private FrameAnimation crashEffect;
    private FrameAnimation bloodEffect;
    public FrameAnimation dustEffect;
    private FrameAnimation trailEffect;
    public FrameAnimation walker;

    // Background sprites used before stage 17
    private CoinSprite[] coinSprites;
    // Background sprites used from stage 17 on
    private StarCell[] effectSprites;

    private int idleTimer;
    /**
     * Counts ticks for two things: how long grazing lasts after the player's sequence ends, and
     * the shake phase of bodyOffset during a crash; onGraze and onHit reset it.
     */
    private int animTimer;
    /**
     * Extra vertical pixels added to the player's drawn position: 1 normally, 2 on one tick in
     * three while crash effects play, giving a shake.
     */
    private int bodyOffset = 1;
    /**
     * One row per bullets slot: x, y and an active flag (1 active, 0 free). Sized in init from
     * bullets.length, so load() must run first.
     */
    public int[][] bulletStates;
    /**
     * Screen offset of the map in pixels, 0 or negative; updateCamera eases it toward the player
     * and copies it to TrackMap.viewX and viewY.
     */
    public int cameraX;
    public int cameraY;
    /**
     * Scale for the backdrop's parallax over the whole camera range; enterStage sets it to the map
     * size minus 550 across and minus 610 down, and updateCamera applies it.
     */
    public int mapOffsetX;
    public int mapOffsetY;

    /**
     * Signed speed along the path in quarter points per tick, kept within -48..48; tick adds
     * swingSpeed >> 2 to pathIndex, so 48 moves 12 points per tick.
     */
    private int swingSpeed;
    /**
     * Set to 4 by keys 6 and -4 and to -4 by keys 4 and -3; it stays until resetSwing clears it,
     * which tick does at either path end and on every tick with no lives.
     */
    public int pushForce;
    /**
     * Index of the player's point in pathPoints, kept between startPathIndex and endPathIndex - 1
     * by tick.
     */
    public int pathIndex;
    /**
     * Remaining hits, 3 at init down to 0; selects the player's drawn cells, the blood frame and
     * the end-of-stage bonus multiplier.
     */
    private int lives;
    /**
     * Path built by init: each row is x and y in map pixels plus a slope term that updateSwing
     * adds to swingSpeed.
     */
    public short[][] pathPoints;
    /**
     * Bonus per remaining life, shown top-left; starts at coins and counts down in tick, and the
     * tally multiplies it by lives.
     */
    private int stepScore;
    /**
     * pathIndex before this tick's move; updateSwing compares the two points for height and
     * direction and reads the slope at this one, and onHit reads the direction.
     */
    private int prevPathIndex;
    public HintPanel hintPanel;
    public boolean hintShown;

    /**
     * Stage whose path is built in TrackMap; -1 before the first build, so the first init always
     * builds.
     */
    private int loadedStage = -1;
    /**
     * Firework pool of 200 rows: [0] speed, nonzero while the slot is in use; [1] type, 0 shell or
     * 1 trail dot; [2],[3] position; [4] x velocity for a shell or remaining life for a dot; [5] y
     * velocity for a shell or palette row for a dot.
     */
    private int[][] particles;
    /**
     * Path limits the player may reach, set by init 8 points back from where the start and end
     * cells' runs of points finish; the end is used as endPathIndex - 1 throughout.
     */
    public int startPathIndex;
    public int endPathIndex;
    /**
     * Selected game-over menu entry: 0 goes to state 8 for 100 coins, 1 opens the main-menu
     * dialog, 2 (only when shown) goes to state 1 with nextScreen 13; reset to 0 when the menu
     * opens.
     */
    private int menuCursor;

    /**
     * Current panel size while it animates; the settled size is panelFullWidth by panelFullHeight
     * minus 16 in each direction.
     */
    private int panelWidth;
    private int panelHeight;
    private int panelFullWidth;
    private int panelFullHeight = 208;
    /**
     * Top of the tally rows; the constructor computes it together with rowHeight and nothing
     * changes it afterwards.
     */
    private int panelTop;
    /**
     * Banked score; the tally's confirm key adds lives * stepScore to it, and the game-over menu
     * and stage 1's finish reset it to 0.
     */
    public int score;
    /**
     * Speed and position of the spark that sweeps across each tally row; fireBullet(x, y, false)
     * adds 3 to the speed and then the speed to slideX, so each sweep accelerates.
     */
    private int slideSpeed;
    public int slideX;
    /**
     * Spacing between tally rows, fixed at 35 by the constructor.
     */
    private int rowHeight;
    public int slideY;

    /**
     * Trail-dot colours: the row is the shell speed minus 1 and the column the dot's remaining
     * life, which starts at 6 and falls, so an aging dot steps from the light right end toward the
     * dark left end of its row.
     */
    private static int[][] colorPalette = {
            { 0x660000, 0x990000, 0xCC0000, 0xFF0000, 0xFF3333, 0xFF6666, 0xFF9999 },
            { 0x660066, 0x990099, 0xCC00CC, 0xFF00FF, 0xFF33FF, 0xFF66FF, 0xFF99FF },
            { 0x8F1047, 0x8F1047, 0xB7237F, 0xBF4F9F, 0xBF53AF, 0xDF47BF, 0xB76BAF },
            { 0x003300, 0x006600, 0x009900, 0x00CC00, 0x33CC00, 0x66FF33, 0x66FF66 }
    };

    /**
     * Lays out the tally panel on a 240 by 320 screen. With the 208 panel height the first pass
     * gives panelTop 56 + 32 = 88 and rowHeight 96 / 3 + 16 = 48, which exceeds 35, so the clamp
     * always applies: rowHeight becomes 35 and panelTop (320 - 156 >> 1) + 28 = 82 + 28 = 110.
     */
    public StageScreen(GameContext context) {
        super(context);
        panelFullWidth = 208;
        panelTop = (320 - panelFullHeight) / 2 + 32;
        rowHeight = (320 - panelTop - (320 - panelFullHeight) / 2 - 16 - 64) / 3;
        rowHeight += 16;
        if (rowHeight > 35) {
            rowHeight = 35;
            // Subtraction binds tighter than >>, so this halves the space left over around four
            // rows plus 16 pixels.
            panelTop = (320 - ((rowHeight << 2) + 16) >> 1) + 28;
        }
    }

    /**
     * Loads the four HUD images only when missing, so repeated calls from init and enterStage
     * reload nothing once they are in memory; releaseResources nulls them again.
     */
    private void loadImages() {
        if (topLeftImage == null) {
            topLeftImage = GraphicsUtil.loadImage("/topLeft.png");
        }
        if (topRightImage == null) {
            topRightImage = GraphicsUtil.loadImage("/topRight.png");
        }
        if (certImage == null) {
            certImage = GraphicsUtil.loadImage("/topCerten.png");
        }
        if (stagePassImage == null) {
            stagePassImage = GraphicsUtil.loadImage("/stagePass.png");
        }
    }

    /**
     * Frees what the gameplay view draws: backdrop state, the background sprite arrays with their
     * shared static images, the HUD images and both track layers. Called when the panel replaces
     * play, on dispose and when leaving with -6; enterStage and loadImages recreate them.
     */
    private void releaseResources() {
        super.screen.backdrop.reset();
        int i;
        if (coinSprites != null) {
            for (i = 0; i < coinSprites.length; i++) {
                coinSprites[i] = null;
            }
            coinSprites = null;
            CoinSprite.image = null;
        }
        if (effectSprites != null) {
            for (i = 0; i < effectSprites.length; i++) {
                effectSprites[i] = null;
            }
            effectSprites = null;
            StarCell.starImage = null;
        }
        topLeftImage = null;
        topRightImage = null;
        certImage = null;
        stagePassImage = null;
        TrackMap gameWorld;
        // Each layer is released before its reference is cleared, and a layer already null is
        // skipped.
        if ((gameWorld = TrackMap.current()).background != null) {
            gameWorld.background.release();
            gameWorld.background = null;
        }
        if (gameWorld.foreground != null) {
            gameWorld.foreground.release();
            gameWorld.foreground = null;
        }
    }

    /**
     * Builds the per-stage drawing state: background sprites, HUD images and the two track layers
     * from the stage's map file. init calls it on every attempt, so the layers are rebuilt even
     * when the path itself is reused.
     */
    public final void enterStage() {
        super.screen.menuBackdrop = null;
        super.screen.backdrop.setStage(super.screen.currentStage);
        int i;
        // Stages from 17 use blinking stars, earlier ones drifting coins; each array is built only
        // when null, and releaseResources nulls it.
        if (super.screen.currentStage >= 17) {
            if (effectSprites == null) {
                effectSprites = new StarCell[EffectData.positions.length];
                for (i = 0; i < effectSprites.length; i++) {
                    effectSprites[i] = new StarCell(super.screen);
                    StarCell star = effectSprites[i];
                    star.x = EffectData.positions[i][0];
                    star.y = EffectData.positions[i][1];
                    // Drawing advances the blink counter and wraps it to 0 after 20.
                    star.blinkCounter = GraphicsUtil.randomInt() >> 20;
                }
            }
        } else if (coinSprites == null) {
            coinSprites = new CoinSprite[EffectData.positions.length];
            for (i = 0; i < coinSprites.length; i++) {
                coinSprites[i] = new CoinSprite(super.screen);
                CoinSprite coin = coinSprites[i];
                coin.x = EffectData.positions[i][0];
                coin.y = EffectData.positions[i][1];
                // Pixels the coin drifts left per tick; tick wraps it back to the right across a
                // 550-pixel span.
                coin.speed = GraphicsUtil.randomRange(1, 4);
            }
        }
        loadImages();
        TrackMap gameWorld;
        (gameWorld = TrackMap.current()).context = super.screen;
        // Stage 1 reads its own map file; any other stage n reads /map/map_n, e.g. stage 5 reads
        // /map/map_5. Layer 0 becomes the background and layer 1 the foreground.
        int mapIdx = gameWorld.context.currentStage;
        short[][] mapBack = null;
        short[][] mapFore = null;
        if (mapIdx == 1) {
            mapBack = DataLoader.loadLayer("/map/map2010", 0);
            mapFore = DataLoader.loadLayer("/map/map2010", 1);
        } else {
            mapBack = DataLoader.loadLayer(new StringBuffer().append("/map/map_").append(mapIdx).toString(), 0);
            mapFore = DataLoader.loadLayer(new StringBuffer().append("/map/map_").append(mapIdx).toString(), 1);
        }
        Image railImage = GraphicsUtil.loadImage("/rail.png");
        Image railShadowImage = GraphicsUtil.loadImage("/rail0.png");
        // Both layers share the rail image pair and use 16 by 16 tiles, which is why init converts
        // cells to pixels with << 4.
        gameWorld.background = new TileMapLayer(railImage, railShadowImage, mapBack, 16, 16, gameWorld.context);
        gameWorld.foreground = new TileMapLayer(railImage, railShadowImage, mapFore, 16, 16, gameWorld.context);
        // With these values updateCamera puts the backdrop at 240 - 550 = -310 across and 320 -
        // 610 = -290 down at the far camera limits, whatever the map size, so the visible backdrop
        // ends at column 550 and row 610.
        gameWorld.context.stage.mapOffsetX = TrackMap.mapWidth - 550;
        gameWorld.context.stage.mapOffsetY = TrackMap.mapHeight - 610;
    }

    /**
     * Resets per-attempt state and rebuilds the track when the stage changed. Needs load() to
     * have run first.
     */
    public final void init() {
        // Everything is inside one try: an exception at any step is printed and the remaining
        // steps are skipped.
        try {
            crashing = false;
            super.screen.resetState();
            cameraSnap = true;
            scoreMode = false;
            startupFrames = 0;
            stagePassed = false;
            showResult = false;
            // TraceLog receives progress markers at fixed points of init and paint.
            TraceLog.log.append("1");
            TraceLog.log.append("2");
            pushForce = 0;
            pathIndex = 0;
            swingSpeed = 0;
            gameOver = false;
            touchOnly = false;
            // Only stage 1 turns on tutorial mode here.
            if (super.screen.currentStage == 1) {
                tutorialMode = true;
            }
            loadImages();
            // Both pools are reallocated each attempt, dropping sparks and fireworks from the
            // previous one; bullets.length needs load() to have run.
            bulletStates = new int[bullets.length][3];
            particles = new int[200][6];
            TraceLog.log.append("3");
            // enterStage rebuilds the tile layers that the path search below reads.
            enterStage();
            // The track is rebuilt only when the stage differs from the last one built. dispose()
            // sets loadedStage to 0, which matches no stage (stages count from 1), so the next
            // init rebuilds.
            if (super.screen.currentStage != loadedStage) {
                loadedStage = super.screen.currentStage;
                TrackMap track;
                (track = TrackMap.current()).cellIndex = null;
                track.pathCells = null;
                // Per-stage rows: [0],[1] start cell, [2],[3] end cell, [4],[5] the cell the path
                // begins in, [6] picks end sequence 21 or 22 in tick.
                byte[][] nodeGraph = EffectData.stageData;
                int pathLength = 0;
                // First pass sizes pathCells: every tile's point count from both layers is summed,
                // an upper bound since the walk below may stop early when no next cell is found.
                for (int i = track.background.cells.length - 1; i >= 0; i--) {
                    for (int j = track.background.cells[0].length - 1; j >= 0; j--) {
                        if (track.neighborSteps[track.background.cells[i][j]] != null) {
                            pathLength += track.neighborSteps[track.background.cells[i][j]].length;
                        }
                        if (track.foreground != null && track.neighborSteps[track.foreground.cells[i][j]] != null) {
                            pathLength += track.neighborSteps[track.foreground.cells[i][j]].length;
                        }
                    }
                }
                track.pathCells = new short[pathLength][3];
                track.cellIndex = new short[track.background.cells.length][track.background.cells[0].length];
                track.pathLength = 0;
                track.context.stage.endPathIndex = 0;
                track.context.stage.startPathIndex = 0;
                track.cellX = nodeGraph[track.context.currentStage - 1][4];
                track.cellY = nodeGraph[track.context.currentStage - 1][5];
                // Points of the first cell are copied in their stored order, shifted by the cell's
                // pixel origin; e.g. cell (3, 2) adds 48 to x and 32 to y.
                short nodeValue = track.background.cells[track.cellY][track.cellX];
                // -1 marks that there is no previous cell yet.
                track.prevCellX = -1;
                track.prevCellY = -1;
                track.searchForward = false;
                int lengthCounter = 0;
                while (lengthCounter < track.neighborSteps[nodeValue].length) {
                    track.pathCells[track.pathLength][0] = (short) (track.neighborSteps[nodeValue][lengthCounter][0] + (nodeGraph[track.context.currentStage - 1][4] << 4));
                    track.pathCells[track.pathLength][1] = (short) (track.neighborSteps[nodeValue][lengthCounter][1] + (nodeGraph[track.context.currentStage - 1][5] << 4));
                    track.pathCells[track.pathLength][2] = track.neighborSteps[nodeValue][lengthCounter][2];
                    lengthCounter++;
                    track.pathLength++;
                }
                // pathPoints refers to the same array, so points appended below are visible
                // through it.
                track.context.stage.pathPoints = track.pathCells;
                // Walks the track one cell at a time until every counted point is placed or no
                // next cell is found. Each round resets stepFound and bestCost, searches in both
                // directions with findNextCell, then moves to nextX, nextY.
                while (track.pathLength < pathLength) {
                    track.stepFound = -1;
                    track.bestCost = 1000000;
                    track.findNextCell(track.searchForward);
                    track.findNextCell(!track.searchForward);
                    // stepFound stays -1 when neither search found a cell, which ends the path at
                    // the current pathLength.
                    if (track.stepFound == -1) {
                        break;
                    }
                    track.prevCellX = track.cellX;
                    track.prevCellY = track.cellY;
                    track.cellX = track.nextX;
                    track.cellY = track.nextY;
                    int baseScreenX = track.cellX << 4;
                    int baseScreenY = track.cellY << 4;
                    // cellIndex maps a grid cell to the index of its first point in pathCells.
                    track.cellIndex[track.cellY][track.cellX] = (short) track.pathLength;
                    int idx;
                    // A cell entered in its stored direction copies its points in order; entered
                    // the other way they are copied in reverse with the slope term negated, since
                    // walking the points backwards flips the sign of the slope.
                    if (track.nextDirection == 1) {
                        for (idx = 0; idx < track.stepCount; idx++) {
                            track.pathCells[track.pathLength][0] = (short) (baseScreenX + track.neighborSteps[track.stepFound][idx][0]);
                            track.pathCells[track.pathLength][1] = (short) (baseScreenY + track.neighborSteps[track.stepFound][idx][1]);
                            track.pathCells[track.pathLength][2] = track.neighborSteps[track.stepFound][idx][2];
                            track.pathLength++;
                        }
                    } else {
                        for (idx = track.stepCount - 1; idx >= 0; idx--) {
                            track.pathCells[track.pathLength][0] = (short) (baseScreenX + track.neighborSteps[track.stepFound][idx][0]);
                            track.pathCells[track.pathLength][1] = (short) (baseScreenY + track.neighborSteps[track.stepFound][idx][1]);
                            track.pathCells[track.pathLength][2] = (short) (-track.neighborSteps[track.stepFound][idx][2]);
                            track.pathLength++;
                        }
                    }
                    // A single-point cell takes its slope sign from the point before it: after a
                    // positive slope it becomes |s|, otherwise -|s|; e.g. s = -3 after a slope of
                    // 2 becomes 3.
                    if (track.stepCount == 1) {
                        if (track.pathCells[track.pathLength - 2][2] > 0) {
                            track.pathCells[track.pathLength - 1][2] = (track.pathCells[track.pathLength - 1][2] > 0) ? track.pathCells[track.pathLength - 1][2] : ((short) -track.pathCells[track.pathLength - 1][2]);
                        } else {
                            track.pathCells[track.pathLength - 1][2] = (track.pathCells[track.pathLength - 1][2] < 0) ? track.pathCells[track.pathLength - 1][2] : ((short) -track.pathCells[track.pathLength - 1][2]);
                        }
                    }
                    // Reaching the start or end cell records the index just past that cell's
                    // points.
                    if (track.cellX == nodeGraph[track.context.currentStage - 1][0] && track.cellY == nodeGraph[track.context.currentStage - 1][1]) {
                        track.context.stage.startPathIndex = track.pathLength;
                    } else if (track.cellX == nodeGraph[track.context.currentStage - 1][2] && track.cellY == nodeGraph[track.context.currentStage - 1][3]) {
                        track.context.stage.endPathIndex = track.pathLength;
                    }
                }
                // Both limits move 8 points back into their cells; e.g. an end cell whose points
                // finish at index 120 gives endPathIndex 112, and the player stops at 111.
                track.context.stage.startPathIndex -= 8;
                track.context.stage.endPathIndex -= 8;
                TraceLog.log.append("311");
                // The game-clear image is loaded only for the last stage; dispose frees it.
                if (super.screen.currentStage == super.screen.lastStage) {
                    gamePassImage = GraphicsUtil.loadImage("/gamePass.png");
                }
            }
            // Stage 1 gets a fresh, hidden hint panel; tick and finishStage open it at the
            // tutorial steps.
            if (super.screen.currentStage == 1) {
                hintPanel = new HintPanel(super.screen);
                hintPanel.visible = false;
            }
            TraceLog.log.append("4");
            // Starting sequence 13 holds movement in tick and play keys in keyPressed until it
            // finishes.
            player.startSequence(13, 2);
            walker.stop();
            trailEffect.stop();
            // Each attempt starts its bonus from the static coins, after any 100-coin restart
            // charges.
            stepScore = coins;
            lives = 3;
            pathIndex = startPathIndex;
            TraceLog.log.append("5");
            // cameraSnap is still true here, so the view jumps straight onto the start point.
            updateCamera();
            TraceLog.log.append("6");
            GameWorld gameWorld = GameWorld.forContext(super.screen);
            int stage = GameWorld.context.currentStage;
            gameWorld.actorSpecs = EffectData.actorTable;
            // Each actor takes seven consecutive shorts from the stage's row of the actor table;
            // e.g. a row of 21 values makes three actors from values 0-6, 7-13 and 14-20.
            int maxIndex = gameWorld.actorSpecs[stage - 1].length / 7;
            gameWorld.actors = new Actor[maxIndex];
            int k;
            for (k = 0; k < maxIndex; ++k) {
                // A failing actor is printed and left null; drawFrontLayer skips null entries.
                try {
                    gameWorld.actors[k] = new Actor(gameWorld, GameWorld.context,
                            gameWorld.actorSpecs[stage - 1][k * 7],
                            gameWorld.actorSpecs[stage - 1][k * 7 + 1],
                            gameWorld.actorSpecs[stage - 1][k * 7 + 2],
                            gameWorld.actorSpecs[stage - 1][k * 7 + 3],
                            gameWorld.actorSpecs[stage - 1][k * 7 + 4],
                            gameWorld.actorSpecs[stage - 1][k * 7 + 5],
                            gameWorld.actorSpecs[stage - 1][k * 7 + 6]);
                } catch (Exception e) {
                    System.out.println(new StringBuffer().append("error ===d =").append(k).toString());
                    e.printStackTrace();
                }
            }
            gameWorld.drops = null;
            gameWorld.particles = null;
            // Shared pools are created once per attempt, for the first actor of a kind that needs
            // them: charId 9 gets 64 particle rows and charId 5 gets 21 drops with their own
            // animations. Column 0 starts at -1 in every row.
            if (gameWorld.actors != null) {
                for (k = 0; k < gameWorld.actors.length; ++k) {
                    if (gameWorld.actors[k] != null) {
                        if (gameWorld.actors[k].charId == 9) {
                            if (gameWorld.particles == null) {
                                int colonIdx;
                                gameWorld.particles = new int[64][8];
                                for (colonIdx = 0; colonIdx < gameWorld.particles.length; ++colonIdx) {
                                    gameWorld.particles[colonIdx][0] = -1;
                                }
                                gameWorld.particleAnim = gameWorld.actors[k].anims[0];
                            }
                        } else if (gameWorld.actors[k].charId == 5 && gameWorld.drops == null) {
                            int colonIdx;
                            gameWorld.drops = new int[21][4];
                            for (colonIdx = 0; colonIdx < gameWorld.drops.length; ++colonIdx) {
                                gameWorld.drops[colonIdx][0] = -1;
                            }
                            gameWorld.dropAnims = new FrameAnimation[gameWorld.drops.length];
                            for (colonIdx = 0; colonIdx < gameWorld.drops.length; ++colonIdx) {
                                // Each drop gets its own copy of the actor's first animation so
                                // each can run its own frame.
                                gameWorld.dropAnims[colonIdx] = gameWorld.actors[k].anims[0].copy();
                                gameWorld.dropAnims[colonIdx].startSequence(2, -1);
                            }
                        }
                    }
                }
            }
            TraceLog.log.append("7");
            // Later updateCamera calls ease toward the target instead of jumping.
            cameraSnap = false;
            super.screen.repaintNeeded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops stage resources and actors. The image arrays keep their length with null entries, so
     * load() reloads the ones it uses.
     */
    public final void dispose() {
        loadedStage = 0;
        releaseResources();
        int idx;
        GameWorld gameWorld;
        (gameWorld = GameWorld.forContext(super.screen)).particles = null;
        gameWorld.particleAnim = null;
        gameWorld.drops = null;
        if (gameWorld.actors != null) {
            for (idx = 0; idx < gameWorld.actors.length; idx++) {
                gameWorld.actors[idx] = null;
            }
            gameWorld.actors = null;
        }
        gameWorld.dropAnims = null;
        if (gameWorld.images != null) {
            for (idx = 0; idx < gameWorld.images.length; idx++) {
                gameWorld.images[idx] = null;
            }
        }
        if (gameWorld.shadowImages != null) {
            for (idx = 0; idx < gameWorld.shadowImages.length; idx++) {
                gameWorld.shadowImages[idx] = null;
            }
        }
        // init rebuilds hintPanel for stage 1, and clearing scoreMode returns the next tick and
        // paint to play.
        gamePassImage = null;
        hintPanel = null;
        scoreMode = false;
    }

    /**
     * Loads the 17 animation data files and builds the player, walker, dust, bullet and effect
     * animations, of which only sheets 13 and 14 are drawn here. It must run before init, which
     * sizes bulletStates from bullets and starts player sequences.
     */
    public final void load() {
        int idx;
        GameWorld gameWorld;
        (gameWorld = GameWorld.forContext(super.screen)).sheetData = new short[17][];
        gameWorld.frameData = new short[17][][];
        gameWorld.sequenceData = new short[17][][];
        gameWorld.frameBounds = new short[17][][];

        short[] rects = null;
        for (idx = 0; idx < 17; idx++) {
            // File n is /dat/n.dat; its four parts are the sheet data, a rectangle table, the
            // frame data and the sequence data.
            short[][][] tmp = DataLoader.loadData("/dat/".concat(String.valueOf(idx)).concat(".dat"));
            gameWorld.sheetData[idx] = tmp[0][0];
            rects = tmp[1][0];
            gameWorld.frameData[idx] = tmp[2];
            gameWorld.sequenceData[idx] = tmp[3];
            // The rectangle table has 8 shorts per sprite and the first four are kept as its
            // bounds; e.g. sprite 2 reads rects[16] to rects[19].
            int spriteCount = gameWorld.frameData[idx].length;
            gameWorld.frameBounds[idx] = new short[spriteCount][4];
            for (int spriteNum = spriteCount - 1; spriteNum >= 0; spriteNum--) {
                gameWorld.frameBounds[idx][spriteNum][0] = rects[spriteNum << 3];
                gameWorld.frameBounds[idx][spriteNum][1] = rects[(spriteNum << 3) + 1];
                gameWorld.frameBounds[idx][spriteNum][2] = rects[(spriteNum << 3) + 2];
                gameWorld.frameBounds[idx][spriteNum][3] = rects[(spriteNum << 3) + 3];
            }
        }

        // The images arrays must already exist; only null entries are loaded.
        if (gameWorld.images[13] == null) {
            gameWorld.images[13] = GraphicsUtil.loadImage("/animation/charactor13.png");
        }
        if (gameWorld.images[14] == null) {
            gameWorld.images[14] = GraphicsUtil.loadImage("/animation/charactor14.png");
        }
        if (gameWorld.shadowImages[13] == null) {
            gameWorld.shadowImages[13] = GraphicsUtil.loadImage("/animation/charactor_13.png");
        }

        // Player, walker and dust effect are three separate animations on the same sheet 13 images
        // so each can run its own sequence; they are stored through GameWorld's static stage and
        // context fields.
        GameWorld.stage.player = new ClippedSpriteLayer(GameWorld.context,
                gameWorld.images[13], gameWorld.shadowImages[13],
                gameWorld.sheetData[13], gameWorld.frameData[13], gameWorld.sequenceData[13]);
        GameWorld.stage.walker = new ClippedSpriteLayer(GameWorld.context,
                gameWorld.images[13], gameWorld.shadowImages[13],
                gameWorld.sheetData[13], gameWorld.frameData[13], gameWorld.sequenceData[13]);
        GameWorld.context.stage.dustEffect = new ClippedSpriteLayer(GameWorld.context,
                gameWorld.images[13], gameWorld.shadowImages[13],
                gameWorld.sheetData[13], gameWorld.frameData[13], gameWorld.sequenceData[13]);

        // Ten bullet animations on sheet 14, one per slot of bulletStates.
        GameWorld.stage.bullets = new FrameAnimation[10];
        for (idx = 0; idx < GameWorld.stage.bullets.length; idx++) {
            GameWorld.stage.bullets[idx] = new FrameAnimation(GameWorld.context,
                    gameWorld.images[14],
                    gameWorld.sheetData[14], gameWorld.frameData[14], gameWorld.sequenceData[14]);
        }

        // Effect files hold three parts: sheet data, frames and sequences.
        short[][][] effectData = DataLoader.loadData("/a.dat");
        trailEffect = new FrameAnimation(super.screen, GraphicsUtil.loadImage("/a.png"), effectData[0][0], effectData[1], effectData[2]);

        effectData = DataLoader.loadData("/crash.dat");
        crashEffect = new ClippedSpriteLayer(super.screen,
                GraphicsUtil.loadImage("/crash.png"), GraphicsUtil.loadImage("/crashShadow.png"),
                effectData[0][0], effectData[1], effectData[2]);

        effectData = DataLoader.loadData("/blood.dat");
        bloodEffect = new FrameAnimation(super.screen, GraphicsUtil.loadImage("/blood.png"), effectData[0][0], effectData[1], effectData[2]);
    }

    /**
     * Stops all motion; tick calls it when the player is clamped at either path end and on every
     * tick with no lives.
     */
    public final void resetSwing() {
        swingSpeed = 0;
        pushForce = 0;
    }

    /**
     * Updates swingSpeed after the move tick just made, from the push key, the slope at
     * prevPathIndex and whether the player is climbing. It also fires a spark when braking hard
     * and starts the walker and trail at high downhill speed. pathIndex and prevPathIndex must
     * already hold this tick's positions.
     */
    private void updateSwing() {
        if (pushForce != 0) {
            // Climbing or level (the new point is not lower on screen), on a sloped point, pushing
            // the way the player moves or from rest: below 20 the push adds only 1; at 20 or more
            // the slope applies but the speed cannot fall under 20. E.g. 25 with slope -8 gives
            // 17, raised to 20.
            if (pathPoints[prevPathIndex][1] >= pathPoints[pathIndex][1] && pathPoints[pathIndex][2] != 0 && swingSpeed * pushForce >= 0) {
                if (swingSpeed > -20 && swingSpeed < 20) {
                    swingSpeed += pushForce > 0 ? 1 : -1;
                } else {
                    swingSpeed += pathPoints[prevPathIndex][2];
                    if (swingSpeed > -20 && swingSpeed < 20) {
                        swingSpeed = swingSpeed > 0 ? 20 : -20;
                    }
                }
            } else if (swingSpeed == 0) {
                // Starting from rest: the slope plus twice the push, e.g. push 4 on a flat point
                // gives 8.
                swingSpeed += pathPoints[prevPathIndex][2] + (pushForce << 1);
            } else if (swingSpeed * pushForce > 0) {
                // Pushing along the motion on a downhill or flat point adds the slope plus half
                // the push, i.e. 2 either way.
                swingSpeed += pathPoints[prevPathIndex][2] + (pushForce >> 1);
            } else if (swingSpeed * pushForce < 0) {
                // Pushing against the motion brakes. A spark fires at the previous point when the
                // speed is 24 or more either way, then the slope plus twice the push applies; if
                // that stops or reverses the player, the new speed is limited to 8 either way.
                // E.g. speed 2, push -4, slope -10 gives -16, limited to -8.
                if (isAliveAndNotCrashing() && (swingSpeed >= 24 || swingSpeed <= -24)) {
                    fireBullet(pathPoints[prevPathIndex][0], pathPoints[prevPathIndex][1], true);
                }
                swingSpeed += pathPoints[prevPathIndex][2] + (pushForce << 1);
                if (swingSpeed * pushForce >= 0) {
                    if (swingSpeed > 8) {
                        swingSpeed = 8;
                    } else if (swingSpeed < -8) {
                        swingSpeed = -8;
                    }
                }
            }
        } else {
            // No push: only the slope acts.
            swingSpeed += pathPoints[prevPathIndex][2];
        }
        // Friction while no key pushes: 1 per tick on a flat point, 1 every other tick on a sloped
        // one.
        if (swingSpeed != 0 && pushForce == 0) {
            if (pathPoints[prevPathIndex][2] == 0) {
                if (pushForce == 0) {
                    swingSpeed = swingSpeed > 0 ? swingSpeed - 1 : swingSpeed + 1;
                }
            } else if (super.screen.tick % 2 == 0) {
                swingSpeed = swingSpeed > 0 ? swingSpeed - 1 : swingSpeed + 1;
            }
        }
        // Hard limit of 48 each way, i.e. at most 12 points per tick.
        if (swingSpeed > 48) {
            swingSpeed = 48;
        } else if (swingSpeed < -48) {
            swingSpeed = -48;
        }
        // Walker and trail run only at 40 or more either way, and restart only while moving down
        // the screen, alive and not crashing, after the walker's previous run has finished;
        // sequence 8 is used when moving right or straight down, 7 when moving left.
        if (swingSpeed < 40 && swingSpeed > -40) {
            walker.stop();
            trailEffect.stop();
        } else if (isAliveAndNotCrashing() && pathPoints[pathIndex][1] > pathPoints[prevPathIndex][1] && walker.finished) {
            if (pathPoints[prevPathIndex][0] <= pathPoints[pathIndex][0]) {
                walker.startSequence(8, 1);
                trailEffect.startSequence(0, 1);
            } else {
                walker.startSequence(7, 1);
                trailEffect.startSequence(0, 1);
            }
        }
    }

    /**
     * Activates the first free slot at x, y and starts its animation; when all ten are busy
     * nothing is spawned. With playEffect false it also advances the tally sweep: slideSpeed grows
     * by 3 and slideX by the new speed, so from speed 2 the steps are 5, 8, 11 and so on.
     */
    public final void fireBullet(int x, int y, boolean playEffect) {
        int idx = 0;
        while (idx < bulletStates.length) {
            if (bulletStates[idx][2] == 0) {
                bulletStates[idx][0] = x;
                bulletStates[idx][1] = y;
                bulletStates[idx][2] = 1;
                bullets[idx].startSequence(0, -1);
                break;
            }
            idx++;
        }
        if (!playEffect) {
            slideSpeed += 3;
            slideX += slideSpeed;
        }
    }

    /**
     * Moves the view toward a target that puts the current point at (120, 160), clamped so the map
     * edges never come inside the 240 by 320 screen; e.g. on an 800-wide map x 300 gives target
     * -180, while x 700 gives 240 - 800 = -560.
     */
    private void updateCamera() {
        short vx = pathPoints[pathIndex][0];
        short vy = pathPoints[pathIndex][1];

        int targetX = vx <= 120 ? 0 : (vx >= TrackMap.mapWidth - 120 ? 240 - TrackMap.mapWidth : -(vx - 120));
        int targetY = vy <= 160 ? 0 : (vy >= TrackMap.mapHeight - 160 ? 320 - TrackMap.mapHeight : -(vy - 160));

        int delta;
        if (cameraX != targetX) {
            // Eases a quarter of the gap per tick; the shift floors, so a gap of -3 gives -1, and
            // a gap of 1 to 3 gives 0, raised to 1, so the camera reaches the target exactly
            // without overshooting.
            delta = targetX - cameraX >> 2;
            if (delta == 0) {
                delta = cameraX > targetX ? -1 : 1;
            }
            cameraX += delta;
            if (cameraSnap) {
                cameraX = targetX;
            }
        }
        if (cameraY != targetY) {
            delta = targetY - cameraY >> 2;
            if (delta == 0) {
                delta = cameraY > targetY ? -1 : 1;
            }
            cameraY += delta;
            if (cameraSnap) {
                cameraY = targetY;
            }
        }
        TrackMap.viewX = cameraX;
        TrackMap.viewY = cameraY;

        // offsetX = cameraX - cameraX * mapOffsetX / (mapWidth - 240), dividing after the
        // multiply; e.g. an 800-wide map, mapOffsetX 250 and cameraX -280 give -280 + 125 = -155.
        super.screen.backdrop.offsetX = cameraX - (cameraX * mapOffsetX / (TrackMap.mapWidth - 240));
        super.screen.backdrop.offsetY = cameraY - (cameraY * mapOffsetY / (TrackMap.mapHeight - 320));
    }

    /**
     * Fills the first free firework slot; when all 200 are in use the particle is dropped. The
     * speed is stored in column 0, whose nonzero value marks the slot in use.
     */
    private void spawnParticle(int x, int y, int type, int speed) {
        int idx = 0;
        while (idx < particles.length) {
            if (particles[idx][0] == 0) {
                particles[idx][0] = speed;
                particles[idx][1] = type;
                particles[idx][2] = x;
                particles[idx][3] = y;
                if (type == 0) {
                    // Shell velocity: randomInt() % 4 is within -3..3 and any nonzero value is
                    // pushed 3 further out, giving 0 or 4..6 pixels per tick either way; y
                    // velocity is -2 plus randomInt() % 10, so within -11..7.
                    particles[idx][4] = GraphicsUtil.randomInt() % 4;
                    if (particles[idx][4] > 0) {
                        particles[idx][4] += 3;
                    } else if (particles[idx][4] < 0) {
                        particles[idx][4] -= 3;
                    }
                    particles[idx][5] = -2 + GraphicsUtil.randomInt() % 10;
                } else {
                    // A trail dot lives 6 ticks and takes palette row speed - 1.
                    particles[idx][4] = 6;
                    particles[idx][5] = speed - 1;
                }
                break;
            }
            idx++;
        }
    }

    /**
     * Sides 1 and 3 pick column 0 of a random row, sides 2 and 4 column 1.
     */
    public final void onGraze(int side) {
        // tick clears grazing once animTimer passes 20, counting only ticks on which the player's
        // sequence has finished.
        grazing = true;
        animTimer = 0;
        if (side == 1 || side == 3) {
            player.startSequence(FrameTable.GRAZE_SEQUENCES[GraphicsUtil.randomInt() % 3][0], 1);
        } else if (side == 2 || side == 4) {
            player.startSequence(FrameTable.GRAZE_SEQUENCES[GraphicsUtil.randomInt() % 3][1], 1);
        }
    }

    /**
     * Takes one life and starts the crash animations; the dust sequence comes from column 1 of
     * CRASH_DUST_SEQUENCES when moving right (previous x below current x), column 0 otherwise. The
     * first two hits play player sequences 2 and 4 with count 4 and the crash with count 3; the
     * last plays sequence 6 and the crash once. At 0 lives nothing restarts but crashing is still
     * set.
     */
    public final void onHit() {
        int side = 0;
        if (pathPoints[prevPathIndex][0] < pathPoints[pathIndex][0]) {
            side = 1;
        }
        if (lives == 3) {
            lives--;
            player.startSequence(2, 4);
            crashEffect.startSequence(0, 3);
            dustEffect.startSequence(FrameTable.CRASH_DUST_SEQUENCES[GraphicsUtil.randomInt() % 3][side], 1);
        } else if (lives == 2) {
            lives--;
            player.startSequence(4, 4);
            crashEffect.startSequence(0, 3);
            dustEffect.startSequence(FrameTable.CRASH_DUST_SEQUENCES[GraphicsUtil.randomInt() % 3][side], 1);
        } else if (lives == 1) {
            lives--;
            player.startSequence(6, 1);
            crashEffect.startSequence(0, 1);
            dustEffect.startSequence(FrameTable.CRASH_DUST_SEQUENCES[GraphicsUtil.randomInt() % 3][side], 1);
        }
        // tick waits for the crash, dust and player animations to finish before clearing crashing
        // and, at 0 lives, starting death sequence 25.
        crashing = true;
        grazing = false;
        animTimer = 0;
    }

    /**
     * Ends a cleared stage. Stage 1 only opens a hint and returns; other stages open the tally
     * panel, which grows from 16 to 208 square, with the sweep starting at slideX 120 - 96 = 24
     * and slideY panelTop + 8 = 118.
     */
    private void finishStage() {
        // Unlocks the next stage and saves only when that raises unlockedStage, and never past the
        // last stage.
        if (super.screen.currentStage < super.screen.lastStage && super.screen.currentStage + 1 > super.screen.unlockedStage) {
            super.screen.unlockedStage = super.screen.currentStage + 1;
            super.screen.saveProgress();
        }
        if (super.screen.currentStage == 1) {
            score = 0;
            super.screen.selectedRow = -1;
            hintPanel.open(9, 1);
            return;
        }
        super.screen.refresh();
        scoreMode = true;
        releaseResources();
        showResult = false;
        panelWidth = 16;
        panelHeight = 16;
        panelExpanding = true;
        panelFullHeight = 208;
        panelFullWidth = 208;
        slideX = 120 - (panelFullWidth - 16 >> 1);
        slideY = panelTop + 8;
        slideSpeed = 2;
        // On the last stage or beyond, a total above scoreTable[9][3] is inserted into the
        // high-score table; the total counts the bonus, e.g. 2 lives at stepScore 400 add 800 to
        // score.
        if (score + lives * stepScore > super.screen.scoreTable[9][3] && super.screen.currentStage >= super.screen.lastStage) {
            stagePassed = false;
            super.screen.rankScreen.insertScore(super.screen.scoreTable, score + lives * stepScore, super.screen.reelSymbols);
        }
    }

    /**
     * Draws fireworks in screen coordinates: trail dots first as 2 by 2 squares, then rising
     * shells (y velocity 0 or less), then falling ones on top. Shells use bullets[0]'s cells, with
     * frame tick % 15 / 5 stepping 0, 1, 2 every five ticks.
     */
    private void drawParticles(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0xFF0000);
        int animFrame = super.screen.tick % 15 / 5;
        int idx;
        for (idx = 0; idx < particles.length; idx++) {
            if (particles[idx][0] != 0 && particles[idx][1] == 1) {
                g.setColor(colorPalette[particles[idx][5]][particles[idx][4]]);
                g.fillRect(particles[idx][2] - 1, particles[idx][3] - 1, 2, 2);
            }
        }
        for (idx = 0; idx < particles.length; idx++) {
            if (particles[idx][0] != 0 && particles[idx][1] == 0 && particles[idx][5] <= 0) {
                bullets[0].drawTileCells(g, particles[idx][2], particles[idx][3], animFrame);
            }
        }
        for (idx = 0; idx < particles.length; idx++) {
            if (particles[idx][0] != 0 && particles[idx][1] == 0 && particles[idx][5] > 0) {
                bullets[0].drawTileCells(g, particles[idx][2], particles[idx][3], animFrame);
            }
        }
    }

    /**
     * Draws the backdrop sprites shifted by the backdrop offset, skipping any whose left edge is
     * at or past 240 or whose right edge is at or left of 0.
     */
    private void drawBackgroundSprites(Graphics g) {
        if (super.screen.currentStage >= 17) {
            if (effectSprites != null) {
                for (int i = 0; i < effectSprites.length; i++) {
                    if (effectSprites[i] != null) {
                        StarCell star = effectSprites[i];
                        // Above 10 the counter selects one frame, otherwise the frame at source
                        // y = frameHeight. The counter only advances while the star is on screen.
                        int sx = star.x + star.context.backdrop.offsetX;
                        if (sx > -star.frameWidth && sx < 240) {
                            if (star.blinkCounter > 10) {
                                GraphicsUtil.drawRegion(g, StarCell.starImage, star.x + star.context.backdrop.offsetX, star.y + star.context.backdrop.offsetY, star.frameWidth, star.frameHeight, 0, 0);
                            } else {
                                GraphicsUtil.drawRegion(g, StarCell.starImage, star.x + star.context.backdrop.offsetX + 7, star.y + star.context.backdrop.offsetY + 37, star.frameWidth, star.smallFrameHeight, 0, star.frameHeight);
                            }
                            star.blinkCounter++;
                            if (star.blinkCounter > 20) {
                                star.blinkCounter = 0;
                            }
                        }
                    }
                }
            }
        } else if (coinSprites != null) {
            for (int i = 0; i < coinSprites.length; i++) {
                if (coinSprites[i] != null) {
                    CoinSprite sp = coinSprites[i];
                    int sx = sp.x + sp.context.backdrop.offsetX;
                    if (sx > -CoinSprite.width && sx < 240) {
                        g.drawImage(CoinSprite.image, sx, sp.y + sp.context.backdrop.offsetY, 0);
                    }
                }
            }
        }
    }

    /**
     * Chooses one full-screen view in priority order: upload success, upload failure, upload in
     * progress, score-submit prompt, the panel in scoreMode, then gameplay with HUD. Each of the
     * first five returns without drawing the play field.
     */
    public final void paint(Graphics g) {
        // uploadState 1 and 0 are the upload results and -1 means none; 继续 (continue) is shown
        // bottom-right, and keyPressed dismisses these screens with -7.
        if (GameContext.uploadState == 1) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xFFFFFF);
            g.drawString("上传积分成功", 120, 160, Graphics.TOP | Graphics.HCENTER);
            g.drawString("继续", 237, 317, Graphics.BOTTOM | Graphics.RIGHT);
            return;
        }
        if (GameContext.uploadState == 0) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xFFFFFF);
            g.drawString("上传积分失败", 120, 160, Graphics.TOP | Graphics.HCENTER);
            g.drawString("继续", 237, 317, Graphics.BOTTOM | Graphics.RIGHT);
            return;
        }
        if (GameContext.uploading) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xFFFFFF);
            // The uploading text cycles over four frames: frame 0 resets it to 上传中 (uploading) and
            // each of the next three adds a dot.
            if (GameContext.uploadFrames % 4 != 0) {
                GameContext.uploadText.append(".");
            } else {
                GameContext.uploadText.delete(0, GameContext.uploadText.length());
                GameContext.uploadText.append("上传中");
            }
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xFFFFFF);
            g.drawString(GameContext.uploadText.toString(), 120, 160, Graphics.TOP | Graphics.HCENTER);
            GameContext.uploadFrames++;
            return;
        }
        // Submit prompt: shows the total score + lives * stepScore with 是 (yes) bottom-left and 否
        // (no) bottom-right; keyPressed submits on -6 and cancels on -7.
        if (GameContext.showingScore) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xFFFFFF);
            g.drawString("当前成绩", 120, 160 - 3 * DramaTables.lineHeight, Graphics.TOP | Graphics.HCENTER);
            g.drawString(new StringBuffer().append("").append(score + lives * stepScore).toString(), 120,
                    160 - 2 * DramaTables.lineHeight, Graphics.TOP | Graphics.HCENTER);
            g.drawString("是否提交成绩？", 120, 160 - 1 * DramaTables.lineHeight, Graphics.TOP | Graphics.HCENTER);
            g.drawString("选择 是 提交成绩", 120, 160, Graphics.TOP | Graphics.HCENTER);
            g.drawString("选择 否 继续游戏", 120, 160 + DramaTables.lineHeight, Graphics.TOP | Graphics.HCENTER);
            g.drawString("是", 3, 317, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("否", 237, 317, Graphics.BOTTOM | Graphics.RIGHT);
            return;
        }
        if (scoreMode) {
            // The labelled block lets the game-over branch hand over to the submit prompt without
            // drawing the menu this frame.
            panel:
            if (!MainMenuScreen.dialog.visible) {
                g.setClip(0, 0, 240, 320);
                // Panel centred on the screen at its current animated size.
                super.screen.drawPanel(g, 240 - panelWidth >> 1, 320 - panelHeight >> 1, panelWidth, panelHeight);
                // At the path end this is the stage-clear tally; otherwise it is the game-over
                // menu.
                if (pathIndex == endPathIndex - 1) {
                    int rowY = panelTop - 16;
                    super.screen.sprites.drawSprite(g, 120, rowY, 3);
                    rowY += 16;
                    // Rows are clipped to the panel's inner area 4 pixels in from each edge, so
                    // nothing shows outside the growing panel.
                    g.setClip((240 - panelWidth >> 1) + 4, (320 - panelHeight >> 1) + 4, panelWidth - 8, panelHeight - 8);
                    g.setColor(0xFFFFFF);
                    g.fillRect(45, rowY, 150, 16);
                    g.fillRect(45, rowY + rowHeight, 150, 16);
                    g.fillRect(45, rowY + (rowHeight << 1), 150, 16);
                    g.fillRect(45, rowY + rowHeight * 3, 150, 16);
                    // Each row's content appears once slideY passes its centre line. With panelTop
                    // 110 and rowHeight 35 the centres are 118, 153, 188 and 223, and the sweep,
                    // starting at slideY 118, reveals each row as it drops to the next one.
                    rowY += 8;
                    if (slideY > rowY) {
                        super.screen.sprites.drawSprite(g, 80, rowY, 5);
                        super.screen.sprites.drawSprite(g, 151, rowY, 30);
                        super.screen.sprites.drawSprite(g, 161, rowY, 31);
                        GraphicsUtil.drawDigits(g, super.screen.font, new StringBuffer().append("").append(lives).toString(),
                                168, rowY - 6);
                    }
                    int stepRowY = rowY + rowHeight;
                    if (slideY > stepRowY) {
                        super.screen.sprites.drawSprite(g, 80, stepRowY, 6);
                        // Right-aligns the number at 9 pixels per digit: 420 has 3 digits, giving
                        // textX 154, with the digits drawn from 150.
                        int textX = 177 - 9 * new StringBuffer().append("").append(stepScore).toString().length() + 4;
                        super.screen.sprites.drawSprite(g, textX - 14, stepRowY, 29);
                        GraphicsUtil.drawDigits(g, super.screen.font, new StringBuffer().append("").append(stepScore).toString(),
                                textX - 4, stepRowY - 6);
                    }
                    int bonusRowY = stepRowY + rowHeight;
                    if (slideY > bonusRowY) {
                        super.screen.sprites.drawSprite(g, 80, bonusRowY, 7);
                        int textX = 177 - 9 * new StringBuffer().append("").append(lives * stepScore).toString().length() + 4;
                        super.screen.sprites.drawSprite(g, textX - 41, bonusRowY, 29);
                        super.screen.sprites.drawSprite(g, textX - 31, bonusRowY, 31);
                        super.screen.sprites.drawSprite(g, textX - 21, bonusRowY, 30);
                        super.screen.sprites.drawSprite(g, textX - 11, bonusRowY, 32);
                        GraphicsUtil.drawDigits(g, super.screen.font,
                                new StringBuffer().append("").append(lives * stepScore).toString(), textX, bonusRowY - 6);
                    }
                    int totalRowY = bonusRowY + rowHeight;
                    if (slideY > totalRowY) {
                        super.screen.sprites.drawSprite(g, 80, totalRowY, 8);
                        String total = new StringBuffer().append("").append(score + lives * stepScore).toString();
                        GraphicsUtil.drawDigits(g, super.screen.font, total, 177 - 9 * total.length() + 4, totalRowY - 6);
                    }
                    // Soft keys show for any stage up to the last; on the last stage or beyond the
                    // fireworks keep drawing over the tally.
                    if (showResult) {
                        if (super.screen.currentStage <= super.screen.lastStage) {
                            super.screen.softKeyBar.draw(g, (byte) 2, (byte) -1, (byte) 4);
                        }
                        if (super.screen.currentStage >= super.screen.lastStage) {
                            drawParticles(g);
                        }
                    }
                } else {
                    // drawFrontLayer sets confirmPending on every gameplay frame, so the first
                    // game-over menu frame switches to the submit prompt instead.
                    if (GameContext.confirmPending) {
                        GameContext.showingScore = true;
                        GameContext.confirmPending = false;
                        break panel;
                    }
                    super.screen.sprites.drawSprite(g, 120, 150, 89);
                    super.screen.sprites.drawSprite(g, 120, 170, 86);
                    // The panel is 40 px taller when the score entered the high-score table: a third item,
                    // the table (menuCursor 2), shows there.
                    if (panelFullHeight > 104) {
                        g.setColor(0x6B4A2B);
                        g.setFont(DramaTables.font);
                        g.drawString("排行榜", 120, 190 - (DramaTables.lineHeight >> 1), Graphics.TOP | Graphics.HCENTER);
                    }
                    // Cursor beside entry menuCursor, 20 pixels apart, bobbing 1 pixel on odd
                    // ticks.
                    g.drawImage(super.screen.cursorImage, 160, 150 + menuCursor * 20 - super.screen.tick % 2, 0);
                }
                // Sparks, including the tally sweep, are drawn here with no view offset.
                if (g != super.screen.backBuffer) {
                    super.screen.stage.drawBullets(g, 0, 0);
                }
            }
            // The main-menu confirmation dialog is drawn over the panel with its own soft keys.
            if (MainMenuScreen.dialog != null && MainMenuScreen.dialog.visible) {
                MainMenuScreen.dialog.paint(g);
                super.screen.softKeyBar.draw(g, (byte) 0, (byte) -1, (byte) 7);
            }
            return;
        }
        TraceLog.log.append("L963");
        // Gameplay view, back to front: backdrop, background sprites, the track with sprites, the
        // track overlay with sprites again, then the HUD.
        super.screen.backdrop.render(g);
        TraceLog.log.append("L965");
        drawBackgroundSprites(g);
        TraceLog.log.append("L967");
        drawBackLayer(g);
        TraceLog.log.append("L972");
        drawFrontLayer(g);
        TraceLog.log.append("L975");
        g.drawImage(topRightImage, 240 - topRightImage.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
        // Blood frame 3 - lives: 0 at full lives, 3 with none left.
        bloodEffect.drawTileCells(g, 203, 4, 3 - lives);
        g.drawImage(certImage, 120, 0, Graphics.TOP | Graphics.HCENTER);
        // Stage number as two digits, e.g. stage 7 as 07.
        GraphicsUtil.drawDigits(g, super.screen.font,
                new StringBuffer().append(super.screen.currentStage / 10).append("").append(super.screen.currentStage % 10).toString(), 98, 4);
        g.drawImage(topLeftImage, 0, 0, 0);
        // Remaining bonus per life at the top left.
        GraphicsUtil.drawDigits(g, super.screen.font, new StringBuffer().append("").append(stepScore).toString(), 15, 4);
        TraceLog.log.append("L978");
        if (gameOver) {
            g.drawImage(super.screen.bannerImage, 120, 162, Graphics.VCENTER | Graphics.HCENTER);
            super.screen.sprites.drawSprite(g, 120, 160, 41);
        } else if (pathIndex == endPathIndex - 1) {
            // The pass image appears only while end sequence 21 or 22 is current; on the last
            // stage the game-pass image and fireworks replace the stage-pass image.
            if (player.sequenceIndex == 21 || player.sequenceIndex == 22) {
                if (super.screen.currentStage >= super.screen.lastStage) {
                    g.drawImage(gamePassImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                    drawParticles(g);
                } else {
                    g.drawImage(stagePassImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                }
            }
        } else {
            super.screen.softKeyBar.draw(g, (byte) 2, (byte) -1, (byte) 3);
        }
        if (hintShown) {
            hintPanel.paint(g);
        }
    }

    /**
     * First pass of the play field: both track layers, sparks, then the player, crash, dust and
     * walker at their path point shifted by the view, then the world's own paint. drawFrontLayer
     * repeats the sprites above the track overlay.
     */
    private void drawBackLayer(Graphics g) {
        TrackMap world = TrackMap.current();
        world.background.paint(g);
        world.foreground.paint(g);
        drawBullets(g, TrackMap.viewX, TrackMap.viewY);
        // The player's base cells depend on lives: cell 0 at 3, 8 at 2, 10 at 1, none at 0; while
        // sequence 1 is current, cell 2 is used regardless.
        if (player.sequenceIndex == 1) {
            player.drawSequenceFrame(g, pathPoints[pathIndex][0] + TrackMap.viewX, pathPoints[pathIndex][1] + TrackMap.viewY + bodyOffset, 2);
        } else if (lives == 3) {
            player.drawSequenceFrame(g, pathPoints[pathIndex][0] + TrackMap.viewX, pathPoints[pathIndex][1] + TrackMap.viewY + bodyOffset, 0);
        } else if (lives == 2) {
            player.drawSequenceFrame(g, pathPoints[pathIndex][0] + TrackMap.viewX, pathPoints[pathIndex][1] + TrackMap.viewY + bodyOffset, 8);
        } else if (lives == 1) {
            player.drawSequenceFrame(g, pathPoints[pathIndex][0] + TrackMap.viewX, pathPoints[pathIndex][1] + TrackMap.viewY + bodyOffset, 10);
        }
        // The current sequence frame is drawn only from the second tick after init.
        if (startupFrames >= 1) {
            player.drawTile(g, pathPoints[pathIndex][0] + TrackMap.viewX, pathPoints[pathIndex][1] + TrackMap.viewY + bodyOffset);
        }
        if (crashing) {
            // The crash effect sits 5 pixels right of and above the player.
            crashEffect.drawTile(g, pathPoints[pathIndex][0] + TrackMap.viewX + 5, pathPoints[pathIndex][1] + TrackMap.viewY + bodyOffset - 5);
            dustEffect.drawTile(g, pathPoints[pathIndex][0] + TrackMap.viewX, pathPoints[pathIndex][1] + TrackMap.viewY + bodyOffset);
        }
        walker.drawTile(g, pathPoints[pathIndex][0] + TrackMap.viewX, pathPoints[pathIndex][1] + TrackMap.viewY);
        GameWorld.forContext(super.screen).paint(g);
    }

    /**
     * Draws active slots at their position plus the given offset: the view offset for sparks on
     * the track, 0 for the tally sweep.
     */
    private void drawBullets(Graphics g, int offsetX, int offsetY) {
        int idx = 0;
        while (idx < bulletStates.length) {
            if (bulletStates[idx][2] == 1) {
                bullets[idx].drawSequenceTile(g, bulletStates[idx][0] + offsetX, bulletStates[idx][1] + offsetY);
            }
            idx++;
        }
    }

    /**
     * Second pass: track overlays, then the sprites again above them, drops and particles from the
     * world pools, and every live actor according to its charId.
     */
    private void drawFrontLayer(Graphics g) {
        TrackMap world = TrackMap.current();
        world.background.paintOverlay(g);
        world.foreground.paintOverlay(g);
        drawBullets(g, TrackMap.viewX, TrackMap.viewY);
        // Cells 0, 7 and 9 for lives 3, 2 and 1 in this pass.
        if (lives == 3) {
            player.drawTileCells(g, pathPoints[pathIndex][0] + TrackMap.viewX, pathPoints[pathIndex][1] + TrackMap.viewY + bodyOffset, 0);
        } else if (lives == 2) {
            player.drawTileCells(g, pathPoints[pathIndex][0] + TrackMap.viewX, pathPoints[pathIndex][1] + TrackMap.viewY + bodyOffset, 7);
        } else if (lives == 1) {
            player.drawTileCells(g, pathPoints[pathIndex][0] + TrackMap.viewX, pathPoints[pathIndex][1] + TrackMap.viewY + bodyOffset, 9);
        }
        if (startupFrames >= 1) {
            player.drawSequenceTile(g, pathPoints[pathIndex][0] + TrackMap.viewX, pathPoints[pathIndex][1] + TrackMap.viewY + bodyOffset);
        }
        if (crashing) {
            crashEffect.drawSequenceTile(g, pathPoints[pathIndex][0] + TrackMap.viewX + 5, pathPoints[pathIndex][1] + TrackMap.viewY + bodyOffset - 5);
            dustEffect.drawSequenceTile(g, pathPoints[pathIndex][0] + TrackMap.viewX, pathPoints[pathIndex][1] + TrackMap.viewY + bodyOffset);
        }
        walker.drawSequenceTile(g, pathPoints[pathIndex][0] + TrackMap.viewX, pathPoints[pathIndex][1] + TrackMap.viewY);
        trailEffect.drawSequenceTile(g, pathPoints[pathIndex][0] + TrackMap.viewX, pathPoints[pathIndex][1] + TrackMap.viewY - 5);
        GameWorld gameWorld = GameWorld.forContext(super.screen);
        // A drop is drawn while its column 3 is 1, a particle while its column 7 is 1; a particle
        // sits at columns 0 plus 2 and 1 plus 3, with column 6 as its cell.
        if (gameWorld.drops != null) {
            for (int i = 0; i < gameWorld.drops.length; i++) {
                if (gameWorld.drops[i][3] == 1) {
                    gameWorld.dropAnims[i].drawSequenceTile(g, gameWorld.drops[i][0] + TrackMap.viewX, gameWorld.drops[i][1] + TrackMap.viewY);
                }
            }
        }
        if (gameWorld.particles != null) {
            for (int i = 0; i < gameWorld.particles.length; i++) {
                if (gameWorld.particles[i][7] == 1) {
                    gameWorld.particleAnim.drawTileCells(g, gameWorld.particles[i][0] + gameWorld.particles[i][2] + TrackMap.viewX, gameWorld.particles[i][1] + gameWorld.particles[i][3] + TrackMap.viewY, gameWorld.particles[i][6]);
                }
            }
        }
        // cameraX equals TrackMap.viewX after updateCamera.
        for (int i = 0; i < gameWorld.actors.length; i++) {
            if (gameWorld.actors[i] == null || gameWorld.actors[i].dead) {
                continue;
            }
            Actor actor = gameWorld.actors[i];
            // Each kind draws the animations whose hitFlags entry is set: one for most kinds, two
            // for 3 and 7, four for 12. Kinds 13, 14 and any other value draw nothing.
            switch (actor.charId) {
                case 0:
                    if (actor.hitFlags[0]) {
                        actor.anims[0].drawSequenceTile(g, GameWorld.stage.cameraX + actor.x, GameWorld.stage.cameraY + actor.y);
                    }
                    break;
                case 1:
                    if (actor.hitFlags[0]) {
                        actor.anims[0].drawSequenceTile(g, GameWorld.stage.cameraX + actor.x, GameWorld.stage.cameraY + actor.y);
                    }
                    break;
                case 2:
                    if (actor.hitFlags[0]) {
                        actor.anims[0].drawSequenceTile(g, GameWorld.stage.cameraX + actor.x, GameWorld.stage.cameraY + actor.y);
                    }
                    break;
                case 3:
                    if (actor.hitFlags[0]) {
                        actor.anims[0].drawSequenceTile(g, GameWorld.stage.cameraX + actor.x, GameWorld.stage.cameraY + actor.y);
                    }
                    if (actor.hitFlags[1]) {
                        actor.anims[1].drawSequenceTile(g, GameWorld.stage.cameraX + actor.x, GameWorld.stage.cameraY + actor.y);
                    }
                    break;
                case 4:
                    if (actor.hitFlags[0]) {
                        actor.anims[0].drawSequenceTile(g, GameWorld.stage.cameraX + actor.x, GameWorld.stage.cameraY + actor.y);
                    }
                    break;
                case 5:
                    if (actor.hitFlags[0]) {
                        actor.anims[0].drawSequenceTile(g, GameWorld.stage.cameraX + actor.x, GameWorld.stage.cameraY + actor.y);
                    }
                    break;
                case 6:
                    if (actor.hitFlags[0]) {
                        actor.anims[0].drawSequenceTile(g, GameWorld.stage.cameraX + actor.x, GameWorld.stage.cameraY + actor.y);
                    }
                    break;
                case 7:
                    if (actor.hitFlags[0]) {
                        actor.anims[0].drawSequenceTile(g, GameWorld.stage.cameraX + actor.x, GameWorld.stage.cameraY + actor.y);
                    }
                    if (actor.hitFlags[1]) {
                        actor.anims[1].drawSequenceTile(g, GameWorld.stage.cameraX + actor.x, GameWorld.stage.cameraY + actor.y);
                    }
                    break;
                // Kind 8 is placed on the path point tileColumn, not at its x, y.
                case 8:
                    if (actor.hitFlags[0]) {
                        actor.anims[0].drawSequenceTile(g, GameWorld.stage.pathPoints[actor.tileColumn][0] + TrackMap.viewX, GameWorld.stage.pathPoints[actor.tileColumn][1] + TrackMap.viewY);
                    }
                    break;
                case 9:
                    if (actor.hitFlags[0]) {
                        actor.anims[0].drawSequenceTile(g, GameWorld.stage.cameraX + actor.x, GameWorld.stage.cameraY + actor.y);
                    }
                    break;
                case 10:
                    if (actor.hitFlags[0]) {
                        actor.anims[0].drawSequenceTile(g, GameWorld.stage.cameraX + actor.x, GameWorld.stage.cameraY + actor.y);
                    }
                    break;
                // Kind 11 draws itself through Actor.draw.
                case 11:
                    actor.draw(g);
                    break;
                case 12:
                    if (actor.hitFlags[0]) {
                        actor.anims[0].drawSequenceTile(g, GameWorld.stage.cameraX + actor.x, GameWorld.stage.cameraY + actor.y);
                    }
                    if (actor.hitFlags[1]) {
                        actor.anims[1].drawSequenceTile(g, GameWorld.stage.cameraX + actor.x, GameWorld.stage.cameraY + actor.y);
                    }
                    if (actor.hitFlags[2]) {
                        actor.anims[2].drawSequenceTile(g, GameWorld.stage.cameraX + actor.x, GameWorld.stage.cameraY + actor.y);
                    }
                    if (actor.hitFlags[3]) {
                        actor.anims[3].drawSequenceTile(g, GameWorld.stage.cameraX + actor.x, GameWorld.stage.cameraY + actor.y);
                    }
                    break;
                case 15:
                    if (actor.hitFlags[0]) {
                        actor.anims[0].drawSequenceTile(g, GameWorld.stage.cameraX + actor.x, GameWorld.stage.cameraY + actor.y);
                    }
                    break;
                case 16:
                    if (actor.hitFlags[0]) {
                        actor.anims[0].drawSequenceTile(g, GameWorld.stage.cameraX + actor.x, GameWorld.stage.cameraY + actor.y);
                    }
                    break;
                default:
                    break;
            }
        }
        // Set on every gameplay frame; a score-mode paint or the tally's confirm key turns it into
        // the submit prompt.
        GameContext.confirmPending = true;
    }

    /**
     * Appends one # to a label until it holds five characters, e.g. an empty label reaches #####
     * after five calls and then stays.
     */
    private static void markLabel(int label) {
        if (GameContext.labels[label].length() < 5) {
            GameContext.labels[label] += "#";
        }
    }

    /**
     * Two modes: normally the key goes to the dialog, the panel or play; while the submit prompt
     * or an upload result shows, only -7 (close) and -6 (submit) do anything.
     */
    public final void keyPressed(int keyCode) {
        if (!GameContext.showingScore && GameContext.uploadState == -1) {
            if (MainMenuScreen.dialog != null && MainMenuScreen.dialog.visible) {
                MainMenuScreen.dialog.keyPressed(keyCode);
                return;
            }
            if (scoreMode) {
                // Stage-clear tally: before showResult, select jumps the sweep to the end once the
                // panel has settled; after it, -6 goes to state 5 and -7, -5 or 5 confirm.
                if (pathIndex == endPathIndex - 1) {
                    if (showResult) {
                        if (super.screen.currentStage <= super.screen.lastStage) {
                            if (keyCode == -6) {
                                super.screen.setState(5);
                                return;
                            }
                            if (keyCode == -7 || keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
                                // The first confirm after play shows the submit prompt; choosing 否
                                // there re-sends -7 and lands here again with confirmPending
                                // cleared.
                                if (GameContext.confirmPending) {
                                    GameContext.showingScore = true;
                                    GameContext.confirmPending = false;
                                    return;
                                }
                                // State 17 when the stage has a dialogue entry in DramaTables, 16
                                // otherwise.
                                if (DramaTables.dialogueIds[super.screen.currentStage - 1] != -1) {
                                    super.screen.setState(17);
                                } else {
                                    super.screen.setState(16);
                                }
                                // The bonus is banked into score before dispose, and
                                // confirmPending is rearmed for the next panel.
                                score += lives * stepScore;
                                scoreMode = false;
                                dispose();
                                GameContext.confirmPending = true;
                                return;
                            }
                        }
                    } else if (!panelExpanding && panelWidth == panelFullWidth - 16 && panelHeight == panelFullHeight - 16
                            && (keyCode == -5 || keyCode == Canvas.KEY_NUM5)) {
                        // panelTop plus four rows is 250, below the last row's centre at 223, so
                        // every row shows at once.
                        slideY = panelTop + (rowHeight << 2);
                        if (super.screen.currentStage <= super.screen.lastStage) {
                            super.screen.softKeyBar.draw(super.screen.backBuffer, (byte) 2, (byte) -1, (byte) 4);
                        }
                        showResult = true;
                    }
                    return;
                }
                if (gameOver) {
                    // Menu keys act only once the panel has settled at 16 under full size.
                    if (panelWidth == panelFullWidth - 16 && panelHeight == panelFullHeight - 16) {
                        if (keyCode == -1 || keyCode == Canvas.KEY_NUM2) {
                            // The cursor wraps over the two entries, 0 and 1.
                            // Three (0..2, the third the high-score table) when the score entered the table.
                            menuCursor--;
                            if (menuCursor < 0) {
                                menuCursor = panelFullHeight > 104 ? 2 : 1;
                            }
                            return;
                        }
                        if (keyCode == Canvas.KEY_NUM8 || keyCode == -2) {
                            menuCursor++;
                            if (menuCursor > (panelFullHeight > 104 ? 2 : 1)) {
                                menuCursor = 0;
                            }
                            return;
                        }
                        if (keyCode == Canvas.KEY_NUM5 || keyCode == -5) {
                            // Entry 0 charges 100 coins, floored at 0, before switching to state 8
                            // with score cleared.
                            if (menuCursor == 0) {
                                if ((coins -= 100) < 0) {
                                    coins = 0;
                                }
                                super.screen.setState(8);
                                GameContext.confirmPending = true;
                                score = 0;
                            } else if (menuCursor == 1) {
                                MenuKeyHandler handler = new MenuKeyHandler(this);
                                score = 0;
                                MainMenuScreen.dialog.show("确定返回主菜单？", 1, handler);
                                // The stage stays in scoreMode under the dialog (paint draws it there); the
                                // handler frees the stage once 确定 leaves for the main menu.
                                return;
                            } else if (menuCursor == 2) {
                                super.screen.nextScreen = 13;
                                super.screen.setState(1);
                            }
                            // Entries 0 and 2 free the stage here; entry 1 returns earlier.
                            dispose();
                        }
                    }
                }
                return;
            }
            // An open hint gets the key first and can swallow it by returning false.
            if (hintShown && !hintPanel.handleKey(keyCode)) {
                return;
            }
            // Tutorial mode allows only 6 and -4, touchOnly only 4 and -3; both filters run before
            // the soft keys, so -6 and -7 are ignored then.
            if (tutorialMode) {
                if (keyCode != Canvas.KEY_NUM6 && keyCode != -4) {
                    return;
                }
            } else if (touchOnly && keyCode != Canvas.KEY_NUM4 && keyCode != -3) {
                return;
            }
            // No play input is taken in gameOver outside the panel. Otherwise input is accepted
            // when the current sequence has finished and death is not pending, or when the running
            // sequence is none of 13, 14, 21, 22 and 25.
            boolean canAct = gameOver && !scoreMode ? false
                    : player.finished && idleTimer != -2
                            || player.sequenceIndex != 25 && player.sequenceIndex != 13 && player.sequenceIndex != 14
                                    && player.sequenceIndex != 21 && player.sequenceIndex != 22;
            if (!canAct) {
                return;
            }
            // On the last stage the tally starts on the next key that passes the checks above at
            // the end point, instead of from tick.
            if (super.screen.currentStage >= super.screen.lastStage && pathIndex == endPathIndex - 1) {
                finishStage();
                return;
            }
            // -7 restarts through state 8 for 100 coins; -6 switches to state 5 and frees the view
            // resources.
            if (keyCode == -7) {
                if ((coins -= 100) < 0) {
                    coins = 0;
                }
                super.screen.setState(8);
                return;
            }
            if (keyCode == -6) {
                super.screen.setState(5);
                releaseResources();
                return;
            }
            // 6 or -4 pushes forward (+4), 4 or -3 backward (-4); other keys leave pushForce
            // unchanged.
            if (keyCode != Canvas.KEY_NUM6 && keyCode != -4) {
                if (keyCode == Canvas.KEY_NUM4 || keyCode == -3) {
                    pushForce = -4;
                }
                return;
            }
            pushForce = 4;
            return;
        }
        switch (keyCode) {
            // -7 closes the prompt or an upload result; outside game over the same key is then
            // sent through the normal branch, which on the tally now confirms.
            case -7:
                GameContext.showingScore = false;
                GameContext.uploading = false;
                GameContext.uploadState = -1;
                if (!gameOver) {
                    keyPressed(-7);
                }
                break;
            case -6:
                // -6 submits only from the prompt, not from an upload result.
                if (GameContext.uploadState != -1) {
                    return;
                }
                // The total picks a label: 24000 and up label 4, 18000 label 2, 12000 label 1,
                // below that label 0; e.g. 15000 marks label 1.
                if (score + lives * stepScore >= 24000) {
                    markLabel(4);
                } else if (score + lives * stepScore >= 18000) {
                    markLabel(2);
                } else if (score + lives * stepScore >= 12000) {
                    markLabel(1);
                } else {
                    markLabel(0);
                }
                // Submits the total; paint then shows the uploading text while uploading stays
                // true.
                ScoreUploader.submit(score + lives * stepScore);
                GameContext.showingScore = false;
                GameContext.uploading = true;
                return;
            default:
                break;
        }
    }

    /**
     * Advances one frame. In scoreMode only the panel, sweep, sparks and fireworks move. In play
     * it runs, in order: hint, game-over timer, start delay, player animation, sequence-end
     * events, crash handling, bonus countdown, movement with end clamps, swing physics, effects,
     * camera, coins, sparks, world update, tutorial hints and fireworks.
     */
    public final void tick() {
        if (scoreMode) {
            if (panelExpanding) {
                if (panelWidth < panelFullWidth) {
                    // Growth adds half the remaining gap but at least 16, then clamps: width 16
                    // goes 112, 160, 184, 200, 208 toward 208.
                    panelWidth += (panelFullWidth - panelWidth >> 1) < 16 ? 16 : panelFullWidth - panelWidth >> 1;
                    if (panelWidth > panelFullWidth) {
                        panelWidth = panelFullWidth;
                    }
                }
                if (panelHeight < panelFullHeight) {
                    panelHeight += (panelFullHeight - panelHeight >> 1) < 16 ? 16 : panelFullHeight - panelHeight >> 1;
                    if (panelHeight > panelFullHeight) {
                        panelHeight = panelFullHeight;
                    }
                }
                if (panelWidth == panelFullWidth && panelHeight == panelFullHeight) {
                    panelExpanding = false;
                }
            } else {
                // It then shrinks to 16 under full by half the excess but at least 2: 208 goes
                // 200, 196, 194, 192.
                if (panelWidth > panelFullWidth - 16) {
                    panelWidth -= (panelWidth - panelFullWidth + 16 >> 1) < 2 ? 2 : panelWidth - panelFullWidth + 16 >> 1;
                    if (panelWidth < panelFullWidth - 16) {
                        panelWidth = panelFullWidth - 16;
                    }
                }
                if (panelHeight > panelFullHeight - 16) {
                    panelHeight -= (panelHeight - panelFullHeight + 16 >> 1) < 2 ? 2 : panelHeight - panelFullHeight + 16 >> 1;
                    if (panelHeight < panelFullHeight - 16) {
                        panelHeight = panelFullHeight - 16;
                    }
                }
                if (panelWidth == panelFullWidth - 16 && panelHeight == panelFullHeight - 16) {
                    // Sweep: each tick a spark fires at the slide point, moving it right; past 216
                    // it returns to 24, drops one row and resets its speed. From 24 the steps 5,
                    // 8, 11 and so on cross a row in 11 ticks, and after the fourth row slideY 258
                    // exceeds 223 and the tally is complete.
                    if (pathIndex == endPathIndex - 1 && !showResult) {
                        super.screen.stage.fireBullet(slideX, slideY, false);
                        if (slideX >= 120 + (panelFullWidth - 16 >> 1)) {
                            slideX = 120 - (panelFullWidth - 16 >> 1);
                            slideY += rowHeight;
                            slideSpeed = 2;
                            if (slideY > panelTop + rowHeight * 3 + 8) {
                                showResult = true;
                            }
                        }
                    }
                    updateBullets();
                }
            }
            // The last stage keeps its fireworks going under the panel.
            if (super.screen.currentStage >= super.screen.lastStage) {
                updateFireworks();
            }
            return;
        }
        if (hintShown) {
            hintPanel.update();
        }
        if (gameOver) {
            idleTimer++;
            // After 20 ticks the menu panel opens at half height (104), or 40 taller when the
            // score beats stageTable[9][3]. From then on, scoreMode makes tick return at the
            // top, so this runs once.
            if (idleTimer >= 20) {
                menuCursor = 0;
                panelWidth = 16;
                panelHeight = 16;
                panelFullWidth = 208;
                panelFullHeight = panelFullWidth >> 1;
                super.screen.refresh();
                scoreMode = true;
                releaseResources();
                panelExpanding = true;
                // Here score excludes the bonus of the failed attempt.
                if (score > super.screen.scoreTable[9][3]) {
                    slideX = 120 - (panelFullWidth - 16 >> 1);
                    slideSpeed = 2;
                    panelFullHeight += 40;
                    stagePassed = false;
                    super.screen.rankScreen.insertScore(super.screen.scoreTable, score, super.screen.reelSymbols);
                }
            }
        }
        // The first tick after init only counts; drawing of the player's sequence frames waits for
        // it.
        if (startupFrames < 1) {
            startupFrames++;
            return;
        }
        // idleTimer states: -2 while death sequence 25 plays, -1 once it has finished, then 0 here
        // with gameOver on. From there it counts up each tick below.
        if (!gameOver && lives <= 0 && idleTimer == -1) {
            idleTimer = 0;
            super.screen.refresh();
            gameOver = true;
        }
        // While start sequence 13 plays nothing below runs: no movement, bonus countdown or
        // camera.
        player.advanceFrame();
        if (isStartAnimationPlaying()) {
            return;
        }
        // Sequence-end events: the graze counter runs out, end sequences 21 or 22 finish stages
        // before the last, and death sequence 25 moves idleTimer from -2 to -1.
        if (player.finished) {
            if (grazing) {
                animTimer++;
                if (animTimer > 20) {
                    grazing = false;
                }
            }
            switch (player.sequenceIndex) {
                case 21:
                case 22:
                    // On the last stage the tally starts from keyPressed instead.
                    if (reachedEnd && super.screen.currentStage < super.screen.lastStage) {
                        reachedEnd = false;
                        finishStage();
                    }
                    break;
                case 25:
                    if (idleTimer == -2) {
                        idleTimer = -1;
                    }
                    break;
                default:
                    break;
            }
        }
        if (crashing) {
            // Only when all three animations are done: with no lives left the death sequence
            // starts and idleTimer becomes -2.
            if (crashEffect.finished && dustEffect.finished && player.finished) {
                if (lives <= 0) {
                    player.startSequence(25, 1);
                    idleTimer = -2;
                }
                crashing = false;
            } else {
                crashEffect.advanceFrame();
                dustEffect.advanceFrame();
            }
        }
        // stepScore starts at coins and loses 1 every 10 ticks while away from the end and outside
        // gameOver. The bonus is lives * stepScore: 3 lives at 420 gives 1260.
        if (pathIndex != endPathIndex - 1 && !gameOver && stepScore > 0 && super.screen.tick % 10 == 0) {
            stepScore--;
        }
        if (crashing && (!crashEffect.finished || !dustEffect.finished)) {
            animTimer++;
            // Shake: one tick in three draws the body a pixel lower.
            if (animTimer % 3 >= 2) {
                bodyOffset = 2;
            } else {
                bodyOffset = 1;
            }
        } else {
            bodyOffset = 1;
        }
        // prevPathIndex keeps the point before the move for updateSwing and onHit.
        prevPathIndex = pathIndex;
        if (lives > 0) {
            // The shift floors: 48 gives 12, 3 gives 0, -1 gives -1, so slow backward motion still
            // moves a point per tick while slow forward motion stops.
            pathIndex += swingSpeed >> 2;
        }
        // At the start only backward motion is stopped; at the end forward motion stops,
        // reachedEnd is set and, if alive, the end sequence chosen by stageData[...][6] starts (21
        // when it is 1, otherwise 22).
        if (pathIndex <= startPathIndex && swingSpeed < 0) {
            pathIndex = startPathIndex;
            resetSwing();
        } else if (pathIndex >= endPathIndex - 1 && swingSpeed > 0) {
            pathIndex = endPathIndex - 1;
            resetSwing();
            reachedEnd = true;
            if (lives > 0) {
                if (EffectData.stageData[super.screen.currentStage - 1][6] == 1) {
                    player.startSequence(21, 2);
                } else {
                    player.startSequence(22, 2);
                }
                idleTimer = 0;
            }
        }
        // A dead player gets no push or swing; otherwise updateSwing reacts to the move just made.
        if (lives <= 0) {
            resetSwing();
        } else {
            updateSwing();
        }
        walker.advanceFrame();
        trailEffect.advanceFrame();
        updateCamera();
        // Coins drift left and reappear 550 plus a width to the right once fully off the left
        // edge.
        if (coinSprites != null) {
            for (int i = 0; i < coinSprites.length; i++) {
                if (coinSprites[i] != null) {
                    CoinSprite coinDyn = coinSprites[i];
                    coinDyn.x -= coinDyn.speed;
                    if (coinDyn.x < -CoinSprite.width) {
                        coinDyn.x += 550 + CoinSprite.width;
                    }
                }
            }
        }
        updateBullets();
        GameWorld.forContext(super.screen).update();
        // Tutorial hints on stage 1 in state 8, only at the start point once sequence 13 has
        // finished: hint 2 while tutorialMode is on, hint 4 when it is off and touchOnly is set.
        if (super.screen.currentState == 8 && super.screen.currentStage == 1 && player.sequenceIndex == 13 && player.finished) {
            if (tutorialMode && !hintShown) {
                if (pathIndex == startPathIndex) {
                    hintPanel.open(2, 0);
                }
            } else if (pathIndex == startPathIndex && touchOnly && !hintShown) {
                hintPanel.open(4, 0);
            }
        }
        if (super.screen.currentStage >= super.screen.lastStage && pathIndex == endPathIndex - 1) {
            updateFireworks();
        }
    }

    /**
     * Frees a slot whose animation reports its sequence ended, otherwise advances it one frame, so
     * a slot is freed on the tick after it ends.
     */
    public final void updateBullets() {
        for (int i = 0; i < bulletStates.length; i++) {
            if (bulletStates[i][2] == 1) {
                if (bullets[i].sequenceEnded) {
                    bulletStates[i][2] = 0;
                } else {
                    bullets[i].advanceFrame();
                }
            }
        }
    }

    /**
     * Every 15 ticks launches 20 shells from one random point at y 80, x 60 plus randomInt() %
     * 120, all sharing one speed 1 + randomInt() % 4, which also picks their trail colour row.
     * Then each shell moves, gains 2 y velocity and drops a trail dot, and each dot loses a tick
     * of life.
     */
    private void updateFireworks() {
        if (super.screen.tick % 15 == 0) {
            int startX = 60 + GraphicsUtil.randomInt() % 120;
            int speed = 1 + GraphicsUtil.randomInt() % 4;
            for (int i = 0; i < 20; i++) {
                spawnParticle(startX, 80, 0, speed);
            }
        }
        for (int i = 0; i < particles.length; i++) {
            if (particles[i][0] != 0) {
                if (particles[i][1] == 0) {
                    particles[i][2] += particles[i][4];
                    particles[i][3] += particles[i][5];
                    particles[i][5] += 2;
                    // Leaving the screen sides or bottom frees the shell; rising above the top
                    // does not.
                    if (particles[i][2] >= 0 && particles[i][2] <= 240 && particles[i][3] <= 320) {
                        spawnParticle(particles[i][2], particles[i][3], 1, particles[i][0]);
                    } else {
                        particles[i][0] = 0;
                    }
                } else {
                    particles[i][4]--;
                    if (particles[i][4] <= 0) {
                        particles[i][0] = 0;
                    }
                }
            }
        }
    }

    // True while the start animation is still playing
    public final boolean isStartAnimationPlaying() {
        return player.sequenceIndex == 13 && !player.finished;
    }

    /**
     * Gates sparks and walker starts in updateSwing: false during a crash or with no lives.
     */
    public final boolean isAliveAndNotCrashing() {
        return !crashing && lives > 0;
    }
}
