/*
 * Drives the player-controlled sprite each frame. update reads key state into held and pressed
 * flags, then lets updateActions handle throws, carrying, flight jumps and jump timeouts. Unless
 * that step reports a state change, update moves the sprite with the step method for its moveMode
 * and state, and scrollAndSteer then scrolls the camera and applies sideways steering. Positions
 * and speeds are MathUtil fixed-point values: state 0 is directional movement with double-tap
 * jumps, state 1 is flight and state 2 is a timed jump, while moveMode 101 is keypad control and
 * 102 and 103 are automatic run and idle modes. A normal and a carry set of animation ids are
 * registered once with GameScreen.animScreen and copied into the active fields, and picking up a
 * type-10 actor swaps in the carry set until it is thrown or spent. The carried actor is held as
 * an index into controller and repositioned every frame while carried.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Inherited fields such as posX, posY, animId, animFinished, gobId and lifeTimer are shared with
 * FlyGameActor; lifeTimer serves both as the double-tap window in state 0 and as the jump
 * countdown in state 2.
 */
public final class PlayerSprite extends FlyGameActor
{
    public Building target;
    public boolean moved;
    public boolean grounded;
    public boolean isDead;
    public boolean hurt;
    public boolean finished;
    /**
     * Fixed-point angle whose integer part indexes MathUtil's cos and sin tables in jumpStep;
     * setState(2) sets it from jumpDirection, and setState(1) and onStart reset it to 0.
     */
    public int jumpAngle;
    public boolean isActive;
    /**
     * Impulse strength consumed by decayImpulse: while positive it drops by dt*decayRate each
     * frame and is scaled by impulseDirX and impulseDirY into offsetX and offsetY.
     */
    public int movementAcceleration;
    public int impulseDirX;
    public int impulseDirY;
    /**
     * Extra fixed-point velocity: offsetX is added to forward speed in chaseStep, fallStep and the
     * camera scroll, while offsetY is added to vertical speed only in chaseStep.
     */
    public int offsetX;
    public int offsetY;
    /**
     * Amount per unit of dt removed from movementAcceleration and from the offsets; the
     * constructor sets it to 1.0 in fixed point.
     */
    public int decayRate;
    /**
     * setState gives 0, 1 and 2 their entry setup; 666 and any other value are only stored.
     */
    public short state;
    /**
     * Vertical position that tickIdle pulls the sprite toward in moveMode 103, state 0.
     */
    public int targetY;
    /**
     * 800 marks an upward tap or jump and 801 a downward one; the last tap's value is kept so a
     * second tap in the same direction can be recognised as a jump.
     */
    public int jumpDirection;
    /**
     * Controller index of the actor a thrown projectile aims at; 0 means no target, and
     * throwProjectile then uses a fixed throw instead.
     */
    public int targetIndex;
    
    /**
     * Fixed-point scale on speed used by currentSpeed and baseSpeed; scrollAndSteer adds extra
     * sideways pushes when it is 0 or differs from 1.0.
     */
    public int speedMultiplier;
    
    private int speedFactor;
    
    /**
     * When set, readControls swaps opposite keys: both axes in state 0, left and right only in
     * state 1, and nothing during a jump.
     */
    public boolean controlsInverted;
    
    /**
     * True while an actor is held; carriedActorIndex is only meaningful then, and throwProjectile
     * resets it to 0.
     */
    public boolean carrying;
    public int carriedActorIndex;

    /**
     * Speed of a projectile thrown at a target actor
     */
    public static final int THROW_SPEED = Constants.scaleXFixed(300);
    
    /**
     * Held flags are sampled with isHeld every frame and drive continuous movement, while Pressed
     * flags come from isPressed and trigger one-off taps, throws and jumps.
     */
    public boolean jumpPressed;
    public boolean upHeld;
    public boolean downHeld;
    public boolean leftHeld;
    public boolean rightHeld;
    public boolean firePressed;
    public boolean upPressed;
    public boolean downPressed;
    public boolean leftPressed;
    public boolean rightPressed;
    /**
     * Active animation ids read by the state logic; each points into either the normal or the
     * carry set below and is reassigned when carrying starts or stops.
     */
    public short flyIdleAnim;
    public short flyStartAnim;
    public short jumpUpAnim;
    public short idleAnim;
    public short downTapAnim;
    public short leftTapAnim;
    public short upTapAnim;
    public short rightTapAnim;
    public short jumpDownAnim;
    /**
     * Animation to return to once a throw animation finishes; updateActions restores it only when
     * it is above 0.
     */
    public short previousAnim;
    /**
     * Set once to the base throw animation; readControls will not switch to idle while this
     * animation is current.
     */
    public short throwingAnim;
    public short throwAnim;
    public short flyThrowAnim;
    public short moveUpAnim;
    public short moveDownAnim;
    public short moveLeftAnim;
    public short moveRightAnim;
    /**
     * Registered ids of the normal and carry variants, copied into the active fields above;
     * onStart and onCollide also select some normal ids directly.
     */
    public short normalFlyIdleAnim;
    public short carryFlyIdleAnim;
    public short normalFlyStartAnim;
    public short carryFlyStartAnim;
    public short normalJumpUpAnim;
    public short carryJumpUpAnim;
    public short normalJumpDownAnim;
    public short carryJumpDownAnim;
    public short carryIdleAnim;
    public short normalIdleAnim;
    public short carryLeftTapAnim;
    public short normalLeftTapAnim;
    public short carryRightTapAnim;
    public short normalRightTapAnim;
    public short carryMoveUpAnim;
    public short normalMoveUpAnim;
    public short carryMoveDownAnim;
    public short normalMoveDownAnim;
    public short carryMoveLeftAnim;
    public short normalMoveLeftAnim;
    public short carryMoveRightAnim;
    public short normalMoveRightAnim;
    public short normalDownTapAnim;
    public short normalUpTapAnim;
    public short carryDownTapAnim;
    public short carryUpTapAnim;
    /**
     * Throw animations are shared by both sets, so picking up a carried actor leaves throwAnim and
     * flyThrowAnim unchanged.
     */
    public short baseThrowAnim;
    public short baseFlyThrowAnim;
    
