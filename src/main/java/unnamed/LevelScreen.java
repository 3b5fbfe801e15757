/*
 * Runs one level of a side-scrolling flying game on top of BaseScreen's state machine. Loading
 * comes in small slices: loadStep fetches sprite sets, actor templates and the raw level bytes,
 * then state 106 calls runStep once per update to parse the level and build the layered Component
 * scene, the backdrop and the player, so the step and phase counters must each run in order. In
 * state 100, update advances the scene, resolves collisions between actor layers 7–9 and segment
 * layers 4–6 and 10–12, feeds pickups and hits into the meter and score through applyItemEffect,
 * and counts down power-up timers; paint draws a banded sky, background animations, the scene, the
 * HUD and edge markers for targets. Entering the result states builds chained Menu screens through
 * GameScreen.engine, whose actions come back through onAction, and the static instance lets other
 * game objects reach this level's player and counters.
 */
package unnamed;

import com.gamelion.hancock.HancockMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * updateCollision, activatePower, findTargets and onGoalReached are never called inside this
 * class, so they are entry points for other code; everything else is driven by update, paint and
 * the enterState/exitState hooks.
 */
public final class LevelScreen extends BaseScreen implements LevelCallback
{
    /**
     * Gates the extra key handling at the end of update; pressing key 25 there clears it again.
     */
    public boolean inputEnabled;
    
    /**
     * Fixed-point one half; applyDistanceBonus multiplies each frame's frameTime by it before
     * adding it to the meter.
     */
    private static final int TIME_SCALE;
    
    /**
     * Fixed-point meter loss applied by applyItemEffect(876), which buildingImpact triggers when
     * the player crashes into a building while not invincible.
     */
    private static final int HIT_DAMAGE;

    /**
     * Chooses how expandSegments refills the segment layers: 0 pushes empty segments, 1 rotates
     * the pooled segment for each layer, 2 picks a random pooled segment; update calls
     * expandSegments only while it is nonzero.
     */
    private int segmentMode;

    /**
     * Chapter index used as the first index of chapterTexts, levelThresholds and the three-entry
     * tables in initChapterLimits, so it must stay within 0..2.
     */
    public int chapter;

    /**
     * Encodes chapter and level as (chapter + 1) * 100 + level number, with level numbers starting
     * at 1: chapter 1, second level is 202.
     */
    private int levelId;

    /**
     * Fixed-point gauge moved by applyItemEffect and applyDistanceBonus; updatePowerTimers caps it
     * at 140, update ends the level as lost once it drops below -100, and reachedGoal compares its
     * integer part with the level threshold.
     */
    private int meter;

    /**
     * Plain integer points, not fixed-point; every addition is scaled by meterMultiplier and
     * pointMultiplier.
     */
    private int score;

    /**
     * Filled on a win from the level's previously stored score and shown as the first value in the
     * result statistics.
     */
    private int coins;

    /**
     * Meter-based score multiplier of 1, 2 or 3, recomputed every playing frame by
     * updatePowerTimers.
     */
    private int meterMultiplier;

    public int kills;

    /**
     * Fixed-point value added to the score shown on the HUD; resetCounters zeroes it.
     */
    private int bonus;

    /**
     * Remaining double-points time in the same fixed-point units as frameTime; a positive value
     * means the power is active.
     */
    public int doublePointsTimer;

    public int invincibleTimer;

    public int slowDownTimer;

    /**
     * Three HUD slots, each holding a power code (72, 73 or 74) or 0 when free; drawPowerBars
     * claims them and updatePowerTimers frees them.
     */
    public int[] activePowerSlots;

    /**
     * Pixel x of the icon drawn in each slot, recomputed whenever drawPowerBars claims the slot.
     */
    public int[] powerSlotX;

    /**
     * Meter target per [chapter][level index], in whole meter units; filled in runStep phase 7,
     * before play starts, because drawHud and reachedGoal index it.
     */
    public int[][] levelThresholds;

    /**
     * Power durations in the fixed-point time units that updatePowerTimers subtracts frameTime
     * from; drawPowerBars divides the remaining time by them to size the progress bars.
     */
    public static final int doublePointsDuration;

    public static final int invincibleDuration;

    public static final int slowDownDuration;

    /**
     * Factor on every meter change; resetCounters and the constructor both set it to 1.
     */
    private int meterFactor;

    /**
     * While set, applyItemEffect ignores the damaging item types; activatePower(73) sets it and
     * the invincibility timer's expiry clears it.
     */
    private boolean invincible;

    /**
     * Score multiplier from the double-points power: 2 while it runs, back to 1 on expiry.
     */
    public int pointMultiplier;

    /**
     * Smallest squared screen distance from the player to an in-view acting target seen this
     * frame; clearFrameLists resets it to Integer.MAX_VALUE so the first such target always
     * becomes nearestItem.
     */
    public int closestDistSq;

    /**
     * In-view acting targets that lost the nearest-target comparison, including any earlier
     * nearest that was displaced.
     */
    public Vector nearbyItems;

    /**
     * Targets outside the camera rectangle plus every base actor passed to findTargets;
     * drawTargets turns them into edge markers.
     */
    public Vector offscreenItems;

    public FlyGameActor nearestItem;

    /**
     * Layered scene built by createLayers; layer 3 is the backdrop, 4–6 and 10–12 segment layers,
     * 7–9 actor layers and 16 the popups.
     */
    public Component scene;

    public PlayerSprite player;

    /**
     * Twenty pooled segment layers indexed by scene layer number, read by fillSegment for layers
     * 4–6 and 10–12.
     */
    public FlyGameLayer[] segmentPools;

    /**
     * Sprite 0 of gob set 42; its width and height anchor the score text, the meter bar and the
     * power bars.
     */
    private GobId hudSprite;

    /**
     * Scratch list rebuilt each frame by checkCollisions from actor layers 7, 8 and 9 before
     * actor-to-actor collisions are resolved.
     */
    public Vector allItems;

    /**
     * Output lists handed to Actor.resolveCollisions; they are allocated once in runStep phase 1
     * and reused each frame.
     */
    public Vector collidingActors;

    public Vector collisionPartners;

    /**
     * X of the last item point reported to updateCollision, relative to its building; used to
     * place the impact actor.
     */
    public int lastItemX;

    /**
     * Fixed-point copy of that item point's full width, added when placing the exit impact.
     */
    public int lastHalfWidth;

    /**
     * Set by the constructor; this class and other objects read the level, its player and its
     * counters through it.
     */
    public static LevelScreen instance;

    /**
     * Engine screen handles for this level's menus; 0 means none, and each show method removes its
     * old screen before adding a new one.
     */
    public short chapterIntroHandle;

    public short magnetHandle;

    public short levelNameHandle;

    public short retryHandle;

    public short scoreHandle;

    public short resultHandle;

    public short chapterCompleteHandle;

    public short gameCompleteHandle;

    public short highScoreHandle;

    /**
     * Passed to the countdown start; onAction(54) clears it after the first start in a
     * time-limited game.
     */
    public boolean musicPending;

    /**
     * Set when the last level of chapter 2 is won for the first time; it routes the
     * chapter-complete menu on to the game-complete menu.
     */
    public boolean firstCompletion;

    /**
     * With firstCompletion false, this sends the chapter-complete menu to the main menu (702)
     * instead of the next level (705).
     */
    public boolean finalLevelWon;

    /**
     * Records that the final level had already been won before this run, so a repeat win is not
     * treated as a first completion.
     */
    public boolean finalLevelWonBefore;

    public boolean unusedFlag;

    /**
     * Text ids per chapter: slots 0, 3 and 6 hold level names (level n at (n - 1) * 3), slot 9 the
     * chapter-complete text and slot 10 the chapter intro.
     */
    public int[][] chapterTexts;

    /**
     * Handles returned by animScreen.addAnimation in loadBackgroundAnims and resolved again each
     * frame in drawBackground.
     */
    public int backgroundAnimA;

    public int backgroundAnimB;

    /**
     * Actor whose posY mirrors the scene camera's posY after each advance and camera placement.
     */
    public Actor cameraTarget;

    /**
     * While true, audio, menus, the HUD, meter logic and key handling are skipped, and the camera
     * uses a lower player height.
     */
    public boolean isDemo;

    /**
     * Raw level data loaded in loadStep step 13; runStep phase 2 parses it and drops the
     * reference.
     */
    public byte[] levelBytes;

    /**
     * Per-chapter movement limits copied in initChapterLimits; groundLevel is also the fixed-point
     * world height that drawSky and the chapter 1 camera measure from.
     */
    public int playerSpeed;

    public int minPlayerY;

    public int groundLevel;

    public int maxPlayerY;

    public boolean layersReady;

    /**
     * Number of segments computed from the furthest level object plus 2, given to each segment
     * layer and used as the range for random segments.
     */
    public int segmentWidth;

    /**
     * runStep's phase counter; enterState(106) resets it and paint shows it as loader progress out
     * of 8.
     */
    public int phase;

    /**
     * Parsed level tree kept between runStep phase 2, which creates it, and phase 6, which adds
     * its actors and drops it.
     */
    public Chunk pendingLevel;

    /**
     * Zero-based level position in its chapter: levelId 202 gives 202 % 100 - 1 = 1.
     */
    private int levelIndexInChapter()
    {
        return this.levelId % 100 - 1;
    }

    /**
     * Durations and constants are built through MathUtil, so all of them are fixed-point values.
     */
    static
    {
        TIME_SCALE = MathUtil.HALF;
        HIT_DAMAGE = MathUtil.TEN;
        doublePointsDuration = MathUtil.fromInt(15);
        invincibleDuration = MathUtil.TWENTY;
        slowDownDuration = MathUtil.fromInt(15);
    }

    /**
     * Publishes this object as LevelScreen.instance and starts at levelId 101, the first level of
     * chapter 0; chapter and level are normally replaced by restoreState.
     */
    public LevelScreen(final GameCanvas canvas) {
        super(canvas);
        this.chapterIntroHandle = 0;
        this.magnetHandle = 0;
        this.levelNameHandle = 0;
        this.retryHandle = 0;
        this.scoreHandle = 0;
        this.resultHandle = 0;
        this.chapterCompleteHandle = 0;
        this.gameCompleteHandle = 0;
        this.highScoreHandle = 0;
        this.musicPending = true;
        this.firstCompletion = false;
        this.finalLevelWon = false;
        this.finalLevelWonBefore = false;
        this.unusedFlag = false;
        this.isDemo = false;
        this.phase = 0;
        LevelScreen.instance = this;
        this.type = 14;
        this.segmentMode = 0;
        this.levelId = 101;
        this.meterMultiplier = 1;
        this.doublePointsTimer = 0;
        this.invincibleTimer = 0;
        this.slowDownTimer = 0;
        this.meterFactor = 1;
        this.invincible = false;
        this.pointMultiplier = 1;
        // Starting at the largest int means any real distance compares smaller.
        this.closestDistSq = Integer.MAX_VALUE;
        this.activePowerSlots = new int[3];
        this.powerSlotX = new int[3];
    }

