/*
 * Keeps game actors in a row of horizontal buckets, each 512 pixels wide, chosen by shifting an
 * actor's integer x right by 9. addActor and removeActor file actors into buckets. paint draws
 * only the bucket under the camera and its two neighbours, and resolveCollisions tests one actor
 * against its own bucket and the one to its left. pushSegment scrolls the world by dropping the
 * first bucket, appending a new one and moving every actor one bucket width left. rotateSegment
 * hands out shifted clones of each bucket in turn.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class FlyGameLayer
  extends Layer
{
  /**
   * Index k holds actors whose integer x lies in [512k, 512k+512); the array length is fixed at
   * construction and pushSegment only reorders the references.
   */
  public Vector[] segments;
  /**
   * Parallel queue with pendingPartners: entry c here gets onCollide with entry c there, and
   * collideSegments empties both at the end of every call.
   */
  public Vector pendingActors;
  public Vector pendingPartners;
  /**
   * Bucket that rotateSegment clones next; with 3 buckets, successive calls clone 0, 1, 2, 0 and
   * so on.
   */
  public short rotateIndex = 0;
  
  public FlyGameLayer(int segmentCount)
  {
    this.segments = new Vector[segmentCount];
    for (int i = 0; i < this.segments.length; i++) {
      this.segments[i] = new Vector(5);
    }
    this.pendingActors = new Vector(5);
    this.pendingPartners = new Vector(5);
  }
  
  public final Vector rotateSegment()
  {
    Vector next = getShiftedSegment(this.rotateIndex);
    this.rotateIndex = ((short)(this.rotateIndex + 1));
    if (this.rotateIndex >= this.segments.length) {
      this.rotateIndex = 0;
    }
    return next;
  }
  
  public final Vector getShiftedSegment(short segmentIndex)
  {
    Vector source = this.segments[segmentIndex];
    int count = source.size();
    int shift = MathUtil.fromInt(512);
    Vector clones = new Vector(count);
    for (int i = 0; i < count; i++)
    {
      FlyGameActor origin = (FlyGameActor)source.elementAt(i);
      // The clone gets the origin's kindFlags and typeId; the position is copied first so the next
      // line can read it back from the clone.
      Actor clone = origin.cloneActor(origin.kindFlags, origin.typeId);
      clone.setPosition(origin.posX, origin.posY);
      // Moves the clone left by whole buckets into bucket 0's range; an actor at x 1100 in bucket
      // 2 ends up at 1100 - 1024 = 76.
      clone.setPosition(clone.posX - segmentIndex * shift, origin.posY);
      clones.addElement(clone);
    }
    return clones;
  }
  
  public final Vector pushSegment(Vector newSegment)
  {
    // The old first bucket is returned to the caller with its actors left where they were.
    Vector dropped = this.segments[0];
    for (int i = 1; i < this.segments.length; i++) {
      this.segments[(i - 1)] = this.segments[i];
    }
    this.segments[(this.segments.length - 1)] = newSegment;
    int shift = MathUtil.fromInt(512);
    // The appended bucket is shifted too, so its actors must start one bucket further right; with
    // 4 buckets, an actor meant for x 1600 in the last bucket must be at 2112 before the call.
    for (int i = 0; i < this.segments.length; i++)
    {
      Vector segment = this.segments[i];
      int count = segment.size();
      for (int j = 0; j < count; j++)
      {
        Actor actor = (Actor)segment.elementAt(j);
        actor.setPosition(actor.posX - shift, actor.posY);
      }
    }
    return dropped;
  }
  
  public final void addActor(Actor actor)
  {
    // Actors of entityType 2 are refused and never filed.
    if (actor.entityType == 2)
    {
      new StringBuffer("TRIED to ADD Actor to FlyGameLayer, actor: ").append(actor).toString();
      return;
    }
    // each segment spans 512 pixels
    int idx = MathUtil.toInt(actor.posX) >> 9;
    // Positions outside the buckets are dropped without notice; x -10 gives index -1 because the
    // shift keeps the sign.
    if ((idx >= 0) && (idx < this.segments.length)) {
      this.segments[idx].addElement(actor);
    }
  }
  
  public final void removeActor(Actor actor)
  {
    int idx = MathUtil.toInt(actor.posX) >> 9;
    boolean removed = false;
    if ((idx >= 0) && (idx < this.segments.length)) {
      removed = this.segments[idx].removeElement(actor);
    } else {
      new StringBuffer("------------ fly game layer, removing from illegal segment: ").append(idx).toString();
    }
    // Actors that moved out of the bucket they were filed in are found by scanning every bucket;
    // the scan stops after the first removal.
    if (!removed) {
      for (int j = 0; j < this.segments.length; j++)
      {
        Vector segment = this.segments[j];
        if (segment.removeElement(actor)) {
          break;
        }
      }
    }
  }
  
  /**
   * Only the buckets are emptied; rotateIndex and the pending queues are left as they are.
   */
  public final void clear()
  {
    for (int i = 0; i < this.segments.length; i++) {
      this.segments[i].removeAllElements();
    }
  }
  
  public final void paint(Graphics target, GameCanvas canvas)
  {
    if (!this.enabled) {
      return;
    }
    int idx = MathUtil.toInt(this.camera.posX) >> 9;
    // The left neighbour is drawn but not passed to findTargets; only the camera's bucket and the
    // right neighbour are.
    if ((idx - 1 >= 0) && (idx - 1 < this.segments.length))
    {
      Vector left = this.segments[(idx - 1)];
      drawSegment(left, target, canvas);
    }
    if ((idx >= 0) && (idx < this.segments.length))
    {
      Vector main = this.segments[idx];
      drawSegment(main, target, canvas);
      LevelScreen.instance.findTargets(main);
    }
    if (idx + 1 < this.segments.length)
    {
      Vector right = this.segments[(idx + 1)];
      drawSegment(right, target, canvas);
      LevelScreen.instance.findTargets(right);
    }
  }
  
  public final boolean resolveCollisions(Actor actor)
  {
    boolean collided = false;
    int idx = MathUtil.toInt(actor.posX) >> 9;
    // A bucket at index 1 or higher is paired with its left neighbour; bucket 0 has none, so null
    // stands for an empty list.
    if ((idx >= 0) && (idx < this.segments.length)) {
      if (idx >= 1)
      {
        Vector left = this.segments[(idx - 1)];
        Vector main = this.segments[idx];
        collided = collideSegments(actor, left, main);
      }
      else if (idx == 0)
      {
        Vector main = this.segments[idx];
        collided = collideSegments(actor, null, main);
      }
    } else {
      collided = false;
    }
    // collideSegments returns false on every path, so this is false whatever happened; hits show
    // up through onCollide and updateCollision instead.
    return collided;
  }
  
  private boolean collideSegments(Actor actor, Vector segment1, Vector segment2)
  {
    boolean noCollision = false;
    // A null first list counts as empty, which is how bucket 0 is handled.
    int len1 = segment1 == null ? 0 : segment1.size();
    int len2 = segment2.size();
    // Boxes use integer pixels with y growing upward, so bottom is top minus height.
    int sLeft = MathUtil.toInt(actor.posX);
    int sTop = MathUtil.toInt(actor.posY);
    int sRight;
    int sBottom;
    if (actor.gobId != null)
    {
      Dimensions dims = GameScreen.gobScreen.getGob(actor.gobId);
      sLeft += dims.offsetX + dims.extraLeft;
      sTop -= dims.offsetY + dims.extraTop;
      sRight = sLeft + dims.hitWidth;
      sBottom = sTop - dims.hitHeight;
    }
    else
    {
      sRight = sLeft + actor.width;
      sBottom = sTop - actor.height;
    }
    // One counter walks both lists; with len1 2 and len2 3, i 0 and 1 read segment1 while i 2 to 4
    // read segment2 at 0 to 2.
    for (int i = 0; i < len1 + len2; i++)
    {
      int index = 0;
      Vector segment;
      if (i < len1)
      {
        segment = segment1;
        index = i;
      }
      else
      {
        segment = segment2;
        index = i - len1;
      }
      Actor other = (Actor)segment.elementAt(index);
      FlyGameActor flyActor = null;
      if ((other.entityType == 315) && (other.collidable))
      {
        flyActor = (FlyGameActor)other;
        // Actors with kindFlags 256 use an inline box test and get onCollide at once, skipping the
        // queue.
        if (flyActor.kindFlags == 256)
        {
          int eLeft = MathUtil.toInt(flyActor.posX);
          int eTop = MathUtil.toInt(flyActor.posY);
          int eRight = eLeft + flyActor.width;
          int eBottom = eTop - flyActor.height;
          noCollision = ((sRight < eLeft) || (sLeft > eRight) || (sTop < eBottom) || (sBottom > eTop));
          if (!noCollision) {
            flyActor.onCollide(actor);
          }
        }
        else if (Actor.collides(actor, flyActor))
        {
          // The pair is queued both ways so each side later gets onCollide with the other.
          this.pendingActors.addElement(flyActor);
          this.pendingPartners.addElement(actor);
          this.pendingActors.addElement(actor);
          this.pendingPartners.addElement(flyActor);
        }
      }
      else if (other.entityType == 112)
      {
        Building building = (Building)other;
        boolean hitAny = false;
        boolean hitFloor = false;
        Actor hitLink = null;
        Actor climb = null;
        Actor pad = null;
        Actor floor = null;
        int bLeft = MathUtil.toInt(building.posX);
        // The building's box extends upward from posY by its height.
        int bTop = MathUtil.toInt(building.posY) + building.height;
        int bRight = bLeft + building.width;
        int bBottom = bTop - building.height;
        boolean overlapsBuilding = (sRight >= bLeft) && (sLeft <= bRight) && (sTop >= bBottom) && (sBottom <= bTop);
        
        noCollision = !overlapsBuilding;
        // A missing player reports no contact to LevelScreen; other actor types go on to test the
        // links even without overlap.
        if ((noCollision) && (actor.entityType == 111))
        {
          LevelScreen.instance.updateCollision(building, false, false, null, null, null);
        }
        else
        {
          Vector links = building.getTemplateLinks();
          // pRight keeps the right edge of the last collidable link examined, which need not be
          // the one hit.
          int pRight = 0;
          for (int p = 0; p < links.size(); p++)
          {
            Actor link = (Actor)links.elementAt(p);
            if ((link != null) && (link.collidable))
            {
              int pLeft = MathUtil.toInt(building.posX + link.posX);
              int pTop = MathUtil.toInt(building.posY + link.posY);
              pRight = pLeft + link.width;
              int pBottom = pTop - link.height;
              boolean overlapsLink = (sRight >= pLeft) && (sLeft <= pRight) && (sTop >= pBottom) && (sBottom <= pTop);
              
              noCollision = !overlapsLink;
              if (!noCollision)
              {
                hitAny = true;
                hitLink = link;
                // Later hits overwrite earlier ones, so floor, climb and pad end up holding the
                // last matching link of each moveMode.
                switch (link.moveMode)
                {
                default: 
                  break;
                case 0: 
                  hitFloor = true;
                  floor = (Actor)links.elementAt(p);
                  if (actor.entityType == 111)
                  {
                    PlayerSprite player = (PlayerSprite)actor;
                    // True when the airborne player straddles the link's right edge.
                    boolean overRightEdge = (!player.grounded) && (sLeft <= pRight) && (sRight > pRight);
                    
                    // moved can only stay or become true while moveMode is 101; any other moveMode
                    // clears it.
                    player.moved = ((player.moved) || (overRightEdge)) && (player.moveMode == 101);
                  }
                  break;
                case 1: 
                  climb = (Actor)links.elementAt(p);
                  break;
                case 2: 
                  pad = (Actor)links.elementAt(p);
                }
              }
            }
          }
          // The flag is read from LevelScreen's player, not from the actor itself. The push moves
          // it right until its left side meets pRight; pRight 300 and sLeft 290 move it 10 pixels.
          if ((actor.entityType == 111) && (LevelScreen.instance.player.moved))
          {
            int adjX = pRight - sLeft;
            
            int shiftX = MathUtil.fromInt(adjX);
            if (shiftX > 0) {
              actor.posX += shiftX;
            }
          }
          else if (actor.entityType == 111)
          {
            LevelScreen.instance.updateCollision(building, hitAny, hitFloor, climb, pad, floor);
          }
          else if ((hitFloor) || (climb != null))
          {
            // Actors other than the player that land on a floor or climb link are queued with the
            // last link hit.
            this.pendingActors.addElement(actor);
            this.pendingPartners.addElement(hitLink);
          }
        }
      }
    }
    // Callbacks fire only after both lists are scanned, and the queues are then emptied so the
    // next call starts fresh.
    for (int c = 0; c < this.pendingActors.size(); c++)
    {
      Actor pending = (Actor)this.pendingActors.elementAt(c);
      pending.onCollide((Actor)this.pendingPartners.elementAt(c));
    }
    this.pendingActors.removeAllElements();
    this.pendingPartners.removeAllElements();
    
    return false;
  }
  
  private void drawSegment(Vector segment, Graphics target, GameCanvas canvas)
  {
    // The visible area in screen pixels is 0 to the camera's width and height.
    int maxX = 0 + this.camera.width;
    int maxY = 0 + this.camera.height;
    for (int i = 0; i < segment.size(); i++)
    {
      Actor actor = (Actor)segment.elementAt(i);
      if (actor.visible)
      {
        FlyGameActor flyActor = (FlyGameActor)segment.elementAt(i);
        if (flyActor.entityType == 112)
        {
          // Buildings are painted without culling; screen y is flipped, Constants.height minus the
          // world y relative to the camera.
          flyActor.paint(target, canvas, MathUtil.toInt(flyActor.posX - this.camera.posX), Constants.height - MathUtil.toInt(flyActor.posY - this.camera.posY));
        }
        else
        {
          Dimensions gob = null;
          if (flyActor.gobId != null) {
            gob = GameScreen.gobScreen.getGob(flyActor.gobId);
          }
          int screenX = MathUtil.toInt(flyActor.posX - this.camera.posX);
          int screenY = Constants.height - MathUtil.toInt(flyActor.posY - this.camera.posY);
          int leftX = screenX;
          int topY = screenY;
          if (gob != null)
          {
            leftX += gob.offsetX;
            topY += gob.offsetY;
          }
          else
          {
            new StringBuffer("(2) gob is NULL??, some: ").append(flyActor).toString();
          }
          // The right edge is measured from screenX without the gob offset, while the left edge
          // and top include it.
          int rightX = screenX + flyActor.width;
          int bottomY = topY + flyActor.height;
          // only actors that overlap the visible area get painted
          boolean onScreen = (rightX > 0) && (maxX > leftX) && (bottomY > 0) && (maxY > topY);
          // Base actors are culled horizontally only, so they paint whatever their vertical
          // position.
          if ((flyActor.entityType == 315) && (flyActor.isBase())) {
            onScreen = (rightX > 0) && (maxX > leftX);
          }
          // Stored on the actor each frame it is visible; invisible actors keep their last value.
          flyActor.onScreen = onScreen;
          if (onScreen) {
            flyActor.paint(target, canvas, screenX, screenY);
          }
        }
      }
    }
  }
}