    /**
     * Actor whose position is the view origin; scrollAndSteer moves it, and the sprite's
     * screen-space limits are measured against its posX.
     */
    public Actor camera;
    /**
     * Sign applied in currentSpeed and baseSpeed after scaling; initialised to 1.
     */
    public int speedSign;
    /**
     * Base horizontal speed copied from LevelScreen.instance.playerSpeed in initAnims; jump speed
     * and the untargeted throw speeds are derived from it.
     */
    public int speed;
    /**
     * Fixed-point vertical speed of 150.0, used by chaseStep while up or down is held.
     */
    private int verticalSpeed;
    
    /**
     * GameScreen.animScreen and LevelScreen.instance must both exist before construction, because
     * initAnims registers animations with the first and reads the player speed from the second.
     */
    public PlayerSprite(final Actor camera) {
        super();
        this.moved = false;
        this.grounded = false;
        this.isDead = false;
        this.hurt = false;
        this.finished = false;
        this.isActive = true;
        this.movementAcceleration = 0;
        this.impulseDirX = 0;
        this.impulseDirY = 0;
        this.offsetX = 0;
        this.offsetY = 0;
        this.decayRate = MathUtil.fromInt(1);
        this.controlsInverted = false;
        this.carrying = false;
        this.speedSign = 1;
        this.verticalSpeed = MathUtil.fromInt(150);
        this.entityType = 111;
        this.camera = camera;
        this.target = null;
        this.moved = false;
        this.grounded = false;
        this.isDead = false;
        this.hurt = false;
        this.finished = false;
        this.kindFlags = 0;
        this.paintMode = 11;
        this.collidable = true;
        this.visible = true;
        this.width = 10;
        this.height = 10;
        // Starts in keypad mode 101 at state 0 with its origin at (5.0, 100.0); speedX and speedY
        // are overwritten by the step methods once updates run.
        this.moveMode = 101;
        this.state = 0;
        this.speedMultiplier = MathUtil.ONE;
        this.speedX = 18 * MathUtil.ONE;
        this.speedY = 1 * MathUtil.ONE;
        this.posX = 5 * MathUtil.ONE;
        this.posY = MathUtil.fromInt(100);
        this.initAnims();
    }
    
    /**
     * Registers every animation with GameScreen.animScreen, all of bank 34 and differing only in
     * the third argument, and keeps the returned ids. It then points the active fields at the
     * normal set, shows idle and copies the level's player speed.
     */
    private void initAnims() {
        this.speedMultiplier = MathUtil.ONE;
        this.speedFactor = MathUtil.ONE;
        this.speedSign = 1;
       
        this.normalIdleAnim = GameScreen.animScreen.addAnimation((short) 34, 10241, 4);
        this.normalFlyIdleAnim = GameScreen.animScreen.addAnimation((short) 34, 10241, 0);
        this.normalDownTapAnim = GameScreen.animScreen.addAnimation((short) 34, 10241, 8);
        this.normalUpTapAnim = GameScreen.animScreen.addAnimation((short) 34, 10241, 7);
       
        this.normalLeftTapAnim = GameScreen.animScreen.addAnimation((short) 34, 10241, 6);
        this.normalRightTapAnim = GameScreen.animScreen.addAnimation((short) 34, 10241, 5);
        
        this.normalFlyStartAnim = GameScreen.animScreen.addAnimation((short) 34, 10241, 1);
        this.normalJumpUpAnim = GameScreen.animScreen.addAnimation((short) 34, 10241, 2);

        this.normalJumpDownAnim = GameScreen.animScreen.addAnimation((short) 34, 10241, 27);
        
        this.normalMoveUpAnim = GameScreen.animScreen.addAnimation((short) 34, 10241, 31);
        
        this.normalMoveDownAnim = GameScreen.animScreen.addAnimation((short) 34, 10241, 30);
        
        this.normalMoveRightAnim = GameScreen.animScreen.addAnimation((short) 34, 10241, 37);
        
        this.normalMoveLeftAnim = GameScreen.animScreen.addAnimation((short) 34, 10241, 38);
       
        this.carryIdleAnim = GameScreen.animScreen.addAnimation((short) 34, 10241, 13);
        this.carryFlyIdleAnim = GameScreen.animScreen.addAnimation((short) 34, 10241, 9);
        this.carryDownTapAnim = GameScreen.animScreen.addAnimation((short) 34, 10241, 17);
        this.carryUpTapAnim = GameScreen.animScreen.addAnimation((short) 34, 10241, 16);
        this.carryLeftTapAnim = GameScreen.animScreen.addAnimation((short) 34, 10241, 15);
        this.carryRightTapAnim = GameScreen.animScreen.addAnimation((short) 34, 10241, 14);
        this.carryFlyStartAnim = GameScreen.animScreen.addAnimation((short) 34, 10241, 10);
        this.carryJumpUpAnim = GameScreen.animScreen.addAnimation((short) 34, 10241, 11);
        this.carryJumpDownAnim = GameScreen.animScreen.addAnimation((short) 34, 10241, 28);
        this.carryMoveUpAnim = GameScreen.animScreen.addAnimation((short) 34, 10241, 33);
        this.carryMoveDownAnim = GameScreen.animScreen.addAnimation((short) 34, 10241, 32);
        this.carryMoveRightAnim = GameScreen.animScreen.addAnimation((short) 34, 10241, 39);
        this.carryMoveLeftAnim = GameScreen.animScreen.addAnimation((short) 34, 10241, 40);
        GameScreen.animScreen.addAnimation((short) 34, 10241, 26);
        GameScreen.animScreen.addAnimation((short) 34, 10241, 25);
        
        this.baseThrowAnim = GameScreen.animScreen.addAnimation((short) 34, 10241, 36);
        GameScreen.animScreen.addAnimation((short) 34, 10241, 36);
        GameScreen.animScreen.addAnimation((short) 34, 10241, 36);
        GameScreen.animScreen.addAnimation((short) 34, 10241, 36);

        this.baseFlyThrowAnim = GameScreen.animScreen.addAnimation((short) 34, 10241, 44);
        GameScreen.animScreen.addAnimation((short) 34, 10241, 44);
        GameScreen.animScreen.addAnimation((short) 34, 10241, 44);
        GameScreen.animScreen.addAnimation((short) 34, 10241, 44);
       
        // The sprite starts with the normal set; pickUpProjectile switches to the carry set later.
        this.downTapAnim = this.normalDownTapAnim;
        this.upTapAnim = this.normalUpTapAnim;
        this.idleAnim = this.normalIdleAnim;
        this.leftTapAnim = this.normalLeftTapAnim;
        this.rightTapAnim = this.normalRightTapAnim;
        this.flyIdleAnim = this.normalFlyIdleAnim;
        this.flyStartAnim = this.normalFlyStartAnim;
        this.jumpUpAnim = this.normalJumpUpAnim;
        this.jumpDownAnim = this.normalJumpDownAnim;
        this.moveUpAnim = this.normalMoveUpAnim;
        this.moveDownAnim = this.normalMoveDownAnim;
        this.moveLeftAnim = this.normalMoveLeftAnim;
        this.moveRightAnim = this.normalMoveRightAnim;
        this.throwAnim = this.baseThrowAnim;
        this.flyThrowAnim = this.baseFlyThrowAnim;
        this.throwingAnim = this.baseThrowAnim;
        this.setAnim(this.idleAnim);
        // The speed is copied as an int, so later changes to LevelScreen.instance.playerSpeed are
        // not seen by this sprite.
        this.speed = LevelScreen.instance.playerSpeed;
    }
    