    /**
     * Creates the asset set setId, builds its actor templates with the FlyGameActor factories and
     * registers each one under that set; an id without a case still creates the set but registers
     * nothing. Powerup codes 71–74 match the codes activatePower handles, and the target and enemy
     * codes match those applyItemEffect scores.
     */
    private static void loadTemplateSet(final short setId) {
        GameScreen.assets.createSet(setId);
        final Vector templates = new Vector(4);
        switch (setId) {
            case 10: {
                templates.addElement(FlyGameActor.createGoal((short)52));
                break;
            }
            case 11: {
                GameScreen.gobScreen.loadGobSet(41);
                GameScreen.animScreen.loadAnim(10242);
                templates.addElement(FlyGameActor.createPowerup((short)71, (short)80));
                templates.addElement(FlyGameActor.createPowerup((short)73, (short)81));
                templates.addElement(FlyGameActor.createPowerup((short)72, (short)82));
                templates.addElement(FlyGameActor.createPowerup((short)74, (short)83));
                break;
            }
            case 4001: {
                GameScreen.gobScreen.loadGobSet(44);
                GameScreen.animScreen.loadAnim(19456);
                templates.addElement(FlyGameActor.createTarget((short)37, (short)12));
                templates.addElement(FlyGameActor.createTarget((short)36, (short)13));
                break;
            }
            case 4002: {
                GameScreen.gobScreen.loadGobSet(39);
                GameScreen.animScreen.loadAnim(15361);
                templates.addElement(FlyGameActor.createTarget((short)30, (short)10));
                break;
            }
            case 4003: {
                GameScreen.gobScreen.loadGobSet(40);
                GameScreen.animScreen.loadAnim(20481);
                templates.addElement(FlyGameActor.createTarget((short)33, (short)10));
                break;
            }
            case 4005: {
                templates.addElement(FlyGameActor.createTarget((short)40, (short)10));
                break;
            }
            case 3111: {
                GameScreen.gobScreen.loadGobSet(63);
                GameScreen.animScreen.loadAnim(12288);
                templates.addElement(FlyGameActor.createEnemy((short)114, (short)10));
                break;
            }
            case 3112: {
                templates.addElement(FlyGameActor.createEnemy((short)130, (short)10));
                break;
            }
            case 5001: {
                GameScreen.gobScreen.loadGobSet(60);
                templates.addElement(FlyGameActor.createEnemy((short)108, (short)10));
                templates.addElement(FlyGameActor.createPlatform((short)213, (short)11));
                templates.addElement(FlyGameActor.createPlatform((short)216, (short)12));
                break;
            }
            case 5002: {
                GameScreen.gobScreen.loadGobSet(61);
                templates.addElement(FlyGameActor.createEnemy((short)106, (short)10));
                templates.addElement(FlyGameActor.createPlatform((short)212, (short)11));
                templates.addElement(FlyGameActor.createPlatform((short)215, (short)12));
                break;
            }
            case 5003: {
                GameScreen.gobScreen.loadGobSet(62);
                templates.addElement(FlyGameActor.createEnemy((short)107, (short)10));
                templates.addElement(FlyGameActor.createPlatform((short)214, (short)11));
                templates.addElement(FlyGameActor.createPlatform((short)217, (short)12));
                break;
            }
            case 3001: {
                GameScreen.gobScreen.loadGobSet(55);
                templates.addElement(FlyGameActor.createEnemy((short)120, (short)10));
                break;
            }
            case 2002: {
                GameScreen.gobScreen.loadGobSet(43);
                GameScreen.animScreen.loadAnim(15360);
                templates.addElement(FlyGameActor.createProjectileAt((short)10, (short)10));
                break;
            }
        }
        // Registration waits until all templates exist, so a case that loads extra gob sets or
        // animations has them in place first.
        for (int i = 0; i < templates.size(); ++i) {
            final Actor actor = (Actor)templates.elementAt(i);
            GameScreen.assets.registerTemplate(actor, setId);
        }
    }

    /**
     * Only chapter 1 gets spawners: one created with flag true on actor layer 8 and one with flag
     * false on layer 7, both given the current levelId.
     */
    private void addWaveSpawners() {
        switch (this.chapter) {
            case 1: {
                final FlyGameActor flyGameActor = FlyGameActor.createSpawner((short)666, this.levelId, true);
                this.scene.addActor(flyGameActor, (byte)8);
                final FlyGameActor flyGameActor2 = FlyGameActor.createSpawner((short)665, this.levelId, false);
                this.scene.addActor(flyGameActor2, (byte)7);
                break;
            }
        }
    }

    /**
     * Registers this screen as the level callback each time it becomes visible, after the base
     * class has done its own setup.
     */
    public final void onShow() {
        super.onShow();
        registerCallback(this, true);
    }

