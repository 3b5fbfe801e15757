/*
 * The full-screen canvas under the game: it runs the frame loop, turns MIDP key events into the
 * game's key codes, loads the resources under /r/ (4 lowercase hex digits of the id), keeps the
 * text banks and the per-slot animation state, draws text with MIDP fonts in place of the
 * bitmap fonts, and wraps the record store and platformRequest.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * One loop thread drives everything. Each frame it moves latched presses into pressed[], runs at
 * most one posted command and ticks GameScreen.instance under lock, then paints and runs the MIDI
 * player. Only then does it forget the presses, so each press is seen by one tick and one paint.
 */
public abstract class GameCanvas extends Canvas implements Runnable
{
	public MIDlet midlet;
	public MidiPlayer midiPlayer;
	public boolean audioEnabled = true, overrideAudio, overrideValue;
	public byte[] soundTypes = new byte[1024];

	// key state by game code: held = down now, pressed = pressed since the last frame; key
	// events latch into next[] and the loop moves them to pressed[] at the start of a frame
	public boolean inputReady;
	/**
	 * Set together with next[] by any key press and copied into inputReady at the start of a
	 * frame, so inputReady is true only in a frame that follows at least one press.
	 */
	private boolean nextReady;
	/**
	 * Indexed by gameCode. next also serves as the monitor that keeps the event thread's writes
	 * apart from the loop's copy.
	 */
	private final boolean[] held = new boolean[32], pressed = new boolean[32], next = new boolean[32];

	// the loop and the command posted for it (postCommand); paused keeps commands 1/5 one per pause
	public boolean paused;
	/**
	 * Volatile so that a stop written by handleCommand on another thread is seen by the loop's
	 * test.
	 */
	private volatile boolean running;
	/**
	 * Non-null after the first showCanvas, so later calls never start a second loop.
	 */
	private Thread thread;
	/**
	 * -1 means nothing is posted. postCommand overwrites, so of several posts before one frame
	 * only the last runs: 1 then 3 runs just 3.
	 */
	private int command = -1;
	/**
	 * GameDriver.waitFor takes it too, so test checks see whole frames.
	 */
	public final Object lock = new Object(); // held while a frame or a command runs

	/**
	 * banks maps a bank id to its parsed texts, and texts is the bank in use. images holds labels
	 * rendered from texts and is cleared on every bank switch, because it is keyed by text id
	 * alone.
	 */
	private Hashtable banks = new Hashtable(), texts = new Hashtable(), images = new Hashtable();
	/**
	 * Maps a resId to its parsed file, a short[][] with one anim array per entry.
	 */
	private Hashtable anims = new Hashtable();
	/**
	 * Per-slot state sized by reserve: the anim array in use (the same array the anims cache
	 * holds), the current frame, the ms spent in it, and whether a non-looping anim has ended.
	 */
	private short[][] slotAnim;
	private int[] slotFrame, slotTime;
	private boolean[] slotDone;

	private Font font;
	private int fontColour;
	private Object keyHandler;

	public GameCanvas(MIDlet m)
	{
		midlet = m;
		setFullScreenMode(true);
		// Gives the medium bold white default before any text is drawn.
		setFont(null);
	}

	public abstract void start();

	public void showCanvas()
	{
		Display.getDisplay(midlet).setCurrent(this);
		if (thread == null)
		{
			running = true;
			thread = new Thread(this);
			thread.start();
		}
	}

	/**
	 * Frames are paced to 40 ms: the time spent is subtracted and at least 1 ms is slept. A 15 ms
	 * frame sleeps 25 ms, and a 50 ms frame sleeps 1 ms.
	 */
	public void run()
	{
		while (running)
		{
			long frameStart = System.currentTimeMillis();
			synchronized (lock)
			{
				synchronized (next)
				{
					// A press arriving after this copy waits in next[] for the following frame
					// instead of being lost.
					for (int i = 0; i < 32; i++) { pressed[i] = next[i]; next[i] = false; }
					inputReady = nextReady;
					nextReady = false;
				}
				// The posted command runs before tick, inside the same lock. When it was 3 the
				// loop returns at once, so nothing is ticked or painted after notifyDestroyed.
				if (command >= 0)
				{
					int posted = command;
					command = -1;
					handleCommand(posted);
					if (!running) { return; }
				}
				GameScreen.instance.tick();
			}
			repaint();
			// serviceRepaints returns after paint has run, so paint sees the same pressed[] as
			// tick before the clearing below.
			serviceRepaints();
			if (midiPlayer != null) { midiPlayer.run(); }
			for (int i = 0; i < 32; i++) { pressed[i] = false; }
			inputReady = false;
			long wait = 40 - (System.currentTimeMillis() - frameStart);
			try { Thread.sleep(wait > 1 ? wait : 1); } catch (InterruptedException e) { }
		}
	}

