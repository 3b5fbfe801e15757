/*
 * The widget every menu is built of: a text, a wrapping text box, a gob picture, an option cycler,
 * a text input, or a vertical (column) or horizontal (row) container of other widgets. A widget
 * has an anchor point (pixels, or a fraction of the screen) and an anchor; its size is the size
 * set on it, or else its content's. Setters lay it out at once, so x, y, getWidth and getHeight
 * are right straight after them; paint lays it out again, which picks up texts re-read after
 * clearAll and gobs loaded later.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Dialog
{
	/** HCENTER | VCENTER. */
	public static final int DEFAULT_ANCHOR = Graphics.HCENTER | Graphics.VCENTER;

	private static final int BOX = 0, COLUMN = 1, ROW = 2, TEXT = 3, TEXT_BOX = 4, GOB = 5, CHOICE = 6, INPUT = 7;

	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	private static final int[] FRAME_COLORS = { 0x102050, 0x203070, 0x301050, 0x104030, 0x402010, 0x303030, 0x000000 };

	/** Bumped by clearAll; a text read in an older epoch is read again. */
	private static int textEpoch = 1;

	/** An empty line; it is shared, so it keeps nothing that depends on its parent. */
	public static final Dialog SPACER = createEmpty();

	static
	{
		SPACER.setSize(0, SPACER.lineHeight());
	}

	private final int kind;
	private Vector children;
	private int focus = -1;
	private int scrollY;
	private boolean overflow;

	private int textId = -1;
	private int epoch;
	private String text = "";
	private String[] lines;
	private String wrappedText;
	private int wrappedWidth;
	private int scrollLine;

	private short[] optionIds;
	private String[] options;
	private int selection;

	private GobId gob;

	/** The text typed into an input widget. */
	public String inputText;
	private int blink;

	public boolean selected = false;
	public boolean focusable = true;
	public boolean framed = false;
	public int spacing = 0;
	public int fontId = 0;

	/** Top-left corner in pixels, after layout. */
	public int x, y;
	private int width, height;

	private int anchor = DEFAULT_ANCHOR;
	private int contentAnchor = DEFAULT_ANCHOR;
	private int anchorX = Constants.width >> 1;
	private int anchorY = Constants.height >> 1;
	private int offsetX, offsetY;
	private int padding;
	private int boxWidth, boxHeight, maxWidth;
	private int frame;

	private short actionId = 0;
	private Object actionData;
	private LevelCallback handler;

	private Dialog(int kind)
	{
		this.kind = kind;
		if (kind <= ROW) { children = new Vector(4); }
		else if (kind != GOB) { padding = 5; }
	}

	public static Dialog createEmpty() { return new Dialog(COLUMN); }

	public static Dialog createRow() { return new Dialog(ROW); }

	public static Dialog createText(String s)
	{
		Dialog d = new Dialog(TEXT);
		d.text = s;
		d.layout();
		return d;
	}

	public static Dialog createText(int id)
	{
		Dialog d = new Dialog(TEXT);
		d.textId = id;
		d.layout();
		return d;
	}

	public static Dialog createTextBox(String s)
	{
		Dialog d = new Dialog(TEXT_BOX);
		d.text = s;
		d.layout();
		return d;
	}

	public static Dialog createFromGob(GobId id)
	{
		Dialog d = new Dialog(GOB);
		d.gob = id;
		d.layout();
		return d;
	}

	/** LEFT/RIGHT (and FIRE) change the choice; see handleKey for what it reports. */
	public static Dialog createChoice(short[] textIds)
	{
		Dialog d = new Dialog(CHOICE);
		d.optionIds = textIds;
		d.layout();
		return d;
	}

	/** UP/DOWN change the last letter, RIGHT adds a letter, LEFT removes the last one. */
	public static Dialog createInput()
	{
		Dialog d = new Dialog(INPUT);
		d.inputText = "A";
		d.layout();
		return d;
	}

	/** Texts by id are read again on their next layout (language change). */
	public static void clearAll() { textEpoch++; }

	public void addChild(Dialog child)
	{
		children.addElement(child);
		if (handler != null) { child.setHandler(handler); }
		layout();
	}

	public void setAction(short id, Object data)
	{
		actionId = id;
		actionData = data;
	}

	/** Handed down to the children, and to children added later by addChild. */
	public void setHandler(LevelCallback callback)
	{
		handler = callback;
		if (children != null)
		{
			for (int i = 0; i < children.size(); i++) { ((Dialog) children.elementAt(i)).setHandler(callback); }
		}
	}

	/**
	 * Returns false for a key this widget does not use, so the menu's own actions still fire.
	 * A choice with an action reports each change as action(id, {Boolean(selection != 0), data}):
	 * the form the sound question's 102 takes, where data is the menu to show (-1: stay).
	 */
	public boolean handleKey(int key)
	{
		if (kind == CHOICE && (key == 2 || key == 5 || key == 8 || key == 27))
		{
			setSelection((selection + (key == 2 ? optionIds.length - 1 : 1)) % optionIds.length);
			if (actionId != 0 && handler != null) { handler.onAction(actionId, new Object[] { new Boolean(selection != 0), actionData }); }
			return true;
		}
		if (kind == INPUT)
		{
			int last = inputText.length() - 1;
			if (key == 1 || key == 6)
			{
				int i = LETTERS.indexOf(inputText.charAt(last)) + (key == 1 ? 1 : LETTERS.length() - 1);
				inputText = inputText.substring(0, last) + LETTERS.charAt(i % LETTERS.length());
			}
			else if (key == 5 && last < 7) { inputText = inputText + 'A'; }
			else if (key == 2 && last > 0) { inputText = inputText.substring(0, last); }
			else { return false; }
			layout();
			return true;
		}
		if (kind == TEXT_BOX)
		{
			if (key == 1 && scrollLine > 0)
			{
				scrollLine--;
				return true;
			}
			if (key == 6 && scrollLine + visibleLines() < lines.length)
			{
				scrollLine++;
				return true;
			}
		}
		if (children != null)
		{
			Dialog child = focused();
			if (child != null && child.handleKey(key)) { return true; }
			if (child != null && (key == 1 || key == 6))
			{
				int n = children.size();
				for (int i = 1; i < n; i++)
				{
					int next = (focus + (key == 1 ? n - i : i)) % n;
					if (((Dialog) children.elementAt(next)).canFocus())
					{
						focus = next;
						return true;
					}
				}
			}
		}
		if (actionId != 0 && (key == 8 || key == 27))
		{
			if (handler != null) { handler.onAction(actionId, actionData); }
			return true;
		}
		return false;
	}

	public void update(int ms)
	{
		blink = (blink + ms) % 800;
		if (children != null)
		{
			for (int i = 0; i < children.size(); i++) { ((Dialog) children.elementAt(i)).update(ms); }
		}
	}

	public void paint(Graphics g, GameCanvas canvas)
	{
		layout();
		draw(g, canvas, false);
	}

	/** Scrolls the text back to the top. */
	public void dismiss() { resetScroll(); }

	public void setPadding(int px)
	{
		padding = px;
		layout();
	}

	public void setSelection(int index)
	{
		selection = index;
		layout();
	}

	public void setGap(int px)
	{
		spacing = px;
		layout();
	}

	public void setAnchor(int graphicsAnchor)
	{
		anchor = graphicsAnchor;
		layout();
	}

	public void setContentAnchor(int graphicsAnchor)
	{
		contentAnchor = graphicsAnchor;
		layout();
	}

	public void setPosition(int px, int py)
	{
		anchorX = px;
		anchorY = py;
		layout();
	}

	/** 16.16 fractions of the screen's width and height. */
	public void setRelativePosition(int fx, int fy) { setPosition(fraction(fx, Constants.width), fraction(fy, Constants.height)); }

	public void setSize(int w, int h)
	{
		boxWidth = w;
		boxHeight = h;
		layout();
	}

	public void setRelativeSize(int fw, int fh) { setSize(fraction(fw, Constants.width), fraction(fh, Constants.height)); }

	public void setWidth(int px) { setSize(px, boxHeight); }

	public void setRelativeWidth(int fw) { setWidth(fraction(fw, Constants.width)); }

	public void setMaxWidth(int px)
	{
		maxWidth = px;
		layout();
	}

	/** A pixel nudge applied after layout. */
	public void setOffset(int dx, int dy)
	{
		offsetX = dx;
		offsetY = dy;
		layout();
	}

	public int getWidth() { return width; }

	public int getHeight() { return height; }

	/** Only the container's own direction exists; the mode (9 from a dead path) changes nothing. */
	public void setLayoutMode(int mode) { layout(); }

	public void resetScroll()
	{
		scrollLine = 0;
		scrollY = 0;
	}

	/** The panel style drawn when framed. */
	public void setFrame(int index) { frame = index; }

	/** Measures, places by the anchor point and arranges the children; safe to call again. */
	public void layout()
	{
		measure();
		x = anchorX - ((anchor & Graphics.HCENTER) != 0 ? width >> 1 : (anchor & Graphics.RIGHT) != 0 ? width : 0) + offsetX;
		y = anchorY - ((anchor & Graphics.VCENTER) != 0 ? height >> 1 : (anchor & Graphics.BOTTOM) != 0 ? height : 0) + offsetY;
		// A box that fits on the screen is kept on it.
		if (width <= Constants.width) { x = Math.max(0, Math.min(x, Constants.width - width)); }
		if (height <= Constants.height) { y = Math.max(0, Math.min(y, Constants.height - height)); }
		arrange();
	}

	private static int fraction(int f, int size) { return (int) (((long) f * size) >> 16); }

	/** The height of the MIDP font GameCanvas draws the text with (54 is the large one). */
	private int lineHeight() { return Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, fontId == 54 ? Font.SIZE_LARGE : Font.SIZE_MEDIUM).getHeight(); }

	private int visibleLines() { return Math.max(1, (height - 2 * padding) / lineHeight()); }

	private void useFont(boolean own)
	{
		if (fontId != 0) { GameScreen.canvas.setFont(GameScreen.gobScreen.getGobSet(own ? fontId : 31)); }
	}

	private boolean canFocus()
	{
		if (!focusable) { return false; }
		if (actionId != 0 || kind == CHOICE || kind == INPUT) { return true; }
		for (int i = 0; children != null && i < children.size(); i++)
		{
			if (((Dialog) children.elementAt(i)).canFocus()) { return true; }
		}
		return false;
	}

	private Dialog focused()
	{
		if (focus < 0 || focus >= children.size() || !((Dialog) children.elementAt(focus)).canFocus())
		{
			focus = -1;
			for (int i = children.size() - 1; i >= 0; i--)
			{
				if (((Dialog) children.elementAt(i)).canFocus()) { focus = i; }
			}
		}
		return focus < 0 ? null : (Dialog) children.elementAt(focus);
	}

	private void measure()
	{
		if (textId >= 0 && epoch != textEpoch)
		{
			text = GameScreen.canvas.getText(textId);
			epoch = textEpoch;
		}
		if (optionIds != null && epoch != textEpoch)
		{
			options = new String[optionIds.length];
			for (int i = 0; i < options.length; i++) { options[i] = GameScreen.canvas.getText(optionIds[i]); }
			epoch = textEpoch;
		}
		int cw = 0, ch = 0;
		useFont(true);
		switch (kind)
		{
		case COLUMN:
		case ROW:
			for (int i = 0; i < children.size(); i++)
			{
				Dialog child = (Dialog) children.elementAt(i);
				child.measure();
				if (kind == COLUMN)
				{
					cw = Math.max(cw, child.width);
					ch += child.height + (i > 0 ? spacing : 0);
				}
				else
				{
					cw += child.width + (i > 0 ? spacing : 0);
					ch = Math.max(ch, child.height);
				}
			}
			break;
		case TEXT:
			cw = GameScreen.canvas.textWidth(text);
			ch = lineHeight();
			break;
		case TEXT_BOX:
			int limit = boxWidth > 0 ? boxWidth : maxWidth > 0 ? maxWidth : Constants.width * 9 / 10;
			if (!text.equals(wrappedText) || limit != wrappedWidth)
			{
				lines = wrap(text, limit - 2 * padding);
				wrappedText = text;
				wrappedWidth = limit;
			}
			for (int i = 0; i < lines.length; i++) { cw = Math.max(cw, GameScreen.canvas.textWidth(lines[i])); }
			ch = lines.length * lineHeight();
			break;
		case GOB:
			Dimensions d = GameScreen.gobScreen.getGob(gob);
			cw = d == null ? 0 : d.width;
			ch = d == null ? 0 : d.height;
			break;
		case CHOICE:
			for (int i = 0; i < options.length; i++) { cw = Math.max(cw, GameScreen.canvas.textWidth(options[i])); }
			cw = 2 * (Math.max(cw >> 1, spacing) + 4 + GameScreen.canvas.textWidth("<"));
			ch = lineHeight();
			break;
		case INPUT:
			cw = GameScreen.canvas.textWidth(inputText + "W");
			ch = lineHeight();
			break;
		}
		useFont(false);
		width = boxWidth > 0 ? boxWidth : cw + 2 * padding;
		if (maxWidth > 0) { width = Math.min(width, maxWidth); }
		height = boxHeight > 0 ? boxHeight : ch + 2 * padding;
		if (kind == TEXT_BOX) { height = Math.min(height, ch + 2 * padding); }
	}

	/** Places the children inside this box (x, y and every size are already known). */
	private void arrange()
	{
		if (children == null) { return; }
		int n = children.size();
		int innerH = height - 2 * padding;
		int cx = x + (width >> 1);
		int cy = y + (height >> 1);
		int content = 0;
		for (int i = 0; i < n; i++)
		{
			Dialog child = (Dialog) children.elementAt(i);
			content += (kind == COLUMN ? child.height : child.anchor == DEFAULT_ANCHOR ? child.width : 0) + (i > 0 ? spacing : 0);
		}
		int pos;
		if (kind == COLUMN)
		{
			pos = (contentAnchor & Graphics.TOP) != 0 ? y + padding : (contentAnchor & Graphics.BOTTOM) != 0 ? y + height - padding - content : cy - (content >> 1);
			overflow = content > innerH;
			if (overflow)
			{
				// Too tall: scroll so the focused child is in view.
				Dialog child = focused();
				int top = 0;
				for (int i = 0; i < focus; i++) { top += ((Dialog) children.elementAt(i)).height + spacing; }
				if (child != null && top < scrollY) { scrollY = top; }
				if (child != null && top + child.height - scrollY > innerH) { scrollY = top + child.height - innerH; }
				scrollY = Math.max(0, Math.min(scrollY, content - innerH));
				pos = y + padding - scrollY;
			}
		}
		else { pos = cx - (content >> 1); }
		for (int i = 0; i < n; i++)
		{
			Dialog child = (Dialog) children.elementAt(i);
			if (kind == COLUMN)
			{
				child.x = cx - ((child.anchor & Graphics.HCENTER) != 0 ? child.width >> 1 : (child.anchor & Graphics.RIGHT) != 0 ? child.width : 0);
				child.y = pos;
				pos += child.height + spacing;
			}
			else if (child.anchor == DEFAULT_ANCHOR)
			{
				// In a row, centred children sit side by side; a child anchored left or right is
				// pinned by that edge to the row's centre, so offsets make table columns.
				child.x = pos;
				child.y = cy - (child.height >> 1);
				pos += child.width + spacing;
			}
			else
			{
				child.x = cx - ((child.anchor & Graphics.RIGHT) != 0 ? child.width : (child.anchor & Graphics.HCENTER) != 0 ? child.width >> 1 : 0);
				child.y = cy - (child.height >> 1);
			}
			child.x += child.offsetX;
			child.y += child.offsetY;
			child.arrange();
		}
	}

	private static String[] wrap(String s, int limit)
	{
		Vector out = new Vector();
		int start = 0;
		while (start <= s.length())
		{
			int end = s.indexOf('\n', start);
			if (end < 0) { end = s.length(); }
			String rest = s.substring(start, end);
			while (GameScreen.canvas.textWidth(rest) > limit && rest.length() > 1)
			{
				int cut = rest.length() - 1;
				while (cut > 1 && (rest.charAt(cut) != ' ' || GameScreen.canvas.textWidth(rest.substring(0, cut)) > limit)) { cut--; }
				if (rest.charAt(cut) != ' ')
				{
					// No space to break at: cut the word where it stops fitting.
					cut = rest.length() - 1;
					while (cut > 1 && GameScreen.canvas.textWidth(rest.substring(0, cut)) > limit) { cut--; }
					out.addElement(rest.substring(0, cut));
					rest = rest.substring(cut);
				}
				else
				{
					out.addElement(rest.substring(0, cut));
					rest = rest.substring(cut + 1);
				}
			}
			out.addElement(rest);
			start = end + 1;
		}
		String[] result = new String[out.size()];
		out.copyInto(result);
		return result;
	}

	private void draw(Graphics g, GameCanvas canvas, boolean highlight)
	{
		boolean lit = highlight || selected;
		if (framed)
		{
			g.setColor(FRAME_COLORS[frame % FRAME_COLORS.length]);
			g.fillRect(x, y, width, height);
			g.setColor(lit ? 0xffcc00 : 0xc0c0c0);
			g.drawRect(x, y, width - 1, height - 1);
		}
		else if (lit && children == null)
		{
			// canvas.drawText picks the text colour, so the highlight is a bar behind.
			g.setColor(0x3050a0);
			g.fillRect(x, y, width, height);
		}
		useFont(true);
		int lh = lineHeight();
		switch (kind)
		{
		case COLUMN:
		case ROW:
			int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
			if (overflow) { g.clipRect(x, y + padding, width, height - 2 * padding); }
			Dialog current = kind == COLUMN ? focused() : null;
			for (int i = 0; i < children.size(); i++)
			{
				Dialog child = (Dialog) children.elementAt(i);
				child.draw(g, canvas, child == current || (lit && kind == ROW));
			}
			g.setClip(clipX, clipY, clipW, clipH);
			break;
		case TEXT:
			drawLine(g, canvas, text, y + ((height - lh) >> 1));
			break;
		case TEXT_BOX:
			int shown = Math.min(visibleLines(), lines.length - scrollLine);
			int top = (contentAnchor & Graphics.TOP) != 0 ? y + padding : y + ((height - shown * lh) >> 1);
			for (int i = 0; i < shown; i++) { drawLine(g, canvas, lines[scrollLine + i], top + i * lh); }
			break;
		case GOB:
			Dimensions d = GameScreen.gobScreen.getGob(gob);
			if (d != null) { d.draw(g, x - d.offsetX, y - d.offsetY, 0); }
			break;
		case CHOICE:
			int ty = y + ((height - lh) >> 1);
			drawLine(g, canvas, options[selection], ty);
			if (lit)
			{
				int half = Math.max(canvas.textWidth(options[selection]) >> 1, spacing) + 4;
				canvas.drawText(g, "<", x + (width >> 1) - half, ty, Graphics.TOP | Graphics.RIGHT);
				canvas.drawText(g, ">", x + (width >> 1) + half, ty, Graphics.TOP | Graphics.LEFT);
			}
			break;
		case INPUT:
			int ly = y + ((height - lh) >> 1);
			drawLine(g, canvas, inputText, ly);
			if (blink < 400)
			{
				// Underline the letter UP/DOWN changes.
				int letterWidth = canvas.textWidth(inputText.substring(inputText.length() - 1));
				g.fillRect(x + ((width + canvas.textWidth(inputText)) >> 1) - letterWidth, ly + lh - 2, letterWidth, 2);
			}
			break;
		}
		useFont(false);
	}

	/** One line at the given top, aligned by the content anchor; VCENTER is done by the callers. */
	private void drawLine(Graphics g, GameCanvas canvas, String s, int top)
	{
		if ((contentAnchor & Graphics.LEFT) != 0) { canvas.drawText(g, s, x + padding, top, Graphics.TOP | Graphics.LEFT); }
		else if ((contentAnchor & Graphics.RIGHT) != 0) { canvas.drawText(g, s, x + width - padding, top, Graphics.TOP | Graphics.RIGHT); }
		else { canvas.drawText(g, s, x + (width >> 1), top, Graphics.TOP | Graphics.HCENTER); }
	}
}