    /**
     * Does one slice of loading per call and returns true once finished; step 15 returns without
     * advancing, so later calls keep returning true. Steps with no case still advance the counter,
     * so nothing between 8 and 12 loads anything.
     */
    public final boolean loadStep() {
        // Step 0 loads what every chapter needs, including template sets 10 and 11; steps 1, 2 and
        // 6 then add chapter-specific graphics and templates.
        switch (super.step) {
            case 0: {
                GameScreen.gobScreen.loadGobSet(42);
                GameScreen.gobScreen.loadGobSet(54);
                GameScreen.gobScreen.loadGobSet(52);
                GameScreen.gobScreen.loadGobSet(53);
                GameScreen.gobScreen.loadGobSet(34);
                GameScreen.animScreen.loadAnim(10241);
                loadTemplateSet((short)10);
                loadTemplateSet((short)11);
                GameScreen.gobScreen.loadGobSet(38);
                GameScreen.animScreen.loadAnim(10240);
                break;
            }
            case 1: {
                switch (this.chapter) {
                    case 0: {
                        GameScreen.gobScreen.loadGobSet(8);
                        GameScreen.gobScreen.loadGobSet(3);
                        GameScreen.gobScreen.loadGobSet(4);
                        break;
                    }
                    case 1: {
                        GameScreen.gobScreen.loadGobSet(2);
                        GameScreen.gobScreen.loadGobSet(19);
                        GameScreen.gobScreen.loadGobSet(16);
                        break;
                    }
                    case 2: {
                        GameScreen.gobScreen.loadGobSet(8);
                        GameScreen.gobScreen.loadGobSet(10);
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch (this.chapter) {
                    case 1: {
                        GameScreen.gobScreen.loadGobSet(15);
                        GameScreen.gobScreen.loadGobSet(17);
                        GameScreen.gobScreen.loadGobSet(61);
                        GameScreen.gobScreen.loadGobSet(62);
                        GameScreen.gobScreen.loadGobSet(60);
                        GameScreen.gobScreen.loadGobSet(43);
                        GameScreen.gobScreen.loadGobSet(63);
                        break;
                    }
                    case 2: {
                        GameScreen.gobScreen.loadGobSet(9);
                        GameScreen.assets.loadSet((short)101);
                        break;
                    }
                }
                break;
            }
            case 5: {
                loadTemplateSet((short)4001);
                loadTemplateSet((short)2002);
                break;
            }
            case 6: {
                switch (this.chapter) {
                    case 1: {
                        GameScreen.assets.loadSet((short)201);
                        GameScreen.assets.loadSet((short)202);
                        loadTemplateSet((short)3112);
                        loadTemplateSet((short)5002);
                        loadTemplateSet((short)5003);
                        loadTemplateSet((short)5001);
                        loadTemplateSet((short)3111);
                        loadTemplateSet((short)4005);
                        break;
                    }
                    case 2: {
                        loadTemplateSet((short)4002);
                        break;
                    }
                    case 0: {
                        loadTemplateSet((short)4002);
                        GameScreen.assets.loadSet((short)301);
                        break;
                    }
                }
                break;
            }
            case 7: {
                switch (this.levelId) {}
                break;
            }
            // Only levelIds 101, 102, 201, 202, 301 and 302 have data; any other id leaves
            // levelBytes null, so runStep builds no pendingLevel, computeMaxSegment returns 100,
            // segmentWidth becomes 102 and no level objects are added.
            case 13: {
                this.levelBytes = null;
                switch (this.levelId) {
                    case 101: {
                        this.levelBytes = super.canvas.loadData(11268);
                        break;
                    }
                    case 102: {
                        this.levelBytes = super.canvas.loadData(11269);
                        break;
                    }
                    case 201: {
                        this.levelBytes = super.canvas.loadData(12293);
                        break;
                    }
                    case 202: {
                        this.levelBytes = super.canvas.loadData(12294);
                        break;
                    }
                    case 301: {
                        this.levelBytes = super.canvas.loadData(13316);
                        break;
                    }
                    case 302: {
                        this.levelBytes = super.canvas.loadData(13317);
                        break;
                    }
                    default: {
                        new StringBuffer().append("----------- NO LEVEL DATA FOR chapter: ").append(this.chapter).append(" level: ").append(this.levelId).toString();
                        break;
                    }
                }
                break;
            }
            // Music starts here only for a normal game; runStep phase 0 plays it again outside
            // demo mode.
            case 14: {
                if (!this.isDemo) {
                    GameScreen.audioScreen.loadMusic(5120);
                    GameScreen.audioScreen.playMusic();
                    break;
                }
                break;
            }
            case 15: {
                // Loading ends by dropping the key handler set on the canvas.
                super.canvas.setKeyHandler(null);
                return true;
            }
        }
        ++super.step;
        return false;
    }

    private Chunk parseLevelData() {
        return Chunk.parse(this.levelBytes);
    }

    /**
     * Returns the index of the segment holding the furthest level object: the largest posX among
     * the children is converted to an int and shifted right by 9. A furthest x of 1300 gives 1300
     * >> 9 = 2, so runStep sets segmentWidth to 4. An empty level or one with only negative x
     * gives 0, and a null chunk gives 100.
     */
    private static int computeMaxSegment(final Chunk chunk) {
        if (chunk == null) {
            return 100;
        }
        final Vector children = chunk.children;
        int max = 0;
        for (int i = 0; i < children.size(); ++i) {
            Actor actor;
            // Children whose value is null are skipped, both here and when the objects are added.
            if ((actor = (Actor)((Chunk)children.elementAt(i)).value) != null && actor.posX > max) {
                max = actor.posX;
            }
        }
        // one segment is 512 units wide
        final int segments = MathUtil.toInt(max) >> 9;
        new StringBuffer().append("============ MAX X            : ").append(MathUtil.toInt(max)).toString();
        new StringBuffer().append("============ MAX LEVEL segment: ").append(segments).toString();
        return segments;
    }

    /**
     * Adds every actor parsed from the level, using the actor's facing byte as the scene layer it
     * goes to.
     */
    private void addLevelObjects(final Chunk chunk) {
        final Vector children = chunk.children;
        for (int i = 0; i < children.size(); ++i) {
            Actor actor;
            if ((actor = (Actor)((Chunk)children.elementAt(i)).value) != null) {
                this.scene.addActor(actor, actor.facing);
            }
        }
    }

    /**
     * Start action 0 reads stateArg as {chapter, levelId}, the same shape onAction(705) passes
     * when moving to the next level; other start actions leave both fields as they were.
     */
    private void restoreState() {
        switch (super.startAction) {
            case 0: {
                this.isDemo = false;
                final int[] levelArg = (int[])this.stateArg;
                this.chapter = levelArg[0];
                this.levelId = levelArg[1];
                break;
            }
        }
    }

    /**
     * Level 202 in chapter 1 gives index (202 - 201) * 3 = 3, which chapterTexts maps to text id
     * 121.
     */
    private String currentLevelName() {
        return super.canvas.getText(this.chapterTexts[this.chapter][(this.levelId - (100 * (this.chapter + 1) + 1)) * 3]);
    }

    private String chapterCompleteText() {
        return super.canvas.getText(this.chapterTexts[this.chapter][9]);
    }

    private String chapterIntroText() {
        return super.canvas.getText(this.chapterTexts[this.chapter][10]);
    }

    /**
     * Message shown before play in a time-limited game: two texts around the limit in seconds. Its
     * left action 54 starts play and its right action 708 opens the menu.
     */
    private void showRetryMenu() {
        if (this.retryHandle > 0) {
            GameScreen.engine.removeScreen(this.retryHandle);
        }
        final Menu menu = new Menu(this);
        this.retryHandle = GameScreen.engine.addScreen(menu);
        final Dialog dialog = CityMap.createTextButton(super.canvas.getText(246) + " " + HancockMIDlet.timeLimitSeconds + " " + super.canvas.getText(242));
        dialog.selected = true;
        menu.setSoftKeyIcons(6, 212);
        menu.setLeftAction(54, null);
        menu.setRightAction(708, null);
        menu.setSelectAction(8, dialog);
        menu.rightBlocked = true;
        menu.addWidget(dialog);
        menu.addActionWidget(dialog);
    }

    /**
     * Starts the countdown when a time limit is set, then shows the level name. In a time-limited
     * game the left action is 55, which goes through the retry menu; otherwise 54 starts play
     * directly.
     */
    private void showLevelMenu() {
        if (HancockMIDlet.timeLimitSeconds > 0) {
            GameScreen.timerScreen.startCountdown(this.musicPending);
        }
        if (this.levelNameHandle > 0) {
            GameScreen.engine.removeScreen(this.levelNameHandle);
        }
        final Menu menu = new Menu(this);
        this.levelNameHandle = GameScreen.engine.addScreen(menu);
        final Dialog dialog = CityMap.createTextButton(this.currentLevelName());
        dialog.selected = true;
        menu.setSoftKeyIcons(6, 212);
        if (HancockMIDlet.timeLimited) {
            menu.setLeftAction(55, null);
        }
        else {
            menu.setLeftAction(54, null);
        }
        menu.setRightAction(708, null);
        menu.setSelectAction(8, dialog);
        menu.rightBlocked = true;
        menu.addWidget(dialog);
        menu.addActionWidget(dialog);
    }

    /**
     * Built only for the first level of a chapter. showLevelMenu runs before the left action is
     * set, so levelNameHandle already refers to the new level-name menu that this intro leads to.
     */
    private void showChapterIntroMenu() {
        if (this.chapterIntroHandle > 0) {
            GameScreen.engine.removeScreen(this.chapterIntroHandle);
        }
        final Menu menu = new Menu(this);
        this.chapterIntroHandle = GameScreen.engine.addScreen(menu);
        final Dialog dialog = CityMap.createTextButton(this.chapterIntroText());
        dialog.selected = true;
        menu.setSoftKeyIcons(6, 212);
        this.showLevelMenu();
        menu.setLeftAction(1, new Integer(this.levelNameHandle));
        menu.setRightAction(708, null);
        menu.setSelectAction(8, dialog);
        menu.rightBlocked = true;
        menu.addWidget(dialog);
        menu.addActionWidget(dialog);
    }

    /**
     * Left action 700 returns to the main menu; onAction uses 88 itself, whatever argument the
     * menu stores.
     */
    private void showHighScoreMenu() {
        if (this.highScoreHandle > 0) {
            GameScreen.engine.removeScreen(this.highScoreHandle);
        }
        final Menu menu = new Menu(this);
        this.highScoreHandle = GameScreen.engine.addScreen(menu);
        final Dialog menuItem = CityMap.current.createMenuItem(130);
        menuItem.selected = true;
        menu.setSoftKeyIcons(6, 1);
        menu.setLeftAction(700, new Integer(88));
        menu.setSelectAction(8, menuItem);
        menu.rightBlocked = true;
        menu.addWidget(menuItem);
        menu.addActionWidget(menuItem);
    }

    /**
     * A negative rank from getRankForScore goes straight to the main menu (702); any other rank
     * first leads to the high-score menu.
     */
    private void showGameCompleteMenu() {
        if (this.gameCompleteHandle > 0) {
            GameScreen.engine.removeScreen(this.gameCompleteHandle);
        }
        final Menu menu = new Menu(this);
        this.gameCompleteHandle = GameScreen.engine.addScreen(menu);
        if (CityMap.current.getRankForScore() < 0) {
            menu.setLeftAction(702, null);
        }
        else {
            this.showHighScoreMenu();
            menu.setLeftAction(1, new Integer(this.highScoreHandle));
        }
        final Dialog menuItem = CityMap.current.createMenuItem(201);
        menuItem.selected = true;
        menu.setSoftKeyIcons(6, 1);
        menu.rightBlocked = true;
        menu.addWidget(menuItem);
        menu.addActionWidget(menuItem);
    }

    /**
     * Chooses where the chapter-complete text leads: first completion of the game goes to the
     * game-complete menu, a normal chapter end goes to the next level (705), and a repeat win of
     * the final level goes to the main menu (702).
     */
    private void showChapterCompleteMenu() {
        if (this.chapterCompleteHandle > 0) {
            GameScreen.engine.removeScreen(this.chapterCompleteHandle);
        }
        final Menu menu = new Menu(this);
        this.chapterCompleteHandle = GameScreen.engine.addScreen(menu);
        menu.setSoftKeyIcons(6, 1);
        if (this.firstCompletion) {
            this.showGameCompleteMenu();
            menu.setLeftAction(1, new Integer(this.gameCompleteHandle));
        }
        else if (!this.finalLevelWon) {
            menu.setLeftAction(705, null);
        }
        else {
            menu.setLeftAction(702, null);
        }
        menu.rightBlocked = true;
        // The chapter-complete text is the only widget and also the action widget.
        Dialog dialog = null;
        dialog = CityMap.createTextButton(this.chapterCompleteText());
        dialog.selected = true;
        menu.addWidget(dialog);
        menu.addActionWidget(dialog);
    }

    /**
     * Builds the result screen shown when the level ends. A win titles it with message 105; a loss
     * uses item 104. Below the title it shows the integer meter in font 54 and a statistics block
     * from message 197 filled with coins, score, total score and kills.
     */
    private void showResultScreen(final boolean won) {
        if (this.resultHandle > 0) {
            GameScreen.engine.removeScreen(this.resultHandle);
        }
        final Menu menu = new Menu(this);
        this.resultHandle = GameScreen.engine.addScreen(menu);
        final Dialog background = Dialog.createEmpty();
        final Dialog panel = Dialog.createEmpty();
        final Dialog header = CityMap.current.createMenuItem(107);
        header.setRelativePosition(MathUtil.HALF, MathUtil.NINE_TENTHS);
        header.framed = false;
        panel.setRelativePosition(MathUtil.HALF, MathUtil.divide(3, 100));
        panel.setRelativeSize(MathUtil.NINE_TENTHS, MathUtil.divide(87, 100));
        panel.framed = true;
        panel.selected = true;
        panel.setAnchor(Graphics.TOP | Graphics.HCENTER);
        menu.addWidget(panel);
        Dialog title = null;
        if (won) {
            // levelId 202 in chapter 1 gives levelNumber 202 - 200 = 2, shown together with
            // chapter number 2.
            final int levelNumber = this.levelId - (this.chapter + 1) * 100;
            title = CityMap.createTextButton(GameScreen.formatMessage(new String[] { String.valueOf(levelNumber), String.valueOf(this.chapter + 1) }, 105));
        }
        else {
            title = CityMap.current.createMenuItem(104);
        }
        final Dialog stats = CityMap.createTextButton(GameScreen.formatMessage(new String[] { String.valueOf(this.coins), String.valueOf(this.score), String.valueOf(CityMap.getTotalScore()), String.valueOf(this.kills) }, 197));
        title.setAnchor(Graphics.TOP | Graphics.HCENTER);
        title.setPosition(Constants.width >> 1, panel.y);
        title.framed = false;
        final Dialog points = Dialog.createText(String.valueOf(MathUtil.toInt(this.meter)));
        points.fontId = 54;
        points.setAnchor(Graphics.VCENTER | Graphics.HCENTER);
        // The meter value is centred vertically on the title's bottom edge, so only half its
        // height pushes the statistics down.
        points.setPosition(Constants.width >> 1, title.y + title.getHeight());
        points.framed = false;
        new StringBuffer().append("prPoints.getHeight() = ").append(points.getHeight()).toString();
        stats.setAnchor(Graphics.TOP | Graphics.HCENTER);
        final int halfHeight = points.getHeight() >> 1;
        new StringBuffer().append("prPoints.getHeight() = ").append(points.getHeight()).toString();
        stats.setPosition(Constants.width >> 1, title.y + title.getHeight() + halfHeight);
        // The statistics block takes the full screen width and the panel height less the title and
        // a scaled 10-pixel margin.
        stats.setSize(Constants.width, panel.getHeight() - title.getHeight() - Constants.scaleY(10));
        stats.layout();
        final int column = MathUtil.toInt(MathUtil.multiply(Constants.widthFixed, MathUtil.divide(5, 12)));
        final Dimensions gob = GameScreen.gobScreen.getGob(CityMap.iconStar);
        final Dialog scoreLabel = Dialog.createText(106);
        final Dialog scoreValue = Dialog.createText(String.valueOf(this.score));
        scoreLabel.setPosition(0, gob.height / 2);
        scoreLabel.setAnchor(Graphics.VCENTER | Graphics.LEFT);
        scoreValue.setPosition(2 * column, gob.height / 2);
        scoreValue.setAnchor(Graphics.VCENTER | Graphics.RIGHT);
        final Dialog totalLabel = Dialog.createText(103);
        final Dialog totalValue = Dialog.createText(String.valueOf(CityMap.getTotalScore()));
        totalLabel.setPosition(0, gob.height / 2);
        totalLabel.setAnchor(Graphics.VCENTER | Graphics.LEFT);
        totalValue.setPosition(2 * column, gob.height / 2);
        totalValue.setAnchor(Graphics.VCENTER | Graphics.RIGHT);
        // A win on the second level of a chapter (index 1) leads to the chapter-complete menu; a
        // win on the first goes on to the next level through 705. A loss uses left action 52,
        // which only the base class handles.
        if (won) {
            if (this.levelIndexInChapter() == 1) {
                this.showChapterCompleteMenu();
                menu.setLeftAction(1, new Integer(this.chapterCompleteHandle));
                menu.setSoftKeyIcons(6, 212);
            }
            else {
                menu.setLeftAction(705, null);
                menu.setSoftKeyIcons(6, 212);
            }
        }
        else {
            menu.setSoftKeyIcons(12, 212);
            menu.setLeftAction(52, null);
        }
        menu.setRightAction(708, null);
        background.setSize(300, 160);
        background.selected = false;
        background.framed = false;
        background.setRelativePosition(MathUtil.HALF, MathUtil.NINE_TENTHS);
        background.setAnchor(Graphics.BOTTOM | Graphics.HCENTER);
        background.setGap(-11);
        menu.addWidget(title);
        menu.addWidget(points);
        menu.addWidget(stats);
        // The statistics block is laid out again after being added, and its scroll is reset so the
        // result always opens at the top.
        menu.addActionWidget(stats);
        stats.layout();
        stats.resetScroll();
    }

    /**
     * Fills the 3 × 11 text table; chapters 1 and 2 have zeros in slots 4, 5, 7 and 8, which
     * currentLevelName never reads because it only uses slots 0, 3 and 6.
     */
    private void initChapterTexts() {
        this.chapterTexts = new int[3][11];
        this.chapterTexts[0][0] = 116;
        this.chapterTexts[0][1] = 108;
        this.chapterTexts[0][2] = 109;
        this.chapterTexts[0][3] = 113;
        this.chapterTexts[0][4] = 110;
        this.chapterTexts[0][5] = 111;
        this.chapterTexts[0][6] = 115;
        this.chapterTexts[0][7] = 112;
        this.chapterTexts[0][8] = 114;
        this.chapterTexts[0][9] = 128;
        this.chapterTexts[0][10] = 117;
        this.chapterTexts[1][0] = 120;
        this.chapterTexts[1][1] = 108;
        this.chapterTexts[1][2] = 109;
        this.chapterTexts[1][3] = 121;
        this.chapterTexts[1][4] = 0;
        this.chapterTexts[1][5] = 0;
        this.chapterTexts[1][6] = 122;
        this.chapterTexts[1][7] = 0;
        this.chapterTexts[1][8] = 0;
        this.chapterTexts[1][9] = 119;
        this.chapterTexts[1][10] = 118;
        this.chapterTexts[2][0] = 125;
        this.chapterTexts[2][1] = 108;
        this.chapterTexts[2][2] = 109;
        this.chapterTexts[2][3] = 126;
        this.chapterTexts[2][4] = 0;
        this.chapterTexts[2][5] = 0;
        this.chapterTexts[2][6] = 127;
        this.chapterTexts[2][7] = 0;
        this.chapterTexts[2][8] = 0;
        this.chapterTexts[2][9] = 123;
        this.chapterTexts[2][10] = 124;
    }

    /**
     * Only switches to state 106; the loading itself happens in update, one runStep phase per
     * call.
     */
    public final void initScreen() {
        this.setState(106);
    }

    /**
     * Builds the level one phase per call and returns true at phase 8, which does not advance, so
     * repeated calls stay there. Each phase needs the earlier ones: phase 3 needs the tree parsed
     * in phase 2, createLayers in phase 4 needs segmentWidth, and phases 5–7 need the scene from
     * phase 4.
     */
    private boolean runStep() {
        switch (this.phase) {
            case 0: {
                super.initScreen();
                if (!this.isDemo) {
                    GameScreen.audioScreen.playMusic();
                    break;
                }
                break;
            }
            case 1: {
                // The old references are dropped before the new allocations so the previous
                // level's objects can be collected first.
                this.segmentPools = null;
                this.cameraTarget = null;
                this.segmentMode = 0;
                this.segmentPools = new FlyGameLayer[20];
                this.cameraTarget = new Actor();
                GameScreen.animScreen.clearAnimations();
                this.allItems = null;
                this.collidingActors = null;
                this.collisionPartners = null;
                this.nearbyItems = null;
                this.offscreenItems = null;
                this.allItems = new Vector(50);
                this.collidingActors = new Vector(8);
                this.collisionPartners = new Vector(8);
                this.nearbyItems = new Vector(4);
                this.offscreenItems = new Vector(4);
                this.initChapterTexts();
                break;
            }
            case 2: {
                this.pendingLevel = null;
                // levelBytes is released right after parsing; a null here leaves pendingLevel null
                // and the level empty.
                if (this.levelBytes != null) {
                    this.pendingLevel = this.parseLevelData();
                    this.levelBytes = null;
                    break;
                }
                break;
            }
            case 3: {
                // Two segments are added to the index of the furthest one.
                this.segmentWidth = computeMaxSegment(this.pendingLevel) + 2;
                break;
            }
            case 4: {
                // initChapterLimits must run before the player is created, and resetCounters
                // before play, so a replayed level starts from zero.
                this.initChapterLimits();
                this.resetCounters();
                this.initLevelState();
                this.createLayers();
                break;
            }
            case 5: {
                createBackdrop(this.chapter, this.scene);
                this.loadBackgroundAnims();
                this.createPlayer();
                break;
            }
            case 6: {
                // pendingLevel is cleared once its actors are in the scene so the parsed tree is
                // not kept.
                if (this.pendingLevel != null) {
                    this.addLevelObjects(this.pendingLevel);
                    this.pendingLevel = null;
                    break;
                }
                break;
            }
            case 7: {
                this.addWaveSpawners();
                this.initLevelThresholds();
                break;
            }
            case 8: {
                // In demo mode the screen stays in state 106 with no intro menu.
                if (!this.isDemo) {
                    this.setState(104);
                }
                return true;
            }
        }
        ++this.phase;
        return false;
    }

    /**
     * Two animations from set 38 and animation 10240, started with arguments 2 and 3;
     * drawBackground draws each twice.
     */
    private void loadBackgroundAnims() {
        this.backgroundAnimA = GameScreen.animScreen.addAnimation((short)38, 10240, 2);
        this.backgroundAnimB = GameScreen.animScreen.addAnimation((short)38, 10240, 3);
    }

    public final void openPauseMenu() {
        GameScreen.showScreen(this);
    }

    /**
     * Drops the level's lists, scene and player and puts the screen back in state 0; returns true.
     */
    public final boolean releaseResources() {
        super.releaseResources();
        this.setState(0);
        this.pendingLevel = null;
        this.cameraTarget = null;
        this.allItems = null;
        this.collidingActors = null;
        this.collisionPartners = null;
        this.nearbyItems = null;
        this.offscreenItems = null;
        this.levelBytes = null;
        this.segmentPools = null;
        // the level's menus leave the menu stack with it, before their handles are dropped
        short[] handles = { this.highScoreHandle, this.retryHandle, this.levelNameHandle, this.resultHandle, this.chapterCompleteHandle, this.chapterIntroHandle, this.gameCompleteHandle };
        for (int i = 0; i < handles.length; i++) {
            if (handles[i] > 0) {
                GameScreen.engine.removeScreen(handles[i]);
            }
        }
        this.highScoreHandle = 0;
        this.retryHandle = 0;
        this.magnetHandle = 0;
        this.levelNameHandle = 0;
        this.scoreHandle = 0;
        this.resultHandle = 0;
        this.chapterCompleteHandle = 0;
        this.chapterIntroHandle = 0;
        this.gameCompleteHandle = 0;
        this.scene = null;
        this.player = null;
        return true;
    }

    /**
     * Fixes the player's height on screen (280 scaled, 100 in demo, 250 in chapter 1) and puts the
     * camera so its x is half the player's width left of the player. In chapter 1 the camera's
     * bottom sits on groundLevel; otherwise it is centred on the player vertically.
     */
    private void updateCamera() {
        int height = this.isDemo ? 100 : 280;
        if (LevelScreen.instance.chapter == 1) {
            height = 250;
        }
        this.player.posY = Constants.scaleYFixed(height);
        this.scene.cameraActor.posX = this.player.posX - MathUtil.fromInt(this.player.width / 2);
        if (LevelScreen.instance.chapter == 1) {
            this.scene.cameraActor.posY = LevelScreen.instance.groundLevel - Constants.heightFixed;
        }
        else {
            this.scene.cameraActor.posY = this.player.posY - (Constants.heightFixed >> 1);
        }
        this.cameraTarget.posY = this.scene.cameraActor.posY;
    }

    /**
     * Runs the entry action of each state: 1 restores chapter and level, 106 restarts loading, 101
     * and 102 show the win or loss result, 103 and 108 switch to another screen, and 104 shows the
     * intro before play. Result and intro states pause the engine.
     */
    public final void enterState() {
        switch (super.state) {
            case 1: {
                this.restoreState();
                break;
            }
            case 106: {
                this.phase = 0;
                System.gc();
                break;
            }
            case 101: {
                this.finalLevelWon = false;
                // Read before setScoreIfHigher below, so it holds the score stored for this level
                // before this run.
                this.coins = CityMap.current.getScore(this.chapter, this.levelIndexInChapter());
                this.firstCompletion = false;
                this.finalLevelWonBefore = false;
                final int chapterIndex = CityMap.current.chapter;
                final int levelCount = CityMap.current.getLevelCount(chapterIndex);
                // Finding the final level already won here means this win is a repeat, so it must
                // not count as a first completion.
                if (CityMap.current.isFinalWon() && this.chapter == 2 && this.levelIndexInChapter() == levelCount - 1) {
                    this.finalLevelWonBefore = true;
                    this.firstCompletion = false;
                    this.finalLevelWon = true;
                }
                // Saving and unlocking use CityMap's own chapter and level progress, not this
                // screen's chapter and levelId.
                CityMap.current.setScoreIfHigher(CityMap.current.chapter, CityMap.current.levelInChapter, this.score);
                CityMap.current.unlockNext(CityMap.current.chapter, CityMap.current.levelInChapter);
                final int levelCountNow = CityMap.current.getLevelCount(chapterIndex);
                // Winning the last level of chapter 2 without an earlier win is the first
                // completion, which routes the result menus to the game-complete screen.
                if (CityMap.current.levelInChapter == levelCountNow - 1 && chapterIndex == 2) {
                    if (!this.finalLevelWonBefore) {
                        this.firstCompletion = true;
                        this.finalLevelWon = true;
                    }
                    else {
                        this.firstCompletion = false;
                    }
                }
                this.showResultScreen(true);
                GameScreen.engine.changeScreen(this.resultHandle);
                GameScreen.engine.pause();
                break;
            }
            case 102: {
                this.showResultScreen(false);
                GameScreen.engine.changeScreen(this.resultHandle);
                GameScreen.engine.pause();
                break;
            }
            case 103: {
                GameScreen.engine.changeScreen(this.scoreHandle);
                GameScreen.engine.pause();
                break;
            }
            case 108: {
                GameScreen.engine.changeScreen(super.menuId);
                GameScreen.engine.pause();
                break;
            }
            case 104: {
                // The countdown is refilled only when progress is at the very first level of
                // chapter 0.
                if (CityMap.current.levelInChapter == 0 && CityMap.current.chapter == 0) {
                    GameScreen.timerScreen.countdownMs = HancockMIDlet.timeLimitSeconds * 1000;
                }
                if (!this.isDemo) {
                    // The first level of a chapter opens with the chapter intro, which leads to
                    // the level name; other levels open with the name directly.
                    if (this.levelIndexInChapter() == 0) {
                        this.showChapterIntroMenu();
                        GameScreen.engine.changeScreen(this.chapterIntroHandle);
                    }
                    else {
                        this.showLevelMenu();
                        GameScreen.engine.changeScreen(this.levelNameHandle);
                    }
                }
                GameScreen.engine.pause();
                // The camera is placed before play so the paused intro frame already shows the
                // level from the right spot.
                this.updateCamera();
                break;
            }
        }
    }

    /**
     * Leaving play stops any screen shake; leaving the intro resumes the engine that
     * enterState(104) paused.
     */
    public final void exitState() {
        switch (super.state) {
            case 100: {
                this.scene.setShake(0, 0);
                break;
            }
            case 104: {
                GameScreen.engine.resume();
                break;
            }
        }
    }

    /**
     * Turns one building contact into player state. While the player has a target, contacts with
     * other buildings are ignored. After the grounded and target updates, at most one branch of
     * the else-if chain runs, in priority order: start or end a hang at hangPoint, start or end a
     * climb at climbPoint, crash inside the building, then leave it.
     */
    public final void updateCollision(final Building building, final boolean onBuilding, final boolean inside, final Actor climbPoint, final Actor hangPoint, final Actor itemPoint) {
        if (this.player.target != null && building != this.player.target) {
            return;
        }
        // The item point's position is kept for the impact actors placed by the crash and exit
        // branches.
        if (itemPoint != null) {
            this.lastItemX = itemPoint.posX;
            this.lastHalfWidth = MathUtil.fromInt(itemPoint.width);
        }
        // Leaving a building while grounded drops the target; touching one while airborne makes it
        // the target.
        if (!onBuilding && this.player.grounded) {
            this.player.target = null;
        }
        else if (onBuilding && !this.player.grounded) {
            this.player.target = building;
        }
        // Hanging starts only when the player is not already hanging, climbing or crashed: targetY
        // becomes the building's y plus the hang point's y minus half its height, and move mode
        // 103 is set.
        if (!this.player.finished && hangPoint != null && !this.player.hurt && !this.player.isDead) {
            this.player.finished = true;
            this.player.targetY = building.posY + hangPoint.posY - MathUtil.fromInt(hangPoint.height >> 1);
            this.player.setMoveMode((short)103);
        }
        else if (this.player.finished && hangPoint == null) {
            this.player.finished = false;
            this.player.setMoveMode((short)101);
        }
        else if (!this.player.hurt && climbPoint != null) {
            this.player.hurt = true;
            this.player.posY = building.posY + climbPoint.posY;
            if (this.player.posX < building.posX && building.posX + Constants.scaleXFixed(12) < this.scene.cameraActor.posX + Constants.widthFixed) {
                this.player.posX = building.posX;
            }
            this.player.setState((short)1);
        }
        else if (this.player.hurt && climbPoint == null) {
            this.player.hurt = false;
            if (this.player.state != 2) {
                this.player.setState((short)0);
            }
        }
        else if (onBuilding && !this.player.isDead && inside && !this.player.finished) {
            this.player.visible = false;
            this.player.isDead = true;
            if (this.player.carrying) {
                this.scene.getActor(this.player.carriedActorIndex).setMoveMode((short)103);
            }
            int offsetY = 0;
            if (this.player.state != 1) {
                offsetY = Constants.scaleYFixed(30);
            }
            else {
                offsetY = Constants.scaleYFixed(20);
            }
            this.buildingImpact(building, offsetY, 0, true, this.lastItemX);
            this.player.setMoveMode((short)102);
        }
        else if (this.player.isDead && !inside) {
            this.player.visible = true;
            this.player.isDead = false;
            this.player.setMoveMode((short)101);
            this.buildingImpact(building, Constants.scaleYFixed(27), 0, false, building.posX + this.lastItemX + this.lastHalfWidth);
        }
        else {
            if (!onBuilding) {
                this.player.grounded = false;
                this.player.target = null;
                return;
            }
            return;
        }
    }

    /**
     * Shakes the scene and plays sound 220 outside demo mode. On a hit it also applies the
     * building damage outside demo mode and creates a sprite from set 38 at posX, offsetY below
     * the player; outside chapter 1 that sprite is attached to the building.
     */
    private void buildingImpact(final Building building, final int offsetY, final int frame, final boolean hit, final int posX) {
        this.scene.setShake(500, 7);
        if (!this.isDemo) {
            GameScreen.audioScreen.playSound(220);
        }
        if (hit) {
            if (!this.isDemo) {
                this.applyItemEffect(876);
            }
            final Actor actor = new Actor(new GobId((short)38, frame));
            actor.posX = posX;
            actor.posY = this.player.posY - offsetY;
            if (LevelScreen.instance.chapter != 1) {
                building.attach(actor);
            }
        }
    }

    /**
     * Has one segment layer resolve collisions against each actor of one actor layer.
     */
    private static void collideWithSegments(final ActorLayer actorLayer, final FlyGameLayer segmentLayer) {
        final Vector items = actorLayer.actors;
        for (int i = 0; i < items.size(); ++i) {
            segmentLayer.resolveCollisions((Actor)items.elementAt(i));
        }
    }

    /**
     * Per-frame logic. State 110 stops here. State 100 runs the countdown, advances the scene,
     * then resolves collisions and the meter. State 106 runs one loading phase. Menu and extra
     * keys are then checked, unless an earlier return fired.
     */
    public final void update() {
        super.update();
        switch (super.state) {
            case 110: {
                return;
            }
            case 100: {
                // An expired countdown ends play at once, before the scene moves.
                if (HancockMIDlet.timeLimited && HancockMIDlet.timeLimitSeconds > 0 && !this.isDemo && GameScreen.timerScreen.tickCountdown(super.frameMs)) {
                    this.setState(110);
                    return;
                }
                this.scene.advance(super.frameMs, super.frameTime);
                // Keeps cameraTarget's height in step with the camera the scene just moved.
                this.cameraTarget.posY = this.scene.cameraActor.posY;
                this.checkCollisions();
                if (!this.isDemo) {
                    this.applyDistanceBonus();
                    this.updatePowerTimers();
                }
                // Below -100 the meter is clamped to -100 and the level is lost; with a -100.5
                // meter it shows -100 on the result screen.
                if (!this.isDemo && this.meter < -MathUtil.fromInt(100)) {
                    this.meter = -MathUtil.fromInt(100);
                    this.setState(102);
                    return;
                }
                if (this.segmentMode != 0) {
                    this.expandSegments();
                    break;
                }
                break;
            }
            case 106: {
                this.runStep();
                break;
            }
        }
        // Keys 29, 4 and 15 open the menu outside demo mode unless the engine is suspended.
        if (!this.isDemo && (super.canvas.isPressed((byte)29) || super.canvas.isPressed((byte)4) || super.canvas.isPressed((byte)15)) && !GameScreen.engine.suspended) {
            this.openMenu();
        }
        // debug keys, only while input is enabled
        if (!this.isDemo && this.inputEnabled) {
            if (super.canvas.isPressed((byte)17)) {
                this.setState(101);
                return;
            }
            if (super.canvas.isPressed((byte)18)) {
                this.setState(102);
                return;
            }
            if (super.canvas.isPressed((byte)19)) {
                // Keys 19 and 20 do what activatePower(74) and activatePower(73) do.
                this.slowDownTimer = LevelScreen.slowDownDuration;
                LevelScreen.instance.player.speedMultiplier = MathUtil.multiply(LevelScreen.instance.player.speedMultiplier, MathUtil.HALF);
                return;
            }
            if (super.canvas.isPressed((byte)20)) {
                this.invincibleTimer = LevelScreen.invincibleDuration;
                this.invincible = true;
                return;
            }
            if (super.canvas.isPressed((byte)21)) {
                this.meter += MathUtil.fromInt(50);
                return;
            }
            if (super.canvas.isPressed((byte)22)) {
                this.openPauseMenu();
                return;
            }
            // Key 23 toggles the player's speed multiplier between 1 and 0; any other value is
            // left unchanged. Key 25 is checked only when 23 is not pressed.
            if (super.canvas.isPressed((byte)23)) {
                if (this.player.speedMultiplier == MathUtil.ONE) {
                    this.player.speedMultiplier = 0;
                    return;
                }
                if (this.player.speedMultiplier == 0) {
                    this.player.speedMultiplier = MathUtil.ONE;
                    return;
                }
            }
            else if (super.canvas.isPressed((byte)25)) {
                this.inputEnabled = false;
            }
        }
    }

    /**
     * Draws the two background animations at four fixed screen spots, each moved down by the
     * camera's integer y, then calls isActive on each with the frame time.
     */
    private void drawBackground(final Graphics graphics) {
        final AnimatedSprite animA = GameScreen.animScreen.getAnimation(this.backgroundAnimA);
        final AnimatedSprite animB = GameScreen.animScreen.getAnimation(this.backgroundAnimB);
        animB.draw(graphics, Constants.width >> 1, Constants.scaleY(0) + MathUtil.toInt(this.scene.cameraActor.posY), 0);
        animA.draw(graphics, Constants.width >> 2, Constants.scaleY(10) + MathUtil.toInt(this.scene.cameraActor.posY), 0);
        animA.draw(graphics, (Constants.width >> 1) + (Constants.width >> 2), Constants.scaleY(100) + MathUtil.toInt(this.scene.cameraActor.posY), 0);
        animB.draw(graphics, Constants.scaleX(200), Constants.scaleY(-120) + MathUtil.toInt(this.scene.cameraActor.posY), 0);
        animA.isActive(super.frameMs);
        animB.isActive(super.frameMs);
    }

    /**
     * State 109 paints a black screen and nothing else. State 106 paints the loader with phase out
     * of 8. Play and result states paint the sky, background and scene, then, outside demo mode,
     * the HUD, power bars, target markers and the total multiplier text.
     */
    public final void paint(final Graphics graphics) {
        super.paint(graphics);
        if (super.state == 109) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, Constants.width, Constants.height);
            return;
        }
        switch (super.state) {
            case 106: {
                GameScreen.instance.paintLoader(graphics, super.canvas, this.phase, 8);
                break;
            }
            case 0:
            case 100:
            case 101:
            case 102:
            case 104:
            case 110: {
                if (!this.isDemo) {
                    // Target lists and the nearest target are cleared before the scene paints and
                    // read by drawTargets after it.
                    this.clearFrameLists();
                }
                this.drawSky(graphics);
                this.drawBackground(graphics);
                this.scene.paint(graphics, super.canvas);
                if (!this.isDemo) {
                    this.drawHud(graphics);
                    this.drawPowerBars(graphics);
                    this.drawTargets(this.nearbyItems, this.offscreenItems, graphics);
                    final Dimensions gob = GameScreen.gobScreen.getGob(this.hudSprite);
                    graphics.setColor(16777215);
                    // Shows the combined multiplier: meterMultiplier 3 with double points gives
                    // "x6".
                    super.canvas.drawText(graphics, String.valueOf(new StringBuffer().append("x").append(this.meterMultiplier * this.pointMultiplier).toString()), MathUtil.toInt(Constants.scaleXFixed(6)), gob.height / 2 + MathUtil.toInt(Constants.scaleYFixed(0)) - 0, 0);
                }
                break;
            }
        }
        // Icon 4 of set 30 is drawn in the bottom-right corner only while playing and while
        // GameScreen is not busy.
        if (!this.isDemo && super.state == 100 && !GameScreen.instance.busy) {
            final Dimensions gob = GameScreen.gobScreen.getGob(30, 4);
            gob.draw(graphics, Constants.width - (gob.width >> 1) - 1, Constants.height - gob.height - 1, 0);
        }
    }