	public void postCommand(int command) { this.command = command; }

	/**
	 * Values other than 1, 3 and 5 are ignored. The running check makes a second 3 do nothing, so
	 * the player is shut down and notifyDestroyed is called once.
	 */
	public void handleCommand(int command)
	{
		if (command == 1) { paused = true; }
		else if (command == 5) { paused = false; }
		else if (command == 3 && running)
		{
			running = false;
			if (midiPlayer != null) { midiPlayer.shutdown(); }
			midlet.notifyDestroyed();
		}
	}

	protected void hideNotify()
	{
		// Called on a system thread; taking lock keeps the pause from landing in the middle of a
		// frame.
		synchronized (lock) { if (!paused) { handleCommand(1); } }
	}

	protected void showNotify()
	{
		synchronized (lock) { if (paused) { handleCommand(5); } }
	}

	// ---- keys ----

	private int gameCode(int keyCode)
	{
		// Digits map to 16..25 ('7' gives 23), '*' to 15, the soft keys -6 and -7 to 27 and 29,
		// and -8 to 4. Anything else falls to getGameAction, whose UP, LEFT, RIGHT, DOWN and FIRE
		// are 1, 2, 5, 6 and 8; a key with no action gives 0.
		if (keyCode >= '0' && keyCode <= '9') { return keyCode - '0' + 16; }
		if (keyCode == '*') { return 15; }
		if (keyCode == -6) { return 27; }
		if (keyCode == -7) { return 29; }
		if (keyCode == -8) { return 4; }
		return getGameAction(keyCode);
	}

	protected void keyPressed(int keyCode)
	{
		// next stays set until the following frame starts, even if the key is released first, so a
		// short tap still counts as a press.
		int code = gameCode(keyCode);
		synchronized (next)
		{
			held[code] = true;
			next[code] = true;
			nextReady = true;
		}
	}

	/**
	 * Clears only held; a press already latched in next[] still reaches the next frame.
	 */
	protected void keyReleased(int keyCode) { held[gameCode(keyCode)] = false; }

	/**
	 * True only during the one frame after a press, while isHeld stays true until release.
	 */
	public boolean isPressed(byte code) { return pressed[code]; }

	public boolean isHeld(byte code) { return held[code]; }

	public void setKeyHandler(Object o) { keyHandler = o; }

	// ---- resources ----

	public DataInputStream openStream(int id) throws IOException
	{
		// The id is left-padded to four lowercase hex digits: 31 is "1f" and opens /r/001f. Ids
		// outside 0..0xffff give more digits, and substring throws.
		String hex = Integer.toHexString(id);
		InputStream in = getClass().getResourceAsStream("/r/" + "0000".substring(hex.length()) + hex);
		// Turning a missing resource into IOException lets each loader below answer null.
		if (in == null) { throw new IOException("/r/" + hex); }
		return new DataInputStream(in);
	}

