package unnamed;

import javax.microedition.lcdui.Graphics;

/*
 * A screen. enter() starts it loading: tick() runs loadStep() once a frame until it returns true,
 * then initScreen() once; after that tick() runs update(). paint() shows the loader while loading.
 */
public abstract class BaseScreen implements LevelCallback
{
	public GameCanvas canvas;
	public int state;
	public int step;
	public int loadSteps = 5; // the last step of the root; a screen with another count sets it
	public boolean loading = true;
	public int frameMs;
	public int frameTime; // 16.16 seconds
	public long lastTime;
	public long timer;
	public boolean paused;
	public int startAction;
	public Object stateArg;
	public int menuId;
	public int type;
	public int mode;

	public BaseScreen(GameCanvas canvas)
	{
		this.canvas = canvas;
	}

	public void setState(int state)
	{
		exitState();
		this.state = state;
		enterState();
	}

	public void enterState()
	{
	}

	public void exitState()
	{
	}

	// one loading step a frame, true when done
	public boolean loadStep()
	{
		return true;
	}

	// runs once after the last loading step
	public void initScreen()
	{
	}

	public void enter(int action, Object arg)
	{
		startAction = action;
		stateArg = arg;
		step = 0;
		loading = true;
		setState(1);
	}

	public void tick()
	{
		if (loading)
		{
			// the root's loading waits while the game is paused ("press any key to continue")
			if (!GameScreen.instance.busy && loadStep())
			{
				loading = false;
				initScreen();
			}
		}
		else
			update();
	}

	public void update()
	{
	}

	public void paint(Graphics g)
	{
		if (loading)
			GameScreen.instance.paintLoader(g, canvas, step, loadSteps);
	}

	public void paintLoader(Graphics g, GameCanvas c, int step, int max)
	{
	}

	public void onShow()
	{
	}

	public void hide()
	{
		releaseResources();
	}

	public void refresh()
	{
	}

	public boolean releaseResources()
	{
		return true;
	}

	// the pause menu: left continues (3), right exits (7)
	public void buildMenus()
	{
		menuId = GameScreen.engine.addScreen(CityMap.current.buildScreen(this, 6, 3, null, 7, 7, null, 212, true));
	}

	public void setMode(int mode)
	{
		this.mode = mode;
		setState(mode);
	}

	public void setActive(boolean active)
	{
		paused = !active;
	}

	// the menu stack was cleared: the root builds its menus again (in the new language)
	public void reset()
	{
		GameScreen.instance.buildMenus();
	}

	public void registerCallback(LevelCallback callback, boolean active)
	{
	}

	public void openMenu()
	{
		GameScreen.instance.openPauseMenu();
	}

	public void onAction(int id, Object data)
	{
		GameScreen.engine.onAction(id, data);
		handleAction(id, data);
	}

	// the actions every screen handles, without passing them to the engine
	public void handleAction(int id, Object data)
	{
		switch (id)
		{
		case 52: // retry: enter this screen again
			GameScreen.switchScreen(this, startAction, stateArg);
			break;

		case 72: // help page {page, unlocked, level}
			Object[] args = (Object[]) data;
			GameScreen.engine.setScreen(CityMap.current.createHelpPage(((Integer) args[0]).intValue(),
					((Boolean) args[1]).booleanValue(), (short) ((Integer) args[2]).intValue()));
			break;

		case 76: // buy (time-up screen, main menu): the root's update shows "please wait", then playDemo
			GameScreen.engine.onAction(51, data);
			break;

		default:
			break;
		}
	}
}
