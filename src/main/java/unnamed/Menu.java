/*
 * An actor that shows a list of widgets and turns key codes into actions sent to a handler. Every
 * widget is updated and painted, but only action widgets take part in focus. The focused action
 * widget sees each key first. Keys it does not consume map to the configured actions of the left
 * and right soft keys, the left and right arrows and the select key; the enter and leave actions
 * are sent when the menu is shown and when another menu replaces it. Each action is a key id plus
 * data passed to handler.onAction. An action with key id 0 counts as unset.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Menu extends Actor
{
	public Vector widgets; // <Dialog>
	public Vector actionWidgets; // <Dialog>

	public byte focusIndex = 0;

	public LevelCallback handler;

	public boolean softKeysVisible = true;
	/**
	 * Multiplying by ONE leaves 9.0, so this is 9 doubled: 18 pixels.
	 */
	public int barHeight = MathUtil.toInt(MathUtil.multiply(MathUtil.fromInt(9), MathUtil.ONE)) << 1;

	public boolean hasSelect = false;
	public short selectKey = 0;
	public Object selectData;

	public short leftKey = 0;
	public Object leftData;
	public short leftIcon = 1;

	public short rightKey = 0;
	public Object rightData;
	public int rightIcon = 1;

	public short leftArrowKey = 0;
	public Object leftArrowData;

	public short rightArrowKey = 0;
	public Object rightArrowData;

	public short enterKey = 0;
	public Object enterData;

	public short leaveKey = 0;
	public Object leaveData;

	public boolean leftBlocked = false;
	public boolean rightBlocked = false;
	public boolean anyKeyFiresLeft = false;

	public short offsetX;
	public short offsetY;

	/**
	 * Leaves both widget vectors null; update, paint and dispatchKey read them, so they must be
	 * set before use.
	 */
	public Menu()
	{
	}

	public Menu(LevelCallback handler)
	{
		widgets = new Vector(4);
		actionWidgets = new Vector(1);

		this.handler = handler;
	}

	public final void update(int time, int speed)
	{
		for (int i = 0; i < widgets.size(); i++)
		{
            Dialog widget = (Dialog) widgets.elementAt(i);
            widget.update(time);
		}

		if (!actionWidgets.isEmpty())
		{
			actionWidgets.elementAt(focusIndex);
		}
	}

	public final void addWidget(Dialog widget) { widgets.addElement(widget); }

	public final void insertWidget(Dialog widget, int index) { widgets.insertElementAt(widget, index); }

	public final void addActionWidget(Dialog widget)
	{
		actionWidgets.addElement(widget);
		// Action widgets share the menu's handler.
		widget.setHandler(handler);
	}

	public final void setSelectAction(int key, Object data)
	{
		hasSelect = true;
		selectKey = (short) key;
		selectData = data;
	}

	public final void setLeftAction(int key, Object data)
	{
		leftKey = (short) key;
		leftData = data;
	}

	/**
	 * The right soft key's action, kept in rightKey and rightData and sent by fireRight.
	 */
	public final void setRightAction(int key, Object data)
	{
		rightKey = (short) key;
		rightData = data;
	}

	/**
	 * The left arrow's action, sent by fireLeftArrow.
	 */
	public final void setLeftArrowAction(short key, Object data)
	{
		leftArrowKey = key;
		leftArrowData = data;
	}

	/**
	 * The right arrow's action, stored in rightArrowKey and sent by fireRightArrow.
	 */
	public final void setRightArrowAction(short key, Object data)
	{
		rightArrowKey = key;
		rightArrowData = data;
	}

	public final void setEnterAction(int key, Object data)
	{
		enterKey = (short) key;
		enterData = data;
	}

	public final void setLeaveAction(int key, Object data)
	{
		leaveKey = (short) key;
		leaveData = data;
	}

	public final void setSoftKeyIcons(int left, int right)
	{
		leftIcon = (short) left;
		rightIcon = (short) right;
	}

	/**
	 * When anyKeyFiresLeft is set, sends the left action and reports the key as handled.
	 */
	public final boolean handleAnyKey()
	{
		if (anyKeyFiresLeft)
		{
			fireLeft();

			return true;
		}
		return false;
	}

	public final void dispatchKey(int key)
	{
		boolean consumed = false;
		// The focused action widget gets the key first; true means it consumed it.
		if (actionWidgets.size() > 0) { consumed = ((Dialog) actionWidgets.elementAt(focusIndex)).handleKey(key); }

		new StringBuffer("Key press ").append(key).append(" block: ").append(consumed).toString();

		if (consumed) { return; } // Widget consumed key press.


		// Key 27 always fires left; key 8 does only when leftBlocked is false.
		if (key == 27 || (!leftBlocked && key == 8))
		{
			new StringBuffer("Left softkey press ").append(key).toString();

			fireLeft();
		}
		else if (key == 4 && hasSelect)
		{
			// With hasSelect set, key 4 always ends here, so the right action never sees it; a zero
			// selectKey just drops the key.
			if (selectKey != 0)
			{
				if (handler != null) { handler.onAction(selectKey, selectData); }
			}
		}
		else if (key == 29 || (!rightBlocked && key == 4))
		{
			// Reached by key 29, or by key 4 when no select action is set and rightBlocked is
			// false.
			fireRight();
		}
		else if (key == 2) { fireLeftArrow(); }
		else if (key == 5) { fireRightArrow(); }
		else if (key == 1)
		{
			if (actionWidgets.size() > 0)
			{
				((Dialog) actionWidgets.elementAt(focusIndex)).selected = false;

				// focusIndex is a byte; stepping below 0 wraps to the last action widget, and the
				// selected flag moves with the focus.
				focusIndex--;
				if (focusIndex < 0) { focusIndex = (byte) (actionWidgets.size() - 1); }

				((Dialog) actionWidgets.elementAt(focusIndex)).selected = true;
			}
		}
		else if (key == 6)
		{
			if (actionWidgets.size() > 0)
			{
				((Dialog) actionWidgets.elementAt(focusIndex)).selected = false;

				focusIndex++;
				// Stepping past the end wraps back to the first action widget.
				if (focusIndex >= actionWidgets.size()) { focusIndex = 0; }

				((Dialog) actionWidgets.elementAt(focusIndex)).selected = true;
            }
		}
	}

	public final void fireEnter()
	{
		if (enterKey != 0 && handler != null) { handler.onAction(enterKey, enterData); }
	}

    public final void fireLeave()
	{
		if (leaveKey != 0 && handler != null) { handler.onAction(leaveKey, leaveData); }
	}

    private void fireLeft()
	{
		if (leftKey != 0 && handler != null) { handler.onAction(leftKey, leftData); }
	}

    private void fireRight()
	{
		if (rightKey != 0 && handler != null) { handler.onAction(rightKey, rightData); }
	}

    private void fireLeftArrow()
	{
		if (leftArrowKey != 0 && handler != null) { handler.onAction(leftArrowKey, leftArrowData); }
	}

    private void fireRightArrow()
	{
		if (rightArrowKey != 0 && handler != null) { handler.onAction(rightArrowKey, rightArrowData); }
	}

    public final void paint(Graphics graphics, GameCanvas game)
	{
        // Widgets are drawn shifted by offsetX and offsetY; the shift is undone before the soft
        // key bar so the bar stays at the screen bottom.
        graphics.translate(offsetX, offsetY);
        for (int i = 0; i < widgets.size(); i++)
        {
            Dialog widget = (Dialog) widgets.elementAt(i);
            widget.paint(graphics, game);
        }
        graphics.translate(-offsetX, -offsetY);

        if (softKeysVisible) { paintSoftKeys(graphics, game); }
    }

    private void paintSoftKeys(Graphics graphics, GameCanvas game)
    {
        graphics.setColor(0);
        graphics.fillRect(0, Constants.height - barHeight, Constants.width, barHeight);

        Dimensions top;
        top = GameScreen.gobScreen.getGob(30, 11);
        // The gob is drawn directly above the black bar, resting on its top edge.
        top.draw(graphics, 0, Constants.height - barHeight - top.height, 0);

          // Icons sit a quarter of a bar height above the bottom, 4 pixels in from each side; an
          // 18 pixel bar puts them at height - 4. Icon id 1 means no icon.
          int yOnButtonsBar = Constants.height - (barHeight >> 2);
          int sideOffset = 4;
          int leftPos = sideOffset;
          int rightPos = Constants.width - sideOffset;

        if (leftIcon != 1) { game.drawImage(graphics, game.getImage(leftIcon), leftPos, yOnButtonsBar, Graphics.BOTTOM | Graphics.LEFT); }
        if (rightIcon != 1) { game.drawImage(graphics, game.getImage(rightIcon), rightPos, yOnButtonsBar, Graphics.BOTTOM | Graphics.RIGHT); }
    }
}
