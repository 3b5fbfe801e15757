/*
 * Keeps the player's campaign state (which of the three chapters' two levels are open or won,
 * per-level scores, a five-entry high-score table) and builds the menus that show it: options,
 * level and chapter lists, help pages, wait screens and title bars. The constructor sets the
 * static `current` first, and the static builders read tables and text through it. Loading runs as
 * a stepped sequence in `loadStep`, which fills the static sprite ids the builders and
 * `paintLoader` draw. Each save/load pair writes and reads its table in the same row-major order,
 * so the stream layout depends on the array sizes fixed in `initLevelTables` and `initHighScores`.
 */
package unnamed;

import com.gamelion.hancock.HancockMIDlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Game screen that owns level progress and score tables and acts as a factory for most menu
 * layouts; the static builders work only after the constructor has set `current`.
 */
public final class CityMap extends GameScreen
{
	/**
	 * Created in the constructor and shown by `initScreen` when the screen is not active.
	 */
	public static BaseScreen menuScreen;

	public static BaseScreen levelScreen;

	/**
	 * Sprite ids for shared UI images, all null until `loadStep` step 0 assigns them;
	 * `paintLoader` checks the two loader ids for null because it can paint before that step.
	 */
	public static GobId loaderBack;

	public static GobId iconHelp;

	public static GobId iconBack;

	public static GobId iconLeft;

	public static GobId iconRight;

	public static GobId loaderBar;

	public static GobId iconCoin;

	public static GobId iconStar;

	public static GobId titleBack;

	public static GobId iconRestart;

	public static GobId iconPlay;

	public static GobId iconHome;

	/**
	 * True after `startNewGame`, false after `resetProgress`; persisted by `saveProgress`.
	 */
	public boolean gameStarted = false;

	/**
	 * Current chapter index, 0 to 2, written to the save stream as a short.
	 */
	public int chapter;

	public int levelInChapter;

	/**
	 * Indexed [chapter][level], 3 by 2; set by `unlockNext`, cleared by the reset methods.
	 */
	private boolean won[][];

	/**
	 * Same 3 by 2 shape as `won`; a level is selectable in `createLevelList` only when its cell is
	 * true.
	 */
	private boolean opened[][];

	/**
	 * Text ids of level names, same shape as `opened`.
	 */
	private int levelNameIds[][];

	/**
	 * Per-level best scores; this table has 4 chapter rows, while the other level tables have 3,
	 * and the save, clear and total loops all follow its length of 4 by 2.
	 */
	private int cellScores[][];

	/**
	 * Single instance used by the static builders and by `getTotalScore`.
	 */
	public static CityMap current;

	/**
	 * Five entries sorted from highest to lowest, kept parallel to `highNames`.
	 */
	public int highScores[];

	public String highNames[];

	/**
	 * Filled by `initDefaultScores` only when loading step 1 finds `loadingFlag` true.
	 */
	public int defaultScores[][];

	public String defaultNames[][];

	/**
	 * Set to the help-page table length on each `createHelpPage` call, and used there as the
	 * modulus for page wrapping.
	 */
	private byte helpPageCount;

	public Dialog soundChoice;

	public Dialog vibrationChoice;

	public Dialog languageItem;

	public CityMap(GameCanvas canvas)
	{
		super(canvas);
		// `current` must be set before the init calls, which are made through it.
		current = this;
		current.initLevelTables();
		current.initHighScores();
		menuScreen = new MainMenuScreen(canvas);
		levelScreen = new LevelScreen(canvas);
	}

	public final void onShow()
	{
		switch (mode)
		{
		// Mode 1 deactivates the screen when it is shown; other modes leave it as is.
		case 1:
			super.setActive(false);
			break;

		default:
			break;
		}
	}

	public final void onAction(int id, Object value)
	{
		// The base handler runs first for every id, then the ids below get extra handling.
		super.onAction(id, value);
		switch (id)
		{
		case 73: // the options list's entries are handled by the menu screen
		case 75:
		case 102:
			MainMenuScreen.instance.onAction(id, value);
			return;

		case 800:
			// Action 800 comes from the help-page back key when the page was opened while locked;
			// the menu resumes, then the method returns.
			MainMenuScreen.instance.resume();
			// fall through

		default:
			return;

		case 500:
			// The value must be an Integer here, as `createOptionsMenu` supplies with its back
			// action; only 501 leads back to the main menu, and any other value does nothing more.
			switch (((Integer) value).intValue())
			{
			default:
				return;

			case 501:
				GameScreen.engine.changeScreen(MainMenuScreen.instance.mainMenuId);
				break;
			}
			break;
		}
	}

