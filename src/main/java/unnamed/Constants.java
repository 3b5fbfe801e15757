/*
 * Screen size and the scaling from the 240x320 design size to the real canvas, plus the shared
 * random generator. setCanvas reads the canvas size once full-screen mode is on.
 */
package unnamed;

import java.util.Random;

public final class Constants
{
	public static final int BASE_W = 240, BASE_H = 320;
	public static GameCanvas canvas;
	public static int width = BASE_W, height = BASE_H;
	public static int widthFixed = BASE_W << 16, heightFixed = BASE_H << 16;
	public static final Random random = new Random();
	public static final int scale = MathUtil.ONE;
	public static int UNIT = scaleYFixed(16);

	public static void setCanvas(GameCanvas c)
	{
		canvas = c;
		width = c.getWidth();
		height = c.getHeight();
		widthFixed = MathUtil.fromInt(width);
		heightFixed = MathUtil.fromInt(height);
		UNIT = scaleYFixed(16);
	}

	public static int scaleX(int v) { return v * width / BASE_W; }

	public static int scaleY(int v) { return v * height / BASE_H; }

	public static int scaleXFixed(int v) { return (int) (((long) v << 16) * width / BASE_W); }

	public static int scaleYFixed(int v) { return (int) (((long) v << 16) * height / BASE_H); }

	public static int tilesAcross(int tw) { return width / tw + 1; }

	public static int tilesDown(int th) { return height / th + 1; }
}
