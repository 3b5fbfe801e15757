/*
 * Actor is an Entity with a position, speed, size, flip bits and something to draw: a graphic
 * object looked up by GobId in GameScreen.gobScreen, or an animation slot id in
 * GameScreen.animScreen. Numeric property ids arrive through setProperty, which lets Entity handle
 * the shared ids first. Each update moves the actor when moveMode is 1 and then steps its
 * animation, and paint picks a drawing path from paintMode. The static resolveCollisions tests
 * every collidable pair and then calls onCollide on both sides of each hit, while subclasses fill
 * in onStart, onStop, onCollide and paintExtra.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Actor extends Entity {
    public byte facing;
    public byte layerIndex = -1;
    public short moveMode = 0;
    /**
     * Chooses the branch in paint: 0 draws the gob, 2 the animation, 3 an outline rectangle and 11
     * calls paintExtra; other values draw nothing. setGob resets it to 0.
     */
    public byte paintMode;
    /**
     * Flip bits handed to the draw calls; collides passes them through toggleVerticalFlip first.
     */
    public int flip = 0;
    public boolean visible = true;
    public boolean collidable = true;
    public short width = 10;
    public short height = 10;
    public boolean frozen = false;
    public boolean animFinished = false;
    /**
     * Slot id in animScreen's animation table; release, stepAnimation and cloneActor treat only
     * values above zero as a held animation.
     */
    public short animId; 
    public GobId gobId;
    public int outlineColor = 0xff0000;
    /**
     * Kept in the unit setPositionScaled produces (coordinate times Constants.scale); collides
     * converts it with MathUtil.toInt before testing overlap.
     */
    public int posX;
    public int posY;
    /**
     * Velocity that move multiplies by the time value dte through MathUtil.multiply.
     */
    public int speedX;
    public int speedY;
    public Component controller;
    public boolean onScreen = false;

    /**
     * Used by Entity.createEntity for type 2; the actor starts invisible and without a gob until
     * one is set.
     */
    public Actor() {
        entityType = 0x02;
        visible = false;
    }

    /**
     * If the gob set is not loaded, setGob returns early and gobId stays null, so this actor never
     * collides.
     */
    public Actor(GobId gobid) {
        this.entityType = 2;
        setGob(gobid);
    }

    /**
     * Byte 0 is the gob set and byte 1 the gob index; shorter arrays make the access throw.
     */
    public void  readFromBytes(byte[] data) {
        byte gobSet = data[0];
        byte gobIndex = data[1];
        setGob(new GobId(gobSet, gobIndex));
    }

    /**
     * Entity.setProperty runs first so shared ids such as the tag reach the base class; ids
     * matched by neither switch are ignored. Each value must have the boxed type its case casts
     * to, or a ClassCastException follows.
     */
    public final void setProperty(int propertyId, Object propertyValue) {
        super.setProperty(propertyId, propertyValue);

        switch (propertyId) {
            case 0x32: visible = ((Boolean) propertyValue).booleanValue(); break;
            case 0x33: collidable = ((Boolean) propertyValue).booleanValue(); break;
            case 0x34: paintMode = (byte) ((Integer) propertyValue).intValue(); break;
            // Array values carry x (or width) at index 0 and y (or height) at index 1.
            case 0x36: setSize( ((int[]) propertyValue) [0], ((int[]) propertyValue) [1] ); break; 
            case 0x37: setSpeed( ((int[]) propertyValue) [0], ((int[]) propertyValue) [1] ); break;
            case 0x38: moveMode = (short) ((Integer) propertyValue).intValue(); break;
            case 0x39: setGob(new GobId((short) ((int[]) propertyValue) [0], ((int[]) propertyValue) [1])); break;
            // Unlike setPosition, this multiplies both coordinates by Constants.scale.
            case 0x3a: setPositionScaled( ((int[]) propertyValue) [0], ((int[]) propertyValue) [1] ); break;
        }
    }

    public final void setMoveMode(short newMoveMode) {
        // onStop runs while the old mode is still set and onStart after the new one is stored, so
        // the hooks see each side of the switch.
        onStop();
        moveMode = newMoveMode;
        onStart();
    }

    public void onStop() { //virtual
    }

    public void onStart() { //virtual
    }

    public void onUpdate() {
    }

    public void release() {
        // Frees the slot so addAnimation can hand it out again.
        if (this.animId > 0) { 
            GameScreen.animScreen.removeAnimation(animId);
        }
    }

    public void onCollide(Actor other) {
    }

    public static boolean collides(Actor actor1, Actor actor2) {
        // check gobs not loaded
        Dimensions gob1, gob2;
        // Either gob not being loaded means no collision.
        if ((gob2 = actor2.getCurrentGob()) == null || (gob1 = actor1.getCurrentGob()) == null) {
            return false;
        }
        int x1 = MathUtil.toInt(actor1.posX);
        int y1 = MathUtil.toInt(actor1.posY);
        int x2 = MathUtil.toInt(actor2.posX);
        int y2 = MathUtil.toInt(actor2.posY);

        return gob1.overlaps(x1, y1, toggleVerticalFlip(actor1.flip), gob2, x2, y2, toggleVerticalFlip(actor2.flip));
    }

    /**
     * Both vectors are cleared on entry and again at the end, so callers can pass the same scratch
     * vectors each frame. Each pair is tested once (j starts at i + 1), and a hit adds two entries
     * so colliders[n] is told about others[n]. Example: A at index 0 hits B at index 2, colliders
     * holds B, A and others holds A, B, and both get onCollide. All pairs are found before any
     * callback runs.
     */
    public static void resolveCollisions(Vector actors, Vector colliders, Vector others) {
        colliders.removeAllElements();
        others.removeAllElements();

        Actor actori, actorj;
        int size = actors.size();
        for (int i=0; i<size; i++) {
            actori = (Actor) actors.elementAt(i);
            if (actori == null || !actori.collidable) continue;
            for (int j=i+1; j<size; j++) {
                actorj = (Actor) actors.elementAt(j);
                if (actori != actorj && actorj != null && actorj.collidable) {
                   if (Actor.collides(actori, actorj)) {
                       colliders.addElement(actorj);
                       others.addElement(actori);
                       colliders.addElement(actori);
                       others.addElement(actorj);
                   }
                } 
            }
        }
        // collide actors
        for (int i=0; i<colliders.size(); i++) {
            ((Actor) colliders.elementAt(i)).onCollide((Actor) others.elementAt(i));
        }
        colliders.removeAllElements();
        others.removeAllElements();
    }

    /**
     * Inverts bit 0 and keeps the other bits: 0 gives 1, 1 gives 0, 5 gives 4.
     */
    public static int toggleVerticalFlip(int flip) {
        if ((flip & 0x1) != 0) {
            return flip & 0xfffffffe;
        } else {
            return flip | 0x1;
        }
    }

    public final void setSpeed(int speedX, int speedY) {
        this.speedX = speedX;
        this.speedY = speedY;
    }

    public void setPosition(int newX, int newY) {
        this.posX = newX;
        this.posY = newY;
    }

    public void setPositionScaled(int x, int y) {
        this.posX = x * Constants.scale; 
        this.posY = y * Constants.scale;
    }

    public final void setSize(int width, int height) {
        this.width = (short) width;
        this.height = (short) height;
    }

    public final void setGob(GobId newgobid) {
        Dimensions currentGob;
        // When the gob is not loaded, gobId, paintMode and size keep their previous values.
        if ((currentGob = GameScreen.gobScreen.getGob(newgobid)) == null) {
            new StringBuffer("Actor.setGob - trying to set not loaded GOB: ").append(newgobid).toString();
            return;
        }
        // paint as a gob
        paintMode = 0;
        gobId = newgobid;
        // also resize this actor to new gob dimensions
        width = currentGob.width;
        height = currentGob.height;
    }

    public final Dimensions getCurrentGob() {
        if (gobId != null) {
            return GameScreen.gobScreen.getGob(gobId);
        } else
            return null;
    }

    public void update(int deltaMs, int dte) {
        // Only moveMode 1 moves the actor; with any other mode the animation still steps.
        switch(this.moveMode) {
            case 0x01: move(dte);
            break;
            default:
        }
        stepAnimation(deltaMs);
    }

    public final void stepAnimation(int deltaMs) {
        AnimatedSprite sprite;
        // Frozen actors and actors without a slot keep their animFinished value; otherwise it
        // becomes true once the sprite reports it is no longer active for this delta.
        if (animId > 0 && !frozen && (sprite = GameScreen.animScreen.getAnimation(animId)) != null) {
            animFinished = !sprite.isActive(deltaMs);
        }
    }

    public final void move(int dte) {
        // Each axis adds speed times dte, the product taken with MathUtil.multiply.
        int deltaX = MathUtil.multiply(dte, speedX);
        int deltaY = MathUtil.multiply(dte, speedY);
        this.posX += deltaX;
        this.posY += deltaY;
    }

    public void paintExtra(Graphics g, GameCanvas canvas, int x, int y) {
    }

    /**
     * Draws at the x and y the caller passes; posX and posY are not read here.
     */
    public void paint(Graphics g, GameCanvas map, int x, int y) {
        Dimensions gob;
        switch (paintMode) {
            case 0x00: // GOB
                if ((gob = GameScreen.gobScreen.getGob(gobId)) != null) {
                    gob.draw(g, x, y, flip);
                } else
                    new StringBuffer("Layer.paint - trying to paint a not loaded Gob: ").append(gobId).toString();
            break;
            case 0x02: // ANIMATION
                // draw animation
                AnimatedSprite sprite;
                // An unset or freed slot yields null from getAnimation, so nothing is drawn.
                if ((sprite = GameScreen.animScreen.getAnimation(animId)) != null) {
                    sprite.draw(g, x, y, flip);
                }
            break;
            case 0x03: // OUTLINE
                paintOutline(g, x, y);
            break;
            case 0x0b: // EXTRA
                paintExtra(g, map, x, y);
            break;

            default:
        }
    }

    public final void paintOutline(Graphics g, int dx, int dy) {
        g.setColor(outlineColor); 
        // Size comes from width and height, which match the gob after setGob.
        g.drawRect(dx, dy, width, height);
    }

    /**
     * The copy is made through Entity.createEntity(entityType), so a subclass with a registered
     * type gets the same class; the i and j arguments are not read. An animation gets its own new
     * slot from copyAnimation instead of sharing animId, so releasing one copy leaves the other
     * intact, while gobId is shared. facing, tag, layer and controller are not copied.
     */
    public Actor cloneActor(short i, short  j) {
        Actor actor = (Actor) Entity.createEntity(entityType);
        actor.layerIndex = this.layerIndex;
        actor.moveMode = this.moveMode;
        actor.paintMode = this.paintMode;
        actor.flip = this.flip;
        actor.visible = this.visible;
        actor.collidable = this.collidable;
        actor.width = this.width;
        actor.height = this.height;
        actor.frozen = this.frozen;
        actor.animFinished = this.animFinished;
        if (this.animId > 0)
            actor.animId = GameScreen.animScreen.copyAnimation(this.animId);
        actor.gobId = this.gobId;
        actor.outlineColor = this.outlineColor;
        actor.posX = this.posX;
        actor.posY = this.posY;
        actor.speedX = this.speedX;
        actor.speedY = this.speedY;

        return actor;
    } 
}
