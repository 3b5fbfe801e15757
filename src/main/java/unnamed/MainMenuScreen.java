package unnamed;

import com.gamelion.hancock.HancockMIDlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends BaseScreen implements LevelCallback {
	
	public static MainMenuScreen instance;
	public MainMenuScreen currentScreen;
	
	public short mainMenuId;
	private short continueMenuId;
	private short quitMenuId;
	private short creditsMenuId;
	public short tutorialMenuId;
	public short levelId;
	public short optionsMenuId;
	public short gameMenuId;
	public short languageMenuId;
	public short chapterMenuId;
	public short bonusMenuId;
	public short exitMenuId;
	public short helpMenuId;
	
	private int passwordIndex = 0;
	
	// Hidden key sequence accepted on the options screen
	private char[] passwordChars = new char[] { };
	
	public Image backgroundImage;
	private static boolean loaded = false;
	
	public boolean fadeIncreasing = true;
	public Font font = Font.getFont(64, 0, 16);
	public int fadeLevel = 0;
	public String message = "";
	
	public MainMenuScreen(GameCanvas canvas) {
		super(canvas);
		instance = this;
		this.currentScreen = this;
	}
	
	public final void enter() {
		super.enter();
		GameScreen.audioScreen.play();
		this.buildMenus();
		this.currentScreen.buildLevelMenus();

		if (loaded) {
			setState(114);
		} else {
			setState(110);
		}
		dispatchAction();
	}

	private void dispatchAction() {
		switch (super.startAction) {
			case 88:
				GameScreen.engine.show(this.helpMenuId);
				return;
			case 888:
				GameScreen.engine.push(createSelectionMenu(false, Shared.current.highNames, Shared.current.highScores));
				break;
			default:
				break;
		}
	}
	
	public final void enterState() {
		switch (state) {
			case 110:
				timer = 2000L;
				return;

			case 111:
				timer = 2000L;
				return;

			case 112: {
				short targetMenuId = this.levelId;
				if (GameScreen.loadingFlag && HancockMIDlet.distributor.equals("PEFIGS")) {
					Menu languageMenu = this.createLanguageMenu(false, true, false);
					GameScreen.engine.push(languageMenu);
				} else {
					Menu soundMenu = this.createSoundQuestion(targetMenuId);
					GameScreen.engine.push(soundMenu);
				}
				GameScreen.engine.refresh();
				return;
			}

			case 114:
				if (super.startAction == 1) {
					this.currentScreen.onDelayedEvent(3001);
				} else {
					GameScreen.engine.show(this.levelId);
				}
				GameScreen.engine.refresh();
				break;

			default:
				break;
		}
	}

	public final void exitState() {
		switch (state) {
			case 112:
				GameScreen.gobScreen.unload(32);
				break;
			default:
				break;
		}
	}
	
	public final void paint(Graphics g) {
		super.paint(g);
		switch (state) {
			case 110: {
				drawCentered(g, GameScreen.gobScreen.getFrame(32, 0), 0);
				this.message = super.canvas.getString(246);
				this.font.stringWidth(this.message);

				// Blinking prompt text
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
					g.drawString(this.message, Screen.width >> 1, Screen.height - (Screen.height >> 3), 17);
					return;
				}
				break;
			}
			case 111:
				drawCentered(g, GameScreen.gobScreen.getFrame(32, 1), 0);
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
					g.drawString(this.message, Screen.width >> 1, Screen.height - (Screen.height >> 3), 17);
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
				g.fillRect(0, 0, Screen.width, Screen.height);
				g.drawImage(this.backgroundImage, 0, 0, 20);
				return;
			default:
				break;
		}
	}

	private static void fillBackground(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, Screen.width, Screen.height);
	}

	private static void drawCentered(Graphics g, Dimensions image, int bgColor) {
		g.setColor(bgColor);
		g.fillRect(0, 0, Screen.width, Screen.height);
		image.draw(g, Screen.width >> 1, Screen.height >> 1, 0);
	}
	
	public final boolean loadStep() {
		new StringBuffer("LOAD RESOURCE PIECE: ").append(this).append(" loader: ").append(super.loadIndex).toString();
		if (loaded) {
			super.loadSteps = 4;
		}
		switch (super.loadIndex) {
			case 1:
				this.backgroundImage = super.canvas.loadImage(0x00f401);
				GameScreen.gobScreen.load(38);
				break;
			case 2:
				if (!loaded) {
					GameScreen.gobScreen.load(32);
				}
				break;
			case 3:
				GameScreen.audioScreen.loadSound(0x001401);
				break;
			case 4:
				GameScreen.gobScreen.load(33);
				super.canvas.setKeyHandler(null);
				return true;
			default:
				break;
		}
		super.loadIndex++;
		return false;
	}
	
	public final boolean releaseResources() {
		super.releaseResources();
		this.backgroundImage = null;
		return true;
	}
	
	private Menu createOptionsMenu(boolean inGame) {
		if (optionsMenuId > 0) {
			GameScreen.engine.remove(optionsMenuId);
		}
		Menu retval = new Menu(this);
		Dialog options = Shared.createTextButton(GameScreen.formatMessage(new String[]{HancockMIDlet.appName, HancockMIDlet.midlet.getVersion()}, 0x44));
		if (inGame) {
			retval.setSoftKeys(1, 10);
			retval.setRightAction(168, new Boolean(inGame));
		} else {
			retval.setSoftKeys(6, 1);
			retval.setLeftAction(168, new Boolean(inGame));
		}
		retval.setBackAction(160, null);
		options.setMaxSize(Fixed.WIDTH, Fixed.ratio(55, 100));
		retval.setContainer(options);
		retval.setFocused(options);
		Shared.active2.decorate(retval, 27, 0);
		return retval;
	}
	
	private Menu createSelectionMenu(boolean isPauseMenu, String[] texts, int[] values) {
		Menu retval = new Menu(this);
		if (!isPauseMenu) {
			GameScreen.engine.remove(optionsMenuId);
			Menu optionsMenu = this.createOptionsMenu(false);
			optionsMenuId = GameScreen.engine.add(optionsMenu);
			retval.setSoftKeys(6, 1);
			retval.setLeftAction(1, new Integer(optionsMenuId));
		} else {
			retval.setSoftKeys(1, 10);
			retval.setRightAction(168, new Boolean(true));
		}
		Dialog topRatingsPane = Dialog.column();
		// distance between the name and score columns
		int offset = Fixed.toInt(Fixed.mul((long) Screen.widthFixed, (long) Fixed.ratio(5, 12)));

		final Dialog[] nameDialogs = new Dialog[values.length];
		final Dialog[] scoreDialogs = new Dialog[values.length];
		final Dialog[] rowDialogs = new Dialog[values.length];
		
		for (int i = 0; i < values.length; i++) {
			nameDialogs[i] = Dialog.label(texts[i]);
			nameDialogs[i].focusable = false;
			nameDialogs[i].selectable = true;
			nameDialogs[i].setOffset(-offset, 0);
			nameDialogs[i].setAlign(6);

			scoreDialogs[i] = Dialog.label(String.valueOf(values[i]));
			scoreDialogs[i].focusable = false;
			scoreDialogs[i].selectable = true;
			scoreDialogs[i].setAlign(10);
			scoreDialogs[i].setOffset(offset, 0);

			rowDialogs[i] = Dialog.row();
			rowDialogs[i].addInline(nameDialogs[i]);
			rowDialogs[i].addInline(scoreDialogs[i]);
			topRatingsPane.add(rowDialogs[i]);
		}
		topRatingsPane.setGap(-11);
		topRatingsPane.add(Dialog.SPACER);
		retval.setFocused(topRatingsPane);
		retval.setContainer(topRatingsPane);
		topRatingsPane.setAlign(33);
		topRatingsPane.setMaxSize(Fixed.WIDTH, Fixed.ratio(10, 10));
		topRatingsPane.setMinSize(Fixed.HEIGHT, Fixed.ratio(8, 9));
		topRatingsPane.selectable = false;
		topRatingsPane.measure();
		topRatingsPane.layout();
		Shared.active2.decorate(retval, 26, 0);
		
		return retval;
	}
	
	private void buildMenus() {
		Menu levelSelectMenu = new Menu(this);
		GameScreen.engine.add(levelSelectMenu);
		
		Menu titleMenu = new Menu(this);
		this.mainMenuId = GameScreen.engine.add(titleMenu);
		
		Menu mainMenu = new Menu(this);
		this.levelId = GameScreen.engine.add(mainMenu);
		
		Menu scoresMenu = new Menu(this);
		this.languageMenuId = GameScreen.engine.add(scoresMenu);
		
		Menu optionsMenu = new Menu(this);
		this.optionsMenuId = GameScreen.engine.add(optionsMenu);
		
		Menu spareMenu = new Menu(this);
		GameScreen.engine.add(spareMenu);
		
		Menu gameMenu = Shared.active2.createGameMenu(501, true);
		this.gameMenuId = GameScreen.engine.add(gameMenu);

		Menu quitQuestion = Shared.active2.createQuestion(this, 3, 7, null, 4, 1, new Integer(levelId), 0x19, true);
		this.chapterMenuId = GameScreen.engine.add(quitQuestion);

		Menu bonusMenu = new Menu(this);
		this.bonusMenuId = GameScreen.engine.add(bonusMenu);

		Menu exitMenu = new Menu(this);
		this.exitMenuId = GameScreen.engine.add(exitMenu);

		Menu unusedMenu = new Menu(this);
		GameScreen.engine.add(unusedMenu);

		Menu helpMenu = new Menu(this);
		this.helpMenuId = GameScreen.engine.add(helpMenu);

		// high scores
		scoresMenu.setSoftKeys(1, 10);
		scoresMenu.setRightAction(1, new Integer(this.levelId));
		
		Dialog name0 = Dialog.label(Shared.current.highNames[0]);
		Dialog score0 = Dialog.label(String.valueOf(Shared.current.highScores[0]));
		Dialog name1 = Dialog.label(Shared.current.highNames[1]);
		Dialog score1 = Dialog.label(String.valueOf(Shared.current.highScores[1]));
		Dialog name2 = Dialog.label(Shared.current.highNames[2]);
		Dialog score2 = Dialog.label(String.valueOf(Shared.current.highScores[2]));
		Dialog name3 = Dialog.label(Shared.current.highNames[3]);
		Dialog score3 = Dialog.label(String.valueOf(Shared.current.highScores[3]));
		Dialog name4 = Dialog.label(Shared.current.highNames[4]);
		Dialog score4 = Dialog.label(String.valueOf(Shared.current.highScores[4]));
		name0.focusable = false;
		name0.selectable = true;
		score0.focusable = false;
		score0.selectable = true;
		name1.focusable = false;
		name1.selectable = true;
		score1.focusable = false;
		score1.selectable = true;
		name2.focusable = false;
		name2.selectable = true;
		score2.focusable = false;
		score2.selectable = true;
		name3.selectable = false;
		score3.selectable = false;
		name4.selectable = false;
		score4.selectable = false;
		Dialog row0 = Dialog.row();
		Dialog row1 = Dialog.row();
		Dialog row2 = Dialog.row();
		Dialog row3 = Dialog.row();
		Dialog row4 = Dialog.row();
		Dialog.row();
		row0.addInline(name0);
		row0.addInline(score0);
		row1.addInline(name1);
		row1.addInline(score1);
		row2.addInline(name2);
		row2.addInline(score2);
		row3.addInline(name3);
		row3.addInline(score3);
		row4.addInline(name4);
		row4.addInline(score4);
		// distance between the name and score columns
		int offset = Fixed.toInt(Fixed.mul((long) Screen.widthFixed, (long) Fixed.ratio(5, 12)));

		name0.setOffset(-offset, 0);
		name0.setAlign(6);
		score0.setAlign(10);
		score0.setOffset(offset, 0);
		name1.setOffset(-offset, 0);
		name1.setAlign(6);
		score1.setAlign(10);
		score1.setOffset(offset, 0);
		name2.setOffset(-offset, 0);
		name2.setAlign(6);
		score2.setAlign(10);
		score2.setOffset(offset, 0);
		name3.setOffset(-offset, 0);
		name3.setAlign(6);
		score3.setAlign(10);
		score3.setOffset(offset, 0);
		name4.setOffset(-offset, 0);
		name4.setAlign(6);
		score4.setAlign(10);
		score4.setOffset(offset, 0);
		Dialog scoresPanel = Dialog.column();
		scoresPanel.add(row0);
		scoresPanel.add(row1);
		scoresPanel.add(row2);
		scoresPanel.add(row3);
		scoresPanel.add(row4);
		scoresPanel.setGap(-11);
		Shared.active2.decorateWith(scoresMenu, 0x1a, scoresPanel, false);
		scoresPanel.setSize(Screen.width, Screen.height);

		// main menu
		Dialog resume = Dialog.text(245);
		Dialog continueGame;
		if (HancockMIDlet.extendedMenu) {
			continueGame = Dialog.text(244);
		} else {
			continueGame = Dialog.text(21);
		}
		Dialog bonus = Dialog.text(26);
		Dialog resetTutorial = Dialog.text(23);
		Dialog optionsPause = Dialog.text(27);
		Dialog exitPause = Dialog.text(28);
		Dialog quitButton = Dialog.text(7);

		if (HancockMIDlet.extendedMenu) {
			resume.setAction((short) 76, null);
			int[] startLevel = new int[2];
			startLevel[1] = 101;
			continueGame.setAction((short) 106, startLevel);
		} else {
			continueGame.setAction((short) 200, null);
		}

		bonus.setAction((short) 165, new Boolean(true));
		resetTutorial.setAction((short) 1, new Integer(this.gameMenuId));
		optionsPause.setAction((short) 166, null);
		exitPause.setAction((short) 172, null);
		quitButton.setAction((short) 1, new Integer(this.chapterMenuId));
		
		Dialog resumeWidget = Dialog.column();
		resumeWidget.setGap(3);
		if (HancockMIDlet.extendedMenu) {
			resumeWidget.add(resume);
		}
		resumeWidget.add(continueGame);
		resumeWidget.add(bonus);
		if (HancockMIDlet.linkUrl.length() > 0) {
			Dialog prompt = Dialog.text(241);
			prompt.setAction((short) 250, null);
			resumeWidget.add(prompt);
		}
		resumeWidget.add(resetTutorial);
		resumeWidget.add(exitPause);
		resumeWidget.add(optionsPause);
		resumeWidget.add(quitButton);

		Shared.active2.decorateWith(mainMenu, 0x61, resumeWidget, true);
		mainMenu.setSoftKeys(5, 7);
		mainMenu.setRightAction(1, new Integer(this.chapterMenuId));
		resumeWidget.setMinSize(Fixed.WIDTH, Fixed.ratio(45, 100));
		resumeWidget.setMaxSize(Fixed.WIDTH, Fixed.ratio(75, 100));
		mainMenu.setSelectAction(161, null);
		
		helpMenu.setSoftKeys(6, 1);
		helpMenu.setBackAction(160, null);
		helpMenu.setLeftAction(240, Shared.createDialogButton(helpMenu, true, false));

		// level selection list
		Dialog HelpMenuDio = Dialog.column();
		
		Dialog achvDio00 = Dialog.label("Chapter1 Lev1");
		Dialog achvDio01 = Dialog.label("Chapter1 Lev2");
		Dialog achvDio02 = Dialog.label("Chapter1 Lev3");
		Dialog achvDio03 = Dialog.label("Chapter2 Lev1");
		Dialog achvDio04 = Dialog.label("Chapter3 Lev1");

		achvDio00.setAction((short) 106, new int[]{0, 101});
		achvDio01.setAction((short) 106, new int[]{0, 102});
		achvDio03.setAction((short) 106, new int[]{1, 201});
		achvDio04.setAction((short) 106, new int[]{2, 301});

		HelpMenuDio.add(achvDio00);
		HelpMenuDio.add(achvDio01);
		HelpMenuDio.add(achvDio02);
		HelpMenuDio.add(achvDio03);
		HelpMenuDio.add(achvDio04);
		levelSelectMenu.setSoftKeys(5, 0xa);
		levelSelectMenu.setRightAction(1, new Integer(this.levelId));
		levelSelectMenu.setBackAction(160, null);
		levelSelectMenu.setContainer(HelpMenuDio);
		Shared.active2.attach(levelSelectMenu, 0x61, HelpMenuDio);

		// options
		Dialog aboutText = Shared.createTextButton(GameScreen.formatMessage(new String[]{HancockMIDlet.appName, HancockMIDlet.midlet.getVersion()}, 0x44));
		optionsMenu.setSoftKeys(1, 10);
		optionsMenu.setRightAction(1, new Integer(this.levelId));
		optionsMenu.setSelectAction(8, aboutText);
		optionsMenu.setBackAction(160, null);
		optionsMenu.setContainer(aboutText);
		optionsMenu.setFocused(aboutText);
		Shared.active2.decorateTitle(optionsMenu, 27);

		// title screen
		titleMenu.hasSoftKeys = false;
		titleMenu.fullScreen = true;
		titleMenu.setLeftAction(1, new Integer(this.levelId));
		titleMenu.setBackAction(101, null);
		Dialog titleText = Dialog.text(75);
		titleText.setMaxSize(Fixed.WIDTH, Fixed.ONE);
		titleMenu.setContainer(titleText);

		// bonus
		bonusMenu.setSoftKeys(6, 10);
		bonusMenu.setLeftAction(201, null);
		bonusMenu.setRightAction(1, new Integer(this.levelId));
		Dialog bonusText = Shared.active2.createText(36);
		bonusMenu.setContainer(bonusText);
		bonusMenu.setFocused(bonusText);
		bonusText.focusable = true;
		bonusText.selectable = true;
		
		// exit
		exitMenu.setSoftKeys(5, 10);
		exitMenu.setRightAction(1, new Integer(this.levelId));
		Dialog continueButton = Dialog.text(6);
		Dialog creditsButton = Dialog.text(37);
		continueButton.setAction((short) 600, null);
		creditsButton.setAction((short) 1, new Integer(this.bonusMenuId));
		
		Dialog exitWidget = Dialog.column();
		exitWidget.add(continueButton);
		exitWidget.add(creditsButton);
		
		Shared.active2.attach(exitMenu, 0x15, exitWidget);

		exitWidget.setMinSize(Fixed.WIDTH, Fixed.ratio(45, 100));
		exitWidget.setMaxSize(Fixed.WIDTH, Fixed.ratio(75, 100));
	}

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
				if (!loaded && super.canvas.isKeyPressed((byte) 4)) {
					GameScreen.instance.skipIntro();
				}
				break;
			default:
				break;
		}
		switch (state) {
			case 110:
				timer -= (long) super.frameTime;
				if (timer <= 0L) {
					setState(111);
				}
				break;
			case 111:
				timer -= (long) super.frameTime;
				if (timer <= 0L) {
					setState(112);
				}
				break;
			case 114:
				checkPassword();
				break;
			default:
				break;
		}
		switch (GameScreen.engine.pendingEvent) {
			case 0x83:
				this.handleLanguageResult();
				break;
			default:
				break;
		}
	}
	
	private void checkPassword() {
		if (this.passwordIndex < this.passwordChars.length && GameScreen.engine.getActiveId() == this.optionsMenuId) {
			char key = this.passwordChars[this.passwordIndex];
			if (super.canvas.isKeyPressed((byte) key)) {
				++this.passwordIndex;
				if (this.passwordIndex == this.passwordChars.length) {
					PlayState.instance.inputEnabled = true;
					new StringBuffer("Roger, password entered, do the magic.").append(PlayState.instance.inputEnabled).toString();
					Shared.instance2.handleStateChange();
				}
			}
		}
		
		switch (GameScreen.engine.pendingEvent) {
			case 0x83:
				this.handleLanguageResult();
				break;
			default:
				break;
		}
	}

	private void handleLanguageResult() {
		switch (GameScreen.engine.pendingPhase) {
			case 0: {
				int languageIndex = ((Integer) GameScreen.engine.pendingParam).intValue();
				GameScreen.instance.setLanguage((byte) languageIndex);
				Menu menu = Shared.active2.createNext(GameScreen.engine);
				GameScreen.engine.push(menu);
				GameScreen.engine.back();
				return;
			}
			case 1: {
				int languageIndex = ((Integer) GameScreen.engine.pendingParam).intValue();
				GameScreen.instance.setLanguage((byte) languageIndex);
				GameScreen.engine.clear();
				super.reset();
				this.setReady(true);
				this.buildMenus();
				this.currentScreen.buildLevelMenus();
				GameScreen.instance.saveSettings();
				// short pause after the language switch
				timer = System.currentTimeMillis();
				while (System.currentTimeMillis() - timer < 700L) {
				}
				if (this.state == 112) {
					Menu soundMenu = this.createSoundQuestion(this.levelId);
					GameScreen.engine.push(soundMenu);
					return;
				}
				showGameMenu();
				break;
			}
			default:
				break;
		}
	}

	private void showContinueMenu() {
		if (currentScreen.continueMenuId > 0) {
			GameScreen.engine.remove(currentScreen.continueMenuId);
		}
		Menu continueMenu = Shared.createHighScoreList((LevelCallback) instance, 1, new Integer(levelId));
		currentScreen.continueMenuId = GameScreen.engine.add(continueMenu);
		GameScreen.engine.show(currentScreen.continueMenuId);
	}

	public final void returnToLevel() {
		state = 114;
		GameScreen.engine.show(this.levelId);
	}

	public final void resume() {
		setState(114);
		GameScreen.engine.show(this.levelId);
	}

	public final void showGameMenu() {
		setState(114);
		GameScreen.engine.show(this.gameMenuId);
	}

	public final void handleEvent(int eventId, Object param) {
		GameScreen.engine.dispatch(eventId, param);
		super.handleEvent(eventId, param);
		
		switch (eventId) {
			case 3:
				if (((GameScreen) GameScreen.instance).musicOn) {
					GameScreen.audioScreen.loadSound(GameScreen.audioScreen.currentSound);
					GameScreen.audioScreen.play();
				}
				break;
			case 73: {
				Menu pauseMenu = Shared.active2.createQuestion(this, 3, 74, null, 4, 1, new Integer(gameMenuId), 0x3A, true);
				GameScreen.engine.push(pauseMenu);
				break;
			}
			case 74:
				GameScreen.instance.resetProgress();
				GameScreen.engine.show(this.gameMenuId);
				break;
			case 101:
				state = 114;
				GameScreen.gobScreen.unload(32);
				break;
			case 102: {
				Object[] dataArray = (Object[]) param;
				boolean continueGame = ((Boolean) dataArray[0]).booleanValue();
				int nextLevelId = ((Integer) dataArray[1]).intValue();
				
				if (continueGame) {
					int lastTrack = GameScreen.saveScreen.soundLevel;
					if (lastTrack == 0) {
						lastTrack = 1;
					}
					GameScreen.audioScreen.setVolume(lastTrack);
					GameScreen.audioScreen.play();
				} else {
					GameScreen.audioScreen.setVolume(0);
				}

				GameScreen.audioScreen.play();
				GameScreen.instance.saveSettings();

				if (nextLevelId >= 0) {
					GameScreen.engine.show(nextLevelId);
				}
				break;
			}
			case 103: {
				int languageIndex = ((Integer) param).intValue();
				GameScreen.instance.setLanguage((byte) languageIndex);
				buildMenus();
				GameScreen.instance.saveSettings();
				Menu soundMenu = createSoundQuestion(this.mainMenuId);
				GameScreen.engine.push(soundMenu);
				break;
			}
			case 104: {
				BaseScreen screen = (BaseScreen) param;
				GameScreen.setScreen(screen);
				break;
			}
			case 106: {
				int[] dataArray = (int[]) param;
				Shared.instance2.setProgress(dataArray[0], dataArray[1] % 100 - 1);
				new StringBuffer("Entered EVENT_START_FLYGAME, chapter: ").append(dataArray[0]).append("  level: ")
						.append(dataArray[1]).toString();
				GameScreen.switchScreen(Shared.altState, 0, param);
				break;
			}
			case 130: {
				Menu soundMenu = createSoundQuestion(this.gameMenuId);
				GameScreen.engine.push(soundMenu);
				break;
			}
			case 160:
				passwordIndex = 0;
				break;
			case 161:
				loaded = true;
				break;
			case 165: {
				GameScreen.engine.remove(languageMenuId);
				Menu scoresMenu = createSelectionMenu(true, Shared.current.highNames, Shared.current.highScores);
				languageMenuId = GameScreen.engine.add(scoresMenu);
				GameScreen.engine.show(languageMenuId);
				break;
			}
			case 166: {
				GameScreen.engine.remove(optionsMenuId);
				Menu optionsMenu = createOptionsMenu(true);
				optionsMenuId = GameScreen.engine.add(optionsMenu);
				GameScreen.engine.show(optionsMenuId);
				break;
			}
			case 168:
				setState(114);
				break;
			case 169:
				GameScreen.engine.dispatch(8, param);
				break;
			case 170: {
				boolean inGame = ((Boolean) param).booleanValue();
				Menu direction;
				if (inGame) {
					direction = createSelectionMenu(true, Shared.current.highNames, Shared.current.highScores);
				} else {
					direction = createSelectionMenu(true, Shared.current.defaultNames[0], Shared.current.defaultScores[0]);
				}
				GameScreen.engine.push(direction);
				break;
			}
			case 172:
				super.handleEvent(72, new Object[]{new Integer(0), new Boolean(false), new Integer(levelId)});
				break;
			case 200:
				if (Shared.instance2.gameOver) {
					GameScreen.engine.show(exitMenuId);
					break;
				}
				Shared.instance2.detectLanguage();
				currentScreen.restartContinue();
				break;
			case 201:
				Shared.instance2.detectLanguage();
				currentScreen.restartContinue();
				break;
			case 202:
				currentScreen.onDelayedEvent(3001);
				break;
			case 220: {
				int[] dataArray = (int[]) param;
				int chapter = dataArray[0];
				int level = dataArray[1];
				Shared.instance2.setProgress(chapter, level);
				break;
			}
			case 240: {
				Dialog newRecordDialog = (Dialog) param;
				new StringBuffer("Nowy wpis!!! ").append(newRecordDialog.inputText).toString();
				int position = Shared.current.addHighScore(newRecordDialog.inputText);
				new StringBuffer("HancockMain.HiScores.saveResultMainHighScore(mItem.highscoreRecord): ").append(position)
						.toString();
				GameScreen.engine.remove(languageMenuId);
				Menu newRecordMenu = createSelectionMenu(false, Shared.current.highNames, Shared.current.highScores);
				languageMenuId = GameScreen.engine.add(newRecordMenu);
				GameScreen.engine.show(languageMenuId);
				break;
			}
			case 241:
				GameScreen.engine.push(createSelectionMenu(false, Shared.current.highNames, Shared.current.highScores));
				break;
			case 250:
				if (HancockMIDlet.linkUrl.length() > 1) {
					boolean opened = GameScreen.canvas.openLink(HancockMIDlet.linkUrl);
					if (!opened) {
						GameScreen.instance.stop();
						GameScreen.instance.exit();
					}
					break;
				}
				if (HancockMIDlet.linkUrl.length() == 1) {
					setState(122);
					showEnterPrompt();
				}
				break;
			case 251:
				checkHiScoreName();
				break;
			case 600:
				showContinueMenu();
				break;
			case 601: {
				int buttonPos = ((Integer) param).intValue();
				if (currentScreen.tutorialMenuId > 0) {
					GameScreen.engine.remove(currentScreen.tutorialMenuId);
				}
				Menu levelList = Shared.createLevelList(this, buttonPos);
				currentScreen.tutorialMenuId = GameScreen.engine.add(levelList);
				GameScreen.engine.show(currentScreen.tutorialMenuId);
				break;
			}
			case 602:
				GameScreen.engine.show(currentScreen.quitMenuId);
				break;
			case 603:
				GameScreen.engine.show(currentScreen.creditsMenuId);
				break;
			default:
				break;
		}
		currentScreen.onDelayedEvent(eventId);
	}
	
	private Menu createSoundQuestion(int targetMenuId) {
		Boolean yes = new Boolean(true);
		Boolean no = new Boolean(false);
		Integer target = new Integer(targetMenuId);
		Object[] yesParams = new Object[]{yes, target};
		Object[] noParams = new Object[]{no, target};
		Menu question = Shared.active2.createQuestion(this, 3, 102, yesParams, 4, 102, noParams, 0x45, false);
		question.setBackAction(101, null);
		return question;
	}
	
	public final Menu createLanguageMenu(boolean isStart, boolean isGameMenu, boolean replace) {
		int event = isStart ? 103 : 131;
		Menu menu = new Menu(this);
		Dialog english = Dialog.label("English");
		english.setAction((short) event, new Integer(0));
		Dialog french = Dialog.label("Français");
		french.setAction((short) event, new Integer(1));
		Dialog deutsch = Dialog.label("Deutsch");
		deutsch.setAction((short) event, new Integer(3));
		Dialog italian = Dialog.label("Italiano");
		italian.setAction((short) event, new Integer(2));
		Dialog spanish = Dialog.label("Español");
		spanish.setAction((short) event, new Integer(4));
		Dialog portugese = Dialog.label("Português");
		portugese.setAction((short) event, new Integer(5));
		Dialog languagePanel;
		if (!isStart) {
			languagePanel = Shared.createHeader(false, true);
		} else {
			languagePanel = Dialog.column();
			Shared.styleButton(languagePanel, false);
		}
		languagePanel.add(english);
		languagePanel.add(french);
		languagePanel.add(deutsch);
		languagePanel.add(italian);
		languagePanel.add(spanish);
		languagePanel.add(portugese);
		if (isStart) {
			languagePanel.setLayoutMode(9);
			languagePanel.arrange();
		}
		if (replace) {
			menu.setSoftKeys(5, 10);
			menu.setRightAction(10, null);
		} else {
			menu.setSoftKeys(5, 1);
		}
		menu.setContainer(languagePanel);
		menu.setFocused(languagePanel);

		if (isGameMenu) {
			Shared.active2.decorateFull(menu, 0x1d, languagePanel, true, true);
		} else {
			Shared.addCentered(menu, languagePanel);
			menu.setFocused(languagePanel);
		}
		
		languagePanel.setMaxSize(Fixed.WIDTH, Fixed.ratio(75, 100));
		
		return menu;
	}

	private void showEnterPrompt() {
		Menu menu = new Menu(this);
		menu.setRightAction(9, null);
		menu.setSoftKeys(1, 10);
		GameScreen.engine.push(menu);
		GameScreen.engine.refresh();
	}
	
	private void checkHiScoreName() {
		if (HancockMIDlet.linkUrl.length() > 1) {
			if (!GameScreen.canvas.openLink(HancockMIDlet.linkUrl)) {
				GameScreen.instance.stop();
				GameScreen.instance.exit();
				return;
			}
		} else if (HancockMIDlet.linkUrl.length() == 1) {
			setState(122);
			showEnterPrompt();
		}
	}

	public final void checkPlayerName() {
		String accountName = HancockMIDlet.accountName;
		if (accountName.length() > 0) {
			boolean opened = GameScreen.canvas.openLink(accountName);
			if (!opened) {
				GameScreen.instance.stop();
				GameScreen.instance.exit();
				return;
			}
		} else {
			Menu menu = new Menu(this);
			Dialog askLogin = Shared.active2.createText(243);
			menu.setLeftAction(9, null);
			menu.setSoftKeys(97, 1);
			menu.setContainer(askLogin);
			menu.setFocused(askLogin);
			GameScreen.engine.push(menu);
		}
	}

	private void onDelayedEvent(int event) {
		switch (event) {
			case 3000: {
				int level = Shared.instance2.level;
				MainMenuScreen screen = MainMenuScreen.instance;
				new Integer(levelId);
				Menu levels = Shared.createLevelList(screen, level);
				tutorialMenuId = GameScreen.engine.add(levels);
				GameScreen.engine.show(tutorialMenuId);
				break;
			}
			default:
				break;
		}
	}
	
	private void restartContinue() {
		showContinueMenu();
	}

	private void buildLevelMenus() {
		Menu pauseMenu = new Menu(instance);
		GameScreen.engine.add(pauseMenu);
		Menu continueMenu = Shared.createHighScoreList((LevelCallback) instance, 1, new Integer(levelId));
		continueMenuId = GameScreen.engine.add(continueMenu);
		Menu levelMenu = Shared.createLevelList(instance, 0);
		tutorialMenuId = GameScreen.engine.add(levelMenu);
		Menu creditsMenu = new Menu(instance);
		creditsMenuId = GameScreen.engine.add(creditsMenu);
		Menu quitMenu = new Menu(instance);
		quitMenuId = GameScreen.engine.add(quitMenu);

		Dialog continueMessage = Shared.active2.createText(211);
		continueMessage.selectable = true;
		pauseMenu.setSoftKeys(6, 1);
		pauseMenu.setLeftAction(600, null);
		pauseMenu.setContainer(continueMessage);
		pauseMenu.setFocused(continueMessage);
		
		Dialog restartMessage = Shared.active2.createText(198);
		creditsMenu.setContainer(restartMessage);
		creditsMenu.setSoftKeys(6, 1);
		creditsMenu.setLeftAction(1, new Integer(continueMenuId));
		Shared.active2.attach(creditsMenu, 0xc3, restartMessage);
		
		Dialog quitMessage = Shared.active2.createText(199);
		quitMenu.setContainer(quitMessage);
		quitMenu.setSoftKeys(6, 1);
		quitMenu.setLeftAction(1, new Integer(tutorialMenuId));
		Shared.active2.attach(quitMenu, 0xc4, quitMessage);
	}
}