    /**
     * Only switches the id without rewinding, so callers that need the animation to start over
     * call reload on it themselves.
     */
    private void setAnim(final short animId) {
        this.animId = animId;
    }
    
    /**
     * Stores the state and applies its entry setup: graphic id, paint mode, speeds, jump angle and
     * starting animation, depending on the state.
     */
    public final void setState(final short state) {
        this.state = state;
        switch (this.state) {
            default: {
                return;
            }
            case 0: {
                // Ground state uses graphic 29 of bank 34 and the currently active idle animation.
                this.gobId = new GobId((short) 34, 29);
                
                this.paintMode = 11;
                this.setAnim(this.idleAnim);
               
                return;
            }
            case 1: {
                // Entering flight keeps forward speed, drops vertical speed and rewinds the
                // fly-start animation, so updateActions can switch to fly-idle once it finishes.
                this.speedX = this.currentSpeed();
                this.speedY = 0;
                this.jumpAngle = 0;
                this.gobId = new GobId((short) 34, 2);
                this.paintMode = 2;
                this.setAnim(this.flyStartAnim);
                GameScreen.animScreen.getAnimation(this.flyStartAnim).reload();
                return;
            }
            case 2: {
                // The angle follows the last tap direction; a downward jump also switches to
                // graphic 37, while an upward one keeps the current graphic.
                if (this.jumpDirection == 800) {
                    this.jumpAngle = MathUtil.fromInt(80);
                }
                if (this.jumpDirection == 801) {
                    this.gobId = new GobId((short) 34, 37);
                    this.jumpAngle = MathUtil.fromInt(280);
                }
               
                this.paintMode = 11;
                // Only the up-jump animation is rewound, whichever direction was chosen.
                GameScreen.animScreen.getAnimation(this.jumpUpAnim).reload();
                // Jump countdown of 1000, decremented by deltaMs in updateActions; the jump ends
                // early if the key is released after the timer drops below 750.
                this.lifeTimer = 1000;
                return;
            }
            case 666: {
                return;
            }
        }
    }
    
    public final void onStop() {
    }
    
