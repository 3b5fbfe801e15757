package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PlayerSprite extends FlyGameActor
{
    public Marker marker;
    public boolean moved;
    public boolean grounded;
    public boolean isDead;
    public boolean hurt;
    public boolean finished;
    public int jumpAngle;
    public boolean isActive;
    public int movementAcceleration;
    public int impulseDirX;
    public int impulseDirY;
    public int offsetX;
    public int offsetY;
    public int decayRate;
    public short state;
    public int targetY;
    public int stage;
    public int targetIndex;
    
    public int directionSign;
    
    private int speedFactor;
    
    public boolean controlsInverted;
    
    public boolean carrying;
    public int carriedActorIndex;

    /**
     * Speed of a projectile thrown at a target actor
     */
    public static final int ATTACK_DISTANCE_TO_ACTOR = Constants.scaled(300);
    
    public boolean fireReady;
    public boolean upHeld;
    public boolean downHeld;
    public boolean leftHeld;
    public boolean rightHeld;
    public boolean firePressed;
    public boolean upPressed;
    public boolean downPressed;
    public boolean leftPressed;
    public boolean rightPressed;
    public short flyIdleAnim;
    public short flyStartAnim;
    public short jumpUpAnim;
    public short idleAnim;
    public short downTapAnim;
    public short leftTapAnim;
    public short upTapAnim;
    public short rightTapAnim;
    public short jumpDownAnim;
    public short previousAnim;
    public short throwingAnim;
    public short throwAnim;
    public short flyThrowAnim;
    public short moveUpAnim;
    public short moveDownAnim;
    public short moveLeftAnim;
    public short moveRightAnim;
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
    public short leftRunAnim;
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
    public short baseThrowAnim;
    public short baseFlyThrowAnim;
    
    public Actor camera;
    public int speedSign;
    public int speed;
    private int verticalSpeed;
    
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
        this.decayRate = MathUtil.scale(1);
        this.controlsInverted = false;
        this.carrying = false;
        this.speedSign = 1;
        this.verticalSpeed = MathUtil.scale(150);
        this.entityType = 111;
        this.camera = camera;
        this.marker = null;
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
        this.moveMode = 101;
        this.state = 0;
        this.directionSign = MathUtil.facingRight;
        this.speedX = 18 * MathUtil.unit;
        this.speedY = 1 * MathUtil.unit;
        this.posX = 5 * MathUtil.unit;
        this.posY = MathUtil.scale(100);
        this.initAnims();
    }
    
    private void initAnims() {
        this.directionSign = MathUtil.facingRight;
        this.speedFactor = MathUtil.facingRight;
        this.speedSign = 1;
       
        this.normalIdleAnim = Alien.animScreen.lookupId((short) 34, 10241, 4);
        this.normalFlyIdleAnim = Alien.animScreen.lookupId((short) 34, 10241, 0);
        this.normalDownTapAnim = Alien.animScreen.lookupId((short) 34, 10241, 8);
        this.normalUpTapAnim = Alien.animScreen.lookupId((short) 34, 10241, 7);
       
        this.leftRunAnim = Alien.animScreen.lookupId((short) 34, 10241, 6);
        this.normalRightTapAnim = Alien.animScreen.lookupId((short) 34, 10241, 5);
        
        this.normalFlyStartAnim = Alien.animScreen.lookupId((short) 34, 10241, 1);
        this.normalJumpUpAnim = Alien.animScreen.lookupId((short) 34, 10241, 2);

        this.normalJumpDownAnim = Alien.animScreen.lookupId((short) 34, 10241, 27);
        
        this.normalMoveUpAnim = Alien.animScreen.lookupId((short) 34, 10241, 31);
        
        this.normalMoveDownAnim = Alien.animScreen.lookupId((short) 34, 10241, 30);
        
        this.normalMoveRightAnim = Alien.animScreen.lookupId((short) 34, 10241, 37);
        
        this.normalMoveLeftAnim = Alien.animScreen.lookupId((short) 34, 10241, 38);
       
        this.carryIdleAnim = Alien.animScreen.lookupId((short) 34, 10241, 13);
        this.carryFlyIdleAnim = Alien.animScreen.lookupId((short) 34, 10241, 9);
        this.carryDownTapAnim = Alien.animScreen.lookupId((short) 34, 10241, 17);
        this.carryUpTapAnim = Alien.animScreen.lookupId((short) 34, 10241, 16);
        this.carryLeftTapAnim = Alien.animScreen.lookupId((short) 34, 10241, 15);
        this.carryRightTapAnim = Alien.animScreen.lookupId((short) 34, 10241, 14);
        this.carryFlyStartAnim = Alien.animScreen.lookupId((short) 34, 10241, 10);
        this.carryJumpUpAnim = Alien.animScreen.lookupId((short) 34, 10241, 11);
        this.carryJumpDownAnim = Alien.animScreen.lookupId((short) 34, 10241, 28);
        this.carryMoveUpAnim = Alien.animScreen.lookupId((short) 34, 10241, 33);
        this.carryMoveDownAnim = Alien.animScreen.lookupId((short) 34, 10241, 32);
        this.carryMoveRightAnim = Alien.animScreen.lookupId((short) 34, 10241, 39);
        this.carryMoveLeftAnim = Alien.animScreen.lookupId((short) 34, 10241, 40);
        Alien.animScreen.lookupId((short) 34, 10241, 26);
        Alien.animScreen.lookupId((short) 34, 10241, 25);
        
        this.baseThrowAnim = Alien.animScreen.lookupId((short) 34, 10241, 36);
        Alien.animScreen.lookupId((short) 34, 10241, 36);
        Alien.animScreen.lookupId((short) 34, 10241, 36);
        Alien.animScreen.lookupId((short) 34, 10241, 36);

        this.baseFlyThrowAnim = Alien.animScreen.lookupId((short) 34, 10241, 44);
        Alien.animScreen.lookupId((short) 34, 10241, 44);
        Alien.animScreen.lookupId((short) 34, 10241, 44);
        Alien.animScreen.lookupId((short) 34, 10241, 44);
       
        this.downTapAnim = this.normalDownTapAnim;
        this.upTapAnim = this.normalUpTapAnim;
        this.idleAnim = this.normalIdleAnim;
        this.leftTapAnim = this.leftRunAnim;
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
        this.speed = GameScreen.instance.scrollSpeed;
    }
    
    private void setAnim(final short animId) {
        this.animId = animId;
    }
    
    public final void setState(final short state) {
        this.state = state;
        switch (this.state) {
            default: {
                return;
            }
            case 0: {
                this.gobId = new ImageRef((short) 34, 29);
                
                this.paintMode = 11;
                this.setAnim(this.idleAnim);
               
                return;
            }
            case 1: {
                this.speedX = this.currentSpeed();
                this.speedY = 0;
                this.jumpAngle = 0;
                this.gobId = new ImageRef((short) 34, 2);
                this.paintMode = 2;
                this.setAnim(this.flyStartAnim);
                Alien.animScreen.getAnimation(this.flyStartAnim).restart();
                return;
            }
            case 2: {
                if (this.stage == 800) {
                    this.jumpAngle = MathUtil.scale(80);
                }
                if (this.stage == 801) {
                    this.gobId = new ImageRef((short) 34, 37);
                    this.jumpAngle = MathUtil.scale(280);
                }
               
                this.paintMode = 11;
                Alien.animScreen.getAnimation(this.jumpUpAnim).restart();
                this.lifeTimer = 1000;
                return;
            }
            case 666: {
                return;
            }
        }
    }
    
    public final void onReset() {
    }
    
    public final void onMoveModeChanged() {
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
    
    public final void onCollision(final Actor actor) {
        if (actor.entityType == 315) {
            final FlyGameActor flyGameActor = (FlyGameActor) actor;

            switch (flyGameActor.typeId) {
                case 30:
                case 33:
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
          
            if (this.carrying && (flyGameActor.isTargeted() || (flyGameActor.isEnemy() && flyGameActor.typeId != 114))) {
                final FlyGameActor carried = (FlyGameActor) controller.getActor(this.carriedActorIndex);
                final Actor actor2 = carried;
                if (carried.typeId == 10) {
                    if (flyGameActor.typeId == 36 || flyGameActor.typeId == 37 || flyGameActor.typeId == 40) {
                        flyGameActor.setMoveMode((short)353);
                        flyGameActor.reportScore();
                    }
                    actor2.setMoveMode((short) 103);
                    this.carrying = false;
                }
                else if (flyGameActor.typeId != 36 && flyGameActor.typeId != 37 && flyGameActor.typeId != 40) {
                    actor2.setMoveMode((short) 103);
                    this.carrying = false;
                }
                else if (flyGameActor.isEnemy()) {
                    actor2.setMoveMode((short) 103);
                    this.carrying = false;
                }
                if (this.carrying) {
                    return;
                }
               
                this.idleAnim = this.normalIdleAnim;
                this.leftTapAnim = this.leftRunAnim;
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
    
    private void moveHorizontal(final int n) {
        this.moved = false;
        if (this.movementAcceleration > 0) {
            this.movementAcceleration -= MathUtil.mulDiv(n, this.decayRate);
            this.offsetX = MathUtil.mulDiv(this.movementAcceleration, this.impulseDirX);
            this.offsetY = MathUtil.mulDiv((long) this.movementAcceleration, this.impulseDirY);
        }
        else {
            this.offsetX = 0;
            this.offsetY = 0;
        }
        if (this.offsetX > MathUtil.scale(1)) {
            this.offsetX -= MathUtil.mulDiv(n, this.decayRate);
        }
        else if (this.offsetX < MathUtil.scale(-1)) {
            this.offsetX += MathUtil.mulDiv(n, this.decayRate);
        }
        else {
            this.offsetX = 0;
        }
        if (this.offsetY > MathUtil.scale(1)) {
            this.offsetY -= MathUtil.mulDiv(n, this.decayRate);
            return;
        }
        if (this.offsetY < MathUtil.scale(-1)) {
            this.offsetY += MathUtil.mulDiv(n, this.decayRate);
            return;
        }
        this.offsetY = 0;
    }
    
    public final void update(final int n, final int n2) {
        if (this.isActive) {
            this.stepState();
        }
       
        if (!this.updateCollision(n)) {
            this.tickBlink(n, n2);
        }
       
        if (this.posY < GameScreen.instance.minY) {
            this.posY = GameScreen.instance.minY;
            if (GameScreen.instance.layersReady) {
                this.setState((short) 1);
            }
        }
        
        GameScreen.instance.unusedFlag = false;
    }
    
    private void stepState() {
        if (this.moveMode == 103) {
            this.leftHeld = (Alien.canvas.isHeld((byte) 2) || Alien.canvas.isHeld((byte) 20));
            this.rightHeld = (Alien.canvas.isHeld((byte) 5) || Alien.canvas.isHeld((byte) 22));
        }
        else {
            this.firePressed = (Alien.canvas.isPressed((byte) 8) || Alien.canvas.isPressed((byte) 21));
        }
        if (this.moveMode == 101) {
            if (this.posY >= GameScreen.instance.maxY) {
                this.posY = GameScreen.instance.maxY;
            }
            switch (this.state) {
                default: {
                    break;
                }
                case 0: {
                    // Inverted controls swap up/down and left/right
                    if (!this.controlsInverted) {
                        this.upHeld = (Alien.canvas.isHeld((byte) 1) || Alien.canvas.isHeld((byte) 18));
                        this.downHeld = (Alien.canvas.isHeld((byte) 6) || Alien.canvas.isHeld((byte) 24));
                        this.leftHeld = (Alien.canvas.isHeld((byte) 2) || Alien.canvas.isHeld((byte) 20));
                        this.rightHeld = (Alien.canvas.isHeld((byte) 5) || Alien.canvas.isHeld((byte) 22));
                        this.upPressed = (Alien.canvas.isPressed((byte) 1) || Alien.canvas.isPressed((byte) 18));
                        this.downPressed = (Alien.canvas.isPressed((byte) 6) || Alien.canvas.isPressed((byte) 24));
                        this.leftPressed = (Alien.canvas.isPressed((byte) 2) || Alien.canvas.isPressed((byte) 20));
                        this.rightPressed = (Alien.canvas.isPressed((byte) 5) || Alien.canvas.isPressed((byte) 22));
                    }
                    else {
                        this.upHeld = (Alien.canvas.isHeld((byte) 6) || Alien.canvas.isHeld((byte) 24));
                        this.downHeld = (Alien.canvas.isHeld((byte) 1) || Alien.canvas.isHeld((byte) 18));
                        this.leftHeld = (Alien.canvas.isHeld((byte) 5) || Alien.canvas.isHeld((byte) 22));
                        this.rightHeld = (Alien.canvas.isHeld((byte) 2) || Alien.canvas.isHeld((byte) 20));
                        this.upPressed = (Alien.canvas.isPressed((byte) 6) || Alien.canvas.isPressed((byte) 24));
                        this.downPressed = (Alien.canvas.isPressed((byte) 1) || Alien.canvas.isPressed((byte) 18));
                        this.leftPressed = (Alien.canvas.isPressed((byte) 5) || Alien.canvas.isPressed((byte) 22));
                        this.rightPressed = (Alien.canvas.isPressed((byte) 2) || Alien.canvas.isPressed((byte) 20));
                    }
                    if (!this.downHeld && !this.leftHeld && !this.rightHeld && !this.upHeld && this.animId != this.throwingAnim) {
                        this.setAnim(this.idleAnim);
                        break;
                    }
                    if (this.posY == GameScreen.instance.maxY && !this.leftHeld && !this.rightHeld && this.animId != this.throwingAnim) {
                        this.setAnim(this.idleAnim);
                        break;
                    }
                    if (this.upPressed) {
                        // A second tap while the timer runs starts a jump
                        if (this.lifeTimer > 0 && this.stage == 800) {
                            this.setState((short) 2);
                        }
                        else {
                            this.setAnim(this.upTapAnim);
                            this.lifeTimer = 500;
                            this.stage = 800;
                            Alien.animScreen.getAnimation(this.animId).restart();
                        }
                    }
                    else if (this.downPressed) {
                        if (this.lifeTimer > 0 && this.stage == 801) {
                            this.setState((short) 2);
                        }
                        else {
                            this.setAnim(this.downTapAnim);
                            this.lifeTimer = 500;
                            this.stage = 801;
                            final AnimatedSprite animation;
                            if ((animation = Alien.animScreen.getAnimation(this.animId)) != null) {
                                animation.restart();
                            }
                        }
                    }
                    else if (this.leftPressed) {
                        this.setAnim(this.leftTapAnim);
                        Alien.animScreen.getAnimation(this.animId).restart();
                    }
                    else {
                        if (this.rightPressed) {
                            this.setAnim(this.rightTapAnim);
                            Alien.animScreen.getAnimation(this.animId).restart();
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 1: {
                    if (!this.controlsInverted) {
                        this.leftHeld = (Alien.canvas.isHeld((byte) 2) || Alien.canvas.isHeld((byte) 20));
                        this.rightHeld = (Alien.canvas.isHeld((byte) 5) || Alien.canvas.isHeld((byte) 22));
                    }
                    else {
                        this.leftHeld = (Alien.canvas.isHeld((byte) 5) || Alien.canvas.isHeld((byte) 22));
                        this.rightHeld = (Alien.canvas.isHeld((byte) 2) || Alien.canvas.isHeld((byte) 20));
                    }
                    this.fireReady = (Alien.canvas.isPressed((byte) 1) || Alien.canvas.isHeld((byte) 18));
                    break;
                }
                case 2: {
                    this.upHeld = (Alien.canvas.isHeld((byte) 1) || Alien.canvas.isHeld((byte) 18));
                    this.downHeld = (Alien.canvas.isHeld((byte) 6) || Alien.canvas.isHeld((byte) 24));
                    break;
                }
            }
        }
       
        if (this.upHeld && this.downHeld) {
            this.downHeld = !this.upHeld;
        }

        if (this.leftHeld && this.rightHeld) {
            this.rightHeld = !this.leftHeld;
        }

        this.onEnter();
    }
    
    private void onEnter() {
       
        if (this.moveMode == 101 && this.state == 0) {
            if (this.upHeld && this.blocked) {
                 this.setAnim(this.moveUpAnim);
            }
            if (this.downHeld && this.blocked) {
                this.setAnim(this.moveDownAnim);
            }
            if (this.leftHeld && this.blocked) {
                this.setAnim(this.moveLeftAnim);
            }
            if (this.rightHeld && this.blocked) {
                this.setAnim(this.moveRightAnim);
            }
           
        }
    }
    
    private void tickBlink(final int actorIndex, final int dt) {
        this.moveHorizontal(dt);
        int speed = 0;
        
        if (this.moveMode == 101) {
            switch (this.state) {
                case 0: {
                    speed = this.chaseStep(dt);
                   
                    if (this.lifeTimer > 0) {
                        this.lifeTimer -= actorIndex;
                    }
                    else {
                        this.lifeTimer = 0;
                    }
                    break;
                }
                case 1: {
                    speed = this.fallStep(dt);
                    break;
                }
                case 2: {
                    this.leftHeld = false;
                    this.rightHeld = false;
                   
                    this.walkStep(dt);
                    speed = this.fallStep(dt);
                    break;
                }
            }
        }
        else if (this.moveMode == 103 && this.state == 0) {
            this.setAnim(this.idleAnim);
            speed = this.tickIdle(dt);
        }
        else if (this.moveMode == 102 || (this.moveMode == 103 && this.state == 1)) {
            speed = this.runStep(dt);
        }
        this.tickEnemy(speed, dt);
    }
    
    private boolean updateCollision(final int n) {
        this.stepAnimation(n);
        if ((this.animId == this.flyThrowAnim || this.animId == this.throwAnim) && this.blocked) {
            Alien.animScreen.getAnimation(this.animId).restart();
           
            if (this.previousAnim > 0) {
                this.setAnim(this.previousAnim);
            }
        }
        if (!this.carrying) {
            this.idleAnim = this.normalIdleAnim;
            this.leftTapAnim = this.leftRunAnim;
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
                    if (!this.downHeld && !this.leftHeld && !this.rightHeld && !this.upHeld && this.blocked) {
                        this.setAnim(this.idleAnim);
                    }
                    break;
                }
               
                case 1: {
                    if (this.blocked) {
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
            final FlyGameActor flyGameActor;
            if ((flyGameActor = (FlyGameActor) controller.getActor(this.carriedActorIndex)) == null) {
                this.carrying = false;
            }
            else if (this.state == 1) {
                final Dimensions size;
                flyGameActor.setPosition(this.posX + MathUtil.scale((((size = Alien.gobScreen.getSize(this.gobId)).wide >> 1))), this.posY + MathUtil.scale(size.tall >> 1));
            }
            else if (this.animId != this.upTapAnim && this.animId != this.downTapAnim && this.animId != this.rightTapAnim && this.animId != this.idleAnim && this.animId != this.flyIdleAnim && this.animId != this.jumpUpAnim && this.animId != this.flyStartAnim) {
                final Dimensions size2;
                flyGameActor.setPosition(this.posX + MathUtil.scale(((size2 = Alien.gobScreen.getSize(new ImageRef((short) 34, 33))).wide >> 1)), this.posY + MathUtil.scale(size2.tall >> 2));
            }
            else {
                final Dimensions size3;
                flyGameActor.setPosition(this.posX + MathUtil.scale(((size3 = Alien.gobScreen.getSize(this.gobId)).wide >> 1)) - Constants.scaled(3), this.posY - MathUtil.scale(size3.tall >> 2));
            }
        }
         if (this.moveMode == 101 && this.state == 1 && this.fireReady) {
            this.stage = 800;
            this.setState((short) 2);
            return true;
        }
         if (this.firePressed && this.carrying && !GameScreen.instance.unusedFlag) {
            final Actor actor = controller.getActor(this.carriedActorIndex);
            this.throwProjectile(this.carriedActorIndex);
            actor.setMoveMode((short) 102);
        }
        else if (this.firePressed && !this.carrying) {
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
            if (this.animId == this.flyStartAnim && this.blocked) {
                this.setAnim(this.flyIdleAnim);
            }
        }
        else if (this.state == 2) {
            this.lifeTimer -= n;
            if (this.stage == 800 && ((!this.upHeld && this.lifeTimer < 750) || this.posY >= GameScreen.instance.maxY || this.lifeTimer <= 0)) {
                this.setAnim(this.upTapAnim);
                this.setState((short) 0);
                this.lifeTimer = 0;
                return true;
            }
            if (this.stage == 801 && ((!this.downHeld && this.lifeTimer < 750) || this.posY <= GameScreen.instance.minY || this.lifeTimer <= 0)) {
                this.setAnim(this.upTapAnim);
                this.setState((short) 0);
                this.lifeTimer = 0;
                return true;
            }
        }
        return false;
    }
    
    private int walkStep(final int dt) {
        int abs = MathUtil.abs(this.jumpAngle);
        if (this.posY >= GameScreen.instance.maxY) {
            abs >>= 2;
        }
        this.speedX = MathUtil.mulDiv((long) (2 * this.speed), MathUtil.tableB[abs]);
        this.speedY = MathUtil.mulDiv((long) (2 * this.speed), MathUtil.tableA[abs]);
        
        final int mulDiv = MathUtil.mulDiv(dt, this.speedX);
        final int mulDiv2 = MathUtil.mulDiv(dt, this.speedY);
        final int abs2;
        if ((abs2 = MathUtil.abs(this.posX - this.camera.posX)) - MathUtil.abs(Constants.scaled(17)) >= 16 && abs2 < Constants.screenWidth - MathUtil.abs(Constants.scaled(35))) {
            this.posX += mulDiv;
        }
        this.posY += mulDiv2;
        
        return mulDiv;
    }
    
    private int fallStep(final int dt) {
        final int mulDiv = MathUtil.mulDiv(dt, this.currentSpeed() + this.offsetX);
        final int mulDiv2 = MathUtil.mulDiv(dt, this.speedY);
        this.posX += mulDiv;
        this.posY += mulDiv2;
        
        return mulDiv;
    }
    
    private int runStep(final int dt) {
        final int mulDiv = MathUtil.mulDiv(dt, this.currentSpeed());
        if (MathUtil.abs(this.posX - this.camera.posX) + MathUtil.abs(Constants.scaled(17)) <= Constants.screenWidth - 16) {
            this.posX += mulDiv;
        }
        
        return mulDiv;
    }
    
    private int tickIdle(final int n) {
        this.speedX = this.currentSpeed();
        int speedY;
        if (MathUtil.abs(speedY = this.posY - this.targetY) != 0) {
            this.speedY = -2 * speedY;
        }
        final int mulDiv = MathUtil.mulDiv(n, this.speedX);
        final int mulDiv2 = MathUtil.mulDiv(n, this.speedY);
        this.posX += mulDiv;
        this.posY += mulDiv2;
        
        return mulDiv;
    }
    
    public final void paintExtra(final Graphics graphics, final GameCanvas gameCanvas, final int x, final int y) {
        if (this.state == 2) {
            if (this.stage == 800) {
                this.setAnim(this.jumpUpAnim);
            }
            if (this.stage == 801) {
                this.setAnim(this.jumpDownAnim);
            }
            Alien.animScreen.getAnimation(this.animId).paint(graphics, x, y, this.alpha);
            return;
        }
        if (this.animId <= 0) {
            this.animId = this.idleAnim;
        }
        Alien.animScreen.getAnimation(this.animId).paint(graphics, x, y, 0);
    }
    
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
    
    private void throwProjectile(final int n) {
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
        final Actor actor2 = controller.getActor(n);
        final Actor actor;
        if (this.targetIndex != 0) {
            actor = controller.getActor(this.targetIndex);
        }
        else {
            actor = null;
        }
        if (this.targetIndex != 0 && actor != null) {
            // Aim at the centre of the target actor
            final int aimX = actor.posX;
            final int aimY = actor.posY + MathUtil.scale(actor.height / 2);
            final int deltaX = aimX - GameScreen.instance.player.posX;
            final int deltaY = aimY - GameScreen.instance.player.posY;
            final int distance = MathUtil.sqrt(Math.abs(Math.abs(MathUtil.mulDiv(deltaX, deltaX)) + Math.abs(MathUtil.mulDiv(deltaY, deltaY))));
            actor2.speedX = MathUtil.mulDiv(ATTACK_DISTANCE_TO_ACTOR, MathUtil.divideInt(deltaX, distance));
            actor2.speedY = MathUtil.mulDiv(ATTACK_DISTANCE_TO_ACTOR, MathUtil.divideInt(deltaY, distance));
        }
        else if (this.moveMode == 103) {
            actor2.speedX = MathUtil.mulDiv(this.speed, MathUtil.scale(3));
            actor2.speedY = 0;
        }
        else {
            actor2.speedX = this.speed;
            actor2.speedY = MathUtil.scale(-100);
        }
        this.carriedActorIndex = 0;
    }

    //Returns character current speed according to scale and direction
    private int currentSpeed() {
        int result = MathUtil.mulDiv(this.speed, this.directionSign);
        result = MathUtil.mulDiv(this.speedFactor, result);
        return this.speedSign * result;
    }
    //Returns base character speed according to scale and direction
    private int baseSpeed() {
        int result = MathUtil.mulDiv(this.speed, this.directionSign);
        return this.speedSign * result;
    }

    private int chaseStep(final int dt) {
        final int maxY = GameScreen.instance.maxY;
        final int minY = GameScreen.instance.minY;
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
        final int mulDiv = MathUtil.mulDiv(dt, this.speedX + this.offsetX);
        final int mulDiv2 = MathUtil.mulDiv(dt, this.speedY + this.offsetY);
        this.posX += mulDiv;
        this.posY += mulDiv2;
        
        return mulDiv;
    }
    
    private void tickEnemy(final int n, final int n2) {
        final int mulDiv = MathUtil.mulDiv(n2, this.currentSpeed() + this.offsetX);
        this.camera.posX += mulDiv;
        this.camera.posY = this.posY - (Constants.screenHeight >> 1);
        
        GameScreen.instance.scrollLayer.posX += mulDiv;
        
        final int abs;
        if ((abs = MathUtil.abs(this.posX - this.camera.posX)) - MathUtil.abs(Constants.scaled(19)) >= 16 && this.leftHeld && this.moveMode != 102) {
            this.posX -= 3 * MathUtil.mulDiv(this.baseSpeed(), n2) / 2;
            if (this.directionSign == 0) {
                this.posX -= 3 * MathUtil.mulDiv(MathUtil.divide(MathUtil.scale(100), this.speedY), n2) / 4;
            }
            if (this.directionSign != MathUtil.facingRight) {
                this.posX -= 3 * MathUtil.mulDiv(MathUtil.divide(MathUtil.scale(100), this.speedY), n2) / 4;
            }
            if (MathUtil.abs(this.posX) < MathUtil.abs(this.camera.posX) + MathUtil.abs(Constants.scaled(19))) {
                this.posX = this.camera.posX + Constants.scaled(19);
            }
        }
        else if (abs + MathUtil.abs(Constants.scaled(19)) <= Constants.screenWidth - 16 && this.rightHeld && this.moveMode != 102 && MathUtil.abs(this.posX + MathUtil.mulDiv(this.currentSpeed(), n2)) <= MathUtil.abs(this.camera.posX) + Constants.screenWidth - MathUtil.abs(Constants.scaled(17))) {
            this.posX += MathUtil.mulDiv(this.baseSpeed(), n2);
            if (this.directionSign == 0) {
                this.posX += MathUtil.mulDiv(MathUtil.scale(100), n2);
            }
            if (this.directionSign != MathUtil.facingRight) {
                this.posX += MathUtil.mulDiv(MathUtil.divide(MathUtil.scale(100), this.speedY), n2);
            }
            if (MathUtil.abs(this.posX) > MathUtil.abs(this.camera.posX + Constants.playfieldWidth - Constants.scaled(30))) {
                this.posX = this.camera.posX + Constants.playfieldWidth - Constants.scaled(30);
            }
        }
        if (this.camera.posY < 0) {
            this.camera.posY = 0;
            return;
        }
        if (this.camera.posY > GameScreen.instance.worldHeight - Constants.screenHeight) {
            this.camera.posY = GameScreen.instance.worldHeight - Constants.screenHeight;
        }
    }
}