    /**
     * Copies the chapter's speed and vertical limits. The speed and minimum-y tables have five
     * entries, but the ground and maximum-y tables have three, so chapter must be 0..2. Chapter 1
     * uses a world 20 units high instead of a scaled 630 or 555.
     */
    private void initChapterLimits() {
        final int[] playerSpeeds = { Constants.scaleXFixed(100), Constants.scaleXFixed(100), Constants.scaleXFixed(100), Constants.scaleXFixed(100), Constants.scaleXFixed(100) };
        final int[] minPlayerYs = { 4 * Constants.UNIT, 4 * Constants.UNIT - Constants.scaleYFixed(10), 4 * Constants.UNIT, 4 * Constants.UNIT, 4 * Constants.UNIT };
        final int[] worldTops = { Constants.scaleYFixed(630), 20 * Constants.UNIT + Constants.scaleYFixed(0), Constants.scaleYFixed(630) };
        final int[] array4 = { Constants.scaleYFixed(560), 20 * Constants.UNIT, Constants.scaleYFixed(560) };
        final int[] maxPlayerYs = { Constants.scaleYFixed(555), 20 * Constants.UNIT - Constants.scaleYFixed(50), Constants.scaleYFixed(555) };
        this.playerSpeed = playerSpeeds[this.chapter];
        this.minPlayerY = minPlayerYs[this.chapter];
        this.groundLevel = worldTops[this.chapter];
        this.maxPlayerY = maxPlayerYs[this.chapter];
        this.layersReady = true;
    }

