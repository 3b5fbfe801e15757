/*
 * Plays chapter 1's first level end to end with simulated keys, then checks the level rules, the
 * level-data parser and Component's slot handling directly. The game starts once for the class
 * through game(), and NAME_ASCENDING makes the flying test run first, while the menu focus is
 * still on Play. Private LevelScreen members are reached by reflection through get, set and call.
 * Positions are 16.16 fixed point, so pixel values are shifted by 16 before comparing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayLevelTest
{
    /**
     * Set after the first start, so later tests reuse the running game instead of starting it
     * again.
     */
    private static boolean started;

    private static void game() throws Exception
    {
        if (!started)
        {
            GameDriver.start();
            GameDriver.toMainMenu(false);
            started = true;
        }
    }

    private static int get(String field) throws Exception
    {
        return (Integer) GameDriver.field(LevelScreen.instance, field);
    }

    private static void set(String field, int value) throws Exception
    {
        Field f = LevelScreen.class.getDeclaredField(field);
        f.setAccessible(true);
        // Writes straight into the live screen, so a value beyond the game's cap, such as a meter
        // of 150, stays until the game's own code caps it.
        f.setInt(LevelScreen.instance, value);
    }

    private static void call(String method) throws Exception
    {
        Method m = LevelScreen.class.getDeclaredMethod(method);
        m.setAccessible(true);
        m.invoke(LevelScreen.instance);
    }

    /** The actor of this kind and type in the level (the first found). */
    private static FlyGameActor find(int kind, int type)
    {
        for (Actor a : LevelScreen.instance.scene.actors)
        {
            // Matches kindFlags and typeId by equality, not as bits, and returns the first match
            // in scene order, or null if there is none.
            if (a instanceof FlyGameActor && ((FlyGameActor) a).kindFlags == kind && ((FlyGameActor) a).typeId == type)
            {
                return (FlyGameActor) a;
            }
        }
        return null;
    }

    /** When up (1) and down (2) were last pressed: a second press within 500 ms of the game's time dives or jumps. */
    private static final long[] pressedAt = new long[3];

    /**
     * Holds up or down (as a player would) to fly at height y until the hero passes x (px). The hero moves on while
     * this thread is late, so a drift is set right only past 12 px, and a key is not pressed again within 600 ms.
     */
    private static void steerTo(int y, int x)
    {
        PlayerSprite p = LevelScreen.instance.player;
        int held = 0;
        // Stops as soon as the level leaves state 100, so a lost or finished level also ends the
        // steering.
        while (LevelScreen.instance.state == 100 && p.posX < (x << 16))
        {
            int dy = y - (p.posY >> 16);
            // Hysteresis: a key starts only when the drift passes 12 px, then stays held until the
            // drift falls to 3 px. With nothing held, dy 8 picks no key and dy 13 picks UP; with
            // UP held, dy 8 keeps UP and dy 2 releases it.
            int key = dy > 3 && (held == GameDriver.UP || dy > 12) ? GameDriver.UP
                    : dy < -3 && (held == GameDriver.DOWN || dy < -12) ? GameDriver.DOWN : 0;
            if (key != held)
            {
                if (held != 0) { GameDriver.display().keyReleased(held); }
                // pressedAt is indexed by the negated key code, so only the codes of up and down
                // fit it. A key pressed again within 600 ms is skipped and held drops to 0, so the
                // next pass tries again instead of causing a dive or jump.
                held = key != 0 && System.currentTimeMillis() - pressedAt[-key] > 600 ? key : 0;
                if (held != 0)
                {
                    GameDriver.display().keyPressed(held);
                    pressedAt[-held] = System.currentTimeMillis();
                }
            }
            GameDriver.sleep(20);
        }
        // Releases the key so the next steerTo or hold starts with no key down.
        if (held != 0) { GameDriver.display().keyReleased(held); }
    }

    @Test
    public void aLevelFromTheListFliesSteersThrowsTheCrystalAndEndsAtTheFinish() throws Exception
    {
        game();
        GameDriver.press(GameDriver.FIRE, 3); // Play, chapter 1, level 1
        GameDriver.waitFor("the level's first dialog", () -> LevelScreen.instance != null
                && GameScreen.instance.subScreen == LevelScreen.instance && LevelScreen.instance.state == 104, 20000);
        LevelScreen l = LevelScreen.instance;
        assertSame(GameDriver.engine().screenStack.getActor(l.chapterIntroHandle), GameDriver.engine().currentScreen);
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertSame("the level's name", GameDriver.engine().screenStack.getActor(l.levelNameHandle), GameDriver.engine().currentScreen);
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertSame("the trial notice", GameDriver.engine().screenStack.getActor(l.retryHandle), GameDriver.engine().currentScreen);
        GameDriver.press(GameDriver.SOFT_LEFT);
        // After the three intro dialogs the level is in state 100, where the game loop moves the
        // hero.
        assertEquals(100, l.state);

        PlayerSprite p = l.player;
        Actor camera = l.scene.cameraActor;
        // screenX is the hero's offset from the camera, so the next check sees the hero move ahead
        // on the screen and not only along with the view.
        int cameraX = camera.posX, screenX = p.posX - camera.posX;
        GameDriver.hold(GameDriver.RIGHT, 600);
        assertTrue("the view moves forward", camera.posX - cameraX > (30 << 16));
        assertTrue("right moves the hero ahead on the screen", p.posX - camera.posX - screenX > (20 << 16));
        int y = p.posY;
        GameDriver.hold(GameDriver.UP, 400);
        assertTrue("up climbs", p.posY - y > (30 << 16));
        synchronized (GameScreen.canvas.lock)
        {
            // The expected camera y is the hero's y minus half the fixed-point screen height.
            assertEquals("the view follows", p.posY - (Constants.heightFixed >> 1), camera.posY);
        }
        y = p.posY;
        GameDriver.hold(GameDriver.DOWN, 400);
        assertTrue("down dives", y - p.posY > (30 << 16));

        FlyGameActor crystal = find(1, 10), target = find(8, 36);
        // Flies at the crystal's own height so the hero runs into it and picks it up.
        steerTo(crystal.posY >> 16, 880); // the crystal lies at 850, 260
        assertTrue("the crystal is picked up", p.carrying);
        steerTo(440, 1400); // over the 400 px tower at 1300
        steerTo(390, 2020); // over the 360 px one at 1950; target 36 waits at 2150, 320
        assertTrue("the crystal is still carried", p.carrying);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the crystal hits the target", () -> target.moveMode == 353 || target.moveMode == 354, 3000);
        assertTrue("the target's points", get("score") >= 2500);

        // Waits up to 30 s for the level to leave state 100, whether it is won or lost.
        GameDriver.waitFor("the finish", () -> l.state != 100, 30000);
        assertEquals("a meter at or over -50 wins level 1", 101, l.state);
        assertTrue("the hero stops at the finish", Math.abs((p.posX >> 16) - 2400) < 40);
    }

    @Test
    public void theMeterScoresMultipliersAndPowerUps() throws Exception
    {
        game();
        GameScreen.switchScreen(CityMap.levelScreen, 0, new int[] { 0, 101 });
        GameDriver.waitFor("the level", () -> GameScreen.instance.subScreen == LevelScreen.instance && LevelScreen.instance.state == 104, 20000);
        LevelScreen l = LevelScreen.instance; // in state 104 the loop does not run the rules
        set("meter", 0);
        set("score", 0);
        // Starting from meter 0 and score 0, item 30 adds 10 to the meter and 1000 points at
        // multiplier 1.
        l.applyItemEffect(30);
        assertEquals(10 << 16, get("meter"));
        assertEquals(1000, get("score"));
        set("meter", 101 << 16);
        // updatePowerTimers recomputes the multiplier from the meter. At 101, item 30 scores 2000,
        // giving 1000 + 2000 = 3000.
        call("updatePowerTimers");
        l.applyItemEffect(30); // x2 over 100
        assertEquals(3000, get("score"));
        set("meter", 121 << 16);
        call("updatePowerTimers");
        l.activatePower(72); // x2 points
        // At meter 121 with power 72 active, item 36 scores 2500 × 3 × 2 = 15000 and raises the
        // meter by 12, from 121 to 133.
        l.applyItemEffect(36); // crystal target: x3 x2, +12
        assertEquals(3000 + 6 * 2500, get("score"));
        assertEquals(133 << 16, get("meter"));
        set("meter", 150 << 16);
        call("updatePowerTimers");
        assertEquals("capped", 140 << 16, get("meter"));
        l.activatePower(73);
        // While power 73 is active, item 106 changes the meter by 0; after every timer runs out,
        // it returns its -6.
        assertEquals(0, l.applyItemEffect(106));
        l.doublePointsTimer = 1;
        l.invincibleTimer = 1;
        l.slowDownTimer = 1;
        l.player.speedMultiplier = MathUtil.HALF;
        // Each timer set to 1 reaches 0 in one update, which restores the point multiplier to 1
        // and the hero's speed to ONE.
        call("updatePowerTimers"); // all three run out
        assertEquals(1, l.pointMultiplier);
        assertEquals(MathUtil.ONE, l.player.speedMultiplier);
        assertEquals(-6 << 16, l.applyItemEffect(106));
        assertEquals(0, l.doublePointsTimer + l.invincibleTimer + l.slowDownTimer);

        set("meter", -99 << 16);
        l.setState(100);
        l.applyItemEffect(130); // -3: under -100 the level is lost
        GameDriver.waitFor("the loss", () -> l.state == 102, 2000);
        // The meter, -99 - 3 = -102, is clamped at -100, and the level is lost in state 102.
        assertEquals(-100 << 16, get("meter"));
    }

    private static byte[] hex(String h)
    {
        // Spaces only group the digits. Each pair of hex digits becomes one byte, and an odd last
        // digit is dropped.
        h = h.replace(" ", "");
        byte[] b = new byte[h.length() / 2];
        for (int i = 0; i < b.length; i++) { b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16); }
        return b;
    }

    @Test
    public void chunksParseALevelAndStopAtABadChunk() throws Exception
    {
        game();
        GameScreen.switchScreen(CityMap.levelScreen, 0, new int[] { 0, 101 }); // loads chapter 1's sets
        GameDriver.waitFor("the level", () -> GameScreen.instance.subScreen == LevelScreen.instance && LevelScreen.instance.state == 104, 20000);
        Chunk level = Chunk.parse(GameScreen.canvas.loadData(0x2C04));
        // The level holds 14 entries: the first is a Building at 400 px, and the last, index 13,
        // is the finish actor at 2400 px where the flying test stops.
        assertEquals(14, level.children.size());
        Building first = (Building) ((Chunk) level.children.elementAt(0)).value;
        assertEquals(400 << 16, first.posX);
        assertEquals(5, first.facing);
        assertNotNull(first.template);
        FlyGameActor finish = (FlyGameActor) ((Chunk) level.children.elementAt(13)).value;
        assertEquals(256, finish.kindFlags);
        assertEquals(2400 << 16, finish.posX);
        assertEquals(12, finish.facing);

        // container (-205); an entity (1: id, layer, 1 object, no data) whose object is a byte chunk (3): "1"
        Chunk bad = Chunk.parse(hex("ff33 0001 0001 0000 0001 00000000 0003 01  0001 0002 0000 0000 00000000"));
        assertEquals(1, bad.children.size());
        assertNull(((Chunk) bad.children.elementAt(0)).value);
        // a property (2) whose data chunk is unknown: "2"
        bad = Chunk.parse(hex("ff33 0001 0002 0000 0001 00000000 0002 0033 0063 01  0001 0002 0000 0000 00000000"));
        assertEquals(1, bad.children.size());
        assertNull(((Chunk) bad.children.elementAt(0)).value);
        // with a good property (0x33 collidable = boolean 0) the actor is made, and the next one is read
        Chunk good = Chunk.parse(hex("ff33 0001 0002 0000 0001 00000000 0002 0033 0007 00  0001 0002 0000 0000 00000000"));
        assertEquals(2, good.children.size());
        assertEquals(false, ((Actor) ((Chunk) good.children.elementAt(0)).value).collidable);
        assertTrue(((Chunk) good.children.elementAt(1)).value instanceof Actor);
    }

    @Test
    public void componentHandsOutFreeSlotIds()
    {
        // addActor hands out the lowest free slot id and makes the component the actor's
        // controller.
        Component c = new Component(3, 1);
        Actor a = new Actor(), b = new Actor(), d = new Actor();
        assertEquals(0, c.addActor(a));
        assertEquals(1, c.addActor(b));
        c.removeActorAt((short) 0);
        c.removeActorAt((short) 0); // an empty slot is ignored
        // Slot 0, freed above, is reused before the new id 2 is handed out.
        assertEquals(0, c.addActor(d));
        assertEquals(2, c.addActor(new Actor()));
        assertEquals(3, c.actorCount);
        assertSame(d, c.getActor(0));
        assertSame(c, d.controller);
        assertEquals(0, d.layer);
    }
}
