/*
 * GameScreen is the top-level game screen and also acts as several subsystems: the constructor
 * stores itself in gobScreen, animScreen, saveScreen, audioScreen and timerScreen, and other
 * classes reach gob sets, animations, saved settings, audio and the countdown through those static
 * fields. tick measures frame time, passes it to the active sub-screen and drives the menu engine,
 * and paint draws according to state. The busy flag marks an open menu: openPauseMenu and openMenu
 * set it and save engine state, and resumeGame clears it and restores that state. Saves go to
 * record 0 in a fixed field order that loadGame reads back in the same order.
 */
package unnamed;

import com.gamelion.hancock.HancockMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

// the game screen main class
public class GameScreen extends BaseScreen {

    public static GameCanvas canvas;
    public static MenuSystem engine;
    public static GameScreen instance;
    public static boolean loadingFlag;
    private String[] loadingTexts;
    private String[] pauseTexts;
    private String[] continueTexts;
    /**
     * Text bank resource ids, indexed by language number in setLanguage.
     */
    private int[] textBanks;
    /**
     * True while a menu is open; tick then only updates the engine, and paint ends by rendering
     * the engine screen.
     */
    public boolean busy;
    /**
     * Receives tick and paint in state 0; switchScreen hides the old one before replacing it.
     */
    public BaseScreen subScreen;
    /**
     * When set, openPauseMenu puts the pause menu into engine.overlay instead of showing it.
     */
    public boolean deferredMenu;
    public boolean suspended;
    public boolean active;
    public Menu pauseMenu;
    public Menu errorMenu;
    public static Assets assets;
    // gob set module
    public static GameScreen gobScreen;
    /**
     * Maps a set id (0 to 99) to the resource id loadGobSet passes to the canvas; ids not filled
     * in initGobTables stay 0.
     */
    private int[] gobIds;
    /**
     * Indexed by set id; getGob and getGobSet look in persistentGobSets first, so a persistent set
     * shadows a normal one and survives clearGobSets.
     */
    public Dimensions[][] gobSets;
    public Dimensions[][] persistentGobSets;
    // state persistence modules
    public static GameScreen saveScreen;
    public byte language;
    public int saveRevision;
    public boolean languageSet;
    // animation module
    public static GameScreen animScreen;
    /**
     * Slots 1 to 300 hold sprites; the slot number is the id addAnimation returns.
     */
    private AnimatedSprite[] animations;
    private short animationCount;
    // audio and sound modules
    public static GameScreen audioScreen;
    public MidiPlayer soundPlayer;
    /**
     * Number of player channels flushSounds releases; reset to 1.
     */
    private int usedChannels;
    public int musicId;
    /**
     * 0 turns the player off, 1 lets playMusic and resumeAudio start music, 2 makes pauseAudio
     * stop the current sound instead.
     */
    public int audioMode;
    public boolean musicBeforePause;
    public boolean musicPlaying;
    public boolean resumeMusic;
    // timer module
    public static GameScreen timerScreen;

    /**
     * Remaining time in milliseconds; startCountdown(true) sets it and tickCountdown lowers it.
     */
    public int countdownMs;
    public boolean timerEnabled;

