package unnamed;

import com.gamelion.hancock.HancockMIDlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class CityMap extends GameScreen
{
	public static BaseScreen mainState;

	public static BaseScreen altState;

	public static GobId loaderBack;

	public static GobId iconHelp;

	public static GobId iconBack;

	public static GobId iconLeft;

	public static GobId iconRight;

	public static GobId loaderBar;

	public static GobId iconCoin;

	public static GobId iconStar;

	public static GobId iconLock;

	public static GobId iconRestart;

	public static GobId iconPlay;

	public static GobId iconHome;

	public static CityMap instance2;

	public boolean gameOver = false;

	public int level;

	public int stage;

	private boolean unlocked[][];

	private boolean visited[][];

	private int cellIds[][];

	private int cellScores[][];

	public static CityMap current;

	public int highScores[];

	public String highNames[];

	public int defaultScores[][];

	public String defaultNames[][];

	public static CityMap active2;

	private byte menuCount;

	public Dialog startMenu;

	public Dialog pauseDialog;

	public Dialog titleIcon;

	public CityMap(GameCanvas canvas)
	{
		super(canvas);
		instance2 = this;
		current = this;
		active2 = this;
		instance2.resetSoundQueue();
		current.initHighScores();
		mainState = new MainMenuScreen(canvas);
		altState = new LevelScreen(canvas);
	}

	public final void onShow()
	{
		switch (mode)
		{
		case 1:
			super.setActive(false);
			break;

		default:
			break;
		}
	}

	public final void onAction(int id, Object value)
	{
		super.onAction(id, value);
		switch (id)
		{
		case 73: // the options list's entries are handled by the menu screen
		case 75:
		case 102:
			MainMenuScreen.instance.onAction(id, value);
			return;

		case 800:
			MainMenuScreen.instance.resume();
			// fall through

		default:
			return;

		case 500:
			switch (((Integer) value).intValue())
			{
			default:
				return;

			case 501:
				GameScreen.engine.changeScreen(MainMenuScreen.instance.levelId);
				break;
			}
			break;
		}
	}

	public final boolean loadStep()
	{
		switch (step)
		{
		default:
			break;

		case 5:
			((BaseScreen) (this)).canvas.setKeyHandler(null);
			return true;

		case 0:
			GameScreen.loadingFlag = GameScreen.loadGame();
			GameScreen.gobScreen.loadPersistentGobSet(30);
			iconRestart = new GobId((short) 33, 2);
			iconHome = new GobId((short) 33, 0);
			iconPlay = new GobId((short) 33, 1);
			loaderBack = new GobId((short) 30, 1);
			loaderBar = new GobId((short) 30, 10);
			iconLock = new GobId((short) 30, 10);
			iconBack = new GobId((short) 30, 4);
			iconHelp = new GobId((short) 30, 7);
			iconLeft = new GobId((short) 30, 2);
			iconRight = new GobId((short) 30, 3);
			iconStar = new GobId((short) 30, 8);
			iconCoin = new GobId((short) 30, 9);
			GameScreen.gobScreen.loadPersistentGobSet(31);
			Dimensions frames[] = GameScreen.gobScreen.getGobSet(31);
			((BaseScreen) (this)).canvas.setFont(frames);
			suspended = true;
			break;

		case 1:
			GameScreen.loadingFlag = GameScreen.loadGame();
			if (GameScreen.loadingFlag)
			{
				current.resetAnimations();
				current.initDefaultScores();
			}
			break;

		case 3:
			loadGobTable();
			break;

		case 2:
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
		if (((super.active)))
		{
			GameScreen.timerScreen.onTimeUp();
		}
		else
		{
			mainState.refresh();
			GameScreen.showScreen(mainState);
		}
		setMode(0);
	}

	public final Dialog createStartMenu()
	{
		Dialog dialogSoundOnOffIcon = Dialog.createChoice(new short[]{85, 86});
		dialogSoundOnOffIcon.spacing = 60;
		dialogSoundOnOffIcon.setSelection(audioScreen.audioMode);
		dialogSoundOnOffIcon.setAction((short) 102, new Integer(-1)); // each change: sound on/off, stay
		return (dialogSoundOnOffIcon);
	}

	public final Dialog createPauseMenu()
	{
		Dialog dialog = Dialog.createChoice(new short[]
		{ 32, 31 });
		dialog.spacing = 70;
		if (saveScreen.languageSet)
		{
			dialog.setSelection(0);
		}
		else
		{
			dialog.setSelection(1);
		}
		return (dialog);
	}

	public final void paintLoader(Graphics g, GameCanvas imp, int a, int max)
	{
		g.setColor(0);
		g.fillRect(0, 0, Constants.width, Constants.height);
		int half_Width = (Constants.width >> 1), deltaV = (Constants.height >> 1) - 20, deltaH = (Constants.height >> 1) + 20;
		if (loaderBack != null)
		{
			Dimensions dimensions0 = GameScreen.gobScreen.getGob(loaderBack);
			dimensions0.draw(g, half_Width, deltaV, 0);
		}
		if (loaderBar != null)
		{
			Dimensions dimensions1 = GameScreen.gobScreen.getGob(loaderBar);
			int width_1 = dimensions1.width;
			int dx = a * width_1 / max;
			new StringBuffer("paint loader, loader: ").append(a).append("  max: ").append(max).toString();
			half_Width = (Constants.width >> 1);
			// only the loaded part of the bar is drawn
			g.setClip(half_Width - dimensions1.width / 2, 0, dx, Constants.height);
			dimensions1.draw(g, half_Width - dimensions1.width / 2, deltaH - dimensions1.height / 2 + 1, 0);
		}
		g.setColor(0xffff00);
		g.setClip(0, 0, Constants.width, Constants.height);
		if (suspended)
		{
			g.setColor(0xffffff);
			String loadingText = GameScreen.instance.getLoadingText();
			if (loadingText != null)
			{
				imp.drawText(g, loadingText, half_Width, deltaH, 3);
			}
		}
	}

	public final void handleStateChange()
	{
		for (int i = 0; i < 3; i++)
		{
			new StringBuffer("Pupcia!: ").append(i).toString();
			for (int j = 0; j < 2; j++)
			{
				new StringBuffer("Dupcia!: ").append(i).toString();
				visited[i][j] = true;
				unlocked[i][j] = true;
			}

		}
		unlocked[2][1] = false;
	}

	private void resetSoundQueue()
	{
		unlocked = new boolean[3][2];
		visited = new boolean[3][2];
		cellScores = new int[4][2];
		cellIds = new int[3][2];
		cellIds[0][0] = 42;
		cellIds[0][1] = 43;
		cellIds[1][0] = 45;
		cellIds[1][1] = 46;
		cellIds[2][0] = 48;
		cellIds[2][1] = 49;
	}

	public final void saveVisited(DataOutputStream out) throws IOException
	{
		for (int i = 0; i < visited.length; i++)
		{
			for (int j = 0; j < visited[i].length; j++)
				out.writeBoolean(visited[i][j]);

		}
	}

	public final void readState(DataInputStream in) throws IOException
	{
		for (int i = 0; i < visited.length; i++)
		{
			for (int j = 0; j < visited[i].length; j++)
				visited[i][j] = in.readBoolean();

		}
	}

	public final void initGobTables()
	{
		gameOver = false;
		level = 0;
		for (int i = 0; i < visited.length; i++)
		{
			for (int j = 0; j < visited[i].length; j++)
			{
				visited[i][j] = false;
				unlocked[i][j] = false;
			}

		}
		visited[0][0] = true;
		current.resetAnimations();
		clearScores();
	}

	private boolean isVisited(int chapter, int level)
	{
		return visited[chapter][level];
	}

	public final void saveUnlocked(DataOutputStream out) throws IOException
	{
		for (int i = 0; i < unlocked.length; i++)
		{
			for (int j = 0; j < unlocked[i].length; j++)
				out.writeBoolean(unlocked[i][j]);

		}
	}

	public final void loadUnlocked(DataInputStream in) throws IOException
	{
		for (int i = 0; i < unlocked.length; i++)
		{
			for (int j = 0; j < unlocked[i].length; j++)
				unlocked[i][j] = in.readBoolean();

		}
	}

	public final void unlockNext(int chapter, int level)
	{
		if ((level == 1) && (chapter == 2))
		{
			unlocked[chapter][level] = true;
			return;
		}
		if ((level == 1))
		{
			unlocked[chapter][level] = true;
			visited[chapter + 1][0] = true;
		}
		else
		{
			unlocked[chapter][level] = true;
			visited[chapter][level + 1] = true;
		}
		saveGame();
	}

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

	public final int getScore(int level, int stage)
	{
		return cellScores[level][stage];
	}

	public final void setScoreIfHigher(int level, int stage, int score)
	{
		if (getScore(level, stage) < score)
		{
			cellScores[level][stage] = score;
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

	public final void saveProgress(DataOutputStream out) throws IOException
	{
		out.writeBoolean(gameOver);
		out.writeShort(level);
	}

	public final void loadProgress(DataInputStream in) throws IOException
	{
		gameOver = in.readBoolean();
		level = in.readShort();
	}

	public final boolean isFinalUnlocked()
	{
		return unlocked[2][1];
	}

	private int countUnlocked()
	{
		int count = 0;
		for (int i = 0; i < 2; i++)
		{
			if (unlocked[i][1])
				count++;
		}

		return count;
	}

	public final int getColumnCount(int chapter)
	{
		return unlocked[chapter].length;
	}

	private int getCellId(int chapter, int level)
	{
		return cellIds[chapter][level];
	}

	public final void detectLanguage()
	{
		gameOver = true;
		level = 0;
		for (int i = 0; i < visited.length; i++)
		{
			for (int j = 0; j < visited[i].length; j++)
			{
				visited[i][j] = false;
				unlocked[i][j] = false;
			}

		}
		visited[0][0] = true;
		clearScores();
	}

	public final void setProgress(int level, int stage)
	{
		this.stage = stage;
		this.level = level;
	}

	private void initHighScores()
	{
		highScores = new int[5];
		highNames = new String[5];
		resetAnimations(); // default names: a name saved is never null
		defaultScores = new int[3][5];
		defaultNames = new String[3][5];
	}

	public static int getTotalScore()
	{
		int total = 0;
		for (int i = 0; i < 4; i++)
		{
			for (int j = 0; j < 2; j++)
				total += instance2.getScore(i, j);
		}

		return total;
	}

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

	public final int addHighScore(String name)
	{
		for (int i = 0; i < highScores.length; i++)
		{
			if (getTotalScore() > highScores[i])
			{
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

	public final void resetAnimations()
	{
		for (int i = 0; i < highScores.length; i++)
		{
			highScores[i] = 10000 - i * 2000;
			highNames[i] = "XYZ";
		}

	}

	public final void addMenuItem(Menu menu, int descriptionId, Dialog item)
	{
		addMenuItem(menu, descriptionId, item, true);
	}

	public final void addMenuItem(Menu menu, int descriptionId, Dialog item, boolean visible)
	{
		addMenuItemFull(menu, descriptionId, item, visible, true);
	}

	public final void addMenuItemFull(Menu menu, int descriptionId, Dialog item, boolean spread, boolean pad)
	{
		layoutButtons(menu, null, item, spread, pad);
		styleButton(item, pad);
		addTextItem(menu, descriptionId);
	}

	public static void addCentered(Menu menu, Dialog centered)
	{
		styleButton(centered, false);
		menu.addWidget(centered);
	}

	private static void layoutButtons(Menu menu, Dialog extra, Dialog main, boolean visible, boolean pad)
	{

		if ((!pad))
		{
			Dialog buttonsPadder = Dialog.createEmpty();
			buttonsPadder.setPosition(-5, 0);
			buttonsPadder.setRelativeSize(MathUtil.ONE, MathUtil.divide(52, 100));
			buttonsPadder.setWidth(Constants.width + 10);
			buttonsPadder.selected = true;
			menu.insertWidget(buttonsPadder, 0);
		}
		if (((extra != null)))
			extra.setAnchor(3);
		if (((extra != null)))
			extra.setRelativePosition(MathUtil.HALF, MathUtil.HALF);
		if ((extra != null))
			menu.addWidget(extra);
		menu.addWidget(main);
		if ((visible))
			menu.addActionWidget(main);
	}

	public static void styleButton(Dialog dialog, boolean pad)
	{
		if (pad)
		{
			dialog.setAnchor(33);
			dialog.setRelativePosition(MathUtil.HALF, MathUtil.divide(7, 10));
			dialog.setRelativeSize(MathUtil.NINE_TENTHS, MathUtil.divide(4, 9));
			dialog.selected = (false);
		}
		else
		{
			dialog.setAnchor(17);
			dialog.setRelativePosition(MathUtil.HALF, MathUtil.divide(3, 12));
			dialog.setRelativeSize(MathUtil.NINE_TENTHS, MathUtil.divide(2, 8));
			dialog.selected = (false);
		}
		dialog.layout();
		dialog.layout();
	}

	public static Dialog createDialogButton(Menu menu, boolean icons, boolean visible)
	{
		Dialog dialog = Dialog.createInput();
		dialog.setAnchor(3);
		dialog.setRelativePosition(MathUtil.HALF, MathUtil.divide(50, 100));
		dialog.framed = (false);
		dialog.selected = (true);

		Dialog leftArrow = null;
		Dialog rightArrow = null;
		if (((icons)))
		{
			leftArrow = Dialog.createFromGob(iconLock);
			leftArrow.setAnchor(3);
			leftArrow.setRelativePosition(MathUtil.HALF, MathUtil.divide(3, 25));
			rightArrow = Dialog.createText(26);
			rightArrow.setAnchor(3);
			rightArrow.setRelativePosition(MathUtil.HALF, MathUtil.divide(3, 25));
			rightArrow.framed = (false);
			rightArrow.selected = (false);
		}

		Dialog button = active2.createMenuItem(206);
		button.setAnchor(3);
		button.setRelativePosition(MathUtil.HALF, MathUtil.divide(30, 100));
		button.framed = (false);
		button.selected = (false);
		if (((visible)))
		{
			Dialog titleBar = Dialog.createEmpty();
			titleBar.setPosition((Constants.width >> 1), button.y
					- (button.getHeight() >> 1));
			titleBar.setSize(
					(Constants.width >> 1) + (Constants.width >> 2),
					dialog.getHeight() + (button.getHeight() << 1));
			titleBar.framed = ((true));
			titleBar.selected = (true);
			titleBar.setAnchor(17);
			menu.addWidget(titleBar);
		}

		if (((icons)))
		{
			menu.addWidget(leftArrow);
			menu.addWidget(rightArrow);
		}
		menu.addWidget(button);
		menu.addActionWidget(dialog);
		menu.addWidget(dialog);
		return dialog;
	}

	public final void addTextItem(Menu menu, int descriptionId)
	{
		addTitleBar(menu,
				((BaseScreen) (this)).canvas.getText(descriptionId),
				0);
	}

	public final void addTextItemAt(Menu menu, int descriptionId, int id)
	{
		addTitleBar(menu,
				((BaseScreen) (this)).canvas.getText(descriptionId),
				id);
	}

	// arrows: 1 = left arrow, 2 = right arrow, 3 = both
	private static void addTitleBar(Menu menu, String text, int arrows)
	{
		Dialog dialogHomeButton, dialogTitleText, dialogStarIcon, dialogArrowlockIcon, dialogPlayIcon, titleBarLeftArrow = null, titleBarRightArrow = null;
		dialogHomeButton = Dialog.createFromGob(iconRestart);
		dialogHomeButton.setAnchor(17);
		dialogHomeButton
				.setRelativePosition(MathUtil.HALF, MathUtil.divide(3, 80));
		dialogTitleText = Dialog.createText(text);
		dialogTitleText.setAnchor(17);
		dialogTitleText.setPosition(
				(Constants.width >> 1),
				dialogHomeButton.y + dialogHomeButton.getHeight()
						+ 0 - 0);
		dialogTitleText.framed = ((false));
		dialogTitleText.selected = (false);
		new StringBuffer("titleBarText.getAnchY() = ")
				.append(dialogTitleText.y).toString();
		new StringBuffer("titleBarText.getHeight() >> 1 = ")
				.append(dialogTitleText.getHeight() >> 1).toString();
		dialogStarIcon = Dialog.createFromGob(iconLock);
		dialogStarIcon.setAnchor(3);
		dialogStarIcon.setPosition(
				(Constants.width >> 1),
				dialogTitleText.y + (dialogTitleText.getHeight() >> 1));
		dialogArrowlockIcon = Dialog.createFromGob(iconHome);
		dialogArrowlockIcon.setAnchor(33);
		dialogArrowlockIcon.setPosition((Constants.width >> 1),
				Constants.height - (menu.barHeight));
		dialogPlayIcon = Dialog.createFromGob(iconPlay);
		dialogPlayIcon.setAnchor(33);
		dialogPlayIcon.setPosition((Constants.width >> 1),
				Constants.height - (menu.barHeight));
		int left = dialogTitleText.x - 8;
		int right = dialogTitleText.x + dialogTitleText.getWidth()
				+ 8;
		int anchY = dialogTitleText.y
				+ (dialogTitleText.getHeight() >> 1);
		if (((arrows == 1)))
		{
			titleBarLeftArrow = Dialog.createFromGob(iconLeft);
			titleBarLeftArrow.setPosition(left, anchY);
		}
		else if ((arrows == 2))
		{
			titleBarRightArrow = Dialog.createFromGob(iconRight);
			titleBarRightArrow.setPosition(right, anchY);
		}
		else if ((arrows == 3))
		{
			titleBarLeftArrow = Dialog.createFromGob(iconLeft);
			titleBarRightArrow = Dialog.createFromGob(iconRight);
			titleBarLeftArrow.setPosition(left, anchY);
			titleBarRightArrow.setPosition(right, anchY);
		}
		menu.addWidget(dialogStarIcon);
		if (titleBarLeftArrow != null)
			menu.addWidget(titleBarLeftArrow);
		if (titleBarRightArrow != null)
			menu.addWidget(titleBarRightArrow);
		menu.addWidget(dialogTitleText);
		menu.addWidget(dialogHomeButton);
		menu.insertWidget(dialogArrowlockIcon, 0);
		menu.insertWidget(dialogPlayIcon, 1);
	}

	public static Dialog createHeader(boolean fixedWidth, boolean fixedHeight)
	{
		Dialog dialog = Dialog.createEmpty();
		dialog.setAnchor(3);
		dialog.selected = (fixedHeight);
		dialog.setRelativePosition(MathUtil.HALF, MathUtil.HALF);
		dialog.setRelativeSize(MathUtil.NINE_TENTHS, MathUtil.ONE);
		dialog.selected = (fixedWidth);
		if (!fixedHeight)
			dialog.setContentAnchor(Dialog.DEFAULT_ANCHOR);
		return dialog;
	}

	public final Menu createScreen(LevelCallback callback)
	{
		Menu menu = buildScreen(callback, 1, 0, null, 1, 0,
				null, 81, true);
		menu.rightBlocked = (true);
		return menu;
	}

	public final Menu buildScreen(LevelCallback levelcallback, int rows,
			int skId, Object aobj, int LEFT, int RIGHT, Object aobj1, int textId,
			boolean isText)
	{
		Menu menu = new Menu(levelcallback);
		menu.setSoftKeyIcons(rows, LEFT);
		menu.setLeftAction(skId, aobj);
		menu.setUpAction(RIGHT, aobj1);
		if (isText)
		{
			Dialog textMenuItem = createMenuItem(textId);
			textMenuItem.selected = (true);
			menu.addWidget(textMenuItem);
			menu.addActionWidget(textMenuItem);
		}
		else
		{
			Dialog iconMenuItem = Dialog.createText(textId);
			Dialog iconDialog = Dialog.createEmpty();
			iconDialog.setAnchor(3);
			iconDialog.setContentAnchor(Dialog.DEFAULT_ANCHOR);
			iconDialog.selected = (false);
			iconDialog.setRelativePosition(MathUtil.HALF, MathUtil.HALF);
			iconDialog.setRelativeWidth(MathUtil.NINE_TENTHS);
			iconDialog.setMaxWidth((short) (iconMenuItem.getHeight() * 2));
			iconDialog.addChild(iconMenuItem);
			menu.addWidget(iconDialog);
			menu.addActionWidget(iconDialog);
		}
		return menu;
	}

	public final Menu createMainMenu(int action, boolean spread)
	{
		startMenu = GameScreen.instance.createStartMenu();
		pauseDialog = GameScreen.instance.createPauseMenu();
		if (((HancockMIDlet.distributor.equals("PEFIGS"))))
		{
			titleIcon = Dialog.createText(29);
		}
		Dialog restartIcon = Dialog.createText(30);
		restartIcon.setAction((short) 73, null);
		if (((HancockMIDlet.distributor.equals("PEFIGS"))))
		{
			titleIcon.setAction((short) 75, null);
		}
		Dialog list = Dialog.createEmpty();
		list.addChild(startMenu);
		if (((HancockMIDlet.distributor.equals("PEFIGS"))))
		{
			list.addChild(titleIcon);
		}
		list.addChild(pauseDialog);
		list.addChild(restartIcon);
		Menu menu = new Menu(instance);
		menu.setSoftKeyIcons(5, 10);
		menu.setUpAction(500, new Integer(action));
		menu.setSelectAction(61, null);
		if (spread)
		{
			active2.addMenuItem(menu, 23, list);
		}
		else
		{
			addCentered(menu, list);
			menu.addActionWidget(list);
		}
		list.setRelativeSize(MathUtil.HALF, MathUtil.divide(45, 100));
		list.setRelativePosition(MathUtil.HALF, MathUtil.divide(75, 100));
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
		textItem.setPadding(Constants.scaleX(18));
		return textItem;
	}

	private static void addButtonStyle(Dialog button)
	{
		button.setContentAnchor(Dialog.DEFAULT_ANCHOR);
		button.setAnchor(3);
		button.setRelativePosition(MathUtil.HALF, MathUtil.HALF);
		button.setRelativeSize(MathUtil.NINE_TENTHS, MathUtil.divide(7, 12));
		button.selected = (false);
	}

	public static Menu createLevelList(LevelCallback callback, int chapter)
	{
		Menu levels = new Menu(callback);
		Dialog levelsContainer = Dialog.createEmpty();
		int count = instance2.getColumnCount(chapter);
		for (int level = 0; level < count; level++)
		{
			Dialog item;
			if (((instance2.isVisited(chapter, level))))
			{
				int cellId = instance2.getCellId(chapter, level);
				item = Dialog.createText(cellId);
				levelsContainer.addChild(item);
				item.setAction((short) 106, new int[]
				{ chapter, 100 * (chapter + 1) + level
						+ 1 });
			}
			else
			{
				int cellId = instance2.getCellId(chapter, level);
				String label = GameScreen.canvas.getText(cellId);
				label = "~ " + label;
				item = Dialog.createText(label);
				levelsContainer.addChild(item);
				item.setAction((short) 602, null);
			}
		}

		active2.addMenuItem(levels, 196, levelsContainer, true);
		levels.setSoftKeyIcons(5, 10);
		levels.setUpAction(600, null);
		levelsContainer.setRelativeSize(MathUtil.HALF, MathUtil.divide(45, 100));
		levelsContainer.setRelativePosition(MathUtil.HALF, MathUtil.divide(75, 100));
		return levels;
	}

	public static Menu createHighScoreList(LevelCallback callback, int chapter,
			Object data)
	{
		Menu highScores = new Menu(callback);
		Dialog highScoreItems = Dialog.createEmpty();
		int count = 3;
		int unlocked = instance2.countUnlocked();
		for (int i = 0; i < count; i++)
		{
			if ((i <= unlocked))
			{
				String score = String.valueOf(i + 1);
				score = GameScreen
						.formatMessage(new String[]
						{ score }, 200);
				StringBuffer button = new StringBuffer();
				button.append(score);
				Dialog scoreItem = Dialog.createText(button.toString());
				highScoreItems.addChild(scoreItem);
				scoreItem.setAction((short) 601, new Integer(i));
			}
			else
			{
				String score = String.valueOf(i + 1);
				score = GameScreen
						.formatMessage(new String[]
						{ score }, 200);
				StringBuffer button = new StringBuffer();
				button.append("~ ");
				button.append(score);
				Dialog scoreItem = Dialog.createText(button.toString());
				highScoreItems.addChild(scoreItem);
				scoreItem.setAction((short) 603, null);
			}
		}
		active2.addMenuItem(highScores, 195, highScoreItems, true);
		highScores.setSoftKeyIcons(5, 10);
		highScores.setUpAction(chapter, data);
		highScoreItems.setRelativeSize(MathUtil.HALF,
				MathUtil.divide(45, 100));
		highScoreItems.setRelativePosition(MathUtil.HALF, MathUtil.divide(75, 100));
		return highScores;
	}

	public final Menu createLevelSelect(int arrows, boolean unlocked,
			short level)
	{
		int levelTextsTable[] =
		{ 60, 61, 62, 63, 65 };
		menuCount = (byte) levelTextsTable.length;
		int descriptionId = levelTextsTable[arrows];
		Menu levelSelectMenu = new Menu(instance);
		levelSelectMenu.setSoftKeyIcons(1, 10);
		if (((level != 0)))
		{
			if (unlocked)
			{
				levelSelectMenu.setUpAction(4, new Integer(level));
			}
			else
			{
				levelSelectMenu.setUpAction(800, null);
			}
		}
		else
		{
			levelSelectMenu.setUpAction(5, null);
		}
		int nextLevelSelect = (arrows + 1) % menuCount;
		int prevLevelSelect = ((arrows + menuCount) - 1) % menuCount;
		Integer people = new Integer(nextLevelSelect);
		Integer people2 = new Integer(prevLevelSelect);
		Boolean lockState = new Boolean(unlocked);
		levelSelectMenu.setDownAction((short) 72, new Object[]
		{ people2, lockState, new Integer(level) });
		levelSelectMenu.setRightAction((short) 72, new Object[]
		{ people, lockState, new Integer(level) });
		Dialog textItem = null;
		if (((descriptionId == 64) || (descriptionId == 63)))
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
			textItem = createTextButton(text);
		}
		else
		{
			textItem = active2.createMenuItem(descriptionId);
		}
		textItem.setRelativePosition(MathUtil.HALF,
				MathUtil.divide(55, 100));
		levelSelectMenu.addWidget(textItem);
		levelSelectMenu.addActionWidget(textItem);
		textItem.setFrame(6);
		textItem.setFrame(1);
		StringBuffer titleBarText = new StringBuffer();
		titleBarText.append(GameScreen.canvas.getText(28));
		StringBuffer levelSelect = new StringBuffer(" ");
		levelSelect.append(arrows + 1).append("/").append(menuCount);
		titleBarText.append(levelSelect.toString());
		addTitleBar(levelSelectMenu, titleBarText.toString(), 3);
		return levelSelectMenu;
	}
}
