/*
 * Single shared instance that holds the menu screens in a Component and routes frames, painting
 * and key presses to the current screen or an overlay. onAction records each event in eventType,
 * eventCounter and eventData, then acts on it: switching screens, showing an overlay, resuming,
 * dismissing a dialog, resuming the game or exiting. update runs the current screen and then polls
 * keys. renderScreen draws a tiled backdrop with either the overlay or a pause text on top.
 * saveState and restoreState keep a single backup of the event fields.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuSystem
  implements LevelCallback
{
  public boolean suspended = false;
  /**
   * When false, update skips key polling.
   */
  private boolean autoUpdate = true;
  
  public static MenuSystem getInstance(GameCanvas canvas)
  {
    // Only the first call sets the canvas; later callers' canvases are ignored.
    if (instance == null)
    {
      instance = new MenuSystem();
      instance.canvas = canvas;
      instance.autoUpdate = true;
    }
    return instance;
  }
  
  private static MenuSystem instance = null;
  private GameCanvas canvas;
  public Component screenStack;
  public Menu currentScreen;
  /**
   * When set, it gets the first chance at keys and is what renderScreen paints.
   */
  public Menu overlay;
  public int eventType = 0;
  /**
   * Reset to 0 by each new event and raised by incrementEventCounter.
   */
  public int eventCounter = 0;
  public Object eventData;
  public int savedEventType = 0;
  public int savedEventCounter = 0;
  public Object savedEventData;
  
  private MenuSystem()
  {
    this.screenStack = new Component(30, 0);
  }
  
  public final short addScreen(Menu menu)
  {
    return this.screenStack.addActor(menu);
  }
  
  public final void removeScreen(short id)
  {
    this.screenStack.removeActorAt(id);
  }
  
  public final void clearScreens()
  {
    this.screenStack.clear();
  }
  
  /**
   * Empties the stack for menus built again, and drops the pending event that asked for it.
   */
  public final void clear()
  {
    clearScreens();
    resetEvent();
  }
  
  public final void showMenu(int overlayId)
  {
    this.overlay = (Menu)this.screenStack.getActor(overlayId);
  }
  
  public final void onAction(int eventType, Object eventData)
  {
    // Type 0 leaves the previously recorded event untouched.
    if (eventType == 0) {
      return;
    }
    new StringBuffer("MenuSystem EVENT: ").append(eventType).toString();
    this.eventType = eventType;
    this.eventCounter = 0;
    this.eventData = eventData;
    switch (eventType)
    {
    // Type 2 is only recorded.
    case 2: 
      break;
    case 1: 
      // Types 1 and 4 need eventData to be an Integer screen id.
      changeScreen(((Integer)eventData).intValue());
      break;
    case 4: 
      showMenu(((Integer)eventData).intValue());
      break;
    case 5: 
      resume();
      break;
    
    case 8: 
      ((Dialog)eventData).dismiss();
      break;
    case 3: 
      // Music is reloaded only if it was playing before the pause.
      if (GameScreen.instance.musicBeforePause)
      {
        GameScreen.audioScreen.loadMusic(GameScreen.audioScreen.musicId);
        GameScreen.audioScreen.playMusic();
      }
      GameScreen.instance.resumeGame();
      break;
    case 7: 
      GameScreen.instance.exitGame();
      break;
    case 100: 
      // With the timer on, time-up handling runs instead of an immediate exit.
      if (((GameScreen)GameScreen.timerScreen).timerEnabled) {
        GameScreen.timerScreen.onTimeUp();
      } else {
        GameScreen.audioScreen.flushSounds();
        GameScreen.instance.exitGame();
      }
      break;
    }
  }
  
  public final void update(int frameMs, int frameTime)
  {
    // The screen updates before keys are polled, so key handling sees this frame's state.
    if (this.currentScreen != null) {
      this.currentScreen.update(frameMs, frameTime);
    }
    if (this.autoUpdate) {
      handleKeys();
    }
  }
  
  public final void render(Graphics target)
  {
    if (this.currentScreen != null) {
      this.currentScreen.paint(target, this.canvas);
    }
  }
  
  public final void renderScreen(Graphics target)
  {
    Dimensions backdrop = GameScreen.gobScreen.getGob(30, 0);
    if (backdrop != null)
    {
      // tile the backdrop over the whole screen
      int repeatX = Constants.tilesAcross(backdrop.width);
      // Rows times columns copies are drawn, stepping by the backdrop's own size.
      int repeatY = Constants.tilesDown(backdrop.height);
      int pixelY = 0;
      for (int rowY = 0; rowY < repeatY; rowY++)
      {
        int pixelX = 0;
        for (int columnX = 0; columnX < repeatX; columnX++)
        {
          backdrop.draw(target, pixelX, pixelY, 0);
          pixelX += backdrop.width;
        }
        pixelY += backdrop.height;
      }
    }
    // Without an overlay, a black fill covers the backdrop just drawn and two white lines sit 10
    // pixels above and below the centre.
    if (this.overlay != null) {
      this.overlay.paint(target, this.canvas);
    } else
    {
      target.setColor(0);
      target.fillRect(0, 0, Constants.width, Constants.height);
      target.setColor(16777215);
      String pauseLabel = GameScreen.instance.getPauseText();
      String resumeLabel = GameScreen.instance.getContinueText();
      this.canvas.drawText(target, pauseLabel, Constants.width >> 1, (Constants.height >> 1) - 10, Graphics.HCENTER | Graphics.VCENTER);
      this.canvas.drawText(target, resumeLabel, Constants.width >> 1, (Constants.height >> 1) + 10, Graphics.HCENTER | Graphics.VCENTER);
    }
  }
  
  public final int getCurrentScreenId()
  {
    // Throws NullPointerException if no screen has been set yet.
    return this.currentScreen.layer;
  }
  
  public final void incrementEventCounter()
  {
    this.eventCounter += 1;
  }
  
  public final void resetEvent()
  {
    this.eventType = 0;
    this.eventCounter = 0;
    this.eventData = null;
  }
  
  public final void pause()
  {
    this.suspended = true;
  }
  
  public final void resume() {
    this.suspended = false;
  }
  
  private void handleKeys()
  {
    // A handleAnyKey that returns true consumes the frame's input; the current screen is skipped
    // while the game is busy.
    if ((this.overlay != null) && (this.canvas.inputReady) && (this.overlay.handleAnyKey())) {
      return;
    }
    if ((this.currentScreen != null) && (!GameScreen.instance.busy) && (this.canvas.inputReady) && (this.currentScreen.handleAnyKey())) {
      return;
    }
    int actualKey;
    // Each pair maps two key codes to one value, and the first match in this order wins, so one
    // key is dispatched per frame.
    if ((this.canvas.isPressed((byte)6)) || (this.canvas.isPressed((byte)24))) {
      actualKey = 6;
    } else if ((this.canvas.isPressed((byte)1)) || (this.canvas.isPressed((byte)18))) {
      actualKey = 1;
    } else if (this.canvas.isPressed((byte)27)) {
      actualKey = 27;
    } else if (this.canvas.isPressed((byte)29)) {
      actualKey = 29;
    } else if ((this.canvas.isPressed((byte)4)) || (this.canvas.isPressed((byte)15))) {
      actualKey = 4;
    } else if ((this.canvas.isPressed((byte)8)) || (this.canvas.isPressed((byte)21))) {
      actualKey = 8;
    } else if ((this.canvas.isPressed((byte)2)) || (this.canvas.isPressed((byte)20))) {
      actualKey = 2;
    } else if ((this.canvas.isPressed((byte)5)) || (this.canvas.isPressed((byte)22))) {
      actualKey = 5;
    } else {
      return;
    }
    // While busy, an overlay takes keys in place of the current screen.
    if ((this.overlay != null) && (GameScreen.instance.busy)) {
      this.overlay.dispatchKey(actualKey);
      return;
    }
    if (this.currentScreen != null) {
      this.currentScreen.dispatchKey(actualKey);
    }
  }
  
  public final void changeScreen(int screenId) {
    Menu next = (Menu)this.screenStack.getActor(screenId);
    new StringBuffer("Changing screen to: ").append(screenId).toString();
    setScreen(next);
  }
  
  public final void setScreen(Menu menu)
  {
    // Leave fires on the old screen before enter fires on the new one; the first screen gets no
    // leave.
    if (this.currentScreen != null) {
      this.currentScreen.fireLeave();
    }
    menu.fireEnter();
    this.currentScreen = menu;
  }
  
  public final void saveState() {
    // A single slot: a second save overwrites the first.
    this.savedEventType = this.eventType;
    this.savedEventCounter = this.eventCounter;
    this.savedEventData = this.eventData;
  }
  
  public final void restoreState() {
    this.eventType = this.savedEventType;
    this.eventCounter = this.savedEventCounter;
    this.eventData = this.savedEventData;
    // The backup is cleared, so a second restore without a save resets the event to type 0.
    this.savedEventType = 0;
    this.savedEventCounter = 0;
    this.savedEventData = null;
  }
}