    public GameScreen(GameCanvas canvas) {
        super(canvas);

        this.busy = false;
        this.subScreen = null;
        this.deferredMenu = false;
        this.suspended = false;

        this.language = 0;
        this.saveRevision = 1;
        this.languageSet = false;

        this.musicId = 0;
        this.audioMode = 0;
        this.musicBeforePause = false;
        this.musicPlaying = false;
        this.resumeMusic = true;

        instance = this;
        this.canvas = canvas;

        // singleton instances
        engine = MenuSystem.getInstance(canvas);
        assets = new Assets();

        super.type = 5;
        // These assignments must come before the resets below, which are called through the same
        // static fields.
        timerScreen = this;
        saveScreen = this;
        animScreen = this;
        gobScreen = this;
        audioScreen = this;

        // reset subsystems
        assets.init();
        saveScreen.detectLanguage();
        gobScreen.initGobTables();
        animScreen.resetAnimations();
        audioScreen.resetChannels();

        textBanks = new int[]{ 0xc800, 0xcc00, 0xd000, 0xd400, 
                               0xd800, 0xdc00, 0xe000, 0xe400, 
                               0xe800, 0xec00 };

        // Indexed by language, so entries follow the numbering in detectLanguage.
        loadingTexts = new String[]{ "LOADING", "CHARGEMENT", "CARICAMENTO", 
                                      "WIRD GELADEN", "CARGANDO", "CARREGANDO" };
        pauseTexts = new String[]{
                "PAUSE", "pa\u00c5\u201azencja", "I poo", "G poo", "S poo", "P poo"
            };
        continueTexts = new String[]{
                "press any key to continue", "\u00c4\u2021paj to g\u00c4\u2122sto", "I tyfytyfy",
                "G tyfytyfy", "S tyfytyfy", "P tyfytyfy"
            };

        // State 12 makes the first paint clear the screen and switch to state 13.
        this.state = 12;
    }

    public void onAction(int msgType, Object msgData) {
        super.onAction(msgType, msgData);
    } 

    public final void update() {
        super.update();

        switch (engine.eventType) {
        // Event 51 runs a two-step sequence keyed on engine.eventCounter.
        case 51:
            handleStateChange();
            break;
        default:
        }
    }

    private static void handleStateChange() {
        Menu menu; 
        // Counter 0 shows the wait screen and advances the counter, so the next update, at counter
        // 1, opens the demo link, exits and resets the event.
        switch (engine.eventCounter) {
        case 0:
            menu = CityMap.current.createWaitScreen(engine);
            engine.setScreen(menu);
            engine.incrementEventCounter();
            return;
        case 1:
            playDemo();
            engine.resetEvent();
            break;
        }
    }

    public final void tick() {
        long currentTime;
        super.tick();

        currentTime = System.currentTimeMillis();
        this.frameMs = (int) (currentTime - this.lastTime);

        // Clamps the delta to 1..300 ms: a 2000 ms stall counts as 300 and a zero delta as 1.
        // frameTime is then frameMs scaled by MathUtil.THOUSANDTH.
        if (this.frameMs > 300) {
            this.frameMs = 300;
        } else if (this.frameMs < 1) {
            this.frameMs = 1;
        }

        this.frameTime = MathUtil.multiply(MathUtil.fromInt(this.frameMs), 
                                             MathUtil.THOUSANDTH);

        // Copied before the sub-screen ticks below, so it sees this frame's timing.
        if (this.subScreen != null) {
            this.subScreen.frameMs = this.frameMs;
            this.subScreen.frameTime = this.frameTime;
        }

        // While a menu is open, ready input in state 13 resumes the game and the engine keeps
        // updating. This branch and the paused one return before lastTime is refreshed, so the
        // next delta is large and is clamped to 300.
        if (this.busy) {
            if (this.state == 13 && super.canvas.inputReady) {
                this.resumeGame();
            }
            engine.update(this.frameMs, this.frameTime);
            return;
        }

        if (this.paused) {
            return;
        }
   
        switch (this.state) {
        case 0:
            boolean wasSuspended = this.engine.suspended;
            if (this.subScreen != null) {
                this.subScreen.tick();
            }
            // The engine updates here only if it was suspended both before and after the
            // sub-screen tick.
            if (this.engine.suspended && wasSuspended) {
                engine.update(this.frameMs, this.frameTime);
            }
            break;
        case 13:
            this.onShow();
            break;
        default:
        }
        this.lastTime = currentTime;
    }