    /**
     * Clears meter, score, bonus, kills and multipliers so a reloaded level starts from zero.
     */
    private void resetCounters() {
        this.meterMultiplier = 1;
        this.meterFactor = 1;
        this.meter = 0;
        this.score = 0;
        this.bonus = 0;
        this.kills = 0;
        this.invincible = false;
        this.pointMultiplier = 1;
    }

    /**
     * Frees the three power slots and stops all three power timers.
     */
    private void initLevelState() {
        this.hudSprite = new GobId((short)42, 0);
        for (int i = 0; i < this.activePowerSlots.length; ++i) {
            this.activePowerSlots[i] = 0;
            this.powerSlotX[i] = 0;
        }
        this.doublePointsTimer = 0;
        this.invincibleTimer = 0;
        this.slowDownTimer = 0;
    }

    /**
     * Draws the HUD sprite with the score right-aligned 15 scaled pixels inside its right edge. In
     * a time-limited game the countdown is drawn as m:ss; 75000 ms gives minutes 1 and seconds 75
     * - 60 = 15, so "1:15", and 65000 ms gives "1:05".
     */
    private void drawHud(final Graphics graphics) {
        final Dimensions gob = GameScreen.gobScreen.getGob(this.hudSprite);
        final int total = this.score + MathUtil.toInt(this.bonus);
        final int textX = gob.width - MathUtil.toInt(Constants.scaleXFixed(15)) - super.canvas.textWidth(Integer.toString(total));
        final int textY = gob.height - MathUtil.toInt(Constants.scaleYFixed(18)) - 0;
        gob.draw(graphics, 0, 0, 0);
        graphics.setColor(16777215);
        super.canvas.drawText(graphics, Integer.toString(total), textX, textY, Graphics.TOP | Graphics.LEFT);
        if (HancockMIDlet.timeLimited) {
            final int minutes = GameScreen.timerScreen.countdownMs / 60000;
            final int seconds = GameScreen.timerScreen.countdownMs / 1000 - minutes * 60;
            final StringBuffer sb = new StringBuffer();
            sb.append(minutes);
            sb.append(":");
            if (seconds < 10) {
                sb.append("0");
            }
            sb.append(seconds);
            final String string = sb.toString();
            // Proportional, plain, large font, measured only to place the timer one and a half
            // string widths from the right edge.
            final Font font = Font.getFont(64, 0, 16);
            final int stringWidth = font.stringWidth(string);
            super.canvas.drawText(graphics, string, Constants.width - stringWidth - (stringWidth >> 1), textY, 20);
        }
        final int meterValue = MathUtil.toInt(this.meter);
        final int barHeight = MathUtil.toInt(Constants.scaleYFixed(8));
        final int barY = 4 + MathUtil.toInt(Constants.scaleYFixed(2));
        int barWidth;
        // The meter bar is 54 scaled pixels at 100 or more. A meter of 50 draws 27 pixels in green
        // to the right of the sprite's centre; -30 gives -30 * 54 / 100 = -16, drawn 16 pixels in
        // red to the left.
        if (meterValue >= 100) {
            barWidth = Constants.scaleX(Math.abs(54));
        }
        else {
            barWidth = Constants.scaleX(Math.abs(meterValue * 54 / 100));
        }
        if (meterValue > 0) {
            graphics.setColor(65280);
            GameCanvas.fillRect(graphics, gob.width / 2 + 1, barY, barWidth, barHeight);
        }
        if (meterValue < 0) {
            graphics.setColor(16711680);
            GameCanvas.fillRect(graphics, gob.width / 2 - 1 - barWidth, barY, barWidth, barHeight);
        }
        final GobId gobId = new GobId((short)42, 1);
        final Dimensions marker = GameScreen.gobScreen.getGob(gobId);
        // Marker x is the threshold as a share of the 54-pixel bar; level 101 uses index 0 and its
        // threshold -50, which puts the marker left of centre. Only levels 1 and 2 of a chapter
        // have thresholds.
        final int markerX = this.levelThresholds[this.chapter][this.levelId - (1 + (this.chapter + 1) * 100)] * Constants.scaleX(54) / 100;
        marker.draw(graphics, gob.width / 2 + 1 + markerX, barY + MathUtil.toInt(Constants.scaleYFixed(1)) - 1 + MathUtil.toInt(Constants.scaleYFixed(1)) - 1, 0);
    }

    /**
     * Adds a popup from template 300 at (x, y) on the unclipped popup layer, storing the amount in
     * its outlineColor field.
     */
    public final void spawnPopup(final int amount, final int x, final int y) {
        final FlyGameActor flyGameActor = FlyGameActor.createPopup((short)300);
        final Actor actor = flyGameActor;
        flyGameActor.setPosition(x, y);
        actor.outlineColor = amount;
        this.scene.addActor(actor, (byte)16);
    }