	/**
	 * Performs one loading step per call and advances `step`, returning true only at step 5, so
	 * the caller keeps calling until done; step 4 does nothing but advance.
	 */
	public final boolean loadStep()
	{
		switch (step)
		{
		default:
			break;

		// Final step clears the key handler and returns without incrementing, so further calls
		// keep returning true.
		case 5:
			((BaseScreen) (this)).canvas.setKeyHandler(null);
			return true;

		case 0:
			GameScreen.loadingFlag = GameScreen.loadGame();
			// Sprite set 30 must be loaded before the ids below refer to it; set 31 supplies the
			// frames used as the canvas font.
			GameScreen.gobScreen.loadPersistentGobSet(30);
			iconRestart = new GobId((short) 33, 2);
			iconHome = new GobId((short) 33, 0);
			iconPlay = new GobId((short) 33, 1);
			loaderBack = new GobId((short) 30, 1);
			loaderBar = new GobId((short) 30, 10);
			titleBack = new GobId((short) 30, 10);
			iconBack = new GobId((short) 30, 4);
			iconHelp = new GobId((short) 30, 7);
			iconLeft = new GobId((short) 30, 2);
			iconRight = new GobId((short) 30, 3);
			iconStar = new GobId((short) 30, 8);
			iconCoin = new GobId((short) 30, 9);
			GameScreen.gobScreen.loadPersistentGobSet(31);
			Dimensions frames[] = GameScreen.gobScreen.getGobSet(31);
			((BaseScreen) (this)).canvas.setFont(frames);
			// Marks loading as in progress, which makes `paintLoader` draw the loading text.
			suspended = true;
			break;

		case 1:
			GameScreen.loadingFlag = GameScreen.loadGame();
			// When the reloaded flag is true, the high-score table and default tables are refilled
			// with their preset values.
			if (GameScreen.loadingFlag)
			{
				current.resetHighScores();
				current.initDefaultScores();
			}
			break;

		case 3:
			loadTrigTables();
			break;

		case 2:
			// The language saved earlier is applied before the countdown starts, and the
			// countdown's result replaces the `active` flag `setActive(true)` just set.
			setLanguage(GameScreen.saveScreen.language);
			deferredMenu = true;
			setActive(true);
			super.active = GameScreen.timerScreen.startCountdown(GameScreen.loadingFlag);
			break;
		}
		step++;
		return false;
	}

	public final void initScreen()
	{
		super.initScreen();
		// Active from the countdown started in loading step 2: the timer handles it; otherwise the
		// main menu is refreshed and shown.
		if (((super.active)))
		{
			GameScreen.timerScreen.onTimeUp();
		}
		else
		{
			menuScreen.refresh();
			GameScreen.showScreen(menuScreen);
		}
		setMode(0);
	}

	public final Dialog createSoundChoice()
	{
		Dialog soundChoice = Dialog.createChoice(new short[]{85, 86});
		soundChoice.spacing = 60;
		// The initial selection mirrors the current audio mode, so the choice opens on the setting
		// in force.
		soundChoice.setSelection(audioScreen.audioMode);
		soundChoice.setAction((short) 102, new Integer(-1)); // each change: sound on/off, stay
		return soundChoice;
	}

	public final Dialog createVibrationChoice()
	{
		Dialog dialog = Dialog.createChoice(new short[]
		{ 32, 31 });
		dialog.spacing = 70;
		// The flag selects the first entry when set and the second otherwise.
		if (saveScreen.languageSet)
		{
			dialog.setSelection(0);
		}
		else
		{
			dialog.setSelection(1);
		}
		return dialog;
	}

