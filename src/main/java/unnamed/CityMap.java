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

	public CityMap(GameCanvas canvas)
	{
		super(canvas);
		instance2 = this;
		current = this;
		active2 = this;
		instance2.resetSoundQueue();
		current.initHighScores();
		mainState = new MenuScreen(canvas);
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

	public final void handleMessage(int id, Object value)
	{
		super.handleMessage(id, value);
		switch (id)
		{
		case 800:
			MenuScreen.instance.resumeMenu();
			// fall through

		default:
			return;

		case 500:
			switch (((Integer) value).intValue())
			{
			default:
				return;

			case 501:
				GameScreen.engine.enter(MenuScreen.instance.selected);
				break;
			}
			break;
		}
	}

	public final boolean update2()
	{
		switch (((BaseScreen) (this)).step)
		{
		default:
			break;

		case 5:
			((BaseScreen) (this)).menu.load(null);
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
			((BaseScreen) (this)).menu.setFrames(frames);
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
			super.active = GameScreen.timerScreen.formatTime(GameScreen.loadingFlag);
			break;
		}
		((BaseScreen) (this)).step++;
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
		}
		GameScreen.showScreen(mainState);
		setMode(0);
	}

	public final Dialog createStartMenu()
	{
		Dialog dialogSoundOnOffIcon = Dialog.createDialog(new short[]{85, 86});
		dialogSoundOnOffIcon.spacing = 60;
		dialogSoundOnOffIcon.setSelection(audioScreen.audioMode);
		return (dialogSoundOnOffIcon);
	}

	public final Dialog createPauseMenu()
	{
		Dialog dialog = Dialog.createDialog(new short[]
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
		g.fillRect(0, 0, Constants.WIDTH, Constants.HEIGHT);
		int half_Width = (Constants.WIDTH >> 1), deltaV = (Constants.HEIGHT >> 1) - 20, deltaH = (Constants.HEIGHT >> 1) + 20;
		if (loaderBack != null)
		{
			Object unused = null;
			Dimensions dimensions0 = GameScreen.gobScreen.getGob(loaderBack);
			dimensions0.draw(g, half_Width, deltaV, 0);
		}
		if (loaderBar != null)
		{
			Dimensions dimensions1 = GameScreen.gobScreen.getGob(loaderBar);
			int width_1 = dimensions1.width;
			int dx = a * width_1 / max;
			new StringBuffer("paint loader, loader: ").append(a).append("  max: ").append(max).toString();
			half_Width = (Constants.WIDTH >> 1);
			// only the loaded part of the bar is drawn
			g.setClip(0, 0, dx, Constants.HEIGHT);
			dimensions1.draw(g, half_Width - dimensions1.width / 2, deltaH - dimensions1.height / 2 + 1, 0);
		}
		g.setColor(0xffff00);
		g.setClip(0, 0, Constants.WIDTH, Constants.HEIGHT);
		if (suspended)
		{
			g.setColor(0xffffff);
			String loadingText = GameScreen.instance.getLoadingText();
			if (loadingText != null)
			{
				imp.drawString(g, loadingText, half_Width, deltaH, 3);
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
		menu.addItem(centered);
	}

	private static void layoutButtons(Menu menu, Dialog extra, Dialog main, boolean visible, boolean pad)
	{

		if ((!pad))
		{
			Dialog buttonsPadder = Dialog.createEmpty();
			buttonsPadder.setLocation(-5, 0);
			buttonsPadder.setSize(MathUtil.ORIGIN, MathUtil.percent(52, 100));
			buttonsPadder.setBounds(Constants.WIDTH + 10);
			buttonsPadder.fixedSize = true;
			menu.addItemAt(buttonsPadder, 0);
		}
		if (((extra != null)))
			extra.setAnchor(3);
		if (((extra != null)))
			extra.setPosition(MathUtil.START, MathUtil.MIDDLE);
		if ((extra != null))
			menu.addItem(extra);
		menu.addItem(main);
		if ((visible))
			menu.selectItem(main);
	}

	public static void styleButton(Dialog dialog, boolean pad)
	{
		if (pad)
		{
			dialog.setAnchor(33);
			dialog.setPosition(MathUtil.START, MathUtil.percent(7, 10));
			dialog.setSize(MathUtil.FULL, MathUtil.percent(4, 9));
			dialog.fixedSize = (false);
		}
		else
		{
			dialog.setAnchor(17);
			dialog.setPosition(MathUtil.START, MathUtil.percent(3, 12));
			dialog.setSize(MathUtil.FULL, MathUtil.percent(2, 8));
			dialog.fixedSize = (false);
		}
		dialog.layout();
		dialog.pack();
	}

	public static Dialog createDialogButton(Menu menu, boolean icons, boolean visible)
	{
		Dialog dialog = Dialog.createContainer();
		dialog.setAnchor(3);
		dialog.setPosition(MathUtil.START, MathUtil.percent(50, 100));
		dialog.visible = (false);
		dialog.fixedSize = (true);

		Dialog leftArrow = null;
		Dialog rightArrow = null;
		if (((icons)))
		{
			leftArrow = Dialog.createFromGob(iconLock);
			leftArrow.setAnchor(3);
			leftArrow.setPosition(MathUtil.START, MathUtil.percent(3, 25));
			rightArrow = Dialog.createIcon(26);
			rightArrow.setAnchor(3);
			rightArrow.setPosition(MathUtil.START, MathUtil.percent(3, 25));
			rightArrow.visible = (false);
			rightArrow.fixedSize = (false);
		}

		Dialog button = active2.createMenuItem(206);
		button.setAnchor(3);
		button.setPosition(MathUtil.START, MathUtil.percent(30, 100));
		button.visible = (false);
		button.fixedSize = (false);
		Object bottomBarText = null;
		if (((visible)))
		{
			Dialog titleBar = Dialog.createEmpty();
			titleBar.setLocation((Constants.WIDTH >> 1), button.anchY
					- (button.getHeight() >> 1));
			titleBar.setBoundsAt(
					(Constants.WIDTH >> 1) + (Constants.WIDTH >> 2),
					dialog.getHeight() + (button.getHeight() << 1));
			titleBar.visible = ((true));
			titleBar.fixedSize = (true);
			titleBar.setAnchor(17);
			menu.addItem(titleBar);
		}

		if (((icons)))
		{
			menu.addItem(leftArrow);
			menu.addItem(rightArrow);
		}
		menu.addItem(button);
		menu.selectItem(dialog);
		menu.addItem(dialog);
		return dialog;
	}

	public final void addTextItem(Menu menu, int descriptionId)
	{
		addTitleBar(menu,
				((BaseScreen) (this)).menu.getText(descriptionId),
				0);
	}

	public final void addTextItemAt(Menu menu, int descriptionId, int id)
	{
		addTitleBar(menu,
				((BaseScreen) (this)).menu.getText(descriptionId),
				id);
	}

	// arrows: 1 = left arrow, 2 = right arrow, 3 = both
	private static void addTitleBar(Menu menu, String text, int arrows)
	{
		Dialog dialogHomeButton, dialogTitleText, dialogStarIcon, dialogArrowlockIcon, dialogPlayIcon, titleBarLeftArrow = null, titleBarRightArrow = null;
		dialogHomeButton = Dialog.createFromGob(iconRestart);
		dialogHomeButton.setAnchor(17);
		dialogHomeButton
				.setPosition(MathUtil.START, MathUtil.percent(3, 80));
		dialogTitleText = Dialog.createText(text);
		dialogTitleText.setAnchor(17);
		dialogTitleText.setLocation(
				(Constants.WIDTH >> 1),
				dialogHomeButton.anchY + dialogHomeButton.getHeight()
						+ 0 - 0);
		dialogTitleText.visible = ((false));
		dialogTitleText.fixedSize = (false);
		new StringBuffer("titleBarText.getAnchY() = ")
				.append(dialogTitleText.anchY).toString();
		new StringBuffer("titleBarText.getHeight() >> 1 = ")
				.append(dialogTitleText.getHeight() >> 1).toString();
		dialogStarIcon = Dialog.createFromGob(iconLock);
		dialogStarIcon.setAnchor(3);
		dialogStarIcon.setLocation(
				(Constants.WIDTH >> 1),
				dialogTitleText.anchY + (dialogTitleText.getHeight() >> 1));
		dialogArrowlockIcon = Dialog.createFromGob(iconHome);
		dialogArrowlockIcon.setAnchor(33);
		dialogArrowlockIcon.setLocation((Constants.WIDTH >> 1),
				Constants.HEIGHT - (menu.bottomInset));
		dialogPlayIcon = Dialog.createFromGob(iconPlay);
		dialogPlayIcon.setAnchor(33);
		dialogPlayIcon.setLocation((Constants.WIDTH >> 1),
				Constants.HEIGHT - (menu.bottomInset));
		int left = dialogTitleText.anchX - 8;
		int right = dialogTitleText.anchX + dialogTitleText.getWidth()
				+ 8;
		int anchY = dialogTitleText.anchY
				+ (dialogTitleText.getHeight() >> 1);
		if (((arrows == 1)))
		{
			titleBarLeftArrow = Dialog.createFromGob(iconLeft);
			titleBarLeftArrow.setLocation(left, anchY);
		}
		else if ((arrows == 2))
		{
			titleBarRightArrow = Dialog.createFromGob(iconRight);
			titleBarRightArrow.setLocation(right, anchY);
		}
		else if ((arrows == 3))
		{
			titleBarLeftArrow = Dialog.createFromGob(iconLeft);
			titleBarRightArrow = Dialog.createFromGob(iconRight);
			titleBarLeftArrow.setLocation(left, anchY);
			titleBarRightArrow.setLocation(right, anchY);
		}
		menu.addItem(dialogStarIcon);
		if (titleBarLeftArrow != null)
			menu.addItem(titleBarLeftArrow);
		if (titleBarRightArrow != null)
			menu.addItem(titleBarRightArrow);
		menu.addItem(dialogTitleText);
		menu.addItem(dialogHomeButton);
		menu.addItemAt(dialogArrowlockIcon, 0);
		menu.addItemAt(dialogPlayIcon, 1);
	}

	public static Dialog createHeader(boolean fixedWidth, boolean fixedHeight)
	{
		Dialog dialog = Dialog.createEmpty();
		dialog.setAnchor(3);
		dialog.fixedSize = (fixedHeight);
		dialog.setPosition(MathUtil.START, MathUtil.START);
		dialog.setSize(MathUtil.FULL, MathUtil.END);
		dialog.fixedSize = (fixedWidth);
		if (!fixedHeight)
			dialog.setAlign(Dialog.DEFAULT_ANCHOR);
		return dialog;
	}

	public final Menu createScreen(LevelCallback callback)
	{
		Menu menu = buildScreen(callback, 1, 0, null, 1, 0,
				null, 81, true);
		menu.closeOnBack = (false);
		return menu;
	}

	public final Menu buildScreen(LevelCallback levelcallback, int rows,
			int skId, Object aobj, int LEFT, int RIGHT, Object aobj1, int textId,
			boolean isText)
	{
		Menu menu = new Menu(levelcallback);
		menu.setGrid(rows, LEFT);
		menu.setLeftKey(skId, aobj);
		menu.setCommand(RIGHT, aobj1);
		if (isText)
		{
			Dialog textMenuItem = createMenuItem(textId);
			textMenuItem.fixedSize = (true);
			menu.addItem(textMenuItem);
			menu.selectItem(textMenuItem);
		}
		else
		{
			Dialog iconMenuItem = Dialog.createIcon(textId);
			Dialog iconDialog = Dialog.createEmpty();
			iconDialog.setAnchor(3);
			iconDialog.setAlign(Dialog.DEFAULT_ANCHOR);
			iconDialog.fixedSize = (false);
			iconDialog.setPosition(MathUtil.START, MathUtil.START);
			iconDialog.setWidth(MathUtil.FULL);
			iconDialog.setMaxWidth((short) (iconMenuItem.getHeight() * 2));
			iconDialog.addChild(iconMenuItem);
			menu.addItem(iconDialog);
			menu.selectItem(iconDialog);
		}
		return menu;
	}

	public final Menu createMainMenu(int action, boolean spread)
	{
		startMenu = GameScreen.instance.createStartMenu();
		pauseMenu = GameScreen.instance.createPauseMenu();
		if (((HancockMIDlet.d.equals("PEFIGS"))))
		{
			titleIcon = Dialog.createIcon(29);
		}
		Dialog restartIcon = Dialog.createIcon(30);
		restartIcon.setAction((short) 73, null);
		if (((HancockMIDlet.d.equals("PEFIGS"))))
		{
			titleIcon.setAction((short) 75, null);
		}
		Dialog list = Dialog.createEmpty();
		list.addChild(startMenu);
		if (((HancockMIDlet.d.equals("PEFIGS"))))
		{
			list.addChild(titleIcon);
		}
		list.addChild(pauseMenu);
		list.addChild(restartIcon);
		Menu menu = new Menu(instance);
		menu.setGrid(5, 10);
		menu.setCommand(500, new Integer(action));
		menu.setSoftKey(61, null);
		if (spread)
		{
			active2.addMenuItem(menu, 23, list);
		}
		else
		{
			addCentered(menu, list);
			menu.selectItem(list);
		}
		list.setSize(MathUtil.START, MathUtil.percent(45, 100));
		list.setPosition(MathUtil.START, MathUtil.percent(75, 100));
		return menu;
	}

	public final Dialog createMenuItem(int descriptionId)
	{
		String descriptionLabel = GameScreen.canvas.getText(descriptionId);
		return createTextButton(descriptionLabel);
	}

	public static Dialog createTextButton(String descriptionLabel)
	{
		Dialog textItem = Dialog.createLabel(descriptionLabel);
		addButtonStyle(textItem);
		textItem.pad();
		textItem.setPadding(Constants.dp(18));
		return textItem;
	}

	private static void addButtonStyle(Dialog button)
	{
		button.setAlign(Dialog.DEFAULT_ANCHOR);
		button.setAnchor(3);
		button.setPosition(MathUtil.START, MathUtil.START);
		button.setSize(MathUtil.FULL, MathUtil.percent(7, 12));
		button.fixedSize = (false);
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
				item = Dialog.createIcon(cellId);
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
		levels.setGrid(5, 10);
		levels.setCommand(600, null);
		levelsContainer.setSize(MathUtil.START, MathUtil.percent(45, 100));
		levelsContainer.setPosition(MathUtil.START, MathUtil.percent(75, 100));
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
				Integer selected = new Integer(i);
				scoreItem.setAction((short) 603, null);
			}
		}
		active2.addMenuItem(highScores, 195, highScoreItems, true);
		highScores.setGrid(5, 10);
		highScores.setCommand(chapter, data);
		highScoreItems.setSize(MathUtil.START,
				MathUtil.percent(45, 100));
		highScoreItems.setPosition(MathUtil.START, MathUtil.percent(75, 100));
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
		levelSelectMenu.setGrid(1, 10);
		if (((level != 0)))
		{
			if (unlocked)
			{
				levelSelectMenu.setCommand(4, new Integer(level));
			}
			else
			{
				levelSelectMenu.setCommand(800, null);
			}
		}
		else
		{
			levelSelectMenu.setCommand(5, null);
		}
		int nextLevelSelect = (arrows + 1) % menuCount;
		int prevLevelSelect = ((arrows + menuCount) - 1) % menuCount;
		Integer people = new Integer(nextLevelSelect);
		Integer people2 = new Integer(prevLevelSelect);
		Boolean lockState = new Boolean(unlocked);
		levelSelectMenu.setLeftHandler((short) 72, new Object[]
		{ people2, lockState, new Integer(level) });
		levelSelectMenu.setRightHandler((short) 72, new Object[]
		{ people, lockState, new Integer(level) });
		Object textItem = null;
		if (((descriptionId == 64) || (descriptionId == 63)))
		{
			StringBuffer s1 = new StringBuffer();
			StringBuffer s2 = new StringBuffer();
			s1.append(new StringBuffer(String.valueOf(menu.getText(232)))
					.append("\n").toString());
			s1.append(new StringBuffer(String.valueOf(menu.getText(231)))
					.append("\n").toString());
			s1.append(new StringBuffer(String.valueOf(menu.getText(233)))
					.append("\n").toString());
			s2.append(new StringBuffer(String.valueOf(menu.getText(235)))
					.append("\n").toString());
			s2.append(new StringBuffer(String.valueOf(menu.getText(238)))
					.append("\n").toString());
			s2.append(new StringBuffer(String.valueOf(menu.getText(239)))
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
		((Dialog) (textItem)).setPosition(MathUtil.START,
				MathUtil.percent(55, 100));
		levelSelectMenu.addItem(((Dialog) (textItem)));
		levelSelectMenu.selectItem(((Dialog) (textItem)));
		((Dialog) (textItem)).setFrame(6);
		((Dialog) (textItem)).setFrame(1);
		StringBuffer titleBarText = new StringBuffer();
		titleBarText.append(GameScreen.canvas.getText(28));
		StringBuffer levelSelect = new StringBuffer(" ");
		levelSelect.append(arrows + 1).append("/").append(menuCount);
		titleBarText.append(levelSelect.toString());
		addTitleBar(levelSelectMenu, titleBarText.toString(), 3);
		return levelSelectMenu;
	}
}