    public final void paint(Graphics g) {
        super.paint(g);

        switch (this.state) {
        // Error state: fills the screen blue and prints a fixed message in yellow.
        case -0x29a:
            g.setColor(0xff);
            g.fillRect(0, 0, Constants.width, Constants.height);
            g.setColor(0xffff00);
            super.canvas.drawText(g, "MAIN CANVAS ERROR", 5, 5, 0);
            break;
        case 0:
            if (this.subScreen != null)
                this.subScreen.paint(g);
            if (this.engine.suspended) 
                this.engine.render(g);
            break;
        case 13: // loading: the loader painted by super.paint stays visible
        case 1:
            break;
        case 12:
            clearScreen(g);
            setState(13);
            break;
        default:
            g.setColor(0x0); // black screen
            g.fillRect(0, 0, Constants.width, Constants.height);
        }
        // When busy, the engine screen is drawn over whatever the state drew.
        if (this.busy) {
            this.engine.renderScreen(g);
            return;
        }
    }

    public Dialog createSoundChoice() {
        return null;
    }

    public Dialog createVibrationChoice() {
        return null;
    }

    /****************************/
    /*      menu stuff          */
    /****************************/

    public static void showScreen(BaseScreen screen) {
        switchScreen(screen, -1, null);
    } 

    /**
     * Resumes the engine, hides the old sub-screen, enters the new one with the given action and
     * argument, then calls its onShow.
     */
    public static void switchScreen(BaseScreen screen, int action, Object arg) {
        // action = -1 and arg = null for showScreen only
        engine.resume();
        if (instance.subScreen != null) {
            instance.subScreen.hide();
        }

        instance.subScreen = screen;

        screen.enter(action, arg);

        if (screen != null) {
            screen.onShow();
        }
    }

    public void initScreen() {
        buildMenus();
    }

    public final void buildMenus() {
        super.buildMenus();
        // The pause menu is fetched from engine.screenStack by menuId after super.buildMenus; the
        // error menu built below is registered with the engine so saveGame can show it.
        this.pauseMenu = (Menu) engine.screenStack.getActor(menuId);

        this.errorMenu = CityMap.current.buildScreen(engine, 6, 3, 
                                                            null, 7, 7, null, 95, true);

        engine.addScreen(this.errorMenu);
    }

    // switch active language
    public final void setLanguage(byte language) {
        new StringBuffer("LOADED LANGUAGE: ").append(language).toString();
        // language indexes textBanks (ten entries) while the text getters index six-entry arrays,
        // so only 0 to 5 suits all of them.
        super.canvas.loadTextBank(textBanks[language]);
        this.saveScreen.language = language;
        Dialog.clearAll();
    }

    public final String getLoadingText() {
        return this.loadingTexts[this.saveScreen.language];
    }

    public final String getPauseText() {
        return this.pauseTexts[this.saveScreen.language];
    }

    public final String getContinueText() {
        return this.continueTexts[this.saveScreen.language];
    }

    /**
     * Reads 360 ints from resource 0x801 into sinTable, then builds cosTable as cos[i] = sin[(i +
     * 90) % 360], so cos[300] takes sin[30]. A read failure returns false with cosTable untouched.
     */
    public final boolean loadTrigTables() {
        DataInputStream istream;
        int i;
        try {
            istream = super.canvas.openStream(0x801);
            for (int k=0; k<360; k++) {
                MathUtil.sinTable[k] = istream.readInt();
            }
            istream.close();
            i = 0;
        } catch (IOException exc) {
            return false;
        }

        for (; i<360; i++) {
            int k = (i + 90) % 360;
            MathUtil.cosTable[i] = MathUtil.sinTable[k];
        }

        return true;
    }