    /**
     * Looks up the meter change and points for an item type, then adds meterFactor * change to the
     * meter and meterMultiplier * pointMultiplier * points to the score, and returns the
     * fixed-point change. Damaging types do nothing while invincible, and unknown types change
     * nothing. Type 36 with meterMultiplier 2 and double points adds 2 * 2 * 2500 = 10000 points
     * and 12 meter.
     */
    public final int applyItemEffect(final int itemType) {
        int change = 0;
        int points = 0;
        switch (itemType) {
            case 2: {
                change = MathUtil.fromInt(5);
                // Only type 2 and the building hit show a popup of the amount.
                this.spawnPopup(change, this.player.posX, this.player.posY);
                break;
            }
            case 120: {
                if (!this.invincible) {
                    change = MathUtil.fromInt(-6);
                    break;
                }
                break;
            }
            case 106:
            case 107:
            case 108:
            case 109: {
                if (!this.invincible) {
                    change = -MathUtil.fromInt(6);
                    break;
                }
                break;
            }
            case 130: {
                if (!this.invincible) {
                    change = -MathUtil.fromInt(3);
                    break;
                }
                break;
            }
            case 876: {
                if (!this.invincible) {
                    change = -LevelScreen.HIT_DAMAGE;
                    this.spawnPopup(change, this.player.posX, this.player.posY);
                    break;
                }
                break;
            }
            case 30: {
                points = 1000;
                change = MathUtil.fromInt(10);
                break;
            }
            case 33: {
                points = 1200;
                change = MathUtil.fromInt(10);
                break;
            }
            case 36:
            case 37:
            case 40: {
                points = 2500;
                change = MathUtil.fromInt(12);
                break;
            }
        }
        this.meter += this.meterFactor * change;
        this.score += this.meterMultiplier * this.pointMultiplier * points;
        return change;
    }

    /**
     * The third segment spans camera x 1024 to 1535. Subtracting 512 from the camera and every
     * actor in layers 7–9 keeps coordinates small while the picture stays the same, and each
     * segment layer then receives a new segment.
     */
    private void expandSegments() {
        // once the camera reaches the third segment, shift everything back by one segment and refill
        if (MathUtil.toInt(this.scene.cameraActor.posX) >> 9 == 2) {
            final int shift = MathUtil.fromInt(512);
            final ActorLayer actorLayer7 = (ActorLayer)this.scene.getLayer(7);
            final ActorLayer actorLayer8 = (ActorLayer)this.scene.getLayer(8);
            final ActorLayer actorLayer9 = (ActorLayer)this.scene.getLayer(9);
            final FlyGameLayer segmentLayer4 = (FlyGameLayer)this.scene.getLayer(4);
            final FlyGameLayer segmentLayer5 = (FlyGameLayer)this.scene.getLayer(5);
            final FlyGameLayer segmentLayer6 = (FlyGameLayer)this.scene.getLayer(6);
            final FlyGameLayer segmentLayer10 = (FlyGameLayer)this.scene.getLayer(10);
            final FlyGameLayer segmentLayer11 = (FlyGameLayer)this.scene.getLayer(11);
            final FlyGameLayer segmentLayer12 = (FlyGameLayer)this.scene.getLayer(12);
            final Actor camera = this.scene.cameraActor;
            camera.posX -= shift;
            actorLayer7.shiftActors(-shift);
            actorLayer8.shiftActors(-shift);
            actorLayer9.shiftActors(-shift);
            switch (this.segmentMode) {
                case 0: {
                    segmentLayer4.pushSegment(new Vector(6));
                    segmentLayer5.pushSegment(new Vector(6));
                    segmentLayer6.pushSegment(new Vector(6));
                    segmentLayer10.pushSegment(new Vector(6));
                    segmentLayer11.pushSegment(new Vector(6));
                    segmentLayer12.pushSegment(new Vector(6));
                    return;
                }
                case 1: {
                    this.fillSegment(segmentLayer4, (byte)4, 0);
                    this.fillSegment(segmentLayer5, (byte)5, 0);
                    this.fillSegment(segmentLayer6, (byte)6, 0);
                    this.fillSegment(segmentLayer10, (byte)10, 0);
                    this.fillSegment(segmentLayer11, (byte)11, 0);
                    this.fillSegment(segmentLayer12, (byte)12, 0);
                    return;
                }
                case 2: {
                    // Mode 2 picks one segment number in 0 .. segmentWidth - 1 and uses it for all
                    // six layers, so they stay matched.
                    final int segment = Math.abs(Constants.random.nextInt()) % this.segmentWidth;
                    this.fillSegment(segmentLayer4, (byte)4, segment);
                    this.fillSegment(segmentLayer5, (byte)5, segment);
                    this.fillSegment(segmentLayer6, (byte)6, segment);
                    this.fillSegment(segmentLayer10, (byte)10, segment);
                    this.fillSegment(segmentLayer11, (byte)11, segment);
                    this.fillSegment(segmentLayer12, (byte)12, segment);
                    break;
                }
            }
        }
    }

    /**
     * Gets the next segment for one layer from its pool, pushes it into the layer, removes the
     * actors the push returns from the scene and adds the new actors. Each new actor is tagged
     * with the layer and moved 3 * 512 units right, one segment past the two in view.
     */
    private void fillSegment(final FlyGameLayer segmentLayer, final byte layer, final int segment) {
        Vector vector = null;
        switch (this.segmentMode) {
            case 1: {
                vector = this.segmentPools[layer].rotateSegment();
                break;
            }
            case 2: {
                vector = this.segmentPools[layer].getShiftedSegment((short)segment);
                break;
            }
            default: {
                vector = null;
                new StringBuffer().append("INVALID segment addition mode: ").append(this.segmentMode).toString();
                break;
            }
        }
        final Vector removed = segmentLayer.pushSegment(vector);
        final int segmentSize = MathUtil.fromInt(512);
        for (int i = 0; i < removed.size(); ++i) {
            this.scene.removeActor((Actor)removed.elementAt(i));
        }
        for (int j = 0; j < vector.size(); ++j) {
            final Actor actor = (Actor)vector.elementAt(j);
            this.scene.addActor(actor);
            actor.layerIndex = layer;
            actor.setPosition(actor.posX + 3 * segmentSize, actor.posY);
        }
    }

    /**
     * Resolves collisions first among all actors of layers 7–9, then between each of those layers
     * and each of the six segment layers, 18 pairs in total.
     */
    private void checkCollisions() {
        final ActorLayer actorLayer7 = (ActorLayer)this.scene.getLayer(7);
        final ActorLayer actorLayer8 = (ActorLayer)this.scene.getLayer(8);
        final ActorLayer actorLayer9 = (ActorLayer)this.scene.getLayer(9);
        final FlyGameLayer segmentLayer4 = (FlyGameLayer)this.scene.getLayer(4);
        final FlyGameLayer segmentLayer5 = (FlyGameLayer)this.scene.getLayer(5);
        final FlyGameLayer segmentLayer6 = (FlyGameLayer)this.scene.getLayer(6);
        final FlyGameLayer segmentLayer10 = (FlyGameLayer)this.scene.getLayer(10);
        final FlyGameLayer segmentLayer11 = (FlyGameLayer)this.scene.getLayer(11);
        final FlyGameLayer segmentLayer12 = (FlyGameLayer)this.scene.getLayer(12);
        this.allItems.removeAllElements();
        final Vector actors7 = actorLayer7.actors;
        final Vector actors8 = actorLayer8.actors;
        final Vector actors9 = actorLayer9.actors;
        final int size7 = actors7.size();
        final int size8 = actors8.size();
        final int size9 = actors9.size();
        for (int i = 0; i < size7; ++i) {
            this.allItems.addElement(actors7.elementAt(i));
        }
        for (int i = 0; i < size8; ++i) {
            this.allItems.addElement(actors8.elementAt(i));
        }
        for (int i = 0; i < size9; ++i) {
            this.allItems.addElement(actors9.elementAt(i));
        }
        Actor.resolveCollisions(this.allItems, this.collidingActors, this.collisionPartners);
        collideWithSegments(actorLayer7, segmentLayer4);
        collideWithSegments(actorLayer7, segmentLayer5);
        collideWithSegments(actorLayer7, segmentLayer6);
        collideWithSegments(actorLayer7, segmentLayer10);
        collideWithSegments(actorLayer7, segmentLayer11);
        collideWithSegments(actorLayer7, segmentLayer12);
        collideWithSegments(actorLayer8, segmentLayer4);
        collideWithSegments(actorLayer8, segmentLayer5);
        collideWithSegments(actorLayer8, segmentLayer6);
        collideWithSegments(actorLayer8, segmentLayer10);
        collideWithSegments(actorLayer8, segmentLayer11);
        collideWithSegments(actorLayer8, segmentLayer12);
        collideWithSegments(actorLayer9, segmentLayer4);
        collideWithSegments(actorLayer9, segmentLayer5);
        collideWithSegments(actorLayer9, segmentLayer6);
        collideWithSegments(actorLayer9, segmentLayer10);
        collideWithSegments(actorLayer9, segmentLayer11);
        collideWithSegments(actorLayer9, segmentLayer12);
    }

    /**
     * Only on levels 201 and 202 does the meter rise by half of each frame's time, scaled by
     * meterFactor.
     */
    private void applyDistanceBonus() {
        switch (this.levelId) {
            case 201:
            case 202: {
                this.meter += this.meterFactor * MathUtil.multiply(super.frameTime, LevelScreen.TIME_SCALE);
                break;
            }
        }
    }

    /**
     * Sets meterMultiplier by meter: up to 100 gives 1, 101–120 gives 2, above 120 gives 3, so a
     * meter of 130 triples points. The meter is capped at 140. The three power timers are then
     * counted down, and each expired power frees its HUD slot and undoes its effect.
     */
    private void updatePowerTimers() {
        final int meterValue = MathUtil.toInt(this.meter);
        if (meterValue <= 100) {
            this.meterMultiplier = 1;
        }
        if (meterValue > 100) {
            this.meterMultiplier = 2;
        }
        if (meterValue > 120) {
            this.meterMultiplier = 3;
        }
        if (meterValue >= 140) {
            this.meter = MathUtil.fromInt(140);
        }
        if (this.doublePointsTimer > 0) {
            this.doublePointsTimer -= super.frameTime;
            if (this.doublePointsTimer == 0) {
                this.doublePointsTimer = -1; // a step that lands on zero expires below too
            }
        }
        if (this.invincibleTimer > 0) {
            this.invincibleTimer -= super.frameTime;
            if (this.invincibleTimer == 0) {
                this.invincibleTimer = -1;
            }
        }
        if (this.slowDownTimer > 0) {
            this.slowDownTimer -= super.frameTime;
            if (this.slowDownTimer == 0) {
                this.slowDownTimer = -1;
            }
        }
        // Expiry frees only the first slot holding the power's code; the duplicate sweep below
        // clears any others.
        if (this.doublePointsTimer < 0) {
            this.doublePointsTimer = 0;
            this.pointMultiplier = 1;
            for (int i = 0; i < this.activePowerSlots.length; ++i) {
                if (this.activePowerSlots[i] == 72) {
                    this.activePowerSlots[i] = 0;
                    break;
                }
            }
        }
        if (this.invincibleTimer < 0) {
            this.invincibleTimer = 0;
            this.invincible = false;
            for (int i = 0; i < this.activePowerSlots.length; ++i) {
                if (this.activePowerSlots[i] == 73) {
                    this.activePowerSlots[i] = 0;
                    break;
                }
            }
        }
        if (this.slowDownTimer < 0) {
            this.slowDownTimer = 0;
            // Slowdown expiry always restores a multiplier of 1, however many halvings were
            // stacked.
            LevelScreen.instance.player.speedMultiplier = MathUtil.ONE;
            for (int i = 0; i < this.activePowerSlots.length; ++i) {
                if (this.activePowerSlots[i] == 74) {
                    this.activePowerSlots[i] = 0;
                    break;
                }
            }
        }
        // Keeps the first slot holding each power code and frees later slots with the same code.
        for (int i = 0; i < this.activePowerSlots.length; ++i) {
            for (int j = 0; j < this.activePowerSlots.length; ++j) {
                if (this.activePowerSlots[i] != 0 && i != j && this.activePowerSlots[i] == this.activePowerSlots[j]) {
                    this.activePowerSlots[j] = 0;
                }
            }
        }
    }

