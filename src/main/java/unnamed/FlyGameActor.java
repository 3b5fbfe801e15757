/*
 * One actor class plays many roles in the flying mini-game; the private constructor picks the role
 * with kindFlags: player, projectile, enemy, target, power-up, platform, marker, score popup,
 * goal, spawner or base. The static factories call that constructor with a kind and a typeId, and
 * initByType then picks the sprites, animations and starting moveMode. update, paint, onCollide,
 * onStart and onStop each switch on kindFlags and pass control to that kind's tick, draw, collide
 * or state-entry method. Those methods switch again on moveMode and typeId, so each kind acts as a
 * small state machine keyed by moveMode. Score, player and camera state are shared through
 * LevelScreen.instance and controller.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class FlyGameActor extends Actor {

   /**
    * Countdowns in ms for enemy typeId 130 once stepState puts it in state 252: removeTimer is set
    * to 800 and ends its life, and blinkTimer is set to 100 and toggles visibility; tickEnemy
    * counts both down.
    */
   public int removeTimer=0;
   public int blinkTimer=0;
   
   /**
    * Fixed-point speed for enemy typeId 120: it is used as (-DRIFT_SPEED, 0) in state 253 and as
    * (-DRIFT_SPEED, DRIFT_SPEED) after a hit in state 251.
    */
   public final static int DRIFT_SPEED=Constants.scaleXFixed(100);
   
   // basic control
   public short kindFlags=0, typeId; // item ID
   /**
    * Milliseconds since the spawner last emitted a child; tickSpawner resets it to 0 once it
    * passes 2000.
    */
   private short spawnTimer=0;

   /**
    * When false, paint skips super.paint for the body. Hit enemies of typeId 106-109 and 114 clear
    * it, and drawEnemy then draws 106-109 shaking instead; states 250 and 255 set it again.
    */
   public boolean bodyVisible=true;

   /**
    * Countdown in ms whose meaning depends on the state: 1000 for a hit enemy before state 255,
    * 5000 for an enemy stuck to the player, 750 for a target taken by the player, 2000 for a score
    * popup.
    */
   public short lifeTimer;
   /**
    * Time in ms that enemy 114 has been charging; tickEnemy grows it while it is under 3000, and
    * collideEnemy resets it to 0 when it hands over a crystal.
    */
   private short chargeTimer;

   // blinking overlay
   private short flashTimer;
   /**
    * Pixel offset, 0 or 3, that the blink code in tickProjectile and tickEnemy flips each time
    * flashTimer runs out; drawIcon and drawEnemy subtract it from y so the overlay bobs.
    */
   private byte flashOffset;

   // spawner
   private Vector childIds;
   /**
    * Rows of {spawned typeId, weight, spawned kind}; configureWave turns column 1 into running
    * totals so spawnChild can pick a row with one random roll.
    */
   private short[][] spawnTable;
   /**
    * Sum of all weights after configureWave's running-total pass, used as the modulus of the spawn
    * roll.
    */
   private int totalWeight=0;
   /**
    * Row count of spawnTable, and also the cap on how many children can be alive at once.
    */
   private byte tableSize=0;
   private boolean childrenCollidable=true;
   /**
    * spawnOffset is how far ahead of the camera the first child appears, and spawnDepth is the
    * posY of every child, both fixed point.
    */
   private int spawnOffset=0, spawnDepth=0;
   private int childSpeedX=0, childSpeedY=0;
   /**
    * Fixed-point minimum gap placed after the farthest live child before a new one.
    */
   private int spreadX;
   /**
    * Whole-unit bound of the random extra gap; spawnChild converts it with MathUtil.fromInt before
    * adding it to spreadX.
    */
   private int spreadRange;

   // custom gobs
   private GobId sprite, altSprite;
   /**
    * Animation handles registered with GameScreen.animScreen; the code plays one only when its
    * handle is above 0, and release hands all of them back.
    */
   private short entryAnim, idleAnim, moveAnim, stopAnim, chargeAnim, fireAnim, shotAnim;

   // Action
   public GobId hitSprite;
   /**
    * Animation played on entering enemy state 252 in place of hitSprite, used only when its handle
    * is above 0.
    */
   public short deathAnim;
   private short effectAnim, endAnim;
   /**
    * Centre and half-width, in fixed point, of the swing moveHorizontal keeps a target inside; set
    * through setPosition(x,y,swing).
    */
   private int range, baseX;
   /**
    * Sprite drawTarget draws while a target is in neither state 353 nor 354; it is also the
    * fallback gobId.
    */
   private GobId mainSprite;

   /**
    * Leaves kindFlags at 0, the value isPlayer treats as the player, and runs no init method.
    */
   public FlyGameActor() {
      entityType=315;
   }
   
   /**
    * The kind is set before initByType because every init method and every later dispatch reads
    * kindFlags; the init methods OR their own bit in again, which leaves the value unchanged.
    */
   private FlyGameActor(short flags, short typeId) {
      entityType=315;
      kindFlags=flags;
      initByType(typeId);
   }
   
   // FACTORY methods
   public static FlyGameActor createBase() {
      return new FlyGameActor((short)16384, (short)0);
   }
   
   // type selector
   
   private void initByType(short typeId) {
      // Only exact values match, so a combined value or marker kind 64 gets no setup and keeps the
      // default fields.
      switch (kindFlags) {
      case 1:
         initProjectile(typeId);
         return;
         
      case 4:
         initEnemy(typeId);
         return;
         
      case 8:
         initTarget(typeId);
         return;
         
      case 16:
         initPowerup(typeId);
         return;
         
      case 32:
         initPlatform(typeId);
         return;
         
      case 128:
         initPopup(typeId);
         return;
         
      case 256:
         initGoal();
         return;
         
      case 4096:
         initSpawner(typeId);
         return;
         
      case 16384:
         initBase();
         break;
         
      }
   }

   
   // spawner
   public static FlyGameActor createSpawner(short formationId, int levelId, boolean childrenCollidable) {
      // The spread values are set before configureWave, which fills the spawn table and moves the
      // spawner to state 201, so it can emit children from its first ticks.
      FlyGameActor spawner=new FlyGameActor((short)4096, formationId);
      spawner.spreadX=Constants.scaleXFixed(200);
      spawner.spreadRange=Constants.scaleX(200);
      spawner.tag=0;
      spawner.configureWave(levelId, formationId, childrenCollidable);
      return spawner;
   }
   
   /**
    * The spawner is an invisible, non-colliding controller; tickSpawner handles only state 201, so
    * it does nothing in state 200.
    */
   private void initSpawner(short formationId) {
      typeId=formationId;
      visible=false;
      collidable=false;
      childIds=new Vector(4);
      paintMode=11;
      setMoveMode((short)200);
   }
   
   private void tickSpawner(int timeElapsed) {
      FlyGameActor child;
      
      switch (moveMode) {
      case 201: // spawn a new child every 2 seconds
         spawnTimer+=timeElapsed;
         // With 50 ms ticks, spawnTimer reaches 2050 on the 41st tick and a child spawns then; any
         // time past 2000 is dropped when it resets to 0.
         if (spawnTimer>2000) {
            spawnTimer=0;
            spawnChild();
         }
         
         // drop children that fell far behind the player
         if (childIds.size()!=0) {
            for(int k=0; k<childIds.size(); k++) {
               // Ids are the layer values recorded in spawnChild, resolved through
               // controller.getActor on every pass.
               child=(FlyGameActor)controller.getActor(((Integer)childIds.elementAt(k)).intValue());
               int screenX=MathUtil.toInt(child.posX-controller.cameraActor.posX);
               // screenX is in whole units after MathUtil.toInt. A child more than 300 units left
               // of the camera is removed from both the controller and childIds, which frees a
               // slot under the tableSize cap.
               if (screenX<-300) {
                   controller.removeActor(child);
                   // The post-decrement makes the next pass test the same index again, which now
                   // holds the element that slid down after the removal.
                   childIds.removeElementAt(k--);
                }
            }
         }
      }
   }
   
   // spawner formation
   
   public final void configureWave(int levelId, int formationId, boolean collidableChildren) {
   // Only levels 201 and 202 build a table. For any other level, tableSize and spawnTable keep
   // their earlier values, 0 and null on a new spawner, so the summing loop is skipped and
   // spawnChild never emits a child.
   childrenCollidable=collidableChildren;   
      switch (levelId) {
      case 201:
      case 202:
         tableSize=3;
         switch (formationId) { // setup SPAWN TABLE
         
         case 665:
            tableSize=3;
            spawnTable=new short[tableSize][3];
            spawnTable[0][0]=107; // spawned type ID
            spawnTable[0][1]=2; // spawn weight
            spawnTable[0][2]=4; // spawned kind
            spawnTable[1][0]=106;
            spawnTable[1][1]= 1;
            spawnTable[1][2]=4;
            spawnTable[2][0]=108;
            spawnTable[2][1]= 10;
            spawnTable[2][2]=4;
            totalWeight=6;
            spawnOffset=Constants.scaleXFixed(300);
            spawnDepth=Constants.scaleYFixed(80);
            break;
            
         case 666:
            spawnOffset=Constants.scaleXFixed(300);
            spawnDepth=Constants.scaleYFixed(62);

            totalWeight=6;
            spawnTable=new short[3][3];
            spawnTable[0][0]=114;
            spawnTable[0][1]=4;
            spawnTable[0][2]=4;
            spawnTable[1][0]=106;
            spawnTable[1][1]=2;
            spawnTable[1][2]=4;
            spawnTable[2][0]=108;
            spawnTable[2][1]=2;
            spawnTable[2][2]=4;
            break;
            
         case 667:
            spawnOffset=Constants.scaleXFixed(300);
            spawnDepth=Constants.scaleYFixed(30);
            totalWeight=6;
            spawnTable=new short[3][3];
            spawnTable[0][0]=107;
            spawnTable[0][1]=2;
            spawnTable[0][2]=4;
            spawnTable[1][0]=106;
            spawnTable[1][1]=1;
            spawnTable[1][2]=4;
            spawnTable[2][0]=108;
            spawnTable[2][1]=10;
            spawnTable[2][2]=4;
            break;
         }         
         break;
     
      }      
      // sum up distribution table
      for(int k=1; k<tableSize; k++) {
         // Turns the weights into running totals in place, so totalWeight ends as the last total
         // and the 6 assigned above is replaced. For formation 665 the weights 2, 1, 10 become 2,
         // 3, 13 and totalWeight becomes 13; for 666 the weights 4, 2, 2 become 4, 6, 8.
         spawnTable[k][1]+=spawnTable[k-1][1];
         totalWeight=spawnTable[k][1];
      }
      // set spawner to moving state
      childSpeedX=Constants.scaleXFixed(60);
      childSpeedY=0;
      setMoveMode((short)201);
   }
   
   public final void spawnChild() {
      // Live children are capped at tableSize, which is 3 for every formation built here.
      if (childIds.size()<tableSize) {
         // The roll lies in 0..totalWeight-1, and the loop takes the first row whose running total
         // is at least the roll. With 665's totals 2, 3, 13, rolls 0-2 give type 107, roll 3 gives
         // 106 and rolls 4-12 give 108: odds of 3, 1 and 9 in 13.
         int roll=Math.abs(Constants.random.nextInt())%totalWeight;
         int childId;
         FlyGameActor spawned;
         for(int k=0; k<tableSize; k++) {
            if (spawnTable[k][1]>=roll) {
               spawned=new FlyGameActor(spawnTable[k][2], spawnTable[k][0]);
               switch (spawnTable[k][2]) {
                  case 4:
                     // Enemy children start in state 253, in which tickEnemy applies gravity each
                     // tick.
                     spawned.setMoveMode((short)253);
                     break;
               }
               
               spawned.speedX=childSpeedX;
               spawned.speedY=childSpeedY;
               
               // set new position          
               if (childIds.size()>0) { // spread out the children
                  int farthest=0;
                  int spread=Math.abs(Constants.random.nextInt())%spreadRange;
                  Actor child;
                  for(int j=0; j<childIds.size(); j++) { // get farthest away point
                     childId=((Integer)childIds.elementAt(j)).intValue();
                     child=controller.getActor(childId);
                     if (child.posX>farthest) {
                        farthest=child.posX;
                     }
                  }
                  
                  // The new child lands past the farthest live child by spreadX plus a random
                  // 0..spreadRange-1 whole units. With the farthest child at posX F, it ends up
                  // between F+spreadX and F+spreadX+fromInt(spreadRange-1).
                  spawned.posX=(farthest)+spreadX+MathUtil.fromInt(spread);                    
               } else { // spawn near player
                  // The first child, or one spawned after all the others were dropped, appears
                  // spawnOffset ahead of the camera.
                  spawned.posX=spawnOffset+controller.cameraActor.posX;
               }
               spawned.posY=spawnDepth;
               spawned.collidable=childrenCollidable;
               
               // add spawned actor to controller
               controller.addActor(spawned, layerIndex);
               // The child's layer, read after addActor, is the id that tickSpawner and the spread
               // loop later pass to controller.getActor.
               childIds.addElement(new Integer(spawned.layer));
               return;
            }
         }
         return;
      }
   }
   
   public static FlyGameActor createMarker() {
      return new FlyGameActor((short)64, (short)0);
   } 
   
   public static FlyGameActor createProjectile(short typeId) {
      return createProjectileAt(typeId, (short)0);
   } 
   
   public static FlyGameActor createProjectileAt(short typeId, short tag) {
      FlyGameActor actor=new FlyGameActor((short)1, typeId);
      actor.tag=tag;
      return actor;
   } 
   
   public static FlyGameActor createPowerup(short typeId, short tag) {
      FlyGameActor actor=new FlyGameActor((short)16, typeId);
      actor.tag=tag;
      return actor;
   } 
   
   public static FlyGameActor createGoal(short tag) {
      FlyGameActor actor=new FlyGameActor((short)256, (short)0);
      actor.tag=tag;
      return actor;
   } 
   
   public static FlyGameActor createEnemy(short typeId, short tag) {
      FlyGameActor actor=new FlyGameActor((short)4, typeId);
      actor.tag=tag;
      return actor;
   } 
   
   public static FlyGameActor createTarget(short typeId, short tag) {
      FlyGameActor actor=new FlyGameActor((short)8, typeId);
      actor.tag=tag;
      return actor;
   } 
   
   public static FlyGameActor createPopup(short typeId) {
      return new FlyGameActor((short)128, typeId);
   } 
   
   public static FlyGameActor createPlatform(short typeId, short tag) {
      FlyGameActor actor=new FlyGameActor((short)32, typeId);
      actor.tag=tag;
      return actor;
   } 
   
   public final boolean isMarker() {
      // Compares the whole value, unlike the bit tests below, so only an actor whose kindFlags is
      // exactly 64 counts as a marker.
      return kindFlags==64?true:false;
   }
   
   public final boolean isProjectile() {
      return (kindFlags&1)!=0?true:false;
   }
   
   public final boolean isBase() {
      return (kindFlags&0x4000)!=0?true:false;
   }

   public final boolean isPlayer() {
      // The player is the kind with no bits set.
      return kindFlags==0?true:false;
   }

   public final boolean isTargeted() {
      return (kindFlags&8)!=0?true:false;
   }
   
   public final boolean isEnemy() {
      return (kindFlags&4)!=0?true:false;
   }
   
   public final void setPosition(int px, int py) {
      // Type 30 targets swing around a stored base, so placing one goes through
      // setPosition(x,y,swing), which resets baseX and a 40-unit swing as well as posX and posY;
      // other types use the plain Actor placement.
      switch (typeId) {
      case 30:
         setPosition(px, py, Constants.scaleXFixed(40));
         return;
      default:
         super.setPosition(px, py);
         return;
      }
   }

   /** @see setPosition(int,int) */
   public final void setPositionScaled(int px, int py) {
      switch (typeId) {
      case 30:
         // Multiplies by Constants.scale here because the three-argument overload takes
         // coordinates that are already scaled.
         setPosition(px*Constants.scale, py*Constants.scale, Constants.scaleXFixed(40));
         return;
      default:
         super.setPositionScaled(px, py);
         return;
      }
   }
   
   public final void paint(Graphics g, GameCanvas canvas, int x, int y) {
      // For kind 0 the second super.paint runs only when the body is hidden, so the player is
      // drawn once either way; for other kinds a hidden body leaves only the kind's own overlay
      // drawing.
      if (bodyVisible) {
         super.paint(g, canvas, x, y);
      }
      // override base paint methods for all entity types
      switch (kindFlags) {
      case 0:
         if (!bodyVisible) {
            super.paint(g, canvas, x, y);
            return;
         }
         break;

      case 1:
         // A projectile resting in state 100 also gets the bobbing icon from drawIcon over its
         // body.
         if (moveMode==100) {
            drawIcon(g, x, y);
            return;
         }
         break;
         
      case 4:
         drawEnemy(g, x, y);
         break;
         
      case 8:
         drawTarget(g, x, y);
         return;
         
      case 128:
         drawScore(g, canvas, x, y);
         return;
      }
   }
   
   public void onCollide(Actor other) {
      // Collisions with actors of any other class are ignored.
      if (!(other instanceof FlyGameActor)) { return; }
      FlyGameActor actor=(FlyGameActor)other;
      switch (kindFlags) {
      case 1:
         collideProjectile(actor);
         return;
         
      case 4:
         collideEnemy(actor);
         return;
         
      case 8:
         collideTarget(actor);
         return;
         
      case 16:
         collectPowerup(actor);
         return;
         
      case 256:
         scoreCoin(actor);
         return;
         
      case 16384:
         scoreKill(actor);
         break;
      }
   }
   
   public void onStart() {
      // start actor depending on its kind
      switch (kindFlags) {
      case 1:
         advanceState();
         return;
         
      case 4:
         stepState();
         break;
         
      case 8:
         startTargetState();
         return;
      }
   }

   public void onStop() {
      // stop actor depending on its kind
      switch (kindFlags) {
      case 1:
         advanceState();
         break;
         
      case 30:
         return;
      }
   }
   
   public final void release() {
      // After Actor's own release, every animation handle field is passed to
      // animScreen.removeAnimation.
      super.release();
      GameScreen.animScreen.removeAnimation(this.endAnim); 
      GameScreen.animScreen.removeAnimation(this.fireAnim); 
      GameScreen.animScreen.removeAnimation(this.moveAnim); 
      GameScreen.animScreen.removeAnimation(this.chargeAnim); 
      GameScreen.animScreen.removeAnimation(this.stopAnim);
      GameScreen.animScreen.removeAnimation(this.entryAnim);
      GameScreen.animScreen.removeAnimation(this.effectAnim);
      GameScreen.animScreen.removeAnimation(this.idleAnim);
      GameScreen.animScreen.removeAnimation(this.deathAnim);
      GameScreen.animScreen.removeAnimation(this.shotAnim);
   }
   
   public void onUpdate() {
      
      if (typeId==130) {
         controller.moveActorAt(this.layer, (byte)8);
      }
      
      switch (kindFlags) {
      case 32:
         return;
         
      case 256:
         // The goal recomputes its size and posY on each update, so it follows LevelScreen's
         // current groundLevel.
         placeGoal();
         break;
         
      }
   }
   
   /**
    * t is the elapsed time in milliseconds that the timers count down; d is the step passed to
    * move and moveVertical.
    */
   public void update(int t, int d) {
      if (kindFlags!=0) { // kind 0 steps its animation in super.update
         stepAnimation(t);
      }
      switch (kindFlags) {
      case 0:
         super.update(t, d);
         return;

      case 1:
         tickProjectile(t, d);
         return;
         
      case 4:
         tickEnemy(t, d);
         return;
         
      case 8:
         tickTarget(t, d);
         return;
         
      case 128:
         tickPopup(t, d);
         return;
         
      case 4096:
         tickSpawner(t);
         return;
         
      case 16384:
         tickBase(d);
         break;
      }
   }
   
   public Actor cloneActor(short type, short subtype) {
      // Ignores both arguments and copies only the kind and typeId, so the clone is rebuilt by
      // initByType and takes no position or state from this actor.
      return new FlyGameActor(kindFlags, typeId);
   }
   
   private void initProjectile(short id) {
      kindFlags|=1;
      typeId=id;
      
      // State 100 is the resting state: tickProjectile blinks its icon, and collideProjectile lets
      // the player pick it up.
      setMoveMode((short)100);
      switch (typeId) {
      
      case 10:
         sprite=new GobId((short)43, 0);
         altSprite=new GobId((short)43, 0);
         // Only typeId 10 is set up; it uses gob set 43 for both sprites and a shot animation that
         // plays on impact in state 103.
         shotAnim=GameScreen.animScreen.addAnimation((short)43, 0x3C00, 1);
         setGob(sprite);
         break;
         
      default:
         new StringBuffer("FlyGameActor - creating illegal PROJECTILE of ID: ").append(typeId).toString();
         break;
      }

      // Falls back to sprite when setGob did not already set gobId.
      if (gobId==null) {
         gobId=sprite;
      }
   }
   
   private void advanceState() {
      // Carried state 101 hides the projectile and turns off collisions; thrown state 102 gives it
      // frame 1 of gob set 43, makes it collidable again and moves it to layer 9.
      switch (moveMode) {
      case 100:
         visible=true;
         collidable=true;
         return;
         
      case 101: // picked up by the player
         collidable=false;
         visible=false;
         gobId=altSprite;
         if (fireAnim>0) {
            paintMode=2;
            animId=fireAnim;
            return;
         }
         break;
         
      case 102:
         sprite=new GobId((short)43, 1);
         collidable=true;
         visible=true;
         controller.moveActor(this, (byte)9);
         gobId=sprite;
         if (chargeAnim>0) {
            paintMode=2;
            animId=chargeAnim;
            return;
         }
         break;
         
      case 103:
         collidable=false;
         visible=true;
         // Speeds are zeroed so the impact animation stays where the projectile hit, while
         // tickProjectile waits for it to finish.
         speedX=0;
         speedY=0;
         if (shotAnim>0) {
            paintMode=2;
            animId=shotAnim;
         }
         break;
      }
   }

   private void drawIcon(Graphics g, int x, int y) {
      // flashOffset lifts the icon by 0 or 3 pixels.
      GameScreen.gobScreen.getGob(38, 21).draw(g, x, y-flashOffset, 0);
   }
   
   private void tickProjectile(int t, int dt) {
      
      switch (moveMode) {
      case 100: // blink the overlay every 250 ms
         // flashTimer counts down by t, and the offset flips only on the tick after it reaches 0
         // or below. With 100 ms ticks it goes 250, 150, 50, -50 and flips on the fourth tick
         // after each reset.
         if (flashTimer>0) {
            flashTimer-=t;
            return;
         } else {
            if (flashOffset==3) {
               flashOffset=0;
            } else {
               flashOffset=3;
            }
         }
         flashTimer=250;
         return;

      case 102:
         move(dt);
         moveVertical(dt);
         // A thrown crystal falls under gravity and enters impact state 103 once posY is at or
         // below floorY. floorY is minPlayerY in every chapter except 1, where it is 50 scaled
         // units less.
         int floorY=LevelScreen.instance.chapter!=1?LevelScreen.instance.minPlayerY:LevelScreen.instance.minPlayerY-Constants.scaleYFixed(50);
         if (posY<=floorY) {
            setMoveMode((short)103);
         }
         
         // The crystal is also removed once it is more than one screen width, in fixed point,
         // ahead of the camera.
         if (((posX-controller.cameraActor.posX)>Constants.widthFixed)) {
            controller.removeActor(this);
            return;
         }
         break;         
         
      case 103:
         move(dt);
         // The actor stays until its impact animation has finished.
         if (animFinished) {
            controller.removeActor(this);
         }         
         break;
      }
   }
   
   private void collideProjectile(FlyGameActor other) {

      switch (moveMode) {
      case 100:
         // Only a player who is not already carrying picks the crystal up; the cast treats the
         // player kind as a PlayerSprite.
         if (other.isPlayer()) {
            PlayerSprite player=(PlayerSprite)other;
            if (!player.carrying) {
               player.pickUpProjectile(layer);
               setMoveMode((short)101);
               // The carried crystal moves to layer 9, the same layer it is given when thrown.
               controller.moveActor(this, (byte)9);
               return;
            }
         }
         break;
         
      case 102:
         // A thrown crystal stops at targets, enemies and markers, but passes through enemy 114,
         // the one that hands out crystals in collideEnemy.
         if (other.isTargeted() || other.isEnemy() || other.isMarker()) {
            if (other.isEnemy()) {
               if (other.typeId==114) {
                  return;
               } 
            }
            
            setMoveMode((short)103);
         }
         
         break;
      }         
   }
   
   public final void reportScore() {
      int change;
      // applyItemEffect decides the score change for this typeId; a popup with that change appears
      // at the actor's position only when it is not 0.
      if ((change=LevelScreen.instance.applyItemEffect(typeId))!=0) {
         LevelScreen.instance.spawnPopup(change, posX, posY);
      }
   }

   private void initEnemy(short id) {
      typeId=id;
      kindFlags|=4;
      visible=true;
      collidable=true;
      // Enemies start collidable in state 250; typeId picks the normal and hit sprites, and 114
      // uses as its hit sprite the same gob 38/21 that drawIcon uses.
      setMoveMode((short)250);
      switch (typeId) {
      
      case 106:
         sprite=new GobId((short)61, 0);
         hitSprite=new GobId((short)61, 0);
         break;
         
      case 107:
         sprite=new GobId((short)62, 0);
         hitSprite=new GobId((short)62, 0);
         break;
         
      case 108:
         sprite=new GobId((short)60, 0);
         hitSprite=new GobId((short)60, 0);
         break;
         
      case 114:
         sprite=new GobId((short)63, 0);
         hitSprite=new GobId((short)38, 21);
         break;
         
      case 120:
         sprite=new GobId((short)55, 0);
         hitSprite=new GobId((short)55, 0);
         break;
         
      case 130:
         sprite=new GobId((short)19, 0);
         hitSprite=new GobId((short)19, 1);
         break;
      }
      
      // entryAnim is never assigned before this point for a new enemy, so it is 0 and
      // setGob(sprite) runs.
      if (entryAnim>0) {
         paintMode=2;
         animId=entryAnim;
         gobId=sprite;
         return;
      }
      new StringBuffer("COLLISON GOB-ID must not be bull, fly game acotr ID: ").append(typeId).toString();
      setGob(sprite);
   }

   private void drawEnemy(Graphics g, int x, int y) {
      // Enemy 114 always carries the bobbing overlay, drawn a quarter of the body width to the
      // right and the full body height up, less flashOffset.
      if (typeId==114) {
         Dimensions gob=GameScreen.gobScreen.getGob(gobId);
         Dimensions overlay=GameScreen.gobScreen.getGob(38, 21);
         overlay.draw(g, x+gob.width/4, y-gob.height-flashOffset, 0);
      }
      
      switch (typeId) {
      case 106:
      case 107:
      case 108:
      case 109:
         // These types were hidden on entering state 251, so this jittered draw replaces
         // super.paint. nextInt may be negative, so x moves by -2..2 and y by -1..1.
         if (moveMode==252) {
            // shake while hit
            x+=Constants.random.nextInt()%3;
            y+=Constants.random.nextInt()%2;
            if (this.paintMode==2) {
               GameScreen.animScreen.getAnimation(animId).draw(g, x, y, 0);
               return;
            }
            GameScreen.gobScreen.getGob(gobId).draw(g, x, y, 0);
         }
         break;
      }
   }
   
   private void collideEnemy(FlyGameActor other) {
      // Contact between two enemies, or from an enemy onto a target, changes nothing.
      if (kindFlags==4 && other.kindFlags==4) {
         return;
      }
      
      if (kindFlags==4 && other.kindFlags==8) {
         return;
      }
      
      if (other.isPlayer()) {
         // Only states 250, 253 and 255 react to the player; in any other state the contact is
         // ignored.
         switch (moveMode) {
         case 250:
         case 253:
         case 255:
            if (!LevelScreen.instance.player.carrying) {
               FlyGameActor crystal;
               switch (typeId) {
               case 114: // hands out a power crystal once charged
                  // An uncharged 114 touched by an empty-handed player does nothing more. Once it
                  // has charged for 3000 ms it puts a new crystal straight into the player's hands
                  // and restarts the charge.
                  if (chargeTimer>=3000) {
                     crystal=createProjectile((short)10);
                     chargeTimer=0;
                     break;
                  }
                  return;
                  
               default:
                  crystal=null;
                  break;
               }
               
               // The crystal is placed on the player, added on the player's layer, made
               // non-collidable and put in carried state 101, the same state a pickup from the
               // ground produces.
               if (crystal!=null) { // give the crystal to the player
                  crystal.posX=LevelScreen.instance.player.posX;
                  crystal.posY=LevelScreen.instance.player.posY;
                  controller.addActor(crystal, LevelScreen.instance.player.layerIndex);
                  crystal.collidable=false;
                  
                  LevelScreen.instance.player.pickUpProjectile(crystal.layer);
                  crystal.setMoveMode((short)101);
               }
            }
            

            // Enemy 114 never scores and never takes a hit from the player.
            if (typeId==114) {
               return;
            } 
            
            if (!LevelScreen.instance.isDemo) {
               GameScreen.audioScreen.playSound(220);
            }
            
            controller.setShake(500, 5);
            // An enemy that recovered into state 255 still shakes the screen and takes the hit
            // again, but scores nothing a second time.
            if (moveMode!=255) {
               reportScore();
            }
               
            setMoveMode((short)251);
            setMoveMode((short)251);
            break;
         }
         return;
      }
      
      // For any other actor, enemies 114 and 120 score only while the player is carrying and take
      // no hit; every other enemy type enters state 251 and scores.
      if (LevelScreen.instance.player.carrying && moveMode!=255 && (typeId==114 || typeId==120)) {
         reportScore();
      }
      
      if (typeId!=114 && typeId!=120) {
         setMoveMode((short)251);
         reportScore();
         return;
      }
   }
   
   private void stepState() {
      switch (moveMode) {
      case 250:
         collidable=true;
         bodyVisible=true;
         return;
         
      case 251: // hit
         collidable=false;
         
         switch (typeId) {
         case 106:
         case 107:
         case 108:
         case 109:
         case 114:
            // These types hide the body and wait 1000 ms in state 252 before tickEnemy moves them
            // to 255; drawEnemy keeps drawing 106-109 shaking meanwhile.
            lifeTimer=1000;
            bodyVisible=false;
            break;
         
         case 120:
            setSpeed(-DRIFT_SPEED, DRIFT_SPEED);
            break;
            
         }
         
         // With a shot animation, the move to 252 waits in tickEnemy for that animation to finish;
         // without one it happens at once.
         if (shotAnim>0) {
            paintMode=2;
            animId=shotAnim;
            return;
         }
         setMoveMode((short)252);
         return;
         
      case 252:
         // Enemy 130 gets a fixed velocity plus the 800 ms removal timer and 100 ms blink timer
         // that tickEnemy counts down.
         if (typeId==130) {
            speedX=MathUtil.FORTY_FIVE;
            speedY=-MathUtil.NINETY;
            removeTimer=800;
            blinkTimer=100;
         }
         
         // Fallback order: the death animation if one is registered, else the hit sprite, else the
         // enemy is removed at once; every typeId set in initEnemy has a hitSprite.
         if (deathAnim>0) {
            paintMode=2;
            animId=deathAnim;
            return;
         }
         if (hitSprite!=null) {
            setGob(hitSprite);
            return;
         }
         controller.removeActor(this);
         return;
         
      case 253:
         
         switch (typeId) {
         case 120:
            setSpeed(-DRIFT_SPEED, 0);
            break;
         }
         return;
         
      case 254:
         // In state 254 the enemy rides on the player for 5000 ms on layer 9, and tickEnemy keeps
         // the player's controls inverted meanwhile.
         lifeTimer=5000;
         collidable=false;
         controller.moveActor(this, (byte)9);
         break;
         
      case 255:
         collidable=true;
         bodyVisible=true;
         return;
      }
   }
   
   private void tickEnemy(int t, int dt) {
      
      // Movement uses the speeds the current state set; the last switch adds gravity and removal
      // for type 120 after the state logic.
      move(dt);
      
      switch (typeId) {
      case 114:
         // The charge can overshoot 3000 by at most one tick, which still passes the >=3000 test
         // in collideEnemy.
         if (chargeTimer<3000) {
            chargeTimer+=t;
         }
         
         if (flashTimer>0) {
            flashTimer-=t;
            break;
         } else {
            if (flashOffset==3) {
               flashOffset=0;
            } else {
               flashOffset=3;
            }
         }
         flashTimer=250;
         
         break;
      }

      switch (moveMode) {
      // A wave child falls under gravity and, like a hit enemy, moves to 252 once animFinished is
      // set.
      case 253:
         moveVertical(dt);
         // falls through
      case 251:
         if (animFinished) {
            setMoveMode((short)252);
         }         
         break;
         
      case 252:
         switch (typeId) {
         case 106:
         case 107:
         case 108:
         case 109:
         case 114:
            // For example, a 1000 ms lifeTimer with 50 ms ticks reaches 0 on the 20th tick, and
            // the enemy enters state 255.
            lifeTimer-=t;
            if (lifeTimer<=0) {
               setMoveMode((short)255);
            }
            break;
            
         case 130: // blink until removed
            removeTimer-=t;
            blinkTimer-=t;
            moveVertical(dt);
            if (blinkTimer<0) {
               visible=!visible;
               blinkTimer=100;
            }
            // removeActorAt takes the layer index; both timers are zeroed after the removal.
            if (removeTimer<0) {
               controller.removeActorAt(layer);
               removeTimer=0;
               blinkTimer=0;
            }
            break;
         }
         break;
         
      case 254: // stick to the player
         lifeTimer-=t;
         posX=LevelScreen.instance.player.posX;
         posY=LevelScreen.instance.player.posY;
         // The inversion is set again on every tick so it holds for the whole 5000 ms, and it is
         // cleared just before the enemy removes itself.
         LevelScreen.instance.player.controlsInverted=true;
         if (lifeTimer<=0) {
            LevelScreen.instance.player.controlsInverted=false;
            controller.removeActor(this);
         }
         break;
         
      case 255:
         moveVertical(dt);
         break;
      }
      
      switch (typeId) {
      case 120:
         if (moveMode!=253) {
            moveVertical(dt);
         }
         // Enemy 120 is removed once posY passes groundLevel or its posX falls behind the
         // camera's.
         if (posY>LevelScreen.instance.groundLevel || posX<controller.cameraActor.posX) {
            controller.removeActor(this);
         }
         break;
      }      
   }
   
   public final void setPosition(int x, int y, int swing) {
      // The target is placed at x, the centre of its swing, with swing as the half-width
      // moveHorizontal uses.
      baseX=x;
      range=swing;
      posX=x;
      posY=y;
   }

   private void placeGoal() {
      // The width is fixed at 50; the height is groundLevel in whole units, or 80 when no
      // LevelScreen exists, and posY is that height converted back to fixed point.
      width=50;
      if (LevelScreen.instance!=null) {
         height=(short)MathUtil.toInt(LevelScreen.instance.groundLevel);
      } else {
         height=80;
      }
      posY=MathUtil.fromInt(height);
   }

   private void initTarget(short id) {
      typeId=id;
      visible=true;
      collidable=true;
      kindFlags|=8;
      setMoveMode((short)350);
      switch (typeId) {
      
      case 30:
         // Type 30 swings 40 scaled units each way in state 351 at speed 30. Its stopAnim is -1,
         // so a projectile hit skips straight to state 354.
         speedX=Constants.scaleXFixed(30);
         speedY=0;
         mainSprite=new GobId((short)39, 0);
         idleAnim=GameScreen.animScreen.addAnimation((short)39, 0x3C01, 0);
         moveAnim=GameScreen.animScreen.addAnimation((short)39, 0x3C01, 1);
         stopAnim=-1;
         endAnim=GameScreen.animScreen.addAnimation((short)39, 0x3C01, 2);
         effectAnim=GameScreen.animScreen.addAnimation((short)38, 0x2800, 1);
         // baseX is taken from the current position here; a later setPosition call replaces it.
         setPosition(posX, posY, Constants.scaleXFixed(40));
         setMoveMode((short)351);
         break;
         
      case 33:
         // Types 33, 36, 37 and 40 stay put in state 350. Of all targets, only 36, 37 and 40 have
         // a stop animation for state 353, and only 30 and 33 have an effect animation for state
         // 354.
         mainSprite=new GobId((short)39, 0);
         entryAnim=GameScreen.animScreen.addAnimation((short)40, 0x5001, 0);
         idleAnim=GameScreen.animScreen.addAnimation((short)40, 0x5001, 0);
         moveAnim=GameScreen.animScreen.addAnimation((short)39, 0x3C01, 1);
         stopAnim=-1;
         endAnim=GameScreen.animScreen.addAnimation((short)40, 0x5001, 1);
         effectAnim=GameScreen.animScreen.addAnimation((short)38, 0x2800, 1);
         setMoveMode((short)350);
         break;
         
      case 36:
         mainSprite=new GobId((short)44, 9);
         entryAnim=GameScreen.animScreen.addAnimation((short)44, 0x4C00, 0);
         idleAnim=GameScreen.animScreen.addAnimation((short)44, 0x4C00, 0);
         moveAnim=GameScreen.animScreen.addAnimation((short)44, 0x4C00, 0);
         stopAnim=GameScreen.animScreen.addAnimation((short)44, 0x4C00, 1);
         endAnim=GameScreen.animScreen.addAnimation((short)44, 0x4C00, 0);
         setMoveMode((short)350);
         break;
         
      case 37:
         mainSprite=new GobId((short)44, 9);
         entryAnim=GameScreen.animScreen.addAnimation((short)44, 0x4C00, 2);
         idleAnim=GameScreen.animScreen.addAnimation((short)44, 0x4C00, 2);
         moveAnim=GameScreen.animScreen.addAnimation((short)44, 0x4C00, 2);
         stopAnim=GameScreen.animScreen.addAnimation((short)44, 0x4C00, 1);
         endAnim=GameScreen.animScreen.addAnimation((short)44, 0x4C00, 2);
         setMoveMode((short)350);
         break;
         
      case 40:
         mainSprite=new GobId((short)44, 9);
         entryAnim=GameScreen.animScreen.addAnimation((short)44, 0x4C00, 3);
         idleAnim=GameScreen.animScreen.addAnimation((short)44, 0x4C00, 3);
         moveAnim=GameScreen.animScreen.addAnimation((short)44, 0x4C00, 3);
         stopAnim=GameScreen.animScreen.addAnimation((short)44, 0x4C00, 4);
         endAnim=GameScreen.animScreen.addAnimation((short)44, 0x4C00, 3);
         setMoveMode((short)350);
         break;
         
      }
      
      // Falls back to mainSprite and takes the hit box from that gob's width and boxHeight.
      if (gobId==null) {
         gobId=mainSprite;
         width=GameScreen.gobScreen.getGob(gobId).width;
         height=GameScreen.gobScreen.getGob(gobId).boxHeight;
      }
   }
   
   private void tickTarget(int t, int dt) {
      move(dt);
      // States 350 and 351 are the ones collideTarget responds to; states 352 to 354 are the exit
      // path, and all of it ends in 354, where only the effect animation advances.
      switch (moveMode) {
      case 350:
         return;
         
      case 351:
         moveHorizontal(dt);
         return;
         
      case 352:
         // A target taken by the player lingers for 750 ms before its end state.
         lifeTimer-=t;
         if (lifeTimer<=0) {
            setMoveMode((short)354);
            return;
         }
         break;
         
      case 353:
         if (animFinished) {
            setMoveMode((short)354);
            return;
         }
         break;
         
      case 354: // only the effect animation runs
         AnimatedSprite effect;
         // effectAnim is 0 for types 36, 37 and 40, so nothing advances for them.
         if (effectAnim!=0 && (effect=GameScreen.animScreen.getAnimation(effectAnim))!=null) {
            effect.isActive(t);
            return;
         }         
         break;
         
      default:
         new StringBuffer("Action Actor tick - in illegal state: ").append(moveMode).toString();
         break;
      }
   }
   
   // oscillate around baseX within range
   private void moveHorizontal(int t) {
      // Example: with baseX 1000, range 40 and a positive speedX, once posX passes 1040 it is
      // clamped to 1040, speedX turns negative and flip becomes 2; at the other side posX is
      // clamped to 960 and flip returns to 0.
      posX+=MathUtil.multiply((long)t, (long)speedX);
      
      int left=baseX-range;
      int right=baseX+range;
      if (speedX>0 && posX>right) {
         posX=right;
         speedX*=-1;
         flip=2;
         return;
      }
      
      if (speedX<0 && posX<left) {
         posX=left;
         speedX*=-1;
         flip=0;
      }
   }
   
   // gravity: the vertical speed drops by 30 px/s every second; move applies it to posY
   private void moveVertical(int dt) {
      speedY-=MathUtil.multiply((long)dt, (long)Constants.scaleYFixed(30));
   }
   
   private void startTargetState() {
      // States 352, 353 and 354 turn off collisions, and collideTarget checks isActing as well, so
      // a target scores at most once.
      switch (moveMode) { 
      case 350:
         paintMode=2;
         animId=entryAnim;
         return;
         
      case 351:
         paintMode=2;
         animId=idleAnim;
         return;
         
      case 352:
         collidable=false;
         animId=moveAnim;
         lifeTimer=750;
         return;
         
      case 353:
         collidable=false;
         if (stopAnim>0) {
            animId=stopAnim;
            return;
         }
         // Targets without a stop animation go straight on to 354.
         setMoveMode((short)354);
         break;
         
      case 354:
         collidable=false;
         if (endAnim>0) {
            animId=endAnim;
            return;
         }         
         break;
         
      }
   }   

   private void collideTarget(FlyGameActor other) {
      // Enemies never affect a target, and other actors only do while it is acting.
      if (other.isEnemy()) {
         return;
      }
      
      if (isActing()) {
         // The player takes targets other than 36, 37 and 40 by contact, unless the player's own
         // moveMode is 102.
         if (other.isPlayer() && other.moveMode!=102) {
            if (typeId!=37 && typeId!=36 && typeId!=40) {
               reportScore();
               setMoveMode((short)352);
               return;
            } 
         } else if (other.isProjectile()) {
            // A carried crystal in state 101 touches targets without effect.
            if (other.moveMode==101) {
               return;
            }
            
            if (typeId!=36 && typeId!=37 && typeId!=40) {
               setMoveMode((short)353);
               reportScore();
               return;
            } 
            
            // Targets 36, 37 and 40 fall only to a typeId 10 projectile that is not being carried,
            // and that projectile also enters its impact state 103.
            if (other.typeId==10) {
               setMoveMode((short)353);
               reportScore();
               other.setMoveMode((short)103);
            }
         }
      }
   }
   
   private void drawTarget(Graphics g, int x, int y) {
      AnimatedSprite effect;
      switch (typeId) {
      case 30:
         if (moveMode==354 && (effect=GameScreen.animScreen.getAnimation(effectAnim))!=null) {
            effect.draw(g, x, y, this.flip);
         }
         break;
         
      case 33:
         if (moveMode==354) {
            effect=GameScreen.animScreen.getAnimation(effectAnim);
            // Type 33 draws its effect 8 pixels to the right and mirrored with flip 2.
            effect.draw(g, x+8, y, 2);
         }
         break;
      }
      
      // The main sprite disappears once the target is hit (353) or ending (354).
      if (moveMode!=354 && moveMode!=353) {
         GameScreen.gobScreen.getGob(mainSprite).draw(g, x, y, 0);
      }
   }

   private void tickPopup(int t, int dt) {
      // A popup moves with the speed initPopup gave it, changed by gravity each tick, and removes
      // itself once lifeTimer runs out.
      move(dt);
      moveVertical(dt);
      lifeTimer-=t;
      if (lifeTimer<=0) {
         controller.removeActor(this);
      }
   }

   private void drawScore(Graphics g, GameCanvas canvas, int x, int y) {
      // outlineColor is read here as a fixed-point number. A negative value prints as, say, -5 in
      // font set 52; 0 or more prints as +5 or +0 in set 53. Font set 31 is restored afterwards
      // for other text.
      if (this.outlineColor<0) {
         canvas.setFont(GameScreen.gobScreen.getGobSet(52));
         canvas.drawText(g, String.valueOf(MathUtil.toInt(this.outlineColor)), x, y, 3);
         
      } else {
         canvas.setFont(GameScreen.gobScreen.getGobSet(53));
         canvas.drawText(g, "+"+String.valueOf(MathUtil.toInt(this.outlineColor)), x, y, 3);
      }         
      canvas.setFont(GameScreen.gobScreen.getGobSet(31));
   }

   private void initPopup(short id) {
      // Only id 300 is set up; any other id leaves a kind 128 actor with default fields.
      switch (id) {
      
      case 300:
         typeId=id;
         kindFlags|=0x80;
         visible=true;
         collidable=false;
         lifeTimer=2000;
         moveMode=100;
         paintMode=11;
         // moveMode is assigned directly, so no setMoveMode handling runs, and the value that
         // stays is 1.
         moveMode=1;
         speedX=0;
         speedY=Constants.scaleXFixed(60);
         break;
         
      }
   }
   
   private void initPowerup(short id) {
      typeId=id;
      kindFlags|=0x10;
      visible=true;
      collidable=true;
      
      // Types 71 to 74 pick frames 3, 0, 1 and 2 of gob set 41.
      switch (typeId) {
      
      case 71:
         sprite=new GobId((short)41, 3);
         break;
         
      case 72:
         sprite=new GobId((short)41, 0);
         break;
         
      case 73:
         sprite=new GobId((short)41, 1);
         break;
         
      case 74:
         sprite=new GobId((short)41, 2);
         break;
         
      default:
         new StringBuffer("FlyGameActor - trying to creat illegal POWERUP of ID: ").append(typeId).toString();
         break;
      }
      if (entryAnim>0) {
         paintMode=2;
         animId=entryAnim;
         return;
      }
      setGob(sprite);
   }

   private void collectPowerup(FlyGameActor other) {
      if (!other.isPlayer()) {
         return;
      }
      
      // Only contact with the player counts; the power-up removes itself, then activatePower
      // applies its typeId.
      controller.removeActorAt(layer);
      LevelScreen.instance.activatePower(typeId);
   }

   public final boolean isActing() {
      return moveMode==350 || moveMode==351?true:false;
   }

   private void initPlatform(short id) {
      typeId=id;
      kindFlags|=0x20;
      visible=true;
      collidable=false;
      // Platforms do not collide and reuse the three enemy gob sets 61, 60 and 62, each shared by
      // two ids.
      switch (id) {
      case 212:
         setGob(new GobId((short)61, 0));
         return;
         
      case 213:
         setGob(new GobId((short)60, 0));
         return;
         
      case 214:
         setGob(new GobId((short)62, 0));
         return;
         
      case 215:
         setGob(new GobId((short)61, 0));
         return;
         
      case 216:
         setGob(new GobId((short)60, 0));
         return;
         
      case 217:
         setGob(new GobId((short)62, 0));
         break;
      }
   }

   private void initBase() {
      // The base plays animation 0 of set 38 in paint mode 2 and keeps gob 38/1 as its fallback
      // gobId.
      GobId baseSprite=new GobId((short)38, 1);
      kindFlags|=0x4000;
      visible=true;
      collidable=true;
      bodyVisible=true;
      idleAnim=GameScreen.animScreen.addAnimation((short)38, 0x2800, 0);
      animId=idleAnim;
      paintMode=2;
      sprite=new GobId((short)38, 1);
      if (gobId==null) {
         gobId=baseSprite;
      }
   }

   private void scoreKill(FlyGameActor other) {
      // Touching the player counts a kill, applies item effect 2 and removes the base.
      if (other.isPlayer()) {
         LevelScreen.instance.kills++;
         LevelScreen.instance.applyItemEffect(2);
         controller.removeActorAt(layer);
      }
   }

   private void tickBase(int t) {
      move(t);
   }

   private void initGoal() {
      // The goal is an invisible colliding area sized by placeGoal; touching the player calls
      // onGoalReached.
      collidable=true;
      visible=false;
      paintMode=3;
   }

   /**
    * Static because it reads only the other actor and the level, never this actor's fields.
    */
   private static void scoreCoin(FlyGameActor other) {
      if (other.isPlayer()) {
         LevelScreen.instance.onGoalReached();
      }
   }
}