	public byte[] loadData(int id)
	{
		try
		{
			DataInputStream in = openStream(id);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) { out.write(buf, 0, n); }
			in.close();
			return out.toByteArray();
		}
		catch (IOException e)
		{
			return null;
		}
	}

	public Dimensions[] loadSet(int id)
	{
		try
		{
			DataInputStream in = openStream(id);
			Dimensions[] set = Dimensions.read(in);
			in.close();
			return set;
		}
		catch (IOException e)
		{
			return null;
		}
	}

	public Image loadImage(int id)
	{
		try
		{
			return Image.createImage(openStream(id));
		}
		catch (IOException e)
		{
			return null;
		}
	}

	// ---- animations: files cached by resId; anim = {loop, gob0, ms0, gob1, ms1, ...} ----

	public void loadAnim(int resId)
	{
		// File layout: a short anim count, then for each anim a loop byte, a short frame count n
		// and n pairs of shorts (gob, ms). Loop 1 with n 2 gives {1, g0, t0, g1, t1}. Only a fully
		// read file is cached; after an IOException nothing is stored and the next call reads the
		// file again.
		Integer key = new Integer(resId);
		if (anims.get(key) != null) { return; }
		try
		{
			DataInputStream in = openStream(resId);
			short[][] file = new short[in.readShort()][];
			for (int a = 0; a < file.length; a++)
			{
				byte loop = in.readByte();
				short[] anim = new short[1 + 2 * in.readShort()];
				anim[0] = loop;
				for (int i = 1; i < anim.length; i++) { anim[i] = in.readShort(); }
				file[a] = anim;
			}
			in.close();
			anims.put(key, file);
		}
		catch (IOException e)
		{
		}
	}

	public void unloadAnim(int resId) { anims.remove(new Integer(resId)); }

	public void clearAnims() { anims.clear(); }

	/**
	 * Replaces all slot state, so every slot must be started again; slot numbers must stay below
	 * slots.
	 */
	public void reserve(int slots)
	{
		slotAnim = new short[slots][];
		slotFrame = new int[slots];
		slotTime = new int[slots];
		slotDone = new boolean[slots];
	}

	public void startAnim(short slot, short animRes, short animIndex)
	{
		loadAnim(animRes);
		slotAnim[slot] = ((short[][]) anims.get(new Integer(animRes)))[animIndex];
		slotFrame[slot] = 0;
		slotTime[slot] = 0;
		slotDone[slot] = false;
	}

	/**
	 * Adds dtMs and spends it frame by frame, so one call may skip several frames. With {0, g0,
	 * 100, g1, 50}, 120 ms leaves frame 1 with 20 ms; 40 more make 60, spend 50 and reach the end.
	 * The slot then stays on frame 1, is done and returns false, as every later call does. A
	 * looping anim (anim[0] 1) instead goes back to frame 0 with 10 ms spent.
	 */
	public boolean advanceAnim(short slot, int dtMs)
	{
		short[] anim = slotAnim[slot];
		if (slotDone[slot]) { return false; }
		slotTime[slot] += dtMs;
		while (slotTime[slot] >= anim[2 + 2 * slotFrame[slot]])
		{
			slotTime[slot] -= anim[2 + 2 * slotFrame[slot]];
			// anim.length is 1 + 2n, so length >> 1 is the frame count n.
			if (++slotFrame[slot] == anim.length >> 1)
			{
				if (anim[0] != 1)
				{
					// a non-looping animation stays on its last frame
					slotFrame[slot]--;
					slotDone[slot] = true;
					return false;
				}
				slotFrame[slot] = 0;
			}
		}
		return true;
	}

	public void drawFrames(Graphics g, Dimensions[] set, short slot, int x, int y, int flip)
	{
		// The current frame's gob sits at 1 + 2 * frame; it is drawn only when the set exists and
		// holds that index.
		int gob = slotAnim[slot][1 + 2 * slotFrame[slot]];
		if (set != null && gob < set.length) { set[gob].draw(g, x, y, flip); }
	}

	// ---- texts: bank file lines "id=text", "\n" = newline, "#" = comment ----

	public void loadTextBank(int bankId)
	{
		Integer key = new Integer(bankId);
		// Labels are dropped on every call, even when the bank is already cached.
		images.clear();
		texts = (Hashtable) banks.get(key);
		if (texts != null) { return; }
		texts = new Hashtable();
		// The bank is cached before parsing, so a bank whose bytes fail to decode stays cached
		// empty and getText answers "" for all of its ids.
		banks.put(key, texts);
		String all;
		try
		{
			all = new String(loadData(bankId), "UTF-8");
		}
		catch (IOException e)
		{
			return;
		}
		int start = 0;
		// Lines are split on newlines, with a trailing \r dropped; lines starting with # or
		// lacking = are skipped. The text is everything after the first =, with the two characters
		// \n made a newline and other backslashes kept. The key is trimmed, so " 7 = A" stores "
		// A" under 7; an unparsable key goes under -1, and a repeated id keeps its last line.
		while (start < all.length())
		{
			int end = all.indexOf('\n', start);
			if (end < 0) { end = all.length(); }
			String line = all.substring(start, end);
			start = end + 1;
			if (line.endsWith("\r")) { line = line.substring(0, line.length() - 1); }
			int eq = line.indexOf('=');
			if (line.startsWith("#") || eq < 0) { continue; }
			StringBuffer text = new StringBuffer();
			for (int i = eq + 1; i < line.length(); i++)
			{
				char c = line.charAt(i);
				if (c == '\\' && i + 1 < line.length() && line.charAt(i + 1) == 'n') { c = '\n'; i++; }
				text.append(c);
			}
			texts.put(new Integer(parseIntOr(line.substring(0, eq), -1)), text.toString());
		}
	}

	public String getText(int id)
	{
		String text = (String) texts.get(new Integer(id));
		// Missing ids give "" rather than null, so results can be measured and drawn directly.
		return text == null ? "" : text;
	}

	public static int parseIntOr(String s, int def)
	{
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (Exception e)
		{
			return def;
		}
	}

	// ---- drawing: gob sets 31 (default), 52 red, 53 green, 54 large become MIDP fonts ----

	public void setFont(Dimensions[] glyphSet)
	{
		// Each call starts again from medium bold white, then compares the set by identity with
		// gob sets 52, 53 and 54. Any other set, null included, keeps the default.
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		fontColour = 0xffffff;
		if (glyphSet == null) { return; }
		if (glyphSet == GameScreen.gobScreen.getGobSet(52)) { fontColour = 0xff3030; }
		else if (glyphSet == GameScreen.gobScreen.getGobSet(53)) { fontColour = 0x30ff30; }
		else if (glyphSet == GameScreen.gobScreen.getGobSet(54))
		{
			font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
		}
	}

	public void drawText(Graphics g, String s, int x, int y, int anchor)
	{
		drawText(g, s.toCharArray(), 0, s.length(), x, y, anchor);
	}

	public void drawText(Graphics g, char[] s, int off, int len, int x, int y, int anchor)
	{
		// Font and colour are set on every call because the same Graphics serves other drawing in
		// between.
		g.setFont(font);
		g.setColor(fontColour);
		g.drawChars(s, off, len, x, y, anchor);
	}

	public int textWidth(String s) { return font.stringWidth(s); }

	public static void fillRect(Graphics g, int x, int y, int w, int h) { g.fillRect(x, y, w, h); }

	/** A text rendered white on black into an image (soft-key labels); id 1 or no text: null. */
	public Image getImage(int id)
	{
		String text = getText(id);
		if (id == 1 || text.length() == 0) { return null; }
		Integer key = new Integer(id);
		Image img = (Image) images.get(key);
		// Rendered once per id with the medium bold font whatever setFont chose, sized to the
		// text, and kept until the next loadTextBank.
		if (img == null)
		{
			Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			img = Image.createImage(f.stringWidth(text), f.getHeight());
			Graphics g = img.getGraphics();
			g.setColor(0);
			g.fillRect(0, 0, img.getWidth(), img.getHeight());
			g.setFont(f);
			g.setColor(0xffffff);
			g.drawString(text, 0, 0, Graphics.TOP | Graphics.LEFT);
			images.put(key, img);
		}
		return img;
	}

	public void drawImage(Graphics g, Image img, int x, int y, int anchor)
	{
		// Skipping null lets getImage's answer for id 1 or an empty text be passed straight in.
		if (img != null) { g.drawImage(img, x, y, anchor); }
	}

	// ---- record store "save": slot n is record id n + 1 ----

	public static boolean saveRecord(int slot, byte[] data)
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore("save", true);
			// A next record id above slot + 1 is taken to mean the record exists, so it is
			// overwritten; otherwise the data is appended. On an empty store slot 0 is added as id
			// 1; a second save of slot 0 sees next id 2 and overwrites record 1.
			if (rs.getNextRecordID() > slot + 1) { rs.setRecord(slot + 1, data, 0, data.length); }
			else { rs.addRecord(data, 0, data.length); }
			rs.closeRecordStore();
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public static byte[] loadRecord(int slot)
	{
		try
		{
			// Opens without creating, so a missing store or record gives null.
			RecordStore rs = RecordStore.openRecordStore("save", false);
			byte[] data = rs.getRecord(slot + 1);
			rs.closeRecordStore();
			return data;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Hands url to the platform. True when the game may go on; false when the MIDlet has to exit
	 * for the request to be served (platformRequest answered true) or it cannot be opened.
	 */
	public boolean openLink(String url)
	{
		try
		{
			return !midlet.platformRequest(url);
		}
		catch (ConnectionNotFoundException e)
		{
			return false;
		}
	}

	public void refreshAudio(boolean changed)
	{
	}
}