    /**
     * Starts a power: 72 doubles points, 73 makes the player invincible, 74 halves the player's
     * speed multiplier, and each restarts its full timer. 71 adds 15000 points at once, scaled by
     * both multipliers. A second 74 while one is active halves again, to a quarter.
     */
    public final void activatePower(final int power) {
        switch (power) {
            case 72: {
                this.doublePointsTimer = LevelScreen.doublePointsDuration;
                this.pointMultiplier = 2;
                return;
            }
            case 73: {
                this.invincibleTimer = LevelScreen.invincibleDuration;
                this.invincible = true;
                return;
            }
            case 74: {
                this.slowDownTimer = LevelScreen.slowDownDuration;
                LevelScreen.instance.player.speedMultiplier = MathUtil.multiply(LevelScreen.instance.player.speedMultiplier, MathUtil.HALF);
                break;
            }
            case 71: {
                this.score += this.meterMultiplier * this.pointMultiplier * 15000;
                return;
            }
        }
    }

    /**
     * Draws each active power in the first free slot or the slot it already holds, in the order
     * slowdown, double points, invincibility. The bar width is the icon width times the remaining
     * share: with half the time left and a 20-pixel icon it is 10 pixels. Slot j sits at x = 5 + j
     * * (icon width + 2).
     */
    private void drawPowerBars(final Graphics graphics) {
        final Dimensions gob = GameScreen.gobScreen.getGob(this.hudSprite);
        if (this.slowDownTimer > 0) {
            final GobId gobId = new GobId((short)41, 5);
            final Dimensions icon = GameScreen.gobScreen.getGob(gobId);
            final int barY = gob.height + 5;
            final int fill = MathUtil.multiply(MathUtil.fromInt(icon.width), MathUtil.divideLong(this.slowDownTimer, LevelScreen.slowDownDuration));
            // use the first free slot or the one this power already holds
            for (int j = 0; j < this.activePowerSlots.length; ++j) {
                if (this.activePowerSlots[j] == 0 || this.activePowerSlots[j] == 74) {
                    this.activePowerSlots[j] = 74;
                    this.powerSlotX[j] = 5 + j * (icon.width + 2);
                    graphics.setColor(0);
                    GameCanvas.fillRect(graphics, this.powerSlotX[j] - 1, barY - 4, icon.width + 1, 4);
                    graphics.setColor(65280);
                    GameCanvas.fillRect(graphics, this.powerSlotX[j], barY - 3, MathUtil.toInt(fill), 2);
                    icon.draw(graphics, this.powerSlotX[j], barY, 0);
                    break;
                }
            }
        }
        if (this.doublePointsTimer > 0) {
            final GobId gobId = new GobId((short)41, 7);
            final Dimensions icon = GameScreen.gobScreen.getGob(gobId);
            final int fill = MathUtil.multiply(MathUtil.fromInt(icon.width), MathUtil.divideLong(this.doublePointsTimer, LevelScreen.doublePointsDuration));
            final int barY = gob.height + 5;
            for (int j = 0; j < this.activePowerSlots.length; ++j) {
                if (this.activePowerSlots[j] == 0 || this.activePowerSlots[j] == 72) {
                    this.activePowerSlots[j] = 72;
                    this.powerSlotX[j] = 5 + j * (icon.width + 2);
                    graphics.setColor(0);
                    GameCanvas.fillRect(graphics, this.powerSlotX[j] - 1, barY - 4, icon.width + 1, 4);
                    graphics.setColor(65280);
                    GameCanvas.fillRect(graphics, this.powerSlotX[j], barY - 3, MathUtil.toInt(fill), 2);
                    icon.draw(graphics, this.powerSlotX[j], barY, 0);
                    break;
                }
            }
        }
        if (this.invincibleTimer > 0) {
            final GobId gobId = new GobId((short)41, 6);
            final Dimensions icon = GameScreen.gobScreen.getGob(gobId);
            final int fill = MathUtil.multiply(MathUtil.fromInt(icon.width), MathUtil.divideLong(this.invincibleTimer, LevelScreen.invincibleDuration));
            final int barY = gob.height + 5;
            for (int j = 0; j < this.activePowerSlots.length; ++j) {
                if (this.activePowerSlots[j] == 0 || this.activePowerSlots[j] == 73) {
                    this.activePowerSlots[j] = 73;
                    this.powerSlotX[j] = 5 + j * (icon.width + 2);
                    graphics.setColor(0);
                    GameCanvas.fillRect(graphics, this.powerSlotX[j] - 1, barY - 4, icon.width + 1, 4);
                    graphics.setColor(65280);
                    GameCanvas.fillRect(graphics, this.powerSlotX[j], barY - 3, MathUtil.toInt(fill), 2);
                    icon.draw(graphics, this.powerSlotX[j], barY, 0);
                    return;
                }
            }
        }
    }

    /**
     * Makes the scene's layers: backdrop 3, segment layers 4–6 and 10–12 sized to segmentWidth,
     * actor layers 7–9, and popup layer 16, which is drawn without clipping to the view. The scene
     * does not clear itself, since paint draws the sky and background before it.
     */
    private void createLayers() {
        final ActorLayer backdropLayer = new ActorLayer();
        final FlyGameLayer segmentLayer4 = new FlyGameLayer(this.segmentWidth);
        final FlyGameLayer segmentLayer5 = new FlyGameLayer(this.segmentWidth);
        final FlyGameLayer segmentLayer6 = new FlyGameLayer(this.segmentWidth);
        final ActorLayer actorLayer7 = new ActorLayer();
        final ActorLayer actorLayer8 = new ActorLayer();
        final ActorLayer actorLayer9 = new ActorLayer();
        final FlyGameLayer segmentLayer10 = new FlyGameLayer(this.segmentWidth);
        final FlyGameLayer segmentLayer11 = new FlyGameLayer(this.segmentWidth);
        final FlyGameLayer segmentLayer12 = new FlyGameLayer(this.segmentWidth);
        final ActorLayer popupLayer = new ActorLayer();
        popupLayer.clipToView = false;
        (this.scene = new Component(500, 17)).clearEnabled = false;
        this.scene.setLayer(backdropLayer, 3);
        this.scene.setLayer(segmentLayer4, 4);
        this.scene.setLayer(segmentLayer5, 5);
        this.scene.setLayer(segmentLayer6, 6);
        this.scene.setLayer(actorLayer7, 7);
        this.scene.setLayer(actorLayer8, 8);
        this.scene.setLayer(actorLayer9, 9);
        this.scene.setLayer(segmentLayer10, 10);
        this.scene.setLayer(segmentLayer11, 11);
        this.scene.setLayer(segmentLayer12, 12);
        this.scene.setLayer(popupLayer, 16);
    }

    /**
     * Fills backdrop layer 3 with five copies of the chapter's sprite placed one width apart, one
     * sprite height up, and sets the wrap width to their total pixel width. Chapters 0 and 2 share
     * the same sprite; any other chapter gets no backdrop.
     */
    private static void createBackdrop(final int chapter, final Component scene) {
        GobId gobId = null;
        switch (chapter) {
            case 0: {
                gobId = new GobId((short)8, 0);
                break;
            }
            case 1: {
                gobId = new GobId((short)15, 0);
                break;
            }
            case 2: {
                gobId = new GobId((short)8, 0);
                break;
            }
        }
        if (gobId == null) {
            return;
        }
        final Dimensions gob = GameScreen.gobScreen.getGob(gobId);
        final int spriteWidth = MathUtil.fromInt(gob.width);
        final int spriteHeight = MathUtil.fromInt(gob.height);
        final ActorLayer backdropLayer = (ActorLayer)scene.getLayer(3);
        backdropLayer.clear();
        backdropLayer.wrapping = true;
        backdropLayer.wrapping = true;
        backdropLayer.wrapWidth = 0;
        for (int i = 0; i < 5; ++i) {
            final Actor actor = new Actor(gobId);
            actor.posX = spriteWidth * i;
            actor.posY = spriteHeight;
            backdropLayer.wrapWidth += gob.width;
            scene.addActor(actor, (byte)3);
        }
    }

    /**
     * Thresholds per [chapter][level index]: chapter 0 needs -50 and 20, chapter 1 40 and 50,
     * chapter 2 70 and 80.
     */
    private void initLevelThresholds() {
        this.levelThresholds = new int[3][2];
        this.levelThresholds[0][0] = -50;
        this.levelThresholds[0][1] = 20;
        this.levelThresholds[1][0] = 40;
        this.levelThresholds[1][1] = 50;
        this.levelThresholds[2][0] = 70;
        this.levelThresholds[2][1] = 80;
    }

    /**
     * Draws the sky as stacked horizontal bands starting where groundLevel falls on screen for the
     * current camera: 80, then four of 64, then 44, 60 and 180 scaled pixels. Three two-tone
     * rectangles are then drawn from the same top line. During the intro state the first band
     * starts 20 pixels higher.
     */
    private void drawSky(final Graphics graphics) {
        final int top = Constants.height - MathUtil.toInt(this.groundLevel - this.scene.cameraActor.posY);
        graphics.setColor(8632812);
        final int height = Constants.scaleY(80);
        if (super.state == 104) {
            GameCanvas.fillRect(graphics, 0, top - 20, Constants.width, height + 20);
        }
        else {
            GameCanvas.fillRect(graphics, 0, top, Constants.width, height);
        }
        graphics.setColor(9290227);
        final int y = top + height;
        final int bandHeight = Constants.scaleY(64);
        GameCanvas.fillRect(graphics, 0, y, Constants.width, bandHeight);
        graphics.setColor(9947642);
        final int y2 = y + bandHeight;
        GameCanvas.fillRect(graphics, 0, y2, Constants.width, bandHeight);
        graphics.setColor(9947642);
        final int y3 = y2 + bandHeight;
        GameCanvas.fillRect(graphics, 0, y3, Constants.width, bandHeight);
        graphics.setColor(10473467);
        final int y4 = y3 + bandHeight;
        GameCanvas.fillRect(graphics, 0, y4, Constants.width, bandHeight);
        graphics.setColor(11131388);
        final int y5 = y4 + bandHeight;
        final int height3 = Constants.scaleY(44);
        GameCanvas.fillRect(graphics, 0, y5, Constants.width, height3);
        graphics.setColor(11258337);
        final int y6 = y5 + height3;
        final int height4 = Constants.scaleY(60);
        GameCanvas.fillRect(graphics, 0, y6, Constants.width, height4);
        graphics.setColor(11321294);
        final int y7 = y6 + height4;
        final int height5 = Constants.scaleY(90);
        GameCanvas.fillRect(graphics, 0, y7, Constants.width, height5 * 2);
        final int base = Constants.height - MathUtil.toInt(this.groundLevel - this.scene.cameraActor.posY);
        graphics.setColor(7117773);
        final int offset1 = Constants.scaleY(125);
        final int height6 = Constants.scaleY(255);
        GameCanvas.fillRect(graphics, 2, base + offset1, Constants.scaleX(64), height6);
        graphics.setColor(8760790);
        GameCanvas.fillRect(graphics, Constants.scaleX(20), base + 2 + offset1, Constants.scaleX(46), height6 - 2);
        graphics.setColor(7117773);
        final int offset2 = Constants.scaleY(137);
        final int x2 = Constants.scaleX(160);
        final int height7 = Constants.scaleY(243);
        GameCanvas.fillRect(graphics, x2, base + offset2, Constants.scaleX(80), height7);
        graphics.setColor(8760790);
        GameCanvas.fillRect(graphics, Constants.scaleX(180), base + 2 + offset2, Constants.scaleX(60), height7 - 2);
        graphics.setColor(7117773);
        final int offset3 = Constants.scaleY(62);
        final int x3 = Constants.scaleX(76);
        final int height8 = Constants.scaleY(318);
        GameCanvas.fillRect(graphics, x3, base + offset3, Constants.scaleX(84), height8);
        graphics.setColor(9352154);
        GameCanvas.fillRect(graphics, Constants.scaleX(100), base + 2 + offset3, Constants.scaleX(60), height8 - 2);
    }

    /**
     * The player starts as 130 by 10, then gets the size of whatever sprite its state and move
     * mode select. Chapter 1 puts it on actor layer 9, every other chapter on layer 8.
     */
    private void createPlayer() {
        (this.player = new PlayerSprite(this.scene.cameraActor)).width = 130;
        this.player.height = 10;
        this.player.setState((short)0);
        this.player.setMoveMode((short)101);
        final Dimensions gob = GameScreen.gobScreen.getGob(this.player.gobId);
        this.player.width = gob.width;
        this.player.height = gob.height;
        switch (this.chapter) {
            case 1: {
                this.scene.addActor(this.player, (byte)9);
                return;
            }
            default: {
                this.scene.addActor(this.player, (byte)8);
                return;
            }
        }
    }

