package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class FlyGameLayer
  extends Layer
{
  public Vector[] segments;
  public Vector pendingActors;
  public Vector pendingPartners;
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
      Actor clone = origin.cloneActor(origin.kindFlags, origin.typeId);
      clone.setPosition(origin.posX, origin.posY);
      clone.setPosition(clone.posX - segmentIndex * shift, origin.posY);
      clones.addElement(clone);
    }
    return clones;
  }
  
  public final Vector pushSegment(Vector newSegment)
  {
    Vector dropped = this.segments[0];
    for (int i = 1; i < this.segments.length; i++) {
      this.segments[(i - 1)] = this.segments[i];
    }
    this.segments[(this.segments.length - 1)] = newSegment;
    int tileShift = MathUtil.fromInt(512);
    for (int i = 0; i < this.segments.length; i++)
    {
      Vector segment = this.segments[i];
      int count = segment.size();
      for (int j = 0; j < count; j++)
      {
        Actor actor = (Actor)segment.elementAt(j);
        actor.setPosition(actor.posX - tileShift, actor.posY);
      }
    }
    return dropped;
  }
  
  public final void addActor(Actor some)
  {
    if (some.entityType == 2)
    {
      new StringBuffer("TRIED to ADD Actor to FlyGameLayer, actor: ").append(some).toString();
      return;
    }
    // each segment spans 512 pixels
    int idx = MathUtil.toInt(some.posX) >> 9;
    if ((idx >= 0) && (idx < this.segments.length)) {
      this.segments[idx].addElement(some);
    }
  }
  
  public final void removeActor(Actor some)
  {
    int idx = MathUtil.toInt(some.posX) >> 9;
    boolean removed = false;
    if ((idx >= 0) && (idx < this.segments.length)) {
      removed = this.segments[idx].removeElement(some);
    } else {
      new StringBuffer("------------ fly game layer, removing from illegal segment: ").append(idx).toString();
    }
    if (!removed) {
      for (int j = 0; j < this.segments.length; j++)
      {
        Vector segment = this.segments[j];
        if (segment.removeElement(some)) {
          break;
        }
      }
    }
  }
  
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
  
  public final boolean resolveCollisions(Actor some)
  {
    boolean collided = false;
    int idx = MathUtil.toInt(some.posX) >> 9;
    if ((idx >= 0) && (idx < this.segments.length)) {
      if (idx >= 1)
      {
        Vector left = this.segments[(idx - 1)];
        Vector main = this.segments[idx];
        collided = collideSegments(some, left, main);
      }
      else if (idx == 0)
      {
        Vector main = this.segments[idx];
        collided = collideSegments(some, null, main);
      }
    } else {
      collided = false;
    }
    return collided;
  }
  
  private boolean collideSegments(Actor some, Vector segment1, Vector segment2)
  {
    boolean noCollision = false;
    int len1 = segment1 == null ? 0 : segment1.size();
    int len2 = segment2.size();
    int sLeft = MathUtil.toInt(some.posX);
    int sTop = MathUtil.toInt(some.posY);
    int sRight;
    int sBottom;
    if (some.gobId != null)
    {
      Dimensions dims = GameScreen.gobScreen.getGob(some.gobId);
      sLeft += dims.offsetX + dims.extraLeft;
      sTop -= dims.offsetY + dims.extraTop;
      sRight = sLeft + dims.hitWidth;
      sBottom = sTop - dims.hitHeight;
    }
    else
    {
      sRight = sLeft + some.width;
      sBottom = sTop - some.height;
    }
    for (int i = 0; i < len1 + len2; i++)
    {
      int latterIdx = 0;
      Vector latterSeg;
      if (i < len1)
      {
        latterSeg = segment1;
        latterIdx = i;
      }
      else
      {
        latterSeg = segment2;
        latterIdx = i - len1;
      }
      Actor other = (Actor)latterSeg.elementAt(latterIdx);
      FlyGameActor cast = null;
      if ((other.entityType == 315) && (other.collidable))
      {
        cast = (FlyGameActor)other;
        if (cast.kindFlags == 256)
        {
          int eLeft = MathUtil.toInt(cast.posX);
          int eTop = MathUtil.toInt(cast.posY);
          int eRight = eLeft + cast.width;
          int eBottom = eTop - cast.height;
          noCollision = ((sRight < eLeft) || (sLeft > eRight) || (sTop < eBottom) || (sBottom > eTop));
          if (!noCollision) {
            cast.onCollide(some);
          }
        }
        else if (Actor.collides(some, cast))
        {
          this.pendingActors.addElement(cast);
          this.pendingPartners.addElement(some);
          this.pendingActors.addElement(some);
          this.pendingPartners.addElement(cast);
        }
      }
      else if (other.entityType == 112)
      {
        Building building = (Building)other;
        boolean hitAny = false;
        boolean hitFloor = false;
        Actor hitActor = null;
        Actor left = null;
        Actor right = null;
        Actor floor = null;
        int bLeft = MathUtil.toInt(building.posX);
        int bTop = MathUtil.toInt(building.posY) + building.height;
        int bRight = bLeft + building.width;
        int bBottom = bTop - building.height;
        boolean rangform = (sRight >= bLeft) && (sLeft <= bRight) && (sTop >= bBottom) && (sBottom <= bTop);
        
        noCollision = !rangform;
        if ((noCollision) && (some.entityType == 111))
        {
          LevelScreen.instance.updateCollision(building, false, false, null, null, null);
        }
        else
        {
          Vector linked = building.getTemplateLinks();
          int pRight = 0;
          for (int p = 0; p < linked.size(); p++)
          {
            Actor part = (Actor)linked.elementAt(p);
            if ((part != null) && (part.collidable))
            {
              int pLeft = MathUtil.toInt(building.posX + part.posX);
              int pTop = MathUtil.toInt(building.posY + part.posY);
              pRight = pLeft + part.width;
              int pBottom = pTop - part.height;
              boolean rangfork = (sRight >= pLeft) && (sLeft <= pRight) && (sTop >= pBottom) && (sBottom <= pTop);
              
              boolean predStSeptuplus = rangfork;
              noCollision = !predStSeptuplus;
              if (!noCollision)
              {
                hitAny = true;
                hitActor = part;
                switch (part.moveMode)
                {
                default: 
                  break;
                case 0: 
                  hitFloor = true;
                  floor = (Actor)linked.elementAt(p);
                  if (some.entityType == 111)
                  {
                    PlayerSprite player = (PlayerSprite)some;
                    boolean N = (!player.grounded) && (sLeft <= pRight) && (sRight > pRight);
                    
                    player.moved = ((player.moved) || (N)) && (player.moveMode == 101);
                  }
                  break;
                case 1: 
                  left = (Actor)linked.elementAt(p);
                  break;
                case 2: 
                  right = (Actor)linked.elementAt(p);
                }
              }
            }
          }
          if ((some.entityType == 111) && (LevelScreen.instance.player.moved))
          {
            int adjX = pRight - sLeft;
            
            int shiftX = MathUtil.fromInt(adjX);
            if (shiftX > 0) {
              ((PlayerSprite)some).posX += shiftX;
            }
          }
          else if (some.entityType == 111)
          {
            LevelScreen.instance.updateCollision(building, hitAny, hitFloor, left, right, floor);
          }
          else if ((hitFloor) || (left != null))
          {
            this.pendingActors.addElement(some);
            this.pendingPartners.addElement(hitActor);
          }
        }
      }
    }
    for (int c = 0; c < this.pendingActors.size(); c++)
    {
      Actor actor = (Actor)this.pendingActors.elementAt(c);
      actor.onCollide((Actor)this.pendingPartners.elementAt(c));
    }
    this.pendingActors.removeAllElements();
    this.pendingPartners.removeAllElements();
    
    return false;
  }
  
  private void drawSegment(Vector segment, Graphics target, GameCanvas canvas)
  {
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
          int leftscreenX = screenX;
          int topscreenY = screenY;
          if (gob != null)
          {
            leftscreenX += gob.offsetX;
            topscreenY += gob.offsetY;
          }
          else
          {
            new StringBuffer("(2) gob is NULL??, some: ").append(flyActor).toString();
          }
          int rightX = screenX + flyActor.width;
          int bottomY = topscreenY + flyActor.height;
          // only actors that overlap the visible area get painted
          boolean weirdinit = (rightX > 0) && (maxX > leftscreenX) && (bottomY > 0) && (maxY > topscreenY);
          if ((flyActor.entityType == 315) && (flyActor.isBase())) {
            weirdinit = (rightX > 0) && (maxX > leftscreenX);
          }
          flyActor.initialized = weirdinit;
          if (weirdinit) {
            flyActor.paint(target, canvas, screenX, screenY);
          }
        }
      }
    }
  }
}