    /**
     * Mode 102 gets a level run at currentSpeed with the normal idle or fly-idle animation for the
     * state, not the carry variant. Mode 103 ends a jump in progress by returning to state 0.
     */
    public final void onStart() {
        switch (this.moveMode) {
            default: {
                return;
            }
            case 102: {
                this.jumpAngle = 0;
                this.speedX = this.currentSpeed();
                this.speedY = 0;
                
                switch (this.state) {
                    case 0: {
                        this.setAnim(this.normalIdleAnim);
                        return;
                    }
                    case 1: {
                        this.setAnim(this.normalFlyIdleAnim);
                        
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            case 103: {
                if (this.state == 2) {
                    this.setState((short) 0);
                    return;
                }
                
                break;
            }
        }
    }
    
    /**
     * Reacts only to actors of entity type 315, which are cast to FlyGameActor. Touching type 30
     * or 33 plays a throw animation, and touching a targeted or enemy actor while carrying may use
     * up the carried actor.
     */
    public final void onCollide(final Actor actor) {
        if (actor.entityType == 315) {
            final FlyGameActor flyGameActor = (FlyGameActor) actor;

            switch (flyGameActor.typeId) {
                case 30:
                case 33:
                    // Saved so updateActions can return to it when the throw animation finishes.
                    this.previousAnim = this.animId;
                    
                    switch (this.state) {
                        case 0: {
                            this.setAnim(this.throwAnim);
                            break;
                        }
                        case 1: {
                            this.setAnim(this.flyThrowAnim);
                            break;
                        }
                    
                    }
                    
                    break;
            }
          
            // Type 114 enemies pass this check only if they are also targeted.
            if (this.carrying && (flyGameActor.isTargeted() || (flyGameActor.isEnemy() && flyGameActor.typeId != 114))) {
                final FlyGameActor carried = (FlyGameActor) controller.getActor(this.carriedActorIndex);
                // A type-10 carried actor is always spent here, and against types 36, 37 or 40 it
                // also sends the other actor to mode 353 and reports its score. Any other carried
                // type is spent against everything except a non-enemy 36, 37 or 40.
                if (carried.typeId == 10) {
                    if (flyGameActor.typeId == 36 || flyGameActor.typeId == 37 || flyGameActor.typeId == 40) {
                        flyGameActor.setMoveMode((short)353);
                        flyGameActor.reportScore();
                    }
                    carried.setMoveMode((short) 103);
                    this.carrying = false;
                }
                else if (flyGameActor.typeId != 36 && flyGameActor.typeId != 37 && flyGameActor.typeId != 40) {
                    carried.setMoveMode((short) 103);
                    this.carrying = false;
                }
                else if (flyGameActor.isEnemy()) {
                    carried.setMoveMode((short) 103);
                    this.carrying = false;
                }
                // Still carrying means nothing was spent, so the carry animations stay in place.
                if (this.carrying) {
                    return;
                }
               
                // Restores the normal set and shows the matching idle animation for flight or
                // ground; in state 2 only the fields change.
                this.idleAnim = this.normalIdleAnim;
                this.leftTapAnim = this.normalLeftTapAnim;
                this.rightTapAnim = this.normalRightTapAnim;
                this.flyIdleAnim = this.normalFlyIdleAnim;
                this.flyStartAnim = this.normalFlyStartAnim;
                this.jumpUpAnim = this.normalJumpUpAnim;
                this.jumpDownAnim = this.normalJumpDownAnim;
                this.moveUpAnim = this.normalMoveUpAnim;
                this.moveDownAnim = this.normalMoveDownAnim;
                this.moveLeftAnim = this.normalMoveLeftAnim;
                this.moveRightAnim = this.normalMoveRightAnim;
                this.downTapAnim = this.normalDownTapAnim;
                this.upTapAnim = this.normalUpTapAnim;
                if (this.state == 1) {
                    this.setAnim(this.normalFlyIdleAnim);
                    return;
                }
                if (this.state == 0) {
                    this.setAnim(this.normalIdleAnim);
                }
            }
        }
    }
    
    /**
     * Worked: with movementAcceleration 3.0, dt*decayRate 0.5 and impulseDirX 1.0, acceleration
     * becomes 2.5, offsetX is rebuilt as 2.5 and then reduced to 2.0. Once acceleration is no
     * longer positive, both offsets are zeroed.
     */
    private void decayImpulse(final int dt) {
        this.moved = false;
        if (this.movementAcceleration > 0) {
            this.movementAcceleration -= MathUtil.multiply(dt, this.decayRate);
            this.offsetX = MathUtil.multiply(this.movementAcceleration, this.impulseDirX);
            this.offsetY = MathUtil.multiply(this.movementAcceleration, this.impulseDirY);
        }
        else {
            this.offsetX = 0;
            this.offsetY = 0;
        }
        // An offset within one whole unit of zero snaps to 0 instead of being reduced further.
        if (this.offsetX > MathUtil.fromInt(1)) {
            this.offsetX -= MathUtil.multiply(dt, this.decayRate);
        }
        else if (this.offsetX < MathUtil.fromInt(-1)) {
            this.offsetX += MathUtil.multiply(dt, this.decayRate);
        }
        else {
            this.offsetX = 0;
        }
        if (this.offsetY > MathUtil.fromInt(1)) {
            this.offsetY -= MathUtil.multiply(dt, this.decayRate);
            return;
        }
        if (this.offsetY < MathUtil.fromInt(-1)) {
            this.offsetY += MathUtil.multiply(dt, this.decayRate);
            return;
        }
        this.offsetY = 0;
    }
    
    /**
     * Input comes first, then actions, and movement runs only when updateActions returns false,
     * which it does except on the frame a jump starts or ends. Afterwards posY is pinned to the
     * level minimum, and once the level layers are ready, reaching that minimum forces flight
     * state 1.
     */
    public final void update(final int deltaMs, final int dt) {
        if (this.isActive) {
            this.readControls();
        }
       
        if (!this.updateActions(deltaMs)) {
            this.updateMovement(deltaMs, dt);
        }
       
        if (this.posY < LevelScreen.instance.minPlayerY) {
            this.posY = LevelScreen.instance.minPlayerY;
            if (LevelScreen.instance.layersReady) {
                this.setState((short) 1);
            }
        }
        
        LevelScreen.instance.unusedFlag = false;
    }
    
    /**
     * Samples keys into the held and pressed flags for the current moveMode and state, handles
     * taps and double-tap jumps in state 0, then resolves opposing keys and picks a movement
     * animation. Each direction is accepted from either of two key codes.
     */
    private void readControls() {
        // Mode 103 reads only left and right, never inverted, and leaves firePressed at its last
        // value; every other mode reads fire.
        if (this.moveMode == 103) {
            this.leftHeld = (GameScreen.canvas.isHeld((byte) 2) || GameScreen.canvas.isHeld((byte) 20));
            this.rightHeld = (GameScreen.canvas.isHeld((byte) 5) || GameScreen.canvas.isHeld((byte) 22));
        }
        else {
            this.firePressed = (GameScreen.canvas.isPressed((byte) 8) || GameScreen.canvas.isPressed((byte) 21));
        }
        if (this.moveMode == 101) {
            // Keypad mode keeps posY at or below maxPlayerY before any input is applied.
            if (this.posY >= LevelScreen.instance.maxPlayerY) {
                this.posY = LevelScreen.instance.maxPlayerY;
            }
            switch (this.state) {
                default: {
                    break;
                }
                case 0: {
                    // Inverted controls swap up/down and left/right
                    if (!this.controlsInverted) {
                        this.upHeld = (GameScreen.canvas.isHeld((byte) 1) || GameScreen.canvas.isHeld((byte) 18));
                        this.downHeld = (GameScreen.canvas.isHeld((byte) 6) || GameScreen.canvas.isHeld((byte) 24));
                        this.leftHeld = (GameScreen.canvas.isHeld((byte) 2) || GameScreen.canvas.isHeld((byte) 20));
                        this.rightHeld = (GameScreen.canvas.isHeld((byte) 5) || GameScreen.canvas.isHeld((byte) 22));
                        this.upPressed = (GameScreen.canvas.isPressed((byte) 1) || GameScreen.canvas.isPressed((byte) 18));
                        this.downPressed = (GameScreen.canvas.isPressed((byte) 6) || GameScreen.canvas.isPressed((byte) 24));
                        this.leftPressed = (GameScreen.canvas.isPressed((byte) 2) || GameScreen.canvas.isPressed((byte) 20));
                        this.rightPressed = (GameScreen.canvas.isPressed((byte) 5) || GameScreen.canvas.isPressed((byte) 22));
                    }
                    else {
                        this.upHeld = (GameScreen.canvas.isHeld((byte) 6) || GameScreen.canvas.isHeld((byte) 24));
                        this.downHeld = (GameScreen.canvas.isHeld((byte) 1) || GameScreen.canvas.isHeld((byte) 18));
                        this.leftHeld = (GameScreen.canvas.isHeld((byte) 5) || GameScreen.canvas.isHeld((byte) 22));
                        this.rightHeld = (GameScreen.canvas.isHeld((byte) 2) || GameScreen.canvas.isHeld((byte) 20));
                        this.upPressed = (GameScreen.canvas.isPressed((byte) 6) || GameScreen.canvas.isPressed((byte) 24));
                        this.downPressed = (GameScreen.canvas.isPressed((byte) 1) || GameScreen.canvas.isPressed((byte) 18));
                        this.leftPressed = (GameScreen.canvas.isPressed((byte) 5) || GameScreen.canvas.isPressed((byte) 22));
                        this.rightPressed = (GameScreen.canvas.isPressed((byte) 2) || GameScreen.canvas.isPressed((byte) 20));
                    }
                    // With no direction held, idle is shown unless a throw animation is playing.
                    if (!this.downHeld && !this.leftHeld && !this.rightHeld && !this.upHeld && this.animId != this.throwingAnim) {
                        this.setAnim(this.idleAnim);
                        break;
                    }
                    // At maxPlayerY, holding only up or down also shows idle; left or right keep
                    // the movement animations.
                    if (this.posY == LevelScreen.instance.maxPlayerY && !this.leftHeld && !this.rightHeld && this.animId != this.throwingAnim) {
                        this.setAnim(this.idleAnim);
                        break;
                    }
                    if (this.upPressed) {
                        // A second tap while the timer runs starts a jump
                        if (this.lifeTimer > 0 && this.jumpDirection == 800) {
                            this.setState((short) 2);
                        }
                        else {
                            this.setAnim(this.upTapAnim);
                            // The 500 window is counted down by deltaMs in updateMovement. Worked:
                            // at 100 per frame, a second up tap on any of the next four frames
                            // still sees lifeTimer above 0 and jumps.
                            this.lifeTimer = 500;
                            this.jumpDirection = 800;
                            GameScreen.animScreen.getAnimation(this.animId).reload();
                        }
                    }
                    else if (this.downPressed) {
                        // Mirrors the up case with direction 801; a tap in the other direction
                        // restarts the window instead of jumping.
                        if (this.lifeTimer > 0 && this.jumpDirection == 801) {
                            this.setState((short) 2);
                        }
                        else {
                            this.setAnim(this.downTapAnim);
                            this.lifeTimer = 500;
                            this.jumpDirection = 801;
                            final AnimatedSprite animation;
                            if ((animation = GameScreen.animScreen.getAnimation(this.animId)) != null) {
                                animation.reload();
                            }
                        }
                    }
                    else if (this.leftPressed) {
                        // Left and right taps only play a tap animation and leave the jump timer
                        // alone.
                        this.setAnim(this.leftTapAnim);
                        GameScreen.animScreen.getAnimation(this.animId).reload();
                    }
                    else {
                        if (this.rightPressed) {
                            this.setAnim(this.rightTapAnim);
                            GameScreen.animScreen.getAnimation(this.animId).reload();
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 1: {
                    // Flight reads left and right only; jumpPressed combines a fresh press of key
                    // 1 with key 18 being held.
                    if (!this.controlsInverted) {
                        this.leftHeld = (GameScreen.canvas.isHeld((byte) 2) || GameScreen.canvas.isHeld((byte) 20));
                        this.rightHeld = (GameScreen.canvas.isHeld((byte) 5) || GameScreen.canvas.isHeld((byte) 22));
                    }
                    else {
                        this.leftHeld = (GameScreen.canvas.isHeld((byte) 5) || GameScreen.canvas.isHeld((byte) 22));
                        this.rightHeld = (GameScreen.canvas.isHeld((byte) 2) || GameScreen.canvas.isHeld((byte) 20));
                    }
                    this.jumpPressed = (GameScreen.canvas.isPressed((byte) 1) || GameScreen.canvas.isHeld((byte) 18));
                    break;
                }
                case 2: {
                    // During a jump only up and down are read, without inversion, so updateActions
                    // can end the jump when the key is released.
                    this.upHeld = (GameScreen.canvas.isHeld((byte) 1) || GameScreen.canvas.isHeld((byte) 18));
                    this.downHeld = (GameScreen.canvas.isHeld((byte) 6) || GameScreen.canvas.isHeld((byte) 24));
                    break;
                }
            }
        }
       
        // Opposing keys resolve in favour of up and left: down and right are cleared whenever both
        // keys of a pair are held.
        if (this.upHeld && this.downHeld) {
            this.downHeld = !this.upHeld;
        }

        if (this.leftHeld && this.rightHeld) {
            this.rightHeld = !this.leftHeld;
        }

        this.pickMoveAnim();
    }
    
    /**
     * Acts only in keypad ground state, and only once the current animation has finished. Later
     * checks overwrite earlier ones, so a diagonal shows the left or right animation.
     */
    private void pickMoveAnim() {
       
        if (this.moveMode == 101 && this.state == 0) {
            if (this.upHeld && this.animFinished) {
                 this.setAnim(this.moveUpAnim);
            }
            if (this.downHeld && this.animFinished) {
                this.setAnim(this.moveDownAnim);
            }
            if (this.leftHeld && this.animFinished) {
                this.setAnim(this.moveLeftAnim);
            }
            if (this.rightHeld && this.animFinished) {
                this.setAnim(this.moveRightAnim);
            }
           
        }
    }
    
    /**
     * Decays the impulse, advances the position with the step method for the current mode and
     * state, then scrolls the camera; stepX stays 0 when no branch matches.
     */
    private void updateMovement(final int deltaMs, final int dt) {
        this.decayImpulse(dt);
        int stepX = 0;
        
        if (this.moveMode == 101) {
            switch (this.state) {
                case 0: {
                    stepX = this.chaseStep(dt);
                   
                    // Counts down the double-tap window; it may dip below zero for one frame
                    // before being pinned to 0, and taps treat any value up to 0 as expired.
                    if (this.lifeTimer > 0) {
                        this.lifeTimer -= deltaMs;
                    }
                    else {
                        this.lifeTimer = 0;
                    }
                    break;
                }
                case 1: {
                    stepX = this.fallStep(dt);
                    break;
                }
                case 2: {
                    // Sideways steering is disabled while jumping; jumpStep and fallStep both then
                    // add speedY*dt to posY, since jumpStep leaves its speedY in place.
                    this.leftHeld = false;
                    this.rightHeld = false;
                   
                    this.jumpStep(dt);
                    stepX = this.fallStep(dt);
                    break;
                }
            }
        }
        else if (this.moveMode == 103 && this.state == 0) {
            // Idle mode shows the idle animation every frame while tickIdle pulls the sprite
            // toward targetY.
            this.setAnim(this.idleAnim);
            stepX = this.tickIdle(dt);
        }
        else if (this.moveMode == 102 || (this.moveMode == 103 && this.state == 1)) {
            // Mode 102, or mode 103 in flight, runs forward at currentSpeed.
            stepX = this.runStep(dt);
        }
        this.scrollAndSteer(stepX, dt);
    }
    
    /**
     * Finishes throw animations, keeps the active set in step with carrying, positions the carried
     * actor, starts flight jumps, throws, and times out jumps. It returns true when the state has
     * just changed to or from a jump, telling update to skip movement for this frame.
     */
    private boolean updateActions(final int deltaMs) {
        this.stepAnimation(deltaMs);
        // A finished throw is rewound for next time and the animation saved before it is restored.
        if ((this.animId == this.flyThrowAnim || this.animId == this.throwAnim) && this.animFinished) {
            GameScreen.animScreen.getAnimation(this.animId).reload();
           
            if (this.previousAnim > 0) {
                this.setAnim(this.previousAnim);
            }
        }
        // Without a carried actor, the active set is forced back to normal every frame.
        if (!this.carrying) {
            this.idleAnim = this.normalIdleAnim;
            this.leftTapAnim = this.normalLeftTapAnim;
            this.rightTapAnim = this.normalRightTapAnim;
            this.flyIdleAnim = this.normalFlyIdleAnim;
            this.flyStartAnim = this.normalFlyStartAnim;
            this.jumpUpAnim = this.normalJumpUpAnim;
            this.jumpDownAnim = this.normalJumpDownAnim;
            this.moveUpAnim = this.normalMoveUpAnim;
            this.moveDownAnim = this.normalMoveDownAnim;
            this.moveLeftAnim = this.normalMoveLeftAnim;
            this.moveRightAnim = this.normalMoveRightAnim;
            this.downTapAnim = this.normalDownTapAnim;
            this.upTapAnim = this.normalUpTapAnim;
            switch (this.state) {
                
                case 0: {
                    if (!this.downHeld && !this.leftHeld && !this.rightHeld && !this.upHeld && this.animFinished) {
                        this.setAnim(this.idleAnim);
                    }
                    break;
                }
               
                case 1: {
                    if (this.animFinished) {
                            this.setAnim(this.flyIdleAnim);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
        else {
            // Keep the carried actor attached to the sprite
            final FlyGameActor carried;
            // A missing controller entry ends carrying.
            if ((carried = (FlyGameActor) controller.getActor(this.carriedActorIndex)) == null) {
                this.carrying = false;
            }
            else if (this.state == 1) {
                final Dimensions gob;
                carried.setPosition(this.posX + MathUtil.fromInt((((gob = GameScreen.gobScreen.getGob(this.gobId)).width >> 1))), this.posY + MathUtil.fromInt(gob.height >> 1));
            }
            else if (this.animId != this.upTapAnim && this.animId != this.downTapAnim && this.animId != this.rightTapAnim && this.animId != this.idleAnim && this.animId != this.flyIdleAnim && this.animId != this.jumpUpAnim && this.animId != this.flyStartAnim) {
                final Dimensions gob;
                carried.setPosition(this.posX + MathUtil.fromInt(((gob = GameScreen.gobScreen.getGob(new GobId((short) 34, 33))).width >> 1)), this.posY + MathUtil.fromInt(gob.height >> 2));
            }
            else {
                final Dimensions gob;
                carried.setPosition(this.posX + MathUtil.fromInt(((gob = GameScreen.gobScreen.getGob(this.gobId)).width >> 1)) - Constants.scaleXFixed(3), this.posY - MathUtil.fromInt(gob.height >> 2));
            }
        }
         // A jump from flight always goes upward and skips this frame's movement.
         if (this.moveMode == 101 && this.state == 1 && this.jumpPressed) {
            this.jumpDirection = 800;
            this.setState((short) 2);
            return true;
        }
         if (this.firePressed && this.carrying && !LevelScreen.instance.unusedFlag) {
            // The projectile is looked up before throwProjectile clears carrying and the index,
            // and is then put into mode 102.
            final Actor projectile = controller.getActor(this.carriedActorIndex);
            this.throwProjectile(this.carriedActorIndex);
            projectile.setMoveMode((short) 102);
        }
        else if (this.firePressed && !this.carrying) {
            // Fire with empty hands still plays a throw animation and returns to the saved one
            // when it finishes.
            this.previousAnim = this.animId;
           
            switch (this.state) {
                case 1: {
                    this.setAnim(this.flyThrowAnim);
                    break;
                }
                default: {
                    this.setAnim(this.throwAnim);
                    break;
                }
            }
        }
        if (this.state == 1) {
            if (this.animId == this.flyStartAnim && this.animFinished) {
                this.setAnim(this.flyIdleAnim);
            }
        }
        else if (this.state == 2) {
            // Worked: setState(2) sets 1000, and after 300 of deltaMs with up released the timer
            // is 700, below 750, so the up-jump ends. With up held, the jump runs until the timer
            // reaches 0 or posY reaches maxPlayerY.
            this.lifeTimer -= deltaMs;
            if (this.jumpDirection == 800 && ((!this.upHeld && this.lifeTimer < 750) || this.posY >= LevelScreen.instance.maxPlayerY || this.lifeTimer <= 0)) {
                this.setAnim(this.upTapAnim);
                this.setState((short) 0);
                this.lifeTimer = 0;
                return true;
            }
            // A downward jump ends the same way on release, timeout or reaching minPlayerY; both
            // endings show the up-tap animation.
            if (this.jumpDirection == 801 && ((!this.downHeld && this.lifeTimer < 750) || this.posY <= LevelScreen.instance.minPlayerY || this.lifeTimer <= 0)) {
                this.setAnim(this.upTapAnim);
                this.setState((short) 0);
                this.lifeTimer = 0;
                return true;
            }
        }
        return false;
    }
    
    /**
     * Moves along the jump angle at twice the base speed, using the cos and sin table entries for
     * speedX and speedY. At or beyond maxPlayerY the index is shifted right by 2, so 80 becomes 20
     * and 280 becomes 70. posX only moves while the sprite's screen x stays inside the scaled
     * margins, but the full stepX is returned either way.
     */
    private int jumpStep(final int dt) {
        int angle = MathUtil.toInt(this.jumpAngle);
        if (this.posY >= LevelScreen.instance.maxPlayerY) {
            angle >>= 2;
        }
        this.speedX = MathUtil.multiply(2 * this.speed, MathUtil.cosTable[angle]);
        this.speedY = MathUtil.multiply(2 * this.speed, MathUtil.sinTable[angle]);
        
        final int stepX = MathUtil.multiply(dt, this.speedX);
        final int stepY = MathUtil.multiply(dt, this.speedY);
        final int screenX;
        if ((screenX = MathUtil.toInt(this.posX - this.camera.posX)) - MathUtil.toInt(Constants.scaleXFixed(17)) >= 16 && screenX < Constants.width - MathUtil.toInt(Constants.scaleXFixed(35))) {
            this.posX += stepX;
        }
        this.posY += stepY;
        
        return stepX;
    }
    
    /**
     * Applies currentSpeed plus offsetX horizontally and whatever speedY holds vertically;
     * setState(1) zeroes speedY, so flight stays level unless speedY is changed elsewhere.
     */
    private int fallStep(final int dt) {
        final int stepX = MathUtil.multiply(dt, this.currentSpeed() + this.offsetX);
        final int stepY = MathUtil.multiply(dt, this.speedY);
        this.posX += stepX;
        this.posY += stepY;
        
        return stepX;
    }
    
    /**
     * Moves forward only while the sprite's screen x plus a scaled 17 stays at least 16 pixels
     * inside the right edge; the step is returned regardless, so the camera keeps scrolling.
     */
    private int runStep(final int dt) {
        final int stepX = MathUtil.multiply(dt, this.currentSpeed());
        if (MathUtil.toInt(this.posX - this.camera.posX) + MathUtil.toInt(Constants.scaleXFixed(17)) <= Constants.width - 16) {
            this.posX += stepX;
        }
        
        return stepX;
    }
    
    /**
     * Sets vertical speed to minus twice the gap to targetY. Worked: posY 10.0 and targetY 4.0
     * give speedY -12.0, which shrinks as the gap closes. Once the gap is under one whole unit,
     * speedY keeps its previous value.
     */
    private int tickIdle(final int dt) {
        this.speedX = this.currentSpeed();
        int distanceY;
        if (MathUtil.toInt(distanceY = this.posY - this.targetY) != 0) {
            this.speedY = -2 * distanceY;
        }
        final int stepX = MathUtil.multiply(dt, this.speedX);
        final int stepY = MathUtil.multiply(dt, this.speedY);
        this.posX += stepX;
        this.posY += stepY;
        
        return stepX;
    }
    
    /**
     * During a jump, the up or down jump animation is chosen by jumpDirection and drawn with the
     * inherited flip. Otherwise a non-positive id falls back to idle, and the animation is drawn
     * unflipped.
     */
    public final void paintExtra(final Graphics graphics, final GameCanvas gameCanvas, final int x, final int y) {
        if (this.state == 2) {
            if (this.jumpDirection == 800) {
                this.setAnim(this.jumpUpAnim);
            }
            if (this.jumpDirection == 801) {
                this.setAnim(this.jumpDownAnim);
            }
            GameScreen.animScreen.getAnimation(this.animId).draw(graphics, x, y, this.flip);
            return;
        }
        if (this.animId <= 0) {
            this.animId = this.idleAnim;
        }
        GameScreen.animScreen.getAnimation(this.animId).draw(graphics, x, y, 0);
    }
    
    /**
     * While already carrying, the index is not replaced and only the state's idle animation is
     * reselected. Only a type-10 carried actor switches to the carry animations; other types keep
     * the normal ones.
     */
    public final void pickUpProjectile(final int carriedActorIndex) {
        if (!this.carrying) {
            new StringBuffer("{ PROJECTILE } Projectile pickuped!").append(this.animId).toString();
            this.carrying = true;
            this.carriedActorIndex = carriedActorIndex;
            switch (((FlyGameActor) controller.getActor(this.carriedActorIndex)).typeId) {
                case 10:
                    this.idleAnim = this.carryIdleAnim;
                    this.leftTapAnim = this.carryLeftTapAnim;
                    this.rightTapAnim = this.carryRightTapAnim;
                    this.flyIdleAnim = this.carryFlyIdleAnim;
                    this.flyStartAnim = this.carryFlyStartAnim;
                    this.jumpUpAnim = this.carryJumpUpAnim;
                    this.jumpDownAnim = this.carryJumpDownAnim;
                    this.moveUpAnim = this.carryMoveUpAnim;
                    this.moveDownAnim = this.carryMoveDownAnim;
                    this.moveLeftAnim = this.carryMoveLeftAnim;
                    this.moveRightAnim = this.carryMoveRightAnim;
                    this.downTapAnim = this.carryDownTapAnim;
                    this.upTapAnim = this.carryUpTapAnim;
                    break;
                default:
                    break;
            }
        }
        switch (this.state) {
            case 0: {
                this.setAnim(this.idleAnim);
                return;
            }
            case 1: {
                this.setAnim(this.flyIdleAnim);
                break;
            }
        }
    }
    
    /**
     * Releases the carried actor and gives it a velocity. It is aimed at the target's centre at
     * THROW_SPEED when targetIndex names an existing actor; otherwise a fixed throw is used,
     * depending on moveMode.
     */
    private void throwProjectile(final int projectileIndex) {
        this.carrying = false;
        switch (this.state) {
            case 0: {
                this.setAnim(this.throwAnim);
                break;
            }
            case 1: {
                this.setAnim(this.flyThrowAnim);
                break;
            }
        }
        final Actor projectile = controller.getActor(projectileIndex);
        final Actor targetActor;
        if (this.targetIndex != 0) {
            targetActor = controller.getActor(this.targetIndex);
        }
        else {
            targetActor = null;
        }
        if (this.targetIndex != 0 && targetActor != null) {
            // Aim at the centre of the target actor
            final int aimX = targetActor.posX;
            final int aimY = targetActor.posY + MathUtil.fromInt(targetActor.height / 2);
            // Direction is measured from LevelScreen.instance.player's position and normalised by
            // the distance. Worked: deltaX 3.0 and deltaY 4.0 give distance 5.0, so speedX is 0.6
            // and speedY is 0.8 of THROW_SPEED.
            final int deltaX = aimX - LevelScreen.instance.player.posX;
            final int deltaY = aimY - LevelScreen.instance.player.posY;
            final int distance = MathUtil.sqrt(Math.abs(Math.abs(MathUtil.multiply(deltaX, deltaX)) + Math.abs(MathUtil.multiply(deltaY, deltaY))));
            projectile.speedX = MathUtil.multiply(THROW_SPEED, MathUtil.divideLong(deltaX, distance));
            projectile.speedY = MathUtil.multiply(THROW_SPEED, MathUtil.divideLong(deltaY, distance));
        }
        else if (this.moveMode == 103) {
            // Without a target, mode 103 throws straight ahead at three times speed; other modes
            // throw at speed with a vertical speed of -100.0.
            projectile.speedX = MathUtil.multiply(this.speed, MathUtil.fromInt(3));
            projectile.speedY = 0;
        }
        else {
            projectile.speedX = this.speed;
            projectile.speedY = MathUtil.fromInt(-100);
        }
        // 0 marks no carried actor, matching the no-target convention of targetIndex.
        this.carriedActorIndex = 0;
    }

    //Returns character current speed according to scale and direction
    private int currentSpeed() {
        // Worked: speed 40.0 with multiplier 0.5 and factor 1.0 gives 20.0, then multiplied by
        // speedSign.
        int result = MathUtil.multiply(this.speed, this.speedMultiplier);
        result = MathUtil.multiply(this.speedFactor, result);
        return this.speedSign * result;
    }
    //Returns base character speed according to scale and direction
    private int baseSpeed() {
        // Same as currentSpeed without speedFactor; scrollAndSteer uses it for the sideways
        // steering step.
        int result = MathUtil.multiply(this.speed, this.speedMultiplier);
        return this.speedSign * result;
    }

    /**
     * Holding up gives +verticalSpeed while posY is below maxPlayerY, and holding down gives
     * -verticalSpeed while posY is at least minPlayerY; otherwise vertical speed is 0. Forward
     * speed is currentSpeed plus offsetX, the same rate at which scrollAndSteer moves the camera.
     */
    private int chaseStep(final int dt) {
        final int maxY = LevelScreen.instance.maxPlayerY;
        final int minY = LevelScreen.instance.minPlayerY;
        int speedY;
        if (this.upHeld && this.posY < maxY) {
            speedY = this.verticalSpeed;
        }
        else if (this.downHeld && this.posY >= minY) {
            speedY = -this.verticalSpeed;
        }
        else {
            speedY = 0;
        }
        this.speedY = speedY;

        this.speedX = this.currentSpeed();
        final int stepX = MathUtil.multiply(dt, this.speedX + this.offsetX);
        final int stepY = MathUtil.multiply(dt, this.speedY + this.offsetY);
        this.posX += stepX;
        this.posY += stepY;
        
        return stepX;
    }
    
    /**
     * Scrolls the camera and cameraTarget forward by (currentSpeed + offsetX)*dt and recentres the
     * camera vertically on the sprite. Steering then moves the sprite relative to the view,
     * clamped to scaled margins. Finally camera.posY is kept between 0 and groundLevel minus the
     * screen height.
     */
    private void scrollAndSteer(final int stepX, final int dt) {
        final int scrollX = MathUtil.multiply(dt, this.currentSpeed() + this.offsetX);
        this.camera.posX += scrollX;
        this.camera.posY = this.posY - (Constants.heightFixed >> 1);
        
        LevelScreen.instance.cameraTarget.posX += scrollX;
        
        final int screenX;
        // Left steering is 1.5 times baseSpeed*dt. Worked: speed 40.0 and dt 0.1 move 6.0 back,
        // while right steering moves 4.0. Mode 102 never steers.
        if ((screenX = MathUtil.toInt(this.posX - this.camera.posX)) - MathUtil.toInt(Constants.scaleXFixed(19)) >= 16 && this.leftHeld && this.moveMode != 102) {
            this.posX -= 3 * MathUtil.multiply(this.baseSpeed(), dt) / 2;
            // With speedMultiplier 0, both extra pushes below apply, since 0 also differs from
            // 1.0.
            if (this.speedMultiplier == 0 && this.speedY != 0) {
                this.posX -= 3 * MathUtil.multiply(MathUtil.divide(MathUtil.fromInt(100), this.speedY), dt) / 4;
            }
            if (this.speedMultiplier != MathUtil.ONE && this.speedY != 0) {
                this.posX -= 3 * MathUtil.multiply(MathUtil.divide(MathUtil.fromInt(100), this.speedY), dt) / 4;
            }
            // Left steering stops at the camera x plus a scaled 19.
            if (MathUtil.toInt(this.posX) < MathUtil.toInt(this.camera.posX) + MathUtil.toInt(Constants.scaleXFixed(19))) {
                this.posX = this.camera.posX + Constants.scaleXFixed(19);
            }
        }
        else if (screenX + MathUtil.toInt(Constants.scaleXFixed(19)) <= Constants.width - 16 && this.rightHeld && this.moveMode != 102 && MathUtil.toInt(this.posX + MathUtil.multiply(this.currentSpeed(), dt)) <= MathUtil.toInt(this.camera.posX) + Constants.width - MathUtil.toInt(Constants.scaleXFixed(17))) {
            this.posX += MathUtil.multiply(this.baseSpeed(), dt);
            if (this.speedMultiplier == 0) {
                this.posX += MathUtil.multiply(MathUtil.fromInt(100), dt);
            }
            if (this.speedMultiplier != MathUtil.ONE && this.speedY != 0) {
                this.posX += MathUtil.multiply(MathUtil.divide(MathUtil.fromInt(100), this.speedY), dt);
            }
            if (MathUtil.toInt(this.posX) > MathUtil.toInt(this.camera.posX + Constants.widthFixed - Constants.scaleXFixed(30))) {
                this.posX = this.camera.posX + Constants.widthFixed - Constants.scaleXFixed(30);
            }
        }
        // Camera y is clamped at 0 first; the ground limit is only checked when camera y was not
        // negative.
        if (this.camera.posY < 0) {
            this.camera.posY = 0;
            return;
        }
        if (this.camera.posY > LevelScreen.instance.groundLevel - Constants.heightFixed) {
            this.camera.posY = LevelScreen.instance.groundLevel - Constants.heightFixed;
        }
    }
}