    /**
     * Integer meter at or above the level's threshold counts as a win: on level 101, with
     * threshold -50, a meter of -40 passes.
     */
    private boolean reachedGoal() {
        return MathUtil.toInt(this.meter) >= this.levelThresholds[this.chapter][this.levelId - (1 + (this.chapter + 1) * 100)];
    }

    /**
     * In a time-limited game with no time left, play stops in state 110 and the timer screen
     * handles it; otherwise the meter decides between win (101) and loss (102).
     */
    public final void onGoalReached() {
        if (HancockMIDlet.timeLimited && HancockMIDlet.timeLimitSeconds == 0) {
            this.setState(110);
            GameScreen.timerScreen.onTimeUp();
        }
        else if (this.reachedGoal()) {
            this.setState(101);
        }
        else {
            this.setState(102);
        }
    }

    /**
     * Handles menu messages after the base class: 54 starts play, 55 opens the retry menu, 700,
     * 702 and 704 return to the main menu with different arguments, 705 loads the next level, 708
     * opens the menu, and 709 refills the countdown and blanks the screen.
     */
    public final void onAction(final int message, final Object arg) {
        super.onAction(message, arg);
        switch (message) {
            case 54: {
                this.setState(100);
                if (HancockMIDlet.timeLimited && HancockMIDlet.timeLimitSeconds > 0) {
                    GameScreen.timerScreen.startCountdown(this.musicPending);
                    this.musicPending = false;
                    break;
                }
                break;
            }
            case 55: {
                this.showRetryMenu();
                GameScreen.engine.changeScreen(this.retryHandle);
                break;
            }
            case 700: {
                GameScreen.switchScreen(MainMenuScreen.instance, 88, null);
                break;
            }
            case 701: {
                break;
            }
            case 702: {
                GameScreen.switchScreen(MainMenuScreen.instance, 888, null);
                break;
            }
            case 704: {
                GameScreen.switchScreen(MainMenuScreen.instance, 0, null);
                break;
            }
            case 705: {
                // Each chapter has two levels: after index 1 the next chapter starts at index 0,
                // wrapping from chapter 2 to 0. From 202 the next levelId is 0 + 1 + 3 * 100 =
                // 301; from 302 it is 101.
                int nextLevelIndex = this.levelIndexInChapter();
                int nextChapter = this.chapter;
                if (++nextLevelIndex > 1) {
                    nextLevelIndex = 0;
                    ++nextChapter;
                    nextChapter %= 3;
                }
                final int[] levelArg = { nextChapter, nextLevelIndex + 1 + (nextChapter + 1) * 100 };
                CityMap.current.setProgress(nextChapter, nextLevelIndex);
                GameScreen.switchScreen(CityMap.levelScreen, 0, levelArg);
                break;
            }
            case 708: {
                this.openMenu();
                break;
            }
            case 709: {
                if (HancockMIDlet.timeLimited) {
                    GameScreen.timerScreen.countdownMs = HancockMIDlet.timeLimitSeconds * 1000;
                }
                this.setState(109);
                System.gc();
                super.onAction(52, null);
                break;
            }
        }
    }

    /**
     * Sorts one segment's targeted actors by whether their sprite box overlaps the camera's view.
     * In view and acting, the one closest to the player in squared screen pixels becomes
     * nearestItem and the rest go to nearbyItems; out of view they go to offscreenItems. Every
     * base actor is also added to offscreenItems.
     */
    public final void findTargets(final Vector segment) {
        final Actor camera = this.scene.cameraActor;
        final int viewWidth = 0 + camera.width;
        final int viewHeight = 0 + camera.height;
        for (int i = 0; i < segment.size(); ++i) {
            final FlyGameActor flyGameActor;
            if ((flyGameActor = (FlyGameActor)segment.elementAt(i)).isTargeted()) {
                final Dimensions gob = GameScreen.gobScreen.getGob(flyGameActor.gobId);
                final int screenX = MathUtil.toInt(flyGameActor.posX - camera.posX);
                final int screenY = Constants.height - MathUtil.toInt(flyGameActor.posY - camera.posY) - gob.height;
                final int left = screenX + gob.offsetX;
                final int top = screenY + gob.offsetY;
                final int right = screenX + flyGameActor.width;
                final int bottom = top + flyGameActor.height;
                final int playerY = Constants.height - MathUtil.toInt(LevelScreen.instance.player.posY - camera.posY);
                final int playerX = MathUtil.toInt(LevelScreen.instance.player.posX - camera.posX);
                boolean inView = false;
                if (right > 0 && viewWidth > left && bottom > 0 && viewHeight > top) {
                    inView = true;
                }
                if (inView && flyGameActor.isActing()) {
                    // Distance uses the actor's screen origin and the player's screen point,
                    // compared squared to avoid a square root.
                    final int distSq = (screenX - playerX) * (screenX - playerX) + (screenY - playerY) * (screenY - playerY);
                    if (distSq < this.closestDistSq) {
                        // A displaced nearest target joins the nearby list, so each in-view acting
                        // target ends up in exactly one place.
                        if (this.nearestItem != null) {
                            this.nearbyItems.addElement(this.nearestItem);
                        }
                        this.closestDistSq = distSq;
                        this.nearestItem = flyGameActor;
                        LevelScreen.instance.player.targetIndex = this.nearestItem.layer;
                    }
                    else {
                        this.nearbyItems.addElement(flyGameActor);
                    }
                }
                else if (!inView) {
                    this.offscreenItems.addElement(flyGameActor);
                }
            }
            if (flyGameActor.isBase()) {
                this.offscreenItems.addElement(flyGameActor);
            }
        }
    }

    /**
     * Resets the per-frame target state, including the player's target index, so stale targets
     * from the last frame are not drawn.
     */
    private void clearFrameLists() {
        this.closestDistSq = Integer.MAX_VALUE;
        this.nearbyItems.removeAllElements();
        this.nearestItem = null;
        LevelScreen.instance.player.targetIndex = 0;
        this.offscreenItems.removeAllElements();
    }

    /**
     * Draws edge markers for offscreenItems and carry markers for nearby targets.
     */
    private void drawTargets(final Vector nearby, final Vector offscreen, final Graphics graphics) {
        for (int i = 0; i < offscreen.size(); ++i) {
            final FlyGameActor flyGameActor = (FlyGameActor)offscreen.elementAt(i);
            final Dimensions gob = GameScreen.gobScreen.getGob(flyGameActor.gobId);
            final int screenX = MathUtil.toInt(flyGameActor.posX - this.scene.cameraActor.posX);
            final int screenY = Constants.height - MathUtil.toInt(flyGameActor.posY - this.scene.cameraActor.posY);
            int left = screenX;
            if (gob != null) {
                left += gob.offsetX;
            }
            final int top = screenY - flyGameActor.height;
            // Only actors past the right edge get side markers: marker 12 for types 36, 37 and 40,
            // 13 for others, and 6 for bases. Bases show the marker alone; others add an arrow at
            // the top corner, beside the actor's height or at the bottom corner. A top of exactly
            // 0 or exactly the screen height matches none of the three tests.
            if (this.scene.cameraActor.width < left) {
                Dimensions marker = null;
                switch (flyGameActor.typeId) {
                    case 30: {
                        marker = GameScreen.gobScreen.getGob(38, 13);
                        break;
                    }
                    case 33: {
                        marker = GameScreen.gobScreen.getGob(38, 13);
                        break;
                    }
                    case 40: {
                        marker = GameScreen.gobScreen.getGob(38, 12);
                        break;
                    }
                    case 36:
                    case 37: {
                        marker = GameScreen.gobScreen.getGob(38, 12);
                        break;
                    }
                    default: {
                        marker = GameScreen.gobScreen.getGob(38, 13);
                        break;
                    }
                }
                if (flyGameActor.isBase()) {
                    marker = GameScreen.gobScreen.getGob(38, 6);
                }
                if (top < 0) {
                    if (flyGameActor.isBase()) {
                        marker.draw(graphics, Constants.width - (marker.width >> 1) + 2, marker.height >> 1, 0);
                    }
                    else {
                        final Dimensions arrow = GameScreen.gobScreen.getGob(38, 14);
                        arrow.draw(graphics, Constants.width, 0, 0);
                        marker.draw(graphics, Constants.width - arrow.width - (marker.width >> 1) + 2, marker.height >> 1, 0);
                    }
                }
                if (top > 0 && top < Constants.height) {
                    final int arrowY = top;
                    if (flyGameActor.isBase()) {
                        marker.draw(graphics, Constants.width - (marker.width >> 1) + 1, arrowY, 0);
                    }
                    else {
                        final Dimensions arrow = GameScreen.gobScreen.getGob(38, 15);
                        arrow.draw(graphics, Constants.width, arrowY + gob.height, 0);
                        marker.draw(graphics, Constants.width - arrow.width - (marker.width >> 1) + 1, arrowY + gob.height, 0);
                    }
                }
                if (Constants.height < top) {
                    if (flyGameActor.isBase()) {
                        marker.draw(graphics, Constants.width - (marker.width >> 1) + 2, Constants.height - (marker.height >> 1), 0);
                    }
                    else {
                        final Dimensions arrow = GameScreen.gobScreen.getGob(38, 16);
                        arrow.draw(graphics, Constants.width, Constants.height, 0);
                        marker.draw(graphics, Constants.width - arrow.width - (marker.width >> 1) + 2, Constants.height - (marker.height >> 1), 0);
                    }
                }
            }
            // Targeted actors within the screen's width but above or below it get arrow 17 at that
            // edge with their marker next to it.
            if (flyGameActor.isTargeted()) {
                Dimensions marker = null;
                switch (flyGameActor.typeId) {
                    case 30: {
                        marker = GameScreen.gobScreen.getGob(38, 13);
                        break;
                    }
                    case 33: {
                        marker = GameScreen.gobScreen.getGob(38, 13);
                        break;
                    }
                    case 40: {
                        marker = GameScreen.gobScreen.getGob(38, 12);
                        break;
                    }
                    case 36:
                    case 37: {
                        marker = GameScreen.gobScreen.getGob(38, 12);
                        break;
                    }
                    default: {
                        marker = GameScreen.gobScreen.getGob(38, 13);
                        break;
                    }
                }
                if (screenX < Constants.width) {
                    if (top > Constants.height) {
                        final Dimensions arrow = GameScreen.gobScreen.getGob(38, 17);
                        arrow.draw(graphics, screenX, Constants.height, 0);
                        marker.draw(graphics, screenX, Constants.height - arrow.height - (marker.height >> 1), 0);
                    }
                    if (top < 0) {
                        final Dimensions arrow = GameScreen.gobScreen.getGob(38, 17);
                        arrow.draw(graphics, screenX, 0, 2);
                        marker.draw(graphics, screenX, arrow.height + (marker.height >> 1), 2);
                    }
                }
            }
        }
        // Carry markers are drawn only while the player carries something: marker 19 on each
        // nearby target and marker 18 on the nearest one if it is still acting.
        if (!LevelScreen.instance.player.carrying) {
            return;
        }
        Actor actor = null;
        for (int j = 0; j < nearby.size(); ++j) {
            if ((actor = (FlyGameActor)nearby.elementAt(j)) != this.nearestItem) {
                final Dimensions gob = GameScreen.gobScreen.getGob(actor.gobId);
                final int markX = MathUtil.toInt(actor.posX - this.scene.cameraActor.posX);
                final int markY = Constants.height - (MathUtil.toInt(actor.posY - this.scene.cameraActor.posY) + gob.height / 2);
                GameScreen.gobScreen.getGob(38, 19).draw(graphics, markX, markY, 0);
            }
        }
        if (this.nearestItem != null && this.nearestItem.isActing()) {
            final Dimensions gob = GameScreen.gobScreen.getGob(this.nearestItem.gobId);
            final int markX = MathUtil.toInt(this.nearestItem.posX - this.scene.cameraActor.posX);
            final int markY = Constants.height - (MathUtil.toInt(this.nearestItem.posY - this.scene.cameraActor.posY) + gob.height / 2);
            GameScreen.gobScreen.getGob(38, 18).draw(graphics, markX, markY, 0);
        }
    }
}
