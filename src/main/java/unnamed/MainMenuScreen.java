/*
 * Runs the main menu screen. It loads its resources in four steps, shows two timed splash states
 * and then a sound or language question, and after that hands control to menu screens registered
 * with GameScreen.engine. Widgets report choices to onAction as an event id plus a param object.
 * onAction passes each one to the engine and the base class, then switches on the id to rebuild
 * menus, start a level, or change the language or audio. Screen ids returned by addScreen are kept
 * in fields and baked into later widget actions, so buildMainMenus must run before buildLevelMenus
 * after each engine clear. The static loaded flag decides whether initScreen goes through states
 * 110, 111 and 112 or jumps straight to 114.
 */
package unnamed;

import com.gamelion.hancock.HancockMIDlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends BaseScreen implements LevelCallback {
	
	/**
	 * Set by the constructor to the most recently built screen; buildLevelMenus and onDelayedEvent
	 * pass it to menus as their callback.
	 */
	public static MainMenuScreen instance;
	/**
	 * Always the same object as this, so calls through self behave exactly like direct calls.
	 */
	public MainMenuScreen self;
	
	/**
	 * These ids come from GameScreen.engine.addScreen and are only meaningful until the engine is
	 * cleared. The about, high score, chapter list and level list ids are replaced whenever those
	 * screens are rebuilt.
	 */
	public short titleMenuId;
	private short chapterListMenuId;
	private short levelLockedMenuId;
	private short chapterLockedMenuId;
	public short levelListMenuId;
	public short mainMenuId;
	public short aboutMenuId;
	public short optionsMenuId;
	public short highScoreMenuId;
	public short quitQuestionMenuId;
	public short newGameQuestionMenuId;
	public short playMenuId;
	public short nameEntryMenuId;
	
	/**
	 * Counts how many keys of passwordChars have been matched so far. Event 160, the leave action
	 * of several menus, resets it to 0.
	 */
	private int passwordIndex = 0;
	
	// Hidden key sequence accepted on the about screen
	private char[] passwordChars = new char[] { };
	
	public Image backgroundImage;
	/**
	 * Static, so it outlives each MainMenuScreen object. Event 161 sets it when the main menu is
	 * entered. Once set, loading skips gob set 32, initScreen goes straight to state 114, and tick
	 * stops opening the pause menu.
	 */
	private static boolean loaded = false;
	
	/**
	 * Drives the pulsing prompt: fadeLevel climbs by 10 to 250 and falls by 10 to 0, 25 frames
	 * each way. The exact == checks hold only because the level starts at 0 and 10 divides 250.
	 */
	public boolean fadeIncreasing = true;
	public Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	public int fadeLevel = 0;
	/**
	 * Filled only while painting state 110; state 111 draws whatever text was left here.
	 */
	public String message = "";
	
	public MainMenuScreen(GameCanvas canvas) {
		super(canvas);
		instance = this;
		this.self = this;
	}
	
	/**
	 * Rebuilds every menu on each entry, then picks the first state. A screen left over from an
	 * earlier entry would carry stale ids, which is why the engine is cleared first.
	 */
	public final void initScreen() {
		super.initScreen();
		GameScreen.audioScreen.playMusic();
		GameScreen.engine.clearScreens(); // the menus are built again on every entry
		this.buildMainMenus();
		// Must follow buildMainMenus because the chapter list built here uses mainMenuId as its
		// back target.
		this.self.buildLevelMenus();

		if (loaded) {
			setState(114);
		} else {
			setState(110);
		}
		// Runs after setState, so a start action can replace the screen that state 114 has just
		// shown.
		dispatchAction();
	}

	/**
	 * Start action 88 opens name entry. Action 888 shows a freshly built high score table whose
	 * left key leads back to a rebuilt about menu. Any other value leaves the current screen in
	 * place.
	 */
	private void dispatchAction() {
		switch (super.startAction) {
			case 88:
				GameScreen.engine.changeScreen(this.nameEntryMenuId);
				return;
			case 888:
				GameScreen.engine.setScreen(createHighScoreMenu(false, CityMap.current.highNames, CityMap.current.highScores));
				break;
			default:
				break;
		}
	}
	
	public final void enterState() {
		switch (state) {
			// The 2000 ms timers are counted down in tick by frameMs; at 50 ms per frame each
			// splash lasts 40 ticks.
			case 110:
				timer = 2000L;
				return;

			case 111:
				timer = 2000L;
				return;

			case 112: {
				short targetMenuId = this.mainMenuId;
				// Only on the loading pass and for that distributor value is the language asked
				// first. Its items fire event 131, which is 0x83, the event type that tick sends
				// to handleLanguageResult.
				if (GameScreen.loadingFlag && HancockMIDlet.distributor.equals("PEFIGS")) {
					Menu languageMenu = this.createLanguageMenu(false, true, false);
					GameScreen.engine.setScreen(languageMenu);
				} else {
					Menu soundMenu = this.createSoundQuestion(targetMenuId);
					GameScreen.engine.setScreen(soundMenu);
				}
				// The engine is paused while these menus are up, as it also is in state 114.
				GameScreen.engine.pause();
				return;
			}

			case 114:
				// Start action 1 skips the main menu and opens the level list of
				// CityMap.current.chapter through event 3001.
				if (super.startAction == 1) {
					this.self.onDelayedEvent(3001);
				} else {
					GameScreen.engine.changeScreen(this.mainMenuId);
				}
				GameScreen.engine.pause();
				break;

			default:
				break;
		}
	}

	/**
	 * Gob set 32 holds both splash frames, so it can be dropped once the question state ends;
	 * event 101 unloads it as well.
	 */
	public final void exitState() {
		switch (state) {
			case 112:
				GameScreen.gobScreen.unloadGobSet(32);
				break;
			default:
				break;
		}
	}
	
	/**
	 * The splash states draw frame 0 or 1 of gob set 32 centred on black. When extendedMenu is
	 * true they also draw the pulsing prompt. States 112 and 114 only clear to black, and state
	 * 122 draws backgroundImage at the top left.
	 */
	public final void paint(Graphics g) {
		super.paint(g);
		switch (state) {
			case 110: {
				drawCentered(g, GameScreen.gobScreen.getGob(32, 0), 0);
				this.message = super.canvas.getText(246);
				this.font.stringWidth(this.message);

				// Blinking prompt text
				if (HancockMIDlet.extendedMenu) {
					if (this.fadeIncreasing) {
						// Trace: 0, 10, …, 250, the flag flips, then 240, …, 0 and it flips back.
						// The grey shade is (v, v, v).
						this.fadeLevel += 10;
						if (this.fadeLevel == 250) {
							this.fadeIncreasing = false;
						}
					} else {
						this.fadeLevel -= 10;
						if (this.fadeLevel == 0) {
							this.fadeIncreasing = true;
						}
					}
					g.setColor(this.fadeLevel, this.fadeLevel, this.fadeLevel);
					// Anchor 17 is Graphics.TOP | HCENTER, centred at seven eighths of the height;
					// on a 320-pixel screen the text's top sits at y = 280.
					g.drawString(this.message, Constants.width >> 1, Constants.height - (Constants.height >> 3), 17);
					return;
				}
				break;
			}
			case 111:
				// Also advances the shared fade values, so the pulse carries on from where state
				// 110 left it.
				drawCentered(g, GameScreen.gobScreen.getGob(32, 1), 0);
				if (HancockMIDlet.extendedMenu) {
					if (this.fadeIncreasing) {
						this.fadeLevel += 10;
						if (this.fadeLevel == 250) {
							this.fadeIncreasing = false;
						}
					} else {
						this.fadeLevel -= 10;
						if (this.fadeLevel == 0) {
							this.fadeIncreasing = true;
						}
					}
					g.setColor(this.fadeLevel, this.fadeLevel, this.fadeLevel);
					g.drawString(this.message, Constants.width >> 1, Constants.height - (Constants.height >> 3), 17);
					return;
				}
				break;
			case 112:
				fillBackground(g);
				return;
			case 114:
				fillBackground(g);
				break;
			case 122:
				g.setColor(0);
				g.fillRect(0, 0, Constants.width, Constants.height);
				g.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				return;
			default:
				break;
		}
	}

	private static void fillBackground(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, Constants.width, Constants.height);
	}

	/**
	 * Clears the whole screen to bgColor before drawing, so no earlier frame shows around the
	 * image.
	 */
	private static void drawCentered(Graphics g, Dimensions image, int bgColor) {
		g.setColor(bgColor);
		g.fillRect(0, 0, Constants.width, Constants.height);
		image.draw(g, Constants.width >> 1, Constants.height >> 1, 0);
	}
	
	/**
	 * Called once per loading pass; each call runs the current step and advances super.step. It
	 * returns true only at step 4, after clearing the key handler, which marks loading as done.
	 */
	public final boolean loadStep() {
		new StringBuffer("LOAD RESOURCE PIECE: ").append(this).append(" loader: ").append(super.step).toString();
		if (loaded) {
			// After a completed pass, the base class's loadSteps is set to 4.
			super.loadSteps = 4;
		}
		switch (super.step) {
			case 1:
				this.backgroundImage = super.canvas.loadImage(0x00f401);
				GameScreen.gobScreen.loadGobSet(38);
				break;
			case 2:
				// Gob set 32 is only used by the splash states, which a loaded screen never shows.
				if (!loaded) {
					GameScreen.gobScreen.loadGobSet(32);
				}
				break;
			case 3:
				GameScreen.audioScreen.loadMusic(0x001401);
				break;
			case 4:
				GameScreen.gobScreen.loadGobSet(33);
				super.canvas.setKeyHandler(null);
				return true;
			default:
				break;
		}
		super.step++;
		return false;
	}
	
	/**
	 * Drops backgroundImage after the base class release, so state 122 must not be painted until
	 * loadStep step 1 runs again.
	 */
	public final boolean releaseResources() {
		super.releaseResources();
		this.backgroundImage = null;
		return true;
	}
	
	/**
	 * Removes any earlier about screen before building a new one; the caller adds the result and
	 * stores its id. fromMainMenu chooses which soft key fires event 168, the return to state 114:
	 * the right key when opened from the main menu, the left key otherwise.
	 */
	private Menu createAboutMenu(boolean fromMainMenu) {
		// An id of 0 is treated here as no registered screen.
		if (aboutMenuId > 0) {
			GameScreen.engine.removeScreen(aboutMenuId);
		}
		Menu menu = new Menu(this);
		Dialog aboutText = CityMap.createTextButton(GameScreen.formatMessage(new String[]{HancockMIDlet.appName, HancockMIDlet.midlet.getVersion()}, 0x44));
		if (fromMainMenu) {
			menu.setSoftKeyIcons(1, 10);
			menu.setRightAction(168, new Boolean(fromMainMenu));
		} else {
			menu.setSoftKeyIcons(6, 1);
			menu.setLeftAction(168, new Boolean(fromMainMenu));
		}
		// Leaving resets the password progress that checkPassword tracks while this screen is
		// current.
		menu.setLeaveAction(160, null);
		aboutText.setRelativePosition(MathUtil.HALF, MathUtil.divide(55, 100));
		menu.addWidget(aboutText);
		menu.addActionWidget(aboutText);
		CityMap.current.addTextItemAt(menu, 27, 0);
		return menu;
	}
	
	/**
	 * texts and values are parallel, and values.length sets the row count, so texts needs at least
	 * that many entries. When not opened from the main menu, it rebuilds the about menu and the
	 * left key returns there via action 1.
	 */
	private Menu createHighScoreMenu(boolean fromMainMenu, String[] texts, int[] values) {
		Menu menu = new Menu(this);
		if (!fromMainMenu) {
			GameScreen.engine.removeScreen(aboutMenuId);
			Menu aboutMenu = this.createAboutMenu(false);
			aboutMenuId = GameScreen.engine.addScreen(aboutMenu);
			menu.setSoftKeyIcons(6, 1);
			menu.setLeftAction(1, new Integer(aboutMenuId));
		} else {
			menu.setSoftKeyIcons(1, 10);
			menu.setRightAction(168, new Boolean(true));
		}
		Dialog topRatingsPane = Dialog.createEmpty();
		// distance between the name and score columns
		int offset = MathUtil.toInt(MathUtil.multiply(Constants.widthFixed, MathUtil.divide(5, 12)));

		final Dialog[] nameDialogs = new Dialog[values.length];
		final Dialog[] scoreDialogs = new Dialog[values.length];
		final Dialog[] rowDialogs = new Dialog[values.length];
		
		for (int i = 0; i < values.length; i++) {
			nameDialogs[i] = Dialog.createText(texts[i]);
			nameDialogs[i].focusable = false;
			nameDialogs[i].selected = true;
			nameDialogs[i].setOffset(-offset, 0);
			nameDialogs[i].setAnchor(Graphics.VCENTER | Graphics.LEFT);

			scoreDialogs[i] = Dialog.createText(String.valueOf(values[i]));
			scoreDialogs[i].focusable = false;
			scoreDialogs[i].selected = true;
			scoreDialogs[i].setAnchor(Graphics.VCENTER | Graphics.RIGHT);
			scoreDialogs[i].setOffset(offset, 0);

			rowDialogs[i] = Dialog.createRow();
			rowDialogs[i].addChild(nameDialogs[i]);
			rowDialogs[i].addChild(scoreDialogs[i]);
			topRatingsPane.addChild(rowDialogs[i]);
		}
		// A negative gap pulls consecutive rows 11 units closer together.
		topRatingsPane.setGap(-11);
		topRatingsPane.addChild(Dialog.SPACER);
		menu.addActionWidget(topRatingsPane);
		menu.addWidget(topRatingsPane);
		topRatingsPane.setAnchor(Graphics.BOTTOM | Graphics.HCENTER);
		// With BOTTOM | HCENTER at (0.5, 1.0), the pane's bottom edge meets the screen bottom.
		topRatingsPane.setRelativePosition(MathUtil.HALF, MathUtil.divide(10, 10));
		topRatingsPane.setRelativeSize(MathUtil.NINE_TENTHS, MathUtil.divide(8, 9));
		topRatingsPane.selected = false;
		topRatingsPane.layout();
		topRatingsPane.layout();
		CityMap.current.addTextItemAt(menu, 26, 0);
		
		return menu;
	}
	
	/**
	 * Registers every menu first so their ids exist, then fills them. quitQuestion and the later
	 * buttons carry mainMenuId, optionsMenuId and quitQuestionMenuId, so the addScreen calls must
	 * stay ahead of them. The level select, spare and unused screens are registered without
	 * keeping their ids.
	 */
	private void buildMainMenus() {
		Menu levelSelectMenu = new Menu(this);
		GameScreen.engine.addScreen(levelSelectMenu);
		
		Menu titleMenu = new Menu(this);
		this.titleMenuId = GameScreen.engine.addScreen(titleMenu);
		
		Menu mainMenu = new Menu(this);
		this.mainMenuId = GameScreen.engine.addScreen(mainMenu);
		
		Menu scoresMenu = new Menu(this);
		this.highScoreMenuId = GameScreen.engine.addScreen(scoresMenu);
		
		Menu aboutMenu = new Menu(this);
		this.aboutMenuId = GameScreen.engine.addScreen(aboutMenu);
		
		Menu spareMenu = new Menu(this);
		GameScreen.engine.addScreen(spareMenu);
		
		Menu optionsMenu = CityMap.current.createOptionsMenu(501, true);
		this.optionsMenuId = GameScreen.engine.addScreen(optionsMenu);

		// The second button sends action 1 with mainMenuId; this class uses action 1 with a screen
		// id to move between screens.
		Menu quitQuestion = CityMap.current.buildScreen(this, 3, 7, null, 4, 1, new Integer(mainMenuId), 0x19, true);
		this.quitQuestionMenuId = GameScreen.engine.addScreen(quitQuestion);

		Menu newGameQuestion = new Menu(this);
		this.newGameQuestionMenuId = GameScreen.engine.addScreen(newGameQuestion);

		Menu playMenu = new Menu(this);
		this.playMenuId = GameScreen.engine.addScreen(playMenu);

		Menu unusedMenu = new Menu(this);
		GameScreen.engine.addScreen(unusedMenu);

		Menu nameEntryMenu = new Menu(this);
		this.nameEntryMenuId = GameScreen.engine.addScreen(nameEntryMenu);

		// high scores
		scoresMenu.setSoftKeyIcons(1, 10);
		scoresMenu.setRightAction(1, new Integer(this.mainMenuId));
		
		// Reads indices 0 to 4 of highNames and highScores, so both arrays need at least five
		// entries.
		Dialog name0 = Dialog.createText(CityMap.current.highNames[0]);
		Dialog score0 = Dialog.createText(String.valueOf(CityMap.current.highScores[0]));
		Dialog name1 = Dialog.createText(CityMap.current.highNames[1]);
		Dialog score1 = Dialog.createText(String.valueOf(CityMap.current.highScores[1]));
		Dialog name2 = Dialog.createText(CityMap.current.highNames[2]);
		Dialog score2 = Dialog.createText(String.valueOf(CityMap.current.highScores[2]));
		Dialog name3 = Dialog.createText(CityMap.current.highNames[3]);
		Dialog score3 = Dialog.createText(String.valueOf(CityMap.current.highScores[3]));
		Dialog name4 = Dialog.createText(CityMap.current.highNames[4]);
		Dialog score4 = Dialog.createText(String.valueOf(CityMap.current.highScores[4]));
		// Rows 0 to 2 are made unfocusable and selected, while rows 3 and 4 only get selected set
		// to false.
		name0.focusable = false;
		name0.selected = true;
		score0.focusable = false;
		score0.selected = true;
		name1.focusable = false;
		name1.selected = true;
		score1.focusable = false;
		score1.selected = true;
		name2.focusable = false;
		name2.selected = true;
		score2.focusable = false;
		score2.selected = true;
		name3.selected = false;
		score3.selected = false;
		name4.selected = false;
		score4.selected = false;
		Dialog row0 = Dialog.createRow();
		Dialog row1 = Dialog.createRow();
		Dialog row2 = Dialog.createRow();
		Dialog row3 = Dialog.createRow();
		Dialog row4 = Dialog.createRow();
		Dialog.createRow();
		row0.addChild(name0);
		row0.addChild(score0);
		row1.addChild(name1);
		row1.addChild(score1);
		row2.addChild(name2);
		row2.addChild(score2);
		row3.addChild(name3);
		row3.addChild(score3);
		row4.addChild(name4);
		row4.addChild(score4);
		// distance between the name and score columns
		int offset = MathUtil.toInt(MathUtil.multiply(Constants.widthFixed, MathUtil.divide(5, 12)));

		name0.setOffset(-offset, 0);
		name0.setAnchor(Graphics.VCENTER | Graphics.LEFT);
		score0.setAnchor(Graphics.VCENTER | Graphics.RIGHT);
		score0.setOffset(offset, 0);
		name1.setOffset(-offset, 0);
		name1.setAnchor(Graphics.VCENTER | Graphics.LEFT);
		score1.setAnchor(Graphics.VCENTER | Graphics.RIGHT);
		score1.setOffset(offset, 0);
		name2.setOffset(-offset, 0);
		name2.setAnchor(Graphics.VCENTER | Graphics.LEFT);
		score2.setAnchor(Graphics.VCENTER | Graphics.RIGHT);
		score2.setOffset(offset, 0);
		name3.setOffset(-offset, 0);
		name3.setAnchor(Graphics.VCENTER | Graphics.LEFT);
		score3.setAnchor(Graphics.VCENTER | Graphics.RIGHT);
		score3.setOffset(offset, 0);
		name4.setOffset(-offset, 0);
		name4.setAnchor(Graphics.VCENTER | Graphics.LEFT);
		score4.setAnchor(Graphics.VCENTER | Graphics.RIGHT);
		score4.setOffset(offset, 0);
		Dialog scoresPanel = Dialog.createEmpty();
		scoresPanel.addChild(row0);
		scoresPanel.addChild(row1);
		scoresPanel.addChild(row2);
		scoresPanel.addChild(row3);
		scoresPanel.addChild(row4);
		scoresPanel.setGap(-11);
		CityMap.current.addMenuItem(scoresMenu, 0x1a, scoresPanel, false);
		scoresPanel.setSize(Constants.width, Constants.height);

		// main menu
		Dialog resume = Dialog.createText(245);
		Dialog continueGame;
		// With extendedMenu, a resume item (event 76) is added and continue starts chapter 0
		// directly through event 106. Otherwise continue fires 200, which opens the play menu if a
		// game is running and starts a new one if not.
		if (HancockMIDlet.extendedMenu) {
			continueGame = Dialog.createText(244);
		} else {
			continueGame = Dialog.createText(21);
		}
		Dialog highScoresButton = Dialog.createText(26);
		Dialog optionsButton = Dialog.createText(23);
		Dialog aboutButton = Dialog.createText(27);
		Dialog helpButton = Dialog.createText(28);
		Dialog quitButton = Dialog.createText(7);

		if (HancockMIDlet.extendedMenu) {
			resume.setAction((short) 76, null);
			// {0, 101} goes through event 106 as setProgress(0, 101 % 100 − 1), which is chapter
			// 0, level 0.
			int[] startLevel = new int[2];
			startLevel[1] = 101;
			continueGame.setAction((short) 106, startLevel);
		} else {
			continueGame.setAction((short) 200, null);
		}

		highScoresButton.setAction((short) 165, new Boolean(true));
		optionsButton.setAction((short) 1, new Integer(this.optionsMenuId));
		aboutButton.setAction((short) 166, null);
		helpButton.setAction((short) 172, null);
		quitButton.setAction((short) 1, new Integer(this.quitQuestionMenuId));
		
		Dialog resumeWidget = Dialog.createEmpty();
		resumeWidget.setGap(3);
		if (HancockMIDlet.extendedMenu) {
			resumeWidget.addChild(resume);
		}
		resumeWidget.addChild(continueGame);
		resumeWidget.addChild(highScoresButton);
		// The more-games item appears only when linkUrl is non-empty; event 250 then decides how
		// to open it.
		if (HancockMIDlet.linkUrl.length() > 0) {
			Dialog moreGamesButton = Dialog.createText(241);
			moreGamesButton.setAction((short) 250, null);
			resumeWidget.addChild(moreGamesButton);
		}
		resumeWidget.addChild(optionsButton);
		resumeWidget.addChild(helpButton);
		resumeWidget.addChild(aboutButton);
		resumeWidget.addChild(quitButton);

		CityMap.current.addMenuItem(mainMenu, 0x61, resumeWidget, true);
		mainMenu.setSoftKeyIcons(5, 7);
		mainMenu.setRightAction(1, new Integer(this.quitQuestionMenuId));
		resumeWidget.setRelativeSize(MathUtil.HALF, MathUtil.divide(45, 100));
		resumeWidget.setRelativePosition(MathUtil.HALF, MathUtil.divide(75, 100));
		// Entering the main menu fires 161, which sets loaded, so later entries skip the splash
		// states.
		mainMenu.setEnterAction(161, null);
		
		nameEntryMenu.setSoftKeyIcons(6, 1);
		nameEntryMenu.setLeaveAction(160, null);
		// The name-input dialog made here comes back as the param of event 240, which reads its
		// inputText.
		nameEntryMenu.setLeftAction(240, CityMap.createNameInput(nameEntryMenu, true, false));

		// level selection list
		Dialog levelSelectList = Dialog.createEmpty();
		
		// Each entry's param is {chapter index, level code}, and the code's hundreds digit is the
		// chapter plus one; event 106 turns code 201 into level 0 of chapter 1.
		Dialog chapter1Level1 = Dialog.createText("Chapter1 Lev1");
		Dialog chapter1Level2 = Dialog.createText("Chapter1 Lev2");
		Dialog chapter1Level3 = Dialog.createText("Chapter1 Lev3");
		Dialog chapter2Level1 = Dialog.createText("Chapter2 Lev1");
		Dialog chapter3Level1 = Dialog.createText("Chapter3 Lev1");

		chapter1Level1.setAction((short) 106, new int[]{0, 101});
		chapter1Level2.setAction((short) 106, new int[]{0, 102});
		chapter2Level1.setAction((short) 106, new int[]{1, 201});
		chapter3Level1.setAction((short) 106, new int[]{2, 301});

		levelSelectList.addChild(chapter1Level1);
		levelSelectList.addChild(chapter1Level2);
		levelSelectList.addChild(chapter1Level3);
		levelSelectList.addChild(chapter2Level1);
		levelSelectList.addChild(chapter3Level1);
		levelSelectMenu.setSoftKeyIcons(5, 0xa);
		levelSelectMenu.setRightAction(1, new Integer(this.mainMenuId));
		levelSelectMenu.setLeaveAction(160, null);
		levelSelectMenu.addWidget(levelSelectList);
		CityMap.current.addMenuItem(levelSelectMenu, 0x61, levelSelectList);

		// about
		Dialog aboutText = CityMap.createTextButton(GameScreen.formatMessage(new String[]{HancockMIDlet.appName, HancockMIDlet.midlet.getVersion()}, 0x44));
		aboutMenu.setSoftKeyIcons(1, 10);
		aboutMenu.setRightAction(1, new Integer(this.mainMenuId));
		aboutMenu.setSelectAction(8, aboutText);
		aboutMenu.setLeaveAction(160, null);
		aboutMenu.addWidget(aboutText);
		aboutMenu.addActionWidget(aboutText);
		CityMap.current.addTextItem(aboutMenu, 27);

		// title screen
		titleMenu.softKeysVisible = false;
		titleMenu.anyKeyFiresLeft = true;
		titleMenu.setLeftAction(1, new Integer(this.mainMenuId));
		titleMenu.setLeaveAction(101, null);
		Dialog titleText = Dialog.createText(75);
		titleText.setRelativePosition(MathUtil.HALF, MathUtil.ONE);
		titleMenu.addWidget(titleText);

		// new game question
		newGameQuestion.setSoftKeyIcons(6, 10);
		// Left confirms with 201, which starts a new game and opens a fresh chapter list; right
		// goes back to the main menu.
		newGameQuestion.setLeftAction(201, null);
		newGameQuestion.setRightAction(1, new Integer(this.mainMenuId));
		Dialog newGameText = CityMap.current.createMenuItem(36);
		newGameQuestion.addWidget(newGameText);
		newGameQuestion.addActionWidget(newGameText);
		newGameText.focusable = true;
		newGameText.selected = true;
		
		// play: continue or a new game
		playMenu.setSoftKeyIcons(5, 10);
		playMenu.setRightAction(1, new Integer(this.mainMenuId));
		Dialog continueButton = Dialog.createText(6);
		Dialog newGameButton = Dialog.createText(37);
		// 600 rebuilds the chapter list before showing it, so lock states follow current progress.
		continueButton.setAction((short) 600, null);
		newGameButton.setAction((short) 1, new Integer(this.newGameQuestionMenuId));
		
		Dialog playList = Dialog.createEmpty();
		playList.addChild(continueButton);
		playList.addChild(newGameButton);
		
		CityMap.current.addMenuItem(playMenu, 0x15, playList);

		playList.setRelativeSize(MathUtil.HALF, MathUtil.divide(45, 100));
		playList.setRelativePosition(MathUtil.HALF, MathUtil.divide(75, 100));
	}

	/**
	 * Runs after the base tick and does nothing more while paused. Splash and question states
	 * count down to the next state, and state 114 hands off to checkPassword.
	 */
	public final void tick() {
		super.tick();
		if (paused) {
			return;
		}
		switch (state) {
			case 1:
			case 110:
			case 111:
			case 112:
				// Key 4 opens the pause menu only before the first full load, because loaded is
				// false until then.
				if (!loaded && super.canvas.isPressed((byte) 4)) {
					GameScreen.instance.openPauseMenu();
				}
				break;
			default:
				break;
		}
		switch (state) {
			case 110:
				timer -= super.frameMs;
				if (timer <= 0L) {
					setState(111);
				}
				break;
			case 111:
				timer -= super.frameMs;
				if (timer <= 0L) {
					setState(112);
				}
				break;
			case 114:
				checkPassword(); // it handles the language event (0x83) itself
				return;
			default:
				break;
		}
		// States other than 114 check for the language result here.
		switch (GameScreen.engine.eventType) {
			case 0x83:
				this.handleLanguageResult();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Works only while the about menu is the current screen. Each tick tests the key for the
	 * current position and moves one position forward per matching press. A wrong key does not
	 * reset progress; only event 160 does. When the last key is matched, LevelScreen input is
	 * enabled and every level is opened.
	 */
	private void checkPassword() {
		if (this.passwordIndex < this.passwordChars.length && GameScreen.engine.getCurrentScreenId() == this.aboutMenuId) {
			char key = this.passwordChars[this.passwordIndex];
			if (super.canvas.isPressed((byte) key)) {
				++this.passwordIndex;
				if (this.passwordIndex == this.passwordChars.length) {
					LevelScreen.instance.inputEnabled = true;
					new StringBuffer("Roger, password entered, do the magic.").append(LevelScreen.instance.inputEnabled).toString();
					CityMap.current.openAllLevels();
				}
			}
		}
		
		switch (GameScreen.engine.eventType) {
			case 0x83:
				this.handleLanguageResult();
				break;
			default:
				break;
		}
	}

	/**
	 * Runs in two ticks, using engine.eventCounter. At 0 it applies the language, shows a wait
	 * screen and bumps the counter. At 1 it applies the language again, clears the engine and
	 * rebuilds both menu sets in the new language, then saves. Indices follow createLanguageMenu:
	 * 0 English, 1 French, 2 Italian, 3 German, 4 Spanish, 5 Portuguese.
	 */
	private void handleLanguageResult() {
		switch (GameScreen.engine.eventCounter) {
			case 0: {
				int languageIndex = ((Integer) GameScreen.engine.eventData).intValue();
				GameScreen.instance.setLanguage((byte) languageIndex);
				Menu menu = CityMap.current.createWaitScreen(GameScreen.engine);
				GameScreen.engine.setScreen(menu);
				GameScreen.engine.incrementEventCounter();
				return;
			}
			case 1: {
				int languageIndex = ((Integer) GameScreen.engine.eventData).intValue();
				GameScreen.instance.setLanguage((byte) languageIndex);
				// Clearing drops every registered screen, so the two builds below must replace all
				// stored ids before any navigation.
				GameScreen.engine.clear();
				super.reset();
				this.setActive(true);
				this.buildMainMenus();
				this.self.buildLevelMenus();
				GameScreen.instance.saveGame();
				// short pause after the language switch
				timer = System.currentTimeMillis();
				while (System.currentTimeMillis() - timer < 700L) {
				}
				// A start-up language choice, still in state 112, goes on to the sound question; a
				// choice made from the options returns to the options menu.
				if (this.state == 112) {
					Menu soundMenu = this.createSoundQuestion(this.mainMenuId);
					GameScreen.engine.setScreen(soundMenu);
					return;
				}
				showOptionsMenu();
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Replaces any earlier chapter list with a new one whose back target is the main menu, then
	 * shows it.
	 */
	private void showContinueMenu() {
		if (self.chapterListMenuId > 0) {
			GameScreen.engine.removeScreen(self.chapterListMenuId);
		}
		Menu chapterList = CityMap.createChapterList(instance, 1, new Integer(mainMenuId));
		self.chapterListMenuId = GameScreen.engine.addScreen(chapterList);
		GameScreen.engine.changeScreen(self.chapterListMenuId);
	}

	public final void returnToMainMenu() {
		// Assigns state directly, unlike resume, which goes through setState.
		state = 114;
		GameScreen.engine.changeScreen(this.mainMenuId);
	}

	public final void resume() {
		setState(114);
		GameScreen.engine.changeScreen(this.mainMenuId);
	}

	public final void showOptionsMenu() {
		setState(114);
		GameScreen.engine.changeScreen(this.optionsMenuId);
	}

	/**
	 * Every event goes first to the engine and then to the base class. After the switch,
	 * onDelayedEvent also gets the same id, so a 3001 arriving here opens the level list.
	 */
	public final void onAction(int eventId, Object param) {
		GameScreen.engine.onAction(eventId, param);
		super.handleAction(eventId, param);
		
		switch (eventId) {
			case 3:
				// Restores the music only if it was playing before the pause.
				if (GameScreen.instance.musicBeforePause) {
					GameScreen.audioScreen.loadMusic(GameScreen.audioScreen.musicId);
					GameScreen.audioScreen.playMusic();
				}
				break;
			case 73: {
				// Its confirming button fires 74, which resets, saves and returns to options.
				Menu resetQuestion = CityMap.current.buildScreen(this, 3, 74, null, 4, 1, new Integer(optionsMenuId), 0x3A, true);
				GameScreen.engine.setScreen(resetQuestion);
				break;
			}
			case 74:
				GameScreen.instance.resetAndSave();
				GameScreen.engine.changeScreen(this.optionsMenuId);
				break;
			case 75: // the language entry of the options list; 10 is its back key
				GameScreen.engine.setScreen(this.createLanguageMenu(false, true, true));
				break;
			case 10:
				GameScreen.engine.changeScreen(this.optionsMenuId);
				break;
			case 101:
				state = 114;
				GameScreen.gobScreen.unloadGobSet(32);
				break;
			// The param comes from createSoundQuestion as {Boolean yes, Integer target}. Yes uses
			// the saved audio mode, with 0 raised to 1; no forces mode 0. The choice is saved and
			// shown on the options toggle, then target is opened if it is 0 or more.
			case 102: {
				Object[] dataArray = (Object[]) param;
				boolean continueGame = ((Boolean) dataArray[0]).booleanValue();
				int nextLevelId = ((Integer) dataArray[1]).intValue();
				
				if (continueGame) {
					int audioMode = GameScreen.saveScreen.audioMode;
					if (audioMode == 0) {
						audioMode = 1;
					}
					GameScreen.audioScreen.setAudioMode(audioMode);
					GameScreen.audioScreen.playMusic();
				} else {
					GameScreen.audioScreen.setAudioMode(0);
				}

				GameScreen.audioScreen.playMusic();
				GameScreen.instance.saveGame();
				CityMap.current.soundChoice.setSelection(GameScreen.audioScreen.audioMode); // the options toggle shows it

				if (nextLevelId >= 0) {
					GameScreen.engine.changeScreen(nextLevelId);
				}
				break;
			}
			case 103: {
				// Fired by the start-up language menu. It rebuilds only the main menus and then
				// asks about sound, with the title screen as the target.
				int languageIndex = ((Integer) param).intValue();
				GameScreen.instance.setLanguage((byte) languageIndex);
				buildMainMenus();
				GameScreen.instance.saveGame();
				Menu soundMenu = createSoundQuestion(this.titleMenuId);
				GameScreen.engine.setScreen(soundMenu);
				break;
			}
			case 104: {
				GameScreen.showScreen((BaseScreen) param);
				break;
			}
			case 106: {
				int[] dataArray = (int[]) param;
				// Level codes become zero-based indices: {1, 201} gives setProgress(1, 0) and {0,
				// 102} gives (0, 1). The unchanged array is then passed on to the level screen.
				CityMap.current.setProgress(dataArray[0], dataArray[1] % 100 - 1);
				new StringBuffer("Entered EVENT_START_FLYGAME, chapter: ").append(dataArray[0]).append("  level: ")
						.append(dataArray[1]).toString();
				GameScreen.switchScreen(CityMap.levelScreen, 0, param);
				break;
			}
			case 130: {
				Menu soundMenu = createSoundQuestion(this.optionsMenuId);
				GameScreen.engine.setScreen(soundMenu);
				break;
			}
			case 160:
				passwordIndex = 0;
				break;
			case 161:
				loaded = true;
				break;
			case 165: {
				// Rebuilt on every visit so the table shows the current scores.
				GameScreen.engine.removeScreen(highScoreMenuId);
				Menu scoresMenu = createHighScoreMenu(true, CityMap.current.highNames, CityMap.current.highScores);
				highScoreMenuId = GameScreen.engine.addScreen(scoresMenu);
				GameScreen.engine.changeScreen(highScoreMenuId);
				break;
			}
			case 166: {
				GameScreen.engine.removeScreen(aboutMenuId);
				Menu aboutMenu = createAboutMenu(true);
				aboutMenuId = GameScreen.engine.addScreen(aboutMenu);
				GameScreen.engine.changeScreen(aboutMenuId);
				break;
			}
			case 9: // back from the link prompt (state 122) and the login prompt
			case 168:
				setState(114);
				break;
			case 169:
				GameScreen.engine.onAction(8, param);
				break;
			case 170: {
				// true shows the live table; false shows the first default table.
				boolean inGame = ((Boolean) param).booleanValue();
				Menu scoresMenu;
				if (inGame) {
					scoresMenu = createHighScoreMenu(true, CityMap.current.highNames, CityMap.current.highScores);
				} else {
					scoresMenu = createHighScoreMenu(true, CityMap.current.defaultNames[0], CityMap.current.defaultScores[0]);
				}
				GameScreen.engine.setScreen(scoresMenu);
				break;
			}
			case 172:
				// Help goes to the base class as action 72 with {0, false, mainMenuId}, so it
				// returns to the main menu.
				super.handleAction(72, new Object[]{new Integer(0), new Boolean(false), new Integer(mainMenuId)});
				break;
			case 200:
				if (CityMap.current.gameStarted) {
					GameScreen.engine.changeScreen(playMenuId);
					break;
				}
				CityMap.current.startNewGame();
				self.restartContinue();
				break;
			case 201:
				CityMap.current.startNewGame();
				self.restartContinue();
				break;
			case 202:
				self.onDelayedEvent(3001);
				break;
			case 220: {
				// Unlike 106, the level here is used exactly as given, with no code conversion.
				int[] dataArray = (int[]) param;
				int chapter = dataArray[0];
				int level = dataArray[1];
				CityMap.current.setProgress(chapter, level);
				break;
			}
			case 240: {
				Dialog newRecordDialog = (Dialog) param;
				new StringBuffer("Nowy wpis!!! ").append(newRecordDialog.inputText).toString();
				// Stores the score under the entered name, then shows a rebuilt table whose back
				// key leads to a rebuilt about menu.
				int position = CityMap.current.addHighScore(newRecordDialog.inputText);
				new StringBuffer("HancockMain.HiScores.saveResultMainHighScore(mItem.highscoreRecord): ").append(position)
						.toString();
				GameScreen.engine.removeScreen(highScoreMenuId);
				Menu newRecordMenu = createHighScoreMenu(false, CityMap.current.highNames, CityMap.current.highScores);
				highScoreMenuId = GameScreen.engine.addScreen(newRecordMenu);
				GameScreen.engine.changeScreen(highScoreMenuId);
				break;
			}
			case 241:
				GameScreen.engine.setScreen(createHighScoreMenu(false, CityMap.current.highNames, CityMap.current.highScores));
				break;
			case 250:
				// A linkUrl longer than one character is opened directly, and if openLink returns
				// false the game flushes sounds and exits. A length of exactly 1 shows the prompt
				// in state 122, and an empty one does nothing.
				if (HancockMIDlet.linkUrl.length() > 1) {
					boolean opened = GameScreen.canvas.openLink(HancockMIDlet.linkUrl);
					if (!opened) {
						GameScreen.instance.flushSounds();
						GameScreen.instance.exitGame();
					}
					break;
				}
				if (HancockMIDlet.linkUrl.length() == 1) {
					setState(122);
					showEnterPrompt();
				}
				break;
			case 251:
				openMoreGames();
				break;
			case 600:
				showContinueMenu();
				break;
			case 601: {
				// The param is the chapter index; the old level list is replaced by one for that
				// chapter.
				int chapter = ((Integer) param).intValue();
				if (self.levelListMenuId > 0) {
					GameScreen.engine.removeScreen(self.levelListMenuId);
				}
				Menu levelList = CityMap.createLevelList(this, chapter);
				self.levelListMenuId = GameScreen.engine.addScreen(levelList);
				GameScreen.engine.changeScreen(self.levelListMenuId);
				break;
			}
			case 602:
				GameScreen.engine.changeScreen(self.levelLockedMenuId);
				break;
			case 603:
				GameScreen.engine.changeScreen(self.chapterLockedMenuId);
				break;
			default:
				break;
		}
		self.onDelayedEvent(eventId);
	}
	
	/**
	 * Both buttons fire 102 with the same target and differ only in the Boolean. Leaving fires
	 * 101, which moves to state 114.
	 */
	private Menu createSoundQuestion(int targetMenuId) {
		Boolean yes = new Boolean(true);
		Boolean no = new Boolean(false);
		Integer target = new Integer(targetMenuId);
		Object[] yesParams = new Object[]{yes, target};
		Object[] noParams = new Object[]{no, target};
		Menu question = CityMap.current.buildScreen(this, 3, 102, yesParams, 4, 102, noParams, 0x45, false);
		question.setLeaveAction(101, null);
		return question;
	}
	
	/**
	 * isStart picks the event: 103 when languages are chosen at start-up, 131 (0x83) otherwise.
	 * The index sent does not follow the display order: Deutsch sends 3 and Italiano sends 2.
	 * fromOptions adds a right key firing 10, which returns to the options menu.
	 */
	public final Menu createLanguageMenu(boolean isStart, boolean isGameMenu, boolean fromOptions) {
		int event = isStart ? 103 : 131;
		Menu menu = new Menu(this);
		Dialog english = Dialog.createText("English");
		english.setAction((short) event, new Integer(0));
		Dialog french = Dialog.createText("Français");
		french.setAction((short) event, new Integer(1));
		Dialog deutsch = Dialog.createText("Deutsch");
		deutsch.setAction((short) event, new Integer(3));
		Dialog italian = Dialog.createText("Italiano");
		italian.setAction((short) event, new Integer(2));
		Dialog spanish = Dialog.createText("Español");
		spanish.setAction((short) event, new Integer(4));
		Dialog portuguese = Dialog.createText("Português");
		portuguese.setAction((short) event, new Integer(5));
		Dialog languagePanel;
		if (!isStart) {
			languagePanel = CityMap.createHeader(false, true);
		} else {
			languagePanel = Dialog.createEmpty();
			CityMap.styleButton(languagePanel, false);
		}
		languagePanel.addChild(english);
		languagePanel.addChild(french);
		languagePanel.addChild(deutsch);
		languagePanel.addChild(italian);
		languagePanel.addChild(spanish);
		languagePanel.addChild(portuguese);
		// The start-up panel gets layout mode 9 and is laid out at once, since it lacks the header
		// that createHeader gives the other case.
		if (isStart) {
			languagePanel.setLayoutMode(9);
			languagePanel.layout();
		}
		if (fromOptions) {
			menu.setSoftKeyIcons(5, 10);
			menu.setRightAction(10, null);
		} else {
			menu.setSoftKeyIcons(5, 1);
		}
		menu.addWidget(languagePanel);
		menu.addActionWidget(languagePanel);

		if (isGameMenu) {
			CityMap.current.addMenuItemFull(menu, 0x1d, languagePanel, true, true);
		} else {
			CityMap.addCentered(menu, languagePanel);
			menu.addActionWidget(languagePanel);
		}
		
		languagePanel.setRelativePosition(MathUtil.HALF, MathUtil.divide(75, 100));
		
		return menu;
	}

	/**
	 * The only key is the right one, which fires 9 and returns to state 114; the engine stays
	 * paused while this is shown.
	 */
	private void showEnterPrompt() {
		Menu menu = new Menu(this);
		menu.setRightAction(9, null);
		menu.setSoftKeyIcons(1, 10);
		GameScreen.engine.setScreen(menu);
		GameScreen.engine.pause();
	}
	
	/**
	 * Decides on linkUrl length exactly as event 250 does: open the link, exit if that fails, or
	 * show the prompt when the length is 1.
	 */
	private void openMoreGames() {
		if (HancockMIDlet.linkUrl.length() > 1) {
			if (!GameScreen.canvas.openLink(HancockMIDlet.linkUrl)) {
				GameScreen.instance.flushSounds();
				GameScreen.instance.exitGame();
				return;
			}
		} else if (HancockMIDlet.linkUrl.length() == 1) {
			setState(122);
			showEnterPrompt();
		}
	}

	/**
	 * A non-empty accountName is opened as a link, and the game exits if that fails. Otherwise a
	 * prompt is shown whose left key fires 9, returning to state 114.
	 */
	public final void checkPlayerName() {
		String accountName = HancockMIDlet.accountName;
		if (accountName.length() > 0) {
			boolean opened = GameScreen.canvas.openLink(accountName);
			if (!opened) {
				GameScreen.instance.flushSounds();
				GameScreen.instance.exitGame();
				return;
			}
		} else {
			Menu menu = new Menu(this);
			Dialog askLogin = CityMap.current.createMenuItem(243);
			menu.setLeftAction(9, null);
			menu.setSoftKeyIcons(97, 1);
			menu.addWidget(askLogin);
			menu.addActionWidget(askLogin);
			GameScreen.engine.setScreen(menu);
		}
	}

	/**
	 * Only 3001 does anything: it builds a level list for CityMap.current.chapter, registers it as
	 * levelListMenuId and shows it.
	 */
	private void onDelayedEvent(int event) {
		switch (event) {
			case 3001: {
				int chapter = CityMap.current.chapter;
				new Integer(mainMenuId);
				Menu levels = CityMap.createLevelList(MainMenuScreen.instance, chapter);
				levelListMenuId = GameScreen.engine.addScreen(levels);
				GameScreen.engine.changeScreen(levelListMenuId);
				break;
			}
			default:
				break;
		}
	}
	
	private void restartContinue() {
		showContinueMenu();
	}

	/**
	 * Registers the choose-chapter, chapter list, level list and two lock screens. Each lock
	 * screen's left key uses an id captured just above, so chapterListMenuId and levelListMenuId
	 * must be set before their actions are created. The choose-chapter screen's left key fires
	 * 600.
	 */
	private void buildLevelMenus() {
		Menu chooseChapterMenu = new Menu(instance);
		GameScreen.engine.addScreen(chooseChapterMenu);
		Menu chapterList = CityMap.createChapterList(instance, 1, new Integer(mainMenuId));
		chapterListMenuId = GameScreen.engine.addScreen(chapterList);
		Menu levelList = CityMap.createLevelList(instance, 0);
		levelListMenuId = GameScreen.engine.addScreen(levelList);
		Menu chapterLockedMenu = new Menu(instance);
		chapterLockedMenuId = GameScreen.engine.addScreen(chapterLockedMenu);
		Menu levelLockedMenu = new Menu(instance);
		levelLockedMenuId = GameScreen.engine.addScreen(levelLockedMenu);

		Dialog chooseChapterText = CityMap.current.createMenuItem(211);
		chooseChapterText.selected = true;
		chooseChapterMenu.setSoftKeyIcons(6, 1);
		chooseChapterMenu.setLeftAction(600, null);
		chooseChapterMenu.addWidget(chooseChapterText);
		chooseChapterMenu.addActionWidget(chooseChapterText);
		
		Dialog chapterLockedText = CityMap.current.createMenuItem(198);
		chapterLockedMenu.addWidget(chapterLockedText);
		chapterLockedMenu.setSoftKeyIcons(6, 1);
		chapterLockedMenu.setLeftAction(1, new Integer(chapterListMenuId));
		CityMap.current.addMenuItem(chapterLockedMenu, 0xc3, chapterLockedText);
		
		Dialog levelLockedText = CityMap.current.createMenuItem(199);
		levelLockedMenu.addWidget(levelLockedText);
		levelLockedMenu.setSoftKeyIcons(6, 1);
		levelLockedMenu.setLeftAction(1, new Integer(levelListMenuId));
		CityMap.current.addMenuItem(levelLockedMenu, 0xc4, levelLockedText);
	}
}