	/**
	 * Clears the screen to black, draws the loader background, then a bar revealed in proportion
	 * to `step` out of `max`.
	 */
	public final void paintLoader(Graphics g, GameCanvas canvas, int step, int max)
	{
		g.setColor(0);
		g.fillRect(0, 0, Constants.width, Constants.height);
		int centerX = (Constants.width >> 1), backY = (Constants.height >> 1) - 20, barY = (Constants.height >> 1) + 20;
		if (loaderBack != null)
		{
			Dimensions back = GameScreen.gobScreen.getGob(loaderBack);
			back.draw(g, centerX, backY, 0);
		}
		if (loaderBar != null)
		{
			Dimensions bar = GameScreen.gobScreen.getGob(loaderBar);
			// Worked case: step 2, max 5, bar 100 px wide gives 2 * 100 / 5 = 40 px shown; `max`
			// must not be zero, or the integer division throws ArithmeticException.
			int loadedWidth = step * bar.width / max;
			new StringBuffer("paint loader, loader: ").append(step).append("  max: ").append(max).toString();
			centerX = (Constants.width >> 1);
			// only the loaded part of the bar is drawn
			g.setClip(centerX - bar.width / 2, 0, loadedWidth, Constants.height);
			bar.draw(g, centerX - bar.width / 2, barY - bar.height / 2 + 1, 0);
		}
		g.setColor(0xffff00);
		// The clip is reset to the full screen so the text below and later drawing are not cut to
		// the bar.
		g.setClip(0, 0, Constants.width, Constants.height);
		if (suspended)
		{
			g.setColor(0xffffff);
			String loadingText = GameScreen.instance.getLoadingText();
			if (loadingText != null)
			{
				// Text is drawn centered on the bar's vertical line.
				canvas.drawText(g, loadingText, centerX, barY, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
	}

	/**
	 * Marks every level open and won, then clears the final level's win so `isFinalWon` still
	 * reports false.
	 */
	public final void openAllLevels()
	{
		for (int i = 0; i < 3; i++)
		{
			new StringBuffer("Pupcia!: ").append(i).toString();
			for (int j = 0; j < 2; j++)
			{
				new StringBuffer("Dupcia!: ").append(i).toString();
				opened[i][j] = true;
				won[i][j] = true;
			}

		}
		won[2][1] = false;
	}

	/**
	 * Fixes the 3 chapter by 2 level shape; the save and load loops take their counts from these
	 * lengths.
	 */
	private void initLevelTables()
	{
		won = new boolean[3][2];
		opened = new boolean[3][2];
		cellScores = new int[4][2];
		levelNameIds = new int[3][2];
		levelNameIds[0][0] = 42;
		levelNameIds[0][1] = 43;
		levelNameIds[1][0] = 45;
		levelNameIds[1][1] = 46;
		levelNameIds[2][0] = 48;
		levelNameIds[2][1] = 49;
	}

	/**
	 * Writes six booleans, row by row; `loadOpened` must read them in the same order.
	 */
	public final void saveOpened(DataOutputStream out) throws IOException
	{
		for (int i = 0; i < opened.length; i++)
		{
			for (int j = 0; j < opened[i].length; j++)
				out.writeBoolean(opened[i][j]);

		}
	}

	public final void loadOpened(DataInputStream in) throws IOException
	{
		for (int i = 0; i < opened.length; i++)
		{
			for (int j = 0; j < opened[i].length; j++)
				opened[i][j] = in.readBoolean();

		}
	}

	/**
	 * Differs from `startNewGame` by clearing `gameStarted` and resetting the high-score table;
	 * both leave only the first level open.
	 */
	public final void resetProgress()
	{
		gameStarted = false;
		chapter = 0;
		for (int i = 0; i < opened.length; i++)
		{
			for (int j = 0; j < opened[i].length; j++)
			{
				opened[i][j] = false;
				won[i][j] = false;
			}

		}
		opened[0][0] = true;
		// `clearScores` runs last and calls `saveGame` as its final step.
		current.resetHighScores();
		clearScores();
	}

	private boolean isOpened(int chapter, int level)
	{
		return opened[chapter][level];
	}

	public final void saveWon(DataOutputStream out) throws IOException
	{
		for (int i = 0; i < won.length; i++)
		{
			for (int j = 0; j < won[i].length; j++)
				out.writeBoolean(won[i][j]);

		}
	}

	public final void loadWon(DataInputStream in) throws IOException
	{
		for (int i = 0; i < won.length; i++)
		{
			for (int j = 0; j < won[i].length; j++)
				won[i][j] = in.readBoolean();

		}
	}

	/**
	 * Marks the level won and opens the next one: level 0 opens level 1 of the same chapter, level
	 * 1 opens level 0 of the next chapter, e.g. (0,1) opens (1,0); `level` must be 0 or 1.
	 */
	public final void unlockNext(int chapter, int level)
	{
		// The last level of the last chapter has nothing after it, so only the win is recorded and
		// the method returns before `saveGame`.
		if ((level == 1) && (chapter == 2))
		{
			won[chapter][level] = true;
			return;
		}
		if (level == 1)
		{
			won[chapter][level] = true;
			opened[chapter + 1][0] = true;
		}
		else
		{
			won[chapter][level] = true;
			opened[chapter][level + 1] = true;
		}
		saveGame();
	}

	/**
	 * Writes eight ints (4 rows by 2), read back in the same order by `loadScores`.
	 */
	public final void saveScores(DataOutputStream out) throws IOException
	{
		for (int i = 0; i < cellScores.length; i++)
		{
			for (int j = 0; j < cellScores[i].length; j++)
				out.writeInt(cellScores[i][j]);

		}
	}

	public final void loadScores(DataInputStream in) throws IOException
	{
		for (int i = 0; i < cellScores.length; i++)
		{
			for (int j = 0; j < cellScores[i].length; j++)
				cellScores[i][j] = in.readInt();

		}
	}

	public final int getScore(int chapter, int level)
	{
		return cellScores[chapter][level];
	}

	public final void setScoreIfHigher(int chapter, int level, int score)
	{
		// Only a strictly higher score replaces the stored one and triggers a save; equal scores
		// change nothing.
		if (getScore(chapter, level) < score)
		{
			cellScores[chapter][level] = score;
			saveGame();
		}
	}

	private void clearScores()
	{
		for (int i = 0; i < cellScores.length; i++)
		{
			for (int j = 0; j < cellScores[i].length; j++)
				cellScores[i][j] = 0;

		}
		saveGame();
	}

	/**
	 * The pair must be read back in this order by `loadProgress`; the chapter is cast to a short.
	 */
	public final void saveProgress(DataOutputStream out) throws IOException
	{
		out.writeBoolean(gameStarted);
		out.writeShort(chapter);
	}

	public final void loadProgress(DataInputStream in) throws IOException
	{
		gameStarted = in.readBoolean();
		chapter = in.readShort();
	}

	public final boolean isFinalWon()
	{
		return won[2][1];
	}

	/**
	 * Counts how many of chapters 0 and 1 have their second level won, giving 0 to 2;
	 * `createChapterList` opens chapter i when i is at most this count.
	 */
	private int countWon()
	{
		int count = 0;
		for (int i = 0; i < 2; i++)
		{
			if (won[i][1])
				count++;
		}

		return count;
	}

	public final int getLevelCount(int chapter)
	{
		// Every chapter row has 2 levels.
		return won[chapter].length;
	}

	private int getLevelNameId(int chapter, int level)
	{
		return levelNameIds[chapter][level];
	}

	/**
	 * Starts from a blank campaign: no level won, only the first level open, all scores zeroed and
	 * saved through `clearScores`.
	 */
	public final void startNewGame()
	{
		gameStarted = true;
		chapter = 0;
		for (int i = 0; i < opened.length; i++)
		{
			for (int j = 0; j < opened[i].length; j++)
			{
				opened[i][j] = false;
				won[i][j] = false;
			}

		}
		opened[0][0] = true;
		clearScores();
	}

	public final void setProgress(int chapter, int levelInChapter)
	{
		this.levelInChapter = levelInChapter;
		this.chapter = chapter;
	}

	private void initHighScores()
	{
		highScores = new int[5];
		highNames = new String[5];
		resetHighScores(); // default names: a name saved is never null
		// Allocated here but filled only by `initDefaultScores` during loading.
		defaultScores = new int[3][5];
		defaultNames = new String[3][5];
	}

	/**
	 * Sums all 8 cells of the score table through `current`, so it needs the constructor to have
	 * run.
	 */
	public static int getTotalScore()
	{
		int total = 0;
		for (int i = 0; i < 4; i++)
		{
			for (int j = 0; j < 2; j++)
				total += current.getScore(i, j);
		}

		return total;
	}

	/**
	 * Returns the first slot whose entry the total strictly beats, or -1; with entries 10000,
	 * 8000, 6000 and a total of 7000 the result is 2.
	 */
	public final int getRankForScore()
	{
		for (int i = 0; i < highScores.length; i++)
		{
			if (getTotalScore() > highScores[i])
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Each chapter row gets the same descending sequence 10000, 8000, 6000, 4000, 2000 with one
	 * fixed name.
	 */
	private void initDefaultScores()
	{
		for (int i = 0; i < defaultScores.length; i++)
		{
			for (int j = 0; j < defaultScores[i].length; j++)
			{
				defaultScores[i][j] = 10000 - j * 2000;
				defaultNames[i][j] = "City patrol";
			}

		}
	}

	/**
	 * Finds the slot the same way as `getRankForScore`, shifts the lower entries down one place
	 * (the last falls off), stores the total with the name and saves.
	 */
	public final int addHighScore(String name)
	{
		for (int i = 0; i < highScores.length; i++)
		{
			if (getTotalScore() > highScores[i])
			{
				// For slot 2 in a 5-entry table, j runs 3 then 2: entry 3 moves to 4, then entry 2
				// moves to 3, freeing slot 2; going downward keeps entries from being overwritten
				// before they move.
				for (int j = highScores.length - 2; j >= i; j--)
				{
					highScores[j + 1] = highScores[j];
					highNames[j + 1] = highNames[j];
				}

				highScores[i] = getTotalScore();
				highNames[i] = name;
				saveGame();
				return i;
			}
		}

		return -1;
	}

	/**
	 * Each entry is an int followed by a UTF name, so a name must be non-null when written;
	 * `loadHighScores` reads the same pairs in order.
	 */
	public final void saveHighScores(DataOutputStream out) throws IOException
	{
		for (int i = 0; i < highScores.length; i++)
		{
			out.writeInt(highScores[i]);
			out.writeUTF(highNames[i]);
		}

	}

	public final void loadHighScores(DataInputStream in) throws IOException
	{
		for (int i = 0; i < highScores.length; i++)
		{
			highScores[i] = in.readInt();
			highNames[i] = in.readUTF();
		}

	}

	/**
	 * Presets 10000 down to 2000 in steps of 2000, keeping the table sorted as `addHighScore`
	 * expects.
	 */
	public final void resetHighScores()
	{
		for (int i = 0; i < highScores.length; i++)
		{
			highScores[i] = 10000 - i * 2000;
			highNames[i] = "XYZ";
		}

	}

	/**
	 * Defaults to a selectable item with padding.
	 */
	public final void addMenuItem(Menu menu, int descriptionId, Dialog item)
	{
		addMenuItem(menu, descriptionId, item, true);
	}

	public final void addMenuItem(Menu menu, int descriptionId, Dialog item, boolean selectable)
	{
		addMenuItemFull(menu, descriptionId, item, selectable, true);
	}

	public final void addMenuItemFull(Menu menu, int descriptionId, Dialog item, boolean selectable, boolean pad)
	{
		// The item is added to the menu before the title-bar widgets that `addTextItem` appends.
		layoutButtons(menu, null, item, selectable, pad);
		styleButton(item, pad);
		addTextItem(menu, descriptionId);
	}

	public static void addCentered(Menu menu, Dialog centered)
	{
		styleButton(centered, false);
		menu.addWidget(centered);
	}

	/**
	 * With `pad` false, a full-width panel is inserted at index 0, positioned 5 px left of the
	 * screen and 10 px wider, so it overhangs both edges by 5 px; `extra` is placed and added only
	 * when non-null.
	 */
	private static void layoutButtons(Menu menu, Dialog extra, Dialog main, boolean selectable, boolean pad)
	{

		if (!pad)
		{
			Dialog buttonsPadder = Dialog.createEmpty();
			buttonsPadder.setPosition(-5, 0);
			buttonsPadder.setRelativeSize(MathUtil.ONE, MathUtil.divide(52, 100));
			buttonsPadder.setWidth(Constants.width + 10);
			buttonsPadder.selected = true;
			menu.insertWidget(buttonsPadder, 0);
		}
		if (extra != null)
			extra.setAnchor(Graphics.HCENTER | Graphics.VCENTER);
		if (extra != null)
			extra.setRelativePosition(MathUtil.HALF, MathUtil.HALF);
		if (extra != null)
			menu.addWidget(extra);
		menu.addWidget(main);
		// Only selectable items join the menu's action widgets.
		if (selectable)
			menu.addActionWidget(main);
	}

	public static void styleButton(Dialog dialog, boolean pad)
	{
		// Padded items hang from 70% of the screen height with a height factor of 4/9; unpadded
		// ones hang from a quarter of the height with a factor of 2/8.
		if (pad)
		{
			dialog.setAnchor(Graphics.BOTTOM | Graphics.HCENTER);
			dialog.setRelativePosition(MathUtil.HALF, MathUtil.divide(7, 10));
			dialog.setRelativeSize(MathUtil.NINE_TENTHS, MathUtil.divide(4, 9));
			dialog.selected = false;
		}
		else
		{
			dialog.setAnchor(Graphics.TOP | Graphics.HCENTER);
			dialog.setRelativePosition(MathUtil.HALF, MathUtil.divide(3, 12));
			dialog.setRelativeSize(MathUtil.NINE_TENTHS, MathUtil.divide(2, 8));
			dialog.selected = false;
		}
		dialog.layout();
		dialog.layout();
	}

	/**
	 * Builds an input field centered on the screen, with a prompt button above it, and optionally
	 * a title and a frame; returns the field so its text can be read later.
	 */
	public static Dialog createNameInput(Menu menu, boolean withTitle, boolean withFrame)
	{
		Dialog input = Dialog.createInput();
		input.setAnchor(Graphics.HCENTER | Graphics.VCENTER);
		input.setRelativePosition(MathUtil.HALF, MathUtil.HALF);
		input.framed = false;
		input.selected = true;

		Dialog titleBackIcon = null;
		Dialog title = null;
		if (withTitle)
		{
			titleBackIcon = Dialog.createFromGob(titleBack);
			titleBackIcon.setAnchor(Graphics.HCENTER | Graphics.VCENTER);
			titleBackIcon.setRelativePosition(MathUtil.HALF, MathUtil.divide(3, 25));
			title = Dialog.createText(26);
			title.setAnchor(Graphics.HCENTER | Graphics.VCENTER);
			title.setRelativePosition(MathUtil.HALF, MathUtil.divide(3, 25));
			title.framed = false;
			title.selected = false;
		}

		Dialog prompt = current.createMenuItem(206);
		prompt.setAnchor(Graphics.HCENTER | Graphics.VCENTER);
		prompt.setRelativePosition(MathUtil.HALF, MathUtil.divide(30, 100));
		prompt.framed = false;
		prompt.selected = false;
		if (withFrame)
		{
			Dialog frame = Dialog.createEmpty();
			// The frame's top sits half a prompt height above the prompt's y; on a 240 px wide
			// screen its width is 120 + 60 = 180 px, three quarters of the width, and its height
			// is the input height plus two prompt heights.
			frame.setPosition((Constants.width >> 1), prompt.y
					- (prompt.getHeight() >> 1));
			frame.setSize(
					(Constants.width >> 1) + (Constants.width >> 2),
					input.getHeight() + (prompt.getHeight() << 1));
			frame.framed = true;
			frame.selected = true;
			frame.setAnchor(Graphics.TOP | Graphics.HCENTER);
			menu.addWidget(frame);
		}

		if (withTitle)
		{
			menu.addWidget(titleBackIcon);
			menu.addWidget(title);
		}
		menu.addWidget(prompt);
		// The input is registered as an action widget before it is added to the widget list.
		menu.addActionWidget(input);
		menu.addWidget(input);
		return input;
	}

	public final void addTextItem(Menu menu, int descriptionId)
	{
		addTitleBar(menu,
				((BaseScreen) (this)).canvas.getText(descriptionId),
				0);
	}

	public final void addTextItemAt(Menu menu, int descriptionId, int arrows)
	{
		addTitleBar(menu,
				((BaseScreen) (this)).canvas.getText(descriptionId),
				arrows);
	}

	// arrows: 1 = left arrow, 2 = right arrow, 3 = both
	private static void addTitleBar(Menu menu, String text, int arrows)
	{
		Dialog restartIcon, titleText, titleBackIcon, homeIcon, playIcon, leftArrow = null, rightArrow = null;
		restartIcon = Dialog.createFromGob(iconRestart);
		restartIcon.setAnchor(Graphics.TOP | Graphics.HCENTER);
		restartIcon
				.setRelativePosition(MathUtil.HALF, MathUtil.divide(3, 80));
		// The title text sits just below the restart icon, so its y depends on the restart icon's
		// position and height.
		titleText = Dialog.createText(text);
		titleText.setAnchor(Graphics.TOP | Graphics.HCENTER);
		titleText.setPosition(
				(Constants.width >> 1),
				restartIcon.y + restartIcon.getHeight());
		titleText.framed = false;
		titleText.selected = false;
		new StringBuffer("titleBarText.getAnchY() = ")
				.append(titleText.y).toString();
		new StringBuffer("titleBarText.getHeight() >> 1 = ")
				.append(titleText.getHeight() >> 1).toString();
		titleBackIcon = Dialog.createFromGob(titleBack);
		titleBackIcon.setAnchor(Graphics.HCENTER | Graphics.VCENTER);
		// The title background is centered on the title text's vertical middle.
		titleBackIcon.setPosition(
				(Constants.width >> 1),
				titleText.y + (titleText.getHeight() >> 1));
		homeIcon = Dialog.createFromGob(iconHome);
		homeIcon.setAnchor(Graphics.BOTTOM | Graphics.HCENTER);
		// The home and play icons share the bottom-center spot just above the menu's bar.
		homeIcon.setPosition((Constants.width >> 1),
				Constants.height - menu.barHeight);
		playIcon = Dialog.createFromGob(iconPlay);
		playIcon.setAnchor(Graphics.BOTTOM | Graphics.HCENTER);
		playIcon.setPosition((Constants.width >> 1),
				Constants.height - menu.barHeight);
		// Arrows sit 8 px outside the title text's left and right edges, at its vertical middle;
		// an `arrows` value other than 1, 2 or 3 draws none.
		int left = titleText.x - 8;
		int right = titleText.x + titleText.getWidth()
				+ 8;
		int anchY = titleText.y
				+ (titleText.getHeight() >> 1);
		if (arrows == 1)
		{
			leftArrow = Dialog.createFromGob(iconLeft);
			leftArrow.setPosition(left, anchY);
		}
		else if (arrows == 2)
		{
			rightArrow = Dialog.createFromGob(iconRight);
			rightArrow.setPosition(right, anchY);
		}
		else if (arrows == 3)
		{
			leftArrow = Dialog.createFromGob(iconLeft);
			rightArrow = Dialog.createFromGob(iconRight);
			leftArrow.setPosition(left, anchY);
			rightArrow.setPosition(right, anchY);
		}
		menu.addWidget(titleBackIcon);
		if (leftArrow != null)
			menu.addWidget(leftArrow);
		if (rightArrow != null)
			menu.addWidget(rightArrow);
		menu.addWidget(titleText);
		menu.addWidget(restartIcon);
		// Inserted at indexes 0 and 1, so home and then play come before all other widgets of the
		// menu.
		menu.insertWidget(homeIcon, 0);
		menu.insertWidget(playIcon, 1);
	}

	public static Dialog createHeader(boolean fixedWidth, boolean fixedHeight)
	{
		Dialog dialog = Dialog.createEmpty();
		dialog.setAnchor(Graphics.HCENTER | Graphics.VCENTER);
		dialog.selected = fixedHeight;
		dialog.setRelativePosition(MathUtil.HALF, MathUtil.HALF);
		dialog.setRelativeSize(MathUtil.NINE_TENTHS, MathUtil.ONE);
		// This second assignment leaves `selected` equal to `fixedWidth`; `fixedHeight` only
		// decides whether the default content anchor is set.
		dialog.selected = fixedWidth;
		if (!fixedHeight)
			dialog.setContentAnchor(Dialog.DEFAULT_ANCHOR);
		return dialog;
	}

	/**
	 * A menu showing text 81 as a single button, with soft-key icon 1 on both sides, action 0 on
	 * both keys and no data; the right key is blocked.
	 */
	public final Menu createWaitScreen(LevelCallback callback)
	{
		Menu menu = buildScreen(callback, 1, 0, null, 1, 0,
				null, 81, true);
		menu.rightBlocked = true;
		return menu;
	}

	public final Menu buildScreen(LevelCallback callback, int leftIcon,
			int leftAction, Object leftData, int rightIcon, int rightAction, Object rightData, int textId,
			boolean isText)
	{
		Menu menu = new Menu(callback);
		menu.setSoftKeyIcons(leftIcon, rightIcon);
		menu.setLeftAction(leftAction, leftData);
		menu.setRightAction(rightAction, rightData);
		// Text mode gives a framed button; otherwise plain text goes in a centered box whose
		// maximum width is set to twice the text's height.
		if (isText)
		{
			Dialog textMenuItem = createMenuItem(textId);
			textMenuItem.selected = true;
			menu.addWidget(textMenuItem);
			menu.addActionWidget(textMenuItem);
		}
		else
		{
			Dialog text = Dialog.createText(textId);
			Dialog box = Dialog.createEmpty();
			box.setAnchor(Graphics.HCENTER | Graphics.VCENTER);
			box.setContentAnchor(Dialog.DEFAULT_ANCHOR);
			box.selected = false;
			box.setRelativePosition(MathUtil.HALF, MathUtil.HALF);
			box.setRelativeWidth(MathUtil.NINE_TENTHS);
			box.setMaxWidth((short) (text.getHeight() * 2));
			box.addChild(text);
			menu.addWidget(box);
			menu.addActionWidget(box);
		}
		return menu;
	}

	public final Menu createOptionsMenu(int action, boolean withTitle)
	{
		soundChoice = GameScreen.instance.createSoundChoice();
		vibrationChoice = GameScreen.instance.createVibrationChoice();
		// The language entry is created, wired and listed only when the distributor string
		// matches; the list order is sound, language, vibration, reset.
		if (HancockMIDlet.distributor.equals("PEFIGS"))
		{
			languageItem = Dialog.createText(29);
		}
		Dialog resetItem = Dialog.createText(30);
		resetItem.setAction((short) 73, null);
		if (HancockMIDlet.distributor.equals("PEFIGS"))
		{
			languageItem.setAction((short) 75, null);
		}
		Dialog list = Dialog.createEmpty();
		list.addChild(soundChoice);
		if (HancockMIDlet.distributor.equals("PEFIGS"))
		{
			list.addChild(languageItem);
		}
		list.addChild(vibrationChoice);
		list.addChild(resetItem);
		Menu menu = new Menu(instance);
		menu.setSoftKeyIcons(5, 10);
		// The back key sends 500 with the caller's action, which `onAction` resolves; passing 501
		// returns to the main menu.
		menu.setRightAction(500, new Integer(action));
		menu.setSelectAction(61, null);
		if (withTitle)
		{
			current.addMenuItem(menu, 23, list);
		}
		else
		{
			addCentered(menu, list);
			menu.addActionWidget(list);
		}
		// Set after the item is added, these override the size and position `styleButton` gave the
		// list.
		list.setRelativeSize(MathUtil.HALF, MathUtil.divide(45, 100));
		list.setRelativePosition(MathUtil.HALF, MathUtil.THREE_QUARTERS);
		return menu;
	}

	public final Dialog createMenuItem(int descriptionId)
	{
		String descriptionLabel = GameScreen.canvas.getText(descriptionId);
		return createTextButton(descriptionLabel);
	}

	public static Dialog createTextButton(String descriptionLabel)
	{
		Dialog textItem = Dialog.createTextBox(descriptionLabel);
		addButtonStyle(textItem);
		textItem.framed = true;
		// Padding is scaled horizontally from 18 units by the screen scale.
		textItem.setPadding(Constants.scaleX(18));
		return textItem;
	}

	private static void addButtonStyle(Dialog button)
	{
		button.setContentAnchor(Dialog.DEFAULT_ANCHOR);
		button.setAnchor(Graphics.HCENTER | Graphics.VCENTER);
		button.setRelativePosition(MathUtil.HALF, MathUtil.HALF);
		button.setRelativeSize(MathUtil.NINE_TENTHS, MathUtil.divide(7, 12));
		button.selected = false;
	}

	/**
	 * Lists the chapter's levels; open ones fire 106, locked ones are prefixed with "~ " and fire
	 * 602.
	 */
	public static Menu createLevelList(LevelCallback callback, int chapter)
	{
		Menu levels = new Menu(callback);
		Dialog levelsContainer = Dialog.createEmpty();
		int count = current.getLevelCount(chapter);
		for (int level = 0; level < count; level++)
		{
			Dialog item;
			if (current.isOpened(chapter, level))
			{
				int nameId = current.getLevelNameId(chapter, level);
				item = Dialog.createText(nameId);
				levelsContainer.addChild(item);
				// The payload pairs the chapter with an id of 100 * (chapter + 1) + level + 1,
				// e.g. chapter 1, level 0 gives 201 and chapter 0, level 1 gives 102.
				item.setAction((short) 106, new int[]
				{ chapter, 100 * (chapter + 1) + level
						+ 1 });
			}
			else
			{
				int nameId = current.getLevelNameId(chapter, level);
				String label = GameScreen.canvas.getText(nameId);
				label = "~ " + label;
				item = Dialog.createText(label);
				levelsContainer.addChild(item);
				item.setAction((short) 602, null);
			}
		}

		current.addMenuItem(levels, 196, levelsContainer, true);
		levels.setSoftKeyIcons(5, 10);
		levels.setRightAction(600, null);
		levelsContainer.setRelativeSize(MathUtil.HALF, MathUtil.divide(45, 100));
		levelsContainer.setRelativePosition(MathUtil.HALF, MathUtil.THREE_QUARTERS);
		return levels;
	}

	/**
	 * Lists three chapters, each labeled by inserting its 1-based number into message 200; open
	 * chapters fire 601 with their index, locked ones fire 603.
	 */
	public static Menu createChapterList(LevelCallback callback, int backAction,
			Object backData)
	{
		Menu chapters = new Menu(callback);
		Dialog chapterItems = Dialog.createEmpty();
		int chapterCount = 3;
		int chaptersWon = current.countWon();
		for (int i = 0; i < chapterCount; i++)
		{
			// With one counted win, chapters 0 and 1 are open and chapter 2 is shown locked.
			if (i <= chaptersWon)
			{
				String label = String.valueOf(i + 1);
				label = GameScreen
						.formatMessage(new String[]
						{ label }, 200);
				StringBuffer text = new StringBuffer();
				text.append(label);
				Dialog item = Dialog.createText(text.toString());
				chapterItems.addChild(item);
				item.setAction((short) 601, new Integer(i));
			}
			else
			{
				String label = String.valueOf(i + 1);
				label = GameScreen
						.formatMessage(new String[]
						{ label }, 200);
				StringBuffer text = new StringBuffer();
				text.append("~ ");
				text.append(label);
				Dialog item = Dialog.createText(text.toString());
				chapterItems.addChild(item);
				item.setAction((short) 603, null);
			}
		}
		current.addMenuItem(chapters, 195, chapterItems, true);
		chapters.setSoftKeyIcons(5, 10);
		chapters.setRightAction(backAction, backData);
		chapterItems.setRelativeSize(MathUtil.HALF,
				MathUtil.divide(45, 100));
		chapterItems.setRelativePosition(MathUtil.HALF, MathUtil.THREE_QUARTERS);
		return chapters;
	}

	/**
	 * Builds help page `page`, which must be 0 to 4; both arrows fire action 72 with the target
	 * page, the unlock flag and the back menu id, so the handler can rebuild the neighbouring
	 * page.
	 */
	public final Menu createHelpPage(int page, boolean unlocked,
			short backMenuId)
	{
		int helpTextIds[] =
		{ 60, 61, 62, 63, 65 };
		helpPageCount = (byte) helpTextIds.length;
		int textId = helpTextIds[page];
		Menu helpMenu = new Menu(instance);
		helpMenu.setSoftKeyIcons(1, 10);
		// A back menu id of 0 gives action 5; otherwise an unlocked page returns to that menu with
		// action 4, and a locked one sends 800, which resumes the menu.
		if (backMenuId != 0)
		{
			if (unlocked)
			{
				helpMenu.setRightAction(4, new Integer(backMenuId));
			}
			else
			{
				helpMenu.setRightAction(800, null);
			}
		}
		else
		{
			helpMenu.setRightAction(5, null);
		}
		// Pages wrap at both ends: with 5 pages, page 4 goes next to 0 and page 0 goes back to 4,
		// since (0 + 5 - 1) % 5 = 4.
		int nextPage = (page + 1) % helpPageCount;
		int previousPage = ((page + helpPageCount) - 1) % helpPageCount;
		Integer next = new Integer(nextPage);
		Integer previous = new Integer(previousPage);
		Boolean lockState = new Boolean(unlocked);
		helpMenu.setLeftArrowAction((short) 72, new Object[]
		{ previous, lockState, new Integer(backMenuId) });
		helpMenu.setRightArrowAction((short) 72, new Object[]
		{ next, lockState, new Integer(backMenuId) });
		Dialog pageText = null;
		// Text 63, the fourth page, is built by joining six strings, each ending in a newline,
		// into two groups inserted into message template 63; other pages use their text id
		// directly.
		if ((textId == 64) || (textId == 63))
		{
			StringBuffer s1 = new StringBuffer();
			StringBuffer s2 = new StringBuffer();
			s1.append(new StringBuffer(String.valueOf(canvas.getText(232)))
					.append("\n").toString());
			s1.append(new StringBuffer(String.valueOf(canvas.getText(231)))
					.append("\n").toString());
			s1.append(new StringBuffer(String.valueOf(canvas.getText(233)))
					.append("\n").toString());
			s2.append(new StringBuffer(String.valueOf(canvas.getText(235)))
					.append("\n").toString());
			s2.append(new StringBuffer(String.valueOf(canvas.getText(238)))
					.append("\n").toString());
			s2.append(new StringBuffer(String.valueOf(canvas.getText(239)))
					.append("\n").toString());
			String text = GameScreen
					.formatMessage(new String[]
					{ s1.toString(), s2.toString() }, 63);
			pageText = createTextButton(text);
		}
		else
		{
			pageText = current.createMenuItem(textId);
		}
		pageText.setRelativePosition(MathUtil.HALF,
				MathUtil.divide(55, 100));
		helpMenu.addWidget(pageText);
		helpMenu.addActionWidget(pageText);
		pageText.setFrame(6);
		pageText.setFrame(1);
		StringBuffer title = new StringBuffer();
		title.append(GameScreen.canvas.getText(28));
		StringBuffer pageNumber = new StringBuffer(" ");
		// The title gets the 1-based page number and the page count, e.g. " 4/5" for page 3.
		pageNumber.append(page + 1).append("/").append(helpPageCount);
		title.append(pageNumber.toString());
		addTitleBar(helpMenu, title.toString(), 3);
		return helpMenu;
	}
}
