/*
 * Builds and runs one level object whose behaviour is chosen by charId. The constructor loads and
 * caches the sprite images for that id in the shared GameWorld arrays, turns tile coordinates into
 * pixel positions and starts the needed animation layers. update then advances it once per tick:
 * it moves, wraps, paces, spawns drops or particles, follows the track or grants an item,
 * depending on the id, and always ends by refreshing hitFlags through updateHitFlags. draw renders
 * a rotating body at angle and orbitRadius plus its trailing segments, and tests each drawn piece
 * against the player through GameWorld's collider. The constructor already reads
 * GameWorld.instance, and TrackMap for id 8, so both must be set up before any Actor is built.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Actor {
    /**
     * Shared owner of the per-charId image, sheet, frame, sequence and frameBounds arrays; every
     * Actor of one charId reuses the same entries.
     */
    GameWorld world;
    /**
     * Pixel anchor after construction for most ids. For id 8 they stay the tile indices used once
     * to find tileColumn. For id 11 they are the orbit centre.
     */
    public int x, y;
    public int charId;

    /**
     * Once set, update returns at once; only id 16 sets it here.
     */
    public boolean dead;
    /**
     * One visibility flag per animation layer, rewritten by updateHitFlags after construction and
     * after every update.
     */
    public boolean[] hitFlags;    
    /**
     * Up to four layers; layer 0 is created for every id, and ids 3, 7 and 12 add more.
     */
    public FrameAnimation[] anims;
    GameContext context;

    //11 (speed also 8)
    int angle;
    int speed;
    int orbitRadius;
    /**
     * Degrees between neighbouring trailing orbit segments; orbitCount is derived from it.
     */
    int angleStep = 10;

    //11
    int orbitCount;
    //6 (direction also 0)
    private int moveCount;
    /**
     * Number of pacing cycles before id 6 reverses, and the value moveCount is reset to.
     */
    private int moveRange;
    private int direction;
    private int moveStep;
    /**
     * Latched once a pacing cycle has been counted, so the counter drops only once per animation
     * cycle.
     */
    private boolean turned;

    //16
    private int itemType;
    private int itemAmount;
    
    //8
    public int tileColumn;
    
    public Actor(GameWorld world, GameContext context, int charId, int variant, int direction, int moveStep, int arcSpan, int tileX, int tileY) {
        this.context = context;
        this.world = world;
        this.x = tileX;
        this.y = tileY;
        this.charId = charId;
        dead = false;
        this.hitFlags = new boolean[4];        
        anims = new FrameAnimation[4];
        

        //construct the anims
        if (world.images[this.charId] == null) {
            world.images[this.charId] = GraphicsUtil.loadImage("/animation/charactor" + this.charId + ".png");
        }
        
        // Id 16 uses a plain FrameAnimation without the second image. Every other id loads the
        // underscore-named companion image and uses ClippedSpriteLayer.
        if (charId == 16) {
            anims[0] = new FrameAnimation(context, world.images[this.charId], world.sheetData[this.charId], world.frameData[this.charId], world.sequenceData[this.charId]);
        } else {
            if (world.shadowImages[this.charId] == null) {
                world.shadowImages[this.charId] = GraphicsUtil.loadImage("/animation/charactor_" + this.charId + ".png");
            }

            anims[0] = new ClippedSpriteLayer(context, world.images[this.charId],
                    world.shadowImages[this.charId],
                    world.sheetData[this.charId], world.frameData[this.charId],
                    world.sequenceData[this.charId]);
        }

        
        switch (charId) {
            case 0: {
                this.direction = direction;
                this.variant = variant;
                if (this.variant == 0) {
                    // Tile to pixel: shifting by 4 multiplies by 16, so tile 3 becomes 48 + 8 =
                    // 56, the tile centre.
                    this.x = (this.x << 4) + 8;
                    this.y = (this.y << 4) + 8;
                    anims[0].play(8);
                } else {
                    // Directions 0 to 3 put the anchor one tile below, above, right of or left of
                    // the centre. Direction 0 gives +24, which is 16 past the +8 centre.
                    if (this.direction == 0) {
                        this.x = (this.x << 4) + 8;
                        this.y = (this.y << 4) + 24;
                    } else if (this.direction == 1) {
                        this.x = (this.x << 4) + 8;
                        this.y = (this.y << 4) - 8;
                    } else if (this.direction == 2) {
                        this.x = (this.x << 4) + 24;
                        this.y = (this.y << 4) + 8;
                    } else if (this.direction == 3) {
                        this.x = (this.x << 4) - 8;
                        this.y = (this.y << 4) + 8;
                    }
                    // Sequence is variant * 4 - 4 + direction, so variant 1 uses sequences 0 to 3
                    // and variant 2 uses 4 to 7; variant 2 with direction 1 plays 5.
                    anims[0].play(((this.variant << 2) - 4) + this.direction);
                    // moveStep 1 starts halfway through the sequence, e.g. frame 6 of a 12-frame
                    // sequence, so this actor runs out of phase with one that starts at 0.
                    if (moveStep == 1) {
                        anims[0].frameIndex = world.sequenceData[this.charId][anims[0].sequenceIndex].length >> 1;
                    }
                }
                break;
            }
            case 1: {
                x = (x << 4) + 8;
                y = (y << 4) + 8;
                anims[0].play(0);
                break;
            }
            case 2: {
                x = (x << 4) + 16;
                y = (y << 4) + 16;
                anims[0].play(0);
                if (variant == 1) {
                    // Variant 1 starts at half the sequence length, out of phase with variant 0.
                    anims[0].frameIndex = world.sequenceData[this.charId][anims[0].sequenceIndex].length >> 1;
                }
                break;
            }
            case 3: {
                x = (x << 4) + 24;
                y = (y << 4) + 32;
                anims[0].play(0);
                anims[1] = new ClippedSpriteLayer(context, world.images[this.charId],
                        world.shadowImages[this.charId],
                        world.sheetData[this.charId], world.frameData[this.charId],
                        world.sequenceData[this.charId]);
                anims[1].play(1);
                break;
            }
            case 4: {
                x = (x << 4) + 24;
                y = (y << 4) + 8;
                anims[0].play(0);
                break;
            }
            case 5: {
                x = (x << 4) + 8;
                y = (y << 4) + 8;
                anims[0].play(0);
                break;
            }
            case 6: {
                x = (x << 4) + 8;
                y = (y << 4) + 16;
                anims[0].play(0);
                // Parameters are reused here: variant is the starting horizontal sign, direction
                // is the number of cycles per leg, and moveStep is the pixels moved per moving
                // tick.
                this.direction = variant;
                moveCount = direction;
                moveRange = direction;
                this.moveStep = moveStep;                
                turned = false;
                break;
            }
            case 7: {
                x = (x << 4) + 8;
                y = (y << 4) + 8;
                anims[0].play((variant << 1));
                anims[1] = new ClippedSpriteLayer(context, world.images[this.charId],
                        world.shadowImages[this.charId],
                        world.sheetData[this.charId], world.frameData[this.charId],
                        world.sequenceData[this.charId]);
                anims[1].play((variant << 1) + 1);
                break;
            }
            case 8: {
                speed = direction;
                anims[0].play(variant);
                // Here x and y are still tile indices; the track cell found there, plus 8, gives
                // the starting index into trackPoints.
                tileColumn = TrackMap.current().cellIndex[y][x] + 8;
                break;
            }
            case 9: {
                x = (x << 4) + 8;
                y = (y << 4) + 16;
                anims[0].play(0);
                break;
            }
            case 10: {
                x = (x << 4) + 8;
                y = (y << 4) + 16;
                anims[0].play(variant);
                break;
            }
            case 11: {
                x = (x << 4) + 16;
                y = (y << 4);
                // Angles are given in tens of degrees: moveStep 9 starts at 90, and arcSpan 9
                // gives 90 / 10 = 9 orbit pieces. variant is the radius in pixels and direction
                // the degrees added per tick.
                angle = moveStep * 10;
                orbitRadius = variant;
                speed = direction;
                int angleRange = arcSpan * 10;
                orbitCount = angleRange / angleStep;
                break;
            }
            case 12: {
                x = (x << 4) + 8;
                y = (y << 4);
                anims[0].play(0);
                anims[1] = new ClippedSpriteLayer(context, world.images[this.charId],
                        world.shadowImages[this.charId],
                        world.sheetData[this.charId], world.frameData[this.charId],
                        world.sequenceData[this.charId]);
                anims[1].play(1);
                anims[2] = new ClippedSpriteLayer(context, world.images[this.charId],
                        world.shadowImages[this.charId],
                        world.sheetData[this.charId], world.frameData[this.charId],
                        world.sequenceData[this.charId]);
                anims[2].play(2);
                anims[3] = new ClippedSpriteLayer(context, world.images[this.charId],
                        world.shadowImages[this.charId],
                        world.sheetData[this.charId], world.frameData[this.charId],
                        world.sequenceData[this.charId]);
                anims[3].play(3);
                break;
            }
            case 15: {
                x = (x << 4) + 8;
                y = (y << 4) + 8;
                anims[0].play(variant);
                break;
            }
            case 16: {
                x = (x << 4) + 8;
                y = (y << 4) + 8;
                itemType = variant;
                itemAmount = direction;
                anims[0].play(0);
                break;
            }
        }        
        
        //init the anims
        for (int i = 0; i < 4; i++) {
            if (anims[i] != null) {
                if (anims[i].frameIndex == -1) {
                    anims[i].frameIndex = 0;
                }
            }
        }

        // Fills hitFlags before the first update, so they are valid right after construction.
        updateHitFlags();
    }

    public final void update() {
        if (dead) {
            return;
        }
        switch (charId) {
            case 0: {
                anims[0].advanceFrame();
                break;
            }
            case 1: {
                anims[0].advanceFrame();
                x -= 2;
                // Moves left 2 pixels per tick, and reappears 12 pixels past the right map edge
                // once it is 12 past the left.
                if (x < -12) {
                    x = TrackMap.mapWidth + 12;
                }
                break;
            }
            case 2: {
                anims[0].advanceFrame();
                break;
            }
            case 3: {
                anims[0].advanceFrame();
                anims[1].advanceFrame();
                y += 3;
                // Falls 3 pixels per tick and wraps from 33 below the map bottom to 33 above the
                // top.
                if (y > TrackMap.mapHeight + 33) {
                    y = -33;
                }
                break;
            }
            case 4: {
                anims[0].advanceFrame();
                // Rises 2 pixels per tick and wraps from 20 above the top to 20 below the map
                // bottom.
                y -= 2;
                if (y < -20) {
                    y = TrackMap.mapHeight + 20;
                }
                break;
            }
            case 5: {
                anims[0].advanceFrame();
                // Fires only from idle sequence 0, when the player's track point is within 17
                // pixels horizontally and below the actor by less than 80 pixels.
                if (x - GameWorld.instance.trackPoints[GameWorld.instance.playerIndex][0] > -18 && x - GameWorld.instance.trackPoints[GameWorld.instance.playerIndex][0] < 18 && GameWorld.instance.trackPoints[GameWorld.instance.playerIndex][1] - y < 80 && GameWorld.instance.trackPoints[GameWorld.instance.playerIndex][1] > y
                        && anims[0].sequenceIndex == 0) {
                    anims[0].startSequence(1, -1);
                    // spawn a drop in the first free slot
                    for (int i = 0; i < world.drops.length; i++) {
                        // A slot is free when its first value is -1; if no slot is free, no drop
                        // is spawned.
                        if (world.drops[i][0] == -1) {
                            world.drops[i][0] = x;
                            world.drops[i][1] = y;
                            world.drops[i][2] = 0;
                            world.drops[i][3] = 0;
                            break;
                        }
                    }
                }
                // Goes back to idle once the release sequence has played out, which arms the
                // trigger again.
                if (anims[0].sequenceIndex == 1 && anims[0].sequenceEnded) {
                    anims[0].startSequence(0, -1);
                }
                break;
            }
            case 6: {
                anims[0].advanceFrame();
                if (!turned) {
                    // In each animation cycle, frames 12 to 23 move the actor and the first frame
                    // past 23 counts the cycle. With moveRange 3 it walks three cycles each way
                    // before the direction flips.
                    if (anims[0].frameIndex > 23) {
                        turned = true;
                        moveCount--;
                        if (moveCount <= 0) {
                            moveCount = moveRange;
                            direction = -direction;
                        }
                    } else if (anims[0].frameIndex > 11) {
                        x += direction * moveStep;
                    }

                } else {
                    // Waits for the sequence to end before the next count is allowed, so each
                    // cycle is counted only once.
                    if (anims[0].sequenceEnded) {
                        turned = false;
                    }
                }
                break;
            }
            case 7: {
                anims[0].advanceFrame();
                anims[1].advanceFrame();
                break;
            }
            case 8: {
                // Moves along the track by speed points per tick, only in sequence 0. It stands
                // still while the hero plays sequence 25 and has not finished it.
                if (anims[0].sequenceIndex == 0 && !(GameWorld.instance.hero.sequenceIndex == 25 && !GameWorld.instance.hero.finished)) {
                    tileColumn += speed;
                }
                // At the last track point it is clamped there and starts sequence 2.
                if (tileColumn >= GameWorld.instance.trackLength - 1 && anims[0].sequenceIndex == 0) {
                    tileColumn = GameWorld.instance.trackLength - 1;
                    anims[0].startSequence(2, -1);
                }

                // Sequence 1 holds on its current frame while the world is frozen.
                if (!(anims[0].sequenceIndex == 1 && GameWorld.instance.isFrozen())) {
                    anims[0].advanceFrame();
                }

                //does some things when the anim ends
                if (anims[0].sequenceEnded) {
                    // Cycle: when sequence 2 ends, it resets to track index 8 and plays 1; when 1
                    // ends, movement resumes in 0.
                    if (anims[0].sequenceIndex == 1) {
                        anims[0].startSequence(0, -1);
                    } else if (anims[0].sequenceIndex == 2) {
                        tileColumn = 8;
                        anims[0].startSequence(1, -1);
                    }
                }
                break;
            }
            case 9: {
                anims[0].advanceFrame();
                // Frame 32 emits one particle per ParticleTable preset, 6 pixels above the anchor,
                // with the preset's three values copied into slots 4 to 6.
                if (anims[0].frameIndex == 32) {
                    // one particle per preset, each in the first free slot
                    for (int i = 0; i < ParticleTable.presets.length; i++) {
                        // Free slots hold -1 in their first value; presets left over once the free
                        // slots run out are dropped.
                        for (int slot = 0; slot < world.particles.length; slot++) {
                            if (world.particles[slot][0] == -1) {
                                world.particles[slot][0] = x;
                                world.particles[slot][1] = y - 6;
                                world.particles[slot][2] = 0;
                                world.particles[slot][3] = 0;
                                world.particles[slot][4] = ParticleTable.presets[i][0];
                                world.particles[slot][5] = ParticleTable.presets[i][1];
                                world.particles[slot][6] = ParticleTable.presets[i][2];
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case 10: {
                anims[0].advanceFrame();
                break;
            }
            case 11: {
                angle += speed;
                // Java % keeps the sign of the dividend, so the second step maps negative angles
                // into 0 to 359, the range the sin and cos tables are indexed by. Angle 5 with
                // speed -10 gives -5, then 355.
                angle = angle % 360;
                angle = (360 + angle) % 360;
                break;
            }
            case 12: {
                anims[0].advanceFrame();
                anims[1].advanceFrame();
                anims[2].advanceFrame();
                anims[3].advanceFrame();
                break;
            }
            case 15: {
                anims[0].advanceFrame();
                break;
            }
            case 16: {
                anims[0].advanceFrame();
                // Once pickup sequence 1 finishes, the item is collected once. dead stops further
                // updates, item types 5 to 8 also start a hero sequence, and every type is added
                // to the inventory with its amount.
                if (anims[0].sequenceIndex == 1 && anims[0].sequenceEnded) {
                    dead = true;
                    if (itemType == 5) {
                        GameWorld.instance.hero.startSequence(15, 1);
                    } else if (itemType == 6) {
                        GameWorld.instance.hero.startSequence(10, 1);
                    } else if (itemType == 7) {
                        GameWorld.instance.hero.startSequence(20, 1);
                    } else if (itemType == 8) {
                        GameWorld.instance.hero.startSequence(19, 1);
                    }
                    GameWorld.instance.inventory.add(itemType, itemAmount);
                }
                break;
            }
        }
        // Refreshes visibility after this tick's movement and frame change.
        updateHitFlags();
    }

    //type 0
    private int variant;
    public final void draw(Graphics g) {
        // Frame is (angle / 15) mod 24, plus 24 on odd ticks, so two banks of 24 rotation frames
        // alternate; angle 100 gives 6 on even ticks and 30 on odd ticks.
        int curValidFrameIndex = angle / 15;
        curValidFrameIndex = curValidFrameIndex % 24;        
        curValidFrameIndex = curValidFrameIndex + 24 * (context.tick % 2);
        // The tables are scaled by 10000 and screen y grows downward, so the sine is subtracted.
        // Radius 40 at angle 90 gives x_ at the centre and y_ 40 above it.
        int x_ = x + GameWorld.instance.scrollX + orbitRadius * DramaTables.cosTable[angle] / 10000;
        int y_ = y + GameWorld.instance.scrollY - orbitRadius * DramaTables.sinTable[angle] / 10000;
        // Skips drawing and collision unless the frame bounds overlap the 240 by 320 screen.
        if (GraphicsUtil.rectsOverlap(x_ + world.frameBounds[charId][curValidFrameIndex][0], y_ + world.frameBounds[charId][curValidFrameIndex][1],
                x_ + world.frameBounds[charId][curValidFrameIndex][2], y_
                + world.frameBounds[charId][curValidFrameIndex][3], 0, 0, 240, 320)) {
            anims[0].drawTileCells(g, x_, y_, curValidFrameIndex);
            if (GameWorld.instance.canBeHit()) {                
                int result = 0;
                // The scroll is removed again so the test runs in world space. The wider box below
                // the player's track point is tested first, and the narrow body box only if that
                // returned 0, so result keeps the first non-zero answer; the empty block exists
                // only for the assignments.
                if ((result = GraphicsUtil.collide(GameWorld.instance.collider, x_ + world.frameBounds[charId][curValidFrameIndex][0] - GameWorld.instance.scrollX, y_ + world.frameBounds[charId][curValidFrameIndex][1] - GameWorld.instance.scrollY, x_ + world.frameBounds[charId][curValidFrameIndex][2] - GameWorld.instance.scrollX, y_ + world.frameBounds[charId][curValidFrameIndex][3] - GameWorld.instance.scrollY, GameWorld.instance.trackPoints[GameWorld.instance.playerIndex][0] - 10, GameWorld.instance.trackPoints[GameWorld.instance.playerIndex][1] + 11, GameWorld.instance.trackPoints[GameWorld.instance.playerIndex][0] + 10, GameWorld.instance.trackPoints[GameWorld.instance.playerIndex][1] + 24)) == 0
                        && (result = GraphicsUtil.collide(GameWorld.instance.collider, x_ + world.frameBounds[charId][curValidFrameIndex][0] - GameWorld.instance.scrollX, y_ + world.frameBounds[charId][curValidFrameIndex][1] - GameWorld.instance.scrollY, x_ + world.frameBounds[charId][curValidFrameIndex][2] - GameWorld.instance.scrollX, y_ + world.frameBounds[charId][curValidFrameIndex][3] - GameWorld.instance.scrollY, GameWorld.instance.trackPoints[GameWorld.instance.playerIndex][0] - 4, GameWorld.instance.trackPoints[GameWorld.instance.playerIndex][1] - 4, GameWorld.instance.trackPoints[GameWorld.instance.playerIndex][0] + 3, GameWorld.instance.trackPoints[GameWorld.instance.playerIndex][1] + 10)) == 0) {
                }
                // -1 is the fatal case and also fires context event 11; any other non-zero code is
                // passed to onHit.
                if (result == -1) {
                    GameWorld.instance.onFatalHit();
                    context.trigger(11);
                } else if (result != 0) {
                    GameWorld.instance.onHit(result);
                }
            }
        }


        //trailing orbit segments
        int tempAngle;
        int linePosX, linePosY;
        
        // Segments start at j = 1 because j = 0 is the body. Each one lags angleStep degrees
        // further behind the direction of travel, so orbitCount 9 draws 8 segments reaching 80
        // degrees behind the body.
        for (int j = 1; j < orbitCount; j++) {
            // Adding 360 before the modulo keeps the table index non-negative for lags up to 360
            // degrees.
            tempAngle = (360 + angle + angleStep * j * (speed > 0 ? -1 : 1)) % 360;
            linePosX = x + GameWorld.instance.scrollX + orbitRadius * DramaTables.cosTable[tempAngle] / 10000;
            linePosY = y + GameWorld.instance.scrollY - orbitRadius * DramaTables.sinTable[tempAngle] / 10000;
            // Each segment uses frame 48, which follows the two 24-frame body banks, and goes
            // through the same visibility and collision steps as the body.
            if (GraphicsUtil.rectsOverlap(linePosX + world.frameBounds[this.charId][48][0], linePosY + world.frameBounds[this.charId][48][1],
                    linePosX + world.frameBounds[this.charId][48][2], linePosY
                    + world.frameBounds[this.charId][48][3], 0, 0, 240, 320)) {
                anims[0].drawTileCells(g, linePosX, linePosY, 48);
                if (GameWorld.instance.canBeHit()) {
                    int result = 0;
                    if ((result = GraphicsUtil.collide(GameWorld.instance.collider, linePosX + world.frameBounds[this.charId][48][0] - GameWorld.instance.scrollX, linePosY + world.frameBounds[this.charId][48][1] - GameWorld.instance.scrollY, linePosX + world.frameBounds[this.charId][48][2] - GameWorld.instance.scrollX, linePosY + world.frameBounds[this.charId][48][3] - GameWorld.instance.scrollY, GameWorld.instance.trackPoints[GameWorld.instance.playerIndex][0] - 10, GameWorld.instance.trackPoints[GameWorld.instance.playerIndex][1] + 11, GameWorld.instance.trackPoints[GameWorld.instance.playerIndex][0] + 10, GameWorld.instance.trackPoints[GameWorld.instance.playerIndex][1] + 24)) == 0
                            && (result = GraphicsUtil.collide(GameWorld.instance.collider, linePosX + world.frameBounds[this.charId][48][0] - GameWorld.instance.scrollX, linePosY + world.frameBounds[this.charId][48][1] - GameWorld.instance.scrollY, linePosX + world.frameBounds[this.charId][48][2] - GameWorld.instance.scrollX, linePosY + world.frameBounds[this.charId][48][3] - GameWorld.instance.scrollY, GameWorld.instance.trackPoints[GameWorld.instance.playerIndex][0] - 4, GameWorld.instance.trackPoints[GameWorld.instance.playerIndex][1] - 4, GameWorld.instance.trackPoints[GameWorld.instance.playerIndex][0] + 3, GameWorld.instance.trackPoints[GameWorld.instance.playerIndex][1] + 10)) == 0) {
                    }
                    if (result == -1) {
                        GameWorld.instance.onFatalHit();
                        context.trigger(11);
                    } else if (result != 0) {
                        GameWorld.instance.onHit(result);
                    }
                    
                }
            }            

        }

    }

    //marks which animation layers are currently on screen
    private void updateHitFlags() {
        // Layer 0's frame is used for every layer, with -1 read as 0.
        int curFrame;
        if (anims[0].frameIndex == -1) {
            curFrame = 0;
        } else {
            curFrame = anims[0].frameIndex;
        }
        switch (charId) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
            case 12:
            case 15:
            case 16:
                // A layer counts as visible when the bounds of its sequence frame, shifted by the
                // anchor and the scroll, overlap the 240 by 320 screen.
                for (int i=0; i<4; i++) {
                    if (anims[i] != null) {
                        hitFlags[i] = GraphicsUtil.rectsOverlap(world.frameBounds[this.charId][anims[i].sequences[anims[i].sequenceIndex][curFrame]][0] + GameWorld.instance.scrollX + x, world.frameBounds[this.charId][anims[i].sequences[anims[i].sequenceIndex][curFrame]][1] + GameWorld.instance.scrollY + y,
                                world.frameBounds[this.charId][anims[i].sequences[anims[i].sequenceIndex][curFrame]][2] + GameWorld.instance.scrollX + x, world.frameBounds[this.charId][anims[i].sequences[anims[i].sequenceIndex][curFrame]][3] + GameWorld.instance.scrollY + y, 0, 0, 240, 320);
                    }
                }
                break;
            // Id 8 is placed by its track point plus the map view offset rather than by x and y.
            // Id 11 has no case, so its flags stay false.
            case 8:
                hitFlags[0] = GraphicsUtil.rectsOverlap(world.frameBounds[this.charId][anims[0].sequences[anims[0].sequenceIndex][curFrame]][0] + GameWorld.instance.trackPoints[tileColumn][0] + TrackMap.viewX, world.frameBounds[this.charId][anims[0].sequences[anims[0].sequenceIndex][curFrame]][1] + GameWorld.instance.trackPoints[tileColumn][1] + TrackMap.viewY,
                        world.frameBounds[this.charId][anims[0].sequences[anims[0].sequenceIndex][curFrame]][2] + GameWorld.instance.trackPoints[tileColumn][0] + TrackMap.viewX, world.frameBounds[this.charId][anims[0].sequences[anims[0].sequenceIndex][curFrame]][3] + GameWorld.instance.trackPoints[tileColumn][1] + TrackMap.viewY, 0, 0, 240, 320);
                break;
        }

        if (charId == 10 && anims[0].sequenceIndex == 0) {
            // Id 10 in sequence 0 also counts as visible when an 80 by 9 strip just above its
            // anchor is on screen.
            hitFlags[0] = hitFlags[0] || GraphicsUtil.rectsOverlap(GameWorld.instance.scrollX + x - 40, GameWorld.instance.scrollY + y - 9, GameWorld.instance.scrollX + x + 40, GameWorld.instance.scrollY + y, 0, 0, 240, 320);
        }
    }
}