    private static void clearScreen(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, Constants.width, Constants.height);
    }

    public final void exitGame() {
        super.canvas.postCommand(3);
    }

    public final void openPauseMenu() {
        // Returns early only when already busy with deferredMenu set; otherwise each call saves
        // engine state again.
        if (this.busy && this.deferredMenu) {
            return;
        } else {
            this.busy = true;
            this.engine.saveState();
            if (this.deferredMenu) {
                this.engine.overlay = this.pauseMenu;
            } else {
                this.engine.showMenu(menuId);
            }
        }
    }

    public final void openMenu(int id) {
        busy = true;
        engine.saveState();
        engine.showMenu(id);
    }

    /**
     * Undoes openPauseMenu or openMenu; playMusic is called either way and starts music only when
     * audioMode is 1.
     */
    public final void resumeGame() {
        this.busy = false;
        this.engine.overlay = null;
        this.engine.restoreState();
        if (audioScreen.resumeMusic) {
            audioScreen.resumeAudio();
        }
        audioScreen.playMusic();
    }

    public final void resetAndSave() {
        CityMap.current.resetProgress();
        CityMap.current.resetHighScores();
        saveGame();
    }   

    public final void saveIfTimerEnabled() {
        if (((GameScreen) timerScreen).timerEnabled) {
            saveGame();
        }
    }

    /**
     * Field order must match loadGame: settings, then progress, opened, won, scores and high
     * scores. An IOException while writing is ignored and the bytes written so far are still
     * stored.
     */
    public final void saveGame() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(100);
        DataOutputStream out = new DataOutputStream(bos);
        try {
            saveScreen.writeState(out);
            CityMap.current.saveProgress(out);
            CityMap.current.saveOpened(out);
            CityMap.current.saveWon(out);
            CityMap.current.saveScores(out);
            CityMap.current.saveHighScores(out);
        } catch (IOException exc) {}
        // If storing record 0 fails, the pause menu opens and the error menu becomes the overlay.
        if (!GameCanvas.saveRecord(0, bos.toByteArray())) {
            openPauseMenu();
            engine.overlay = this.errorMenu;
        }
        try {
            out.close();
        } catch (IOException exc) {}
    }

    /**
     * Returns true on failure and false on success; a missing record returns true without reading
     * anything, and a read error can leave earlier fields already applied.
     */
    public static boolean loadGame() {
        DataInputStream istream;
        byte[] stateBytes;
        ByteArrayInputStream inBytes;

        stateBytes = GameCanvas.loadRecord(0);
        if (stateBytes == null) return true;
            
        inBytes = new ByteArrayInputStream(stateBytes);
        istream = new DataInputStream(inBytes);
        try {
            saveScreen.readState(istream);
            CityMap.current.loadProgress(istream);
            CityMap.current.loadOpened(istream);
            CityMap.current.loadWon(istream);
            CityMap.current.loadScores(istream);
            CityMap.current.loadHighScores(istream);
        } catch (IOException exc) {
            return true;
        }

        try {
            istream.close();
        } catch (IOException exc) {
        }
        // return false for success
        return false;
    }

    /**
     * Replaces each $ plus the one character after it with params at that index, read with
     * GameCanvas.parseIntOr and fallback 0; an index past params gives a space. Example: "Left $0"
     * with {"2:05"} gives "Left 2:05". A $ as the last character stops the loop and stays in the
     * output.
     */
    public static String formatMessage(String[] params, int messageId) {
        String msg = canvas.getText(messageId);
        int paramPos = 0;
        StringBuffer result = new StringBuffer();

        while (paramPos < msg.length()) {
            paramPos = msg.indexOf("$");
            if (paramPos >= 0) {
                if (paramPos < msg.length() - 1) {
                    result.append(msg.substring(0, paramPos));
                    String substr = msg.substring(paramPos + 1, paramPos + 2);
                    int paramIndex;
                    if ((paramIndex = GameCanvas.parseIntOr(substr, 0)) < params.length) 
                        result.append(params[paramIndex]);
                    else
                        result.append(" ");
                    msg = msg.substring(paramPos + 2, msg.length());
                    paramPos = 0;
                    continue;
                } else
                    break;
            } else
                break;
        }

        result.append(msg);
        return result.toString();
    }

    private void initGobTables() {
        // All three tables have 100 entries, so set ids must be 0 to 99.
        this.gobSets = new Dimensions[100][];
        this.persistentGobSets = new Dimensions[100][];
        this.gobIds = new int[100];
        this.gobIds[0x02] = 0x3008;
        this.gobIds[0x03] = 0x3801;
        this.gobIds[0x04] = 0x3800;
        this.gobIds[0x08] = 0x2400;
        this.gobIds[0x09] = 0x2c08;
        this.gobIds[0x0A] = 0x2c07;
        this.gobIds[0x0F] = 0x300A;
        this.gobIds[0x10] = 0x3009;
        this.gobIds[0x11] = 0x300C;
        this.gobIds[0x13] = 0x300D;
        this.gobIds[0x1E] = 0x802;
        this.gobIds[0x1F] = 0x803;
        this.gobIds[0x20] = 0xc00;
        this.gobIds[0x21] = 0x1000;
        this.gobIds[0x26] = 0x2804;
        this.gobIds[0x27] = 0x3c04;
        this.gobIds[0x28] = 0x5002;
        this.gobIds[0x29] = 0x2808;
        this.gobIds[0x2A] = 0x2807;
        this.gobIds[0x2B] = 0x3c02;
        this.gobIds[0x2C] = 0x4c01;
        this.gobIds[0x34] = 0x2809;
        this.gobIds[0x35] = 0x2805;
        this.gobIds[0x36] = 0x2803;
        this.gobIds[0x37] = 0x4000;
        this.gobIds[0x3C] = 0x5c02;
        this.gobIds[0x3D] = 0x5c00;
        this.gobIds[0x3E] = 0x5c01;
        this.gobIds[0x3F] = 0x3007;
        this.gobIds[0x22] = 0x2806;
    }

    public final void loadGobSet(int id) {
        int resId;

        resId = this.gobIds[id];
        new StringBuffer("loadng gob set: ").append(resId).toString();
        this.gobSets[id] = ((BaseScreen)instance).canvas.loadSet(resId);
    }

    public final void loadPersistentGobSet(int id) {
        int resId;

        resId = this.gobIds[id];
        new StringBuffer("loadng persistent gob set: ").append(resId).toString();
        this.persistentGobSets[id] = ((BaseScreen)instance).canvas.loadSet(resId);
    }

    public final void clearGobSets() {
        for (int k=0; k<this.gobSets.length; k++) {
            this.gobSets[k] = null;
        }
    }

    public final void unloadGobSet(int index) {
        this.gobSets[index] = null;
    }

    public final Dimensions getGob(GobId index) {
        return getGob(index.set, index.index);
    }

    public final Dimensions getGob(int set, int index) {
        Dimensions[] gobSet = this.persistentGobSets[set];
        if (gobSet == null) gobSet = this.gobSets[set];
        // Null when neither table holds the set; index must lie inside the set or the access
        // throws.
        if (gobSet == null) return null;
        return gobSet[index];
    }

    public final Dimensions[] getGobSet(int index) {
        Dimensions[] gobSet = this.persistentGobSets[index];
        if (gobSet == null) gobSet = this.gobSets[index];
        return gobSet;
    }

    // pick the language variant from the MIDlet setting
    private void detectLanguage() {
        // Any name not matched below leaves language 0.
        int langVar = 0; // default

        if (HancockMIDlet.languageName.equals("French")) {
            langVar = 1;
        }
        else if (HancockMIDlet.languageName.equals("Italian")) {
            langVar = 2;
        }
        else if (HancockMIDlet.languageName.equals("German")) {
            langVar = 3;
        }
        else if (HancockMIDlet.languageName.equals("Spanish")) {
            langVar = 4;
        }
        else if (HancockMIDlet.languageName.equals("Portuguese")) {
            langVar = 5;
        }

        this.language = (byte) langVar;
        this.languageSet = true;
    }

    private void readState(DataInputStream istream) throws IOException {
        // Reads the fields in the order writeState writes them: language as an int, audioMode,
        // languageSet.
        this.language = (byte) istream.readInt();
        this.audioMode = istream.readInt();
        this.languageSet = istream.readBoolean();
    }

    public final void writeState(DataOutputStream ostream) throws IOException {
        ostream.writeInt(this.language);
        ostream.writeInt(audioScreen.audioMode);
        ostream.writeBoolean(this.languageSet);
    }

    private void resetAnimations() {
        this.animationCount = 0;
        this.animations = new AnimatedSprite[300 + 1]; // slot 0 is unused, ids start at 1
        super.canvas.reserve(300 + 1);
    }

    public final void loadAnim(int resId) {
        super.canvas.loadAnim(resId);
    }

    public final void unloadAnim(int resId) {
        super.canvas.unloadAnim(resId);
    }

    /**
     * Takes the lowest free slot from 1 to 300; when all are taken it returns -1, which Actor's
     * animId > 0 checks treat as no animation.
     */
    public final short addAnimation(short gobSet, int animRes, int animIndex) {
        for (short k=1; k<=300; k++) {
            if (this.animations[k] == null) {
                this.animations[k] = new AnimatedSprite(k, gobSet, (short) animRes, (short) animIndex); // index starting at 1 !
                this.animationCount++;
                return k;
            }
        }
        return -1;
    }

    public final short copyAnimation(short index) {
        AnimatedSprite sprite = getAnimation(index);
        // Passes the source's frameId, row and column as the gob set, resource and index
        // arguments; the source slot must hold a sprite or this throws.
        return addAnimation(sprite.frameId, sprite.row, sprite.column);
    }

    public final AnimatedSprite getAnimation(int index) {
        // Ids outside 1..300 return null, and so does an empty slot.
        if (index > 300 || index <= 0) {
            new StringBuffer("Animation gob index out of bounds ").append(index).toString();
            return null;
        }
        if (this.animations[index] == null)
            new StringBuffer("Returned NULL even though the identifier was valid !!!").append(index).toString();
        return this.animations[index];
    }

    public final boolean removeAnimation(int index) {
        // Id 0, out-of-range ids and empty slots return false, so a second removal of the same id
        // returns false; otherwise the sprite's frames are released before the slot is cleared.
        if (index <= 0 || index >= this.animations.length || 
                this.animations[index] == null) return false;
        this.animations[index].releaseFrames();
        this.animations[index] = null;
        this.animationCount--;
        return true;
    }

    public final void clearAnimations() {
        int k=0;
        // Tries every id from 0 to 300, then replaces the table, which also zeroes the count.
        while (k<= 300) {
            removeAnimation(k);
            k++;
        }
        resetAnimations();
    }

    public final void clearAnimationsAll() {
        clearAnimations();
        // Also clears the animation data the canvas holds.
        super.canvas.clearAnims();
    }

    public final void initSound() {
        this.soundPlayer = new MidiPlayer(super.canvas, 0xB);
    }

    private void resetChannels() {
        this.usedChannels = 0x1;
    }

    public final void setAudioMode(int mode) {
        new StringBuffer("=== AUDIO MODE CHANGED TO: ").append(mode).toString();
        this.audioMode = mode;
        // Any nonzero mode sets the player playing; 0 stops it.
        this.soundPlayer.setPlaying(mode != 0);
    }

    public final void loadMusic(int musicId) {
        this.musicId = musicId;
        this.soundPlayer.prepare(0, musicId, -1, 0);
    }

    public final void flushSounds() {
        stopMusic();
        stopSound();
        // Releases channels 0 to usedChannels - 1, then sets the count back to 1.
        for (int k=0; k<this.usedChannels; k++) {
            this.soundPlayer.release(k);
        }
        this.usedChannels = 1;
    }

    public final void playMusic() {
        if (this.audioMode == 1) {
            this.musicPlaying = true;
            this.soundPlayer.queue(0);
        }
    }

    public final void stopMusic() {
        if (this.musicPlaying) {
            this.soundPlayer.stopCurrent();
            this.musicPlaying = false;
        }
    }

    // the one effect the game plays (220) is a buzz of that many milliseconds
    public final void playSound(int millis) {
        Display.getDisplay(HancockMIDlet.midlet).vibrate(millis);
    }

    public final void stopSound() {
        this.soundPlayer.stopCurrent();
    }

    public final void pauseAudio() {
        // Mode 1 stops music, mode 2 stops the current sound, and mode 0 does nothing.
        if (this.audioMode == 1) {
            stopMusic();
        } else if (this.audioMode == 2) {
            stopSound();
        }
    }

    public final void resumeAudio() {
        if (this.audioMode == 1 && !this.musicPlaying) {
            playMusic();
        }
    }

    /**
     * Returns true only when the timer is enabled and no time is left, so a call without restart
     * after the limit ran out reports it at once. Example: a 90-second limit sets 90000 ms.
     */
    public final boolean startCountdown(boolean restart) {
        this.timerEnabled = HancockMIDlet.timeLimited;
        if (restart) {
            this.countdownMs = HancockMIDlet.timeLimitSeconds * 1000;   // config time in seconds
        }
        return this.timerEnabled && this.countdownMs <= 0;
    }

    // return true if countdown done
    public final boolean tickCountdown(int dt) {
        boolean result = false;
        // Once countdownMs reaches 0 it stays there, so the time-up dialog and save happen only on
        // the tick that crosses zero.
        if (this.timerEnabled && this.countdownMs > 0) {
            this.countdownMs -= dt;
            if (this.countdownMs <= 0) {
                this.countdownMs = 0;
                result = true;
                onTimeUp();
                saveGame();
            }
        }
        return result;
    }
                        
    public final void onTimeUp() {
        String atlimit, secs, message;
        Menu overlay;
        Dialog dialog;

        audioScreen.flushSounds(); // stop sounds
        
        // Text 0x5A is used when time ran out; otherwise the remaining time is shown as
        // minutes:seconds with two-digit seconds, e.g. 125000 ms gives mins 2, secs1 5 and "2:05",
        // placed into message 0x5B.
        if (this.countdownMs <= 0) {
            // time completely run out
            atlimit = super.canvas.getText(0x5A);
        } else {
            int mins = this.countdownMs / 60000;
            int secs1 = this.countdownMs / 1000 - mins * 60;
            StringBuffer result = new StringBuffer();
            result.append(mins);
            result.append(":");
            if (secs1 < 10) {
                result.append("0");
            }
            result.append(secs1);
            secs = result.toString();
            atlimit = formatMessage(new String[] {secs}, 0x5B);
        }
        secs = null;
        // With a demo link configured, message 0xf7 and left action 0x4c are used; otherwise
        // message 0xf8.
        if (HancockMIDlet.demoUrl.length() > 0)
            message = formatMessage(new String[] {atlimit}, 0xf7);
        else 
            message = formatMessage(new String[] {atlimit}, 0xf8);
        overlay = new Menu(this.instance);
        overlay.setRightAction(6, secs);
        if (HancockMIDlet.demoUrl.length() > 0) {
            overlay.setLeftAction(0x4c, secs);
            overlay.setSoftKeyIcons(0x5c, 0x61);
            overlay.setRightAction(6, secs);
        } else {
            overlay.setSoftKeyIcons(1, 0x61);
        }
        dialog = CityMap.createTextButton(message);
        dialog.selected = true;
        overlay.addWidget(dialog);
        overlay.addActionWidget(dialog);
        // The dialog becomes the engine screen and the engine is paused.
        engine.setScreen(overlay);
        engine.pause();
    }

    public static void playDemo() {
        new StringBuffer("demo url: ").append(HancockMIDlet.demoUrl).toString();
        // Opens the configured demo link, then posts exit command 3 through exitGame.
        canvas.openLink(HancockMIDlet.demoUrl);
        instance.exitGame();
    }

}
