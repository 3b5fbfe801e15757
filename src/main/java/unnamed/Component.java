/*
 * Owns a fixed-size table of actors indexed by slot id, a set of layers that share one camera
 * actor, and timers for flash, screen shake and timed cue images. advance moves the camera and
 * updates every actor. paint clears or flashes the screen, draws the current cue and the overlay,
 * then draws the layers in index order under a clip, with a random translation while shaking. Slot
 * ids come from a free-id stack, and an actor placed on a layer is held by both, so removals and
 * moves go through this class to keep them in step.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Component extends Entity
{
    public Actor[] actors;
    public short actorCount;
    /**
     * Stack of slot ids: entries below freeCount are in use, and entries from freeCount up are
     * free. For example, after two adds freeCount is 2; removing id 0 writes 0 at index 1, so the
     * next add reuses 0.
     */
    public short[] freeIds;
    public short freeCount;
    public Layer[] layers;
    public short clipX = 0;
    public short clipY = 0;
    public short viewWidth = (short) Constants.width;
    public short viewHeight = (short) Constants.height;

    /**
     * Given to every layer passed to setLayer; its position and size are what layers treat as the
     * view.
     */
    public Actor cameraActor;

    public int time;
    public short[] cueImages;
    public short[] cueTimes;
    public short cueIndex = 0;
    public Animation overlay;

    public int shakeTime = 0;
    public int shakeAmount;

    public int clearColor = 0xFFFFFF;
    public int flashTime = 0;
    public boolean clearEnabled = true;
    public int backgroundColor = 0x7BBBFD;

    public Component(int maxActors, int maxLayers)
    {
        actors = new Actor[maxActors];


        freeIds = new short[maxActors];
        resetArrays();

        layers = new Layer[maxLayers];
        cameraActor = new Actor();
        cameraActor.setPosition(0, 0);
        cameraActor.setSpeed(0, 0);

        cameraActor.width = (short) Constants.width;
        cameraActor.height = (short) Constants.height;
    }

    private void resetArrays()
    {
        short i = 0;
        actorCount = 0;
        freeCount = 0;
        for (i = 0; i < freeIds.length; i++) { freeIds[i] = i; }
    }

    public final void setShake(int time, int amount)
    {
        shakeTime = time;
        shakeAmount = amount;
    }

    public final Layer getLayer(int index) { return layers[index]; }

    public final void setLayer(Layer layer, int index)
    {
        // Gives each non-null layer the shared camera; passing null just empties the slot.
        if ((layers[index] = layer) != null) { layer.camera = cameraActor; }
    }

    public final void advance(int frameMs, int frameTime)
    {
        this.time += frameMs;

        // Timers count down by the elapsed time and are set back to 0 on the next call once they
        // are no longer positive.
        flashTime = flashTime > 0 ? flashTime - frameMs : 0;
        shakeTime = shakeTime > 0 ? shakeTime - frameMs : 0;

        cameraActor.move(frameTime);
        advanceActors(frameMs, frameTime);
    }

    /**
     * Visits slots in order and stops after actorCount actors have been updated, so it relies on
     * actorCount matching the number of filled slots.
     */
    private void advanceActors(int frameMs, int frameTime)
    {
        int found = 0;
        for (int i = 0; i < actors.length; i++)
        {
            if (found >= actorCount) { break; }

            Actor actor;
            if ((actor = actors[i]) != null && actor != null)
            {
                actor.update(frameMs, frameTime);
                found++;
            }
        }
    }

    public final void paint(Graphics graphics, GameCanvas canvas)
    {
        // While a flash runs, the whole screen is filled with clearColor and nothing else is
        // drawn.
        if (flashTime > 0)
        {
            graphics.setColor(clearColor);
            graphics.fillRect(0, 0, Constants.width, Constants.height);
            return;
        }

        if (clearEnabled)
        {
            graphics.setColor(backgroundColor);
            graphics.fillRect(0, 0, Constants.width, Constants.height);
        }

        paintCue(graphics, canvas);

        if (overlay != null) { overlay.draw(graphics, canvas); }

        int shakeX = 0;
        int shakeY = 0;
        if (shakeTime > 0 && !GameScreen.instance.busy)
        {
            // nextInt can be negative, so each offset lies strictly between -shakeAmount and
            // shakeAmount; shakeAmount must be non-zero while shakeTime is positive.
            shakeX = Constants.random.nextInt() % shakeAmount;
            shakeY = Constants.random.nextInt() % shakeAmount;
            graphics.translate(shakeX, shakeY);
            // The clip is shifted against the translation so the visible area stays fixed on
            // screen while its contents jitter.
            graphics.setClip(clipX - shakeX, clipY - shakeY, viewWidth, viewHeight);
        }
        else { graphics.setClip(clipX, clipY, viewWidth, viewHeight); }

        for (int i = 0; i < layers.length; i++)
        {
            Layer layer;
            if ((layer = layers[i]) != null) { layer.paint(graphics, canvas); }
        }
        // Undoes the shake and restores a full-screen clip so later drawing is unaffected.
        graphics.translate(-shakeX, -shakeY);

        graphics.setClip(0, 0, Constants.width, Constants.height);
    }

    private void paintCue(Graphics graphics, GameCanvas canvas)
    {
        if (cueTimes != null && cueIndex >= 0)
        {
            if (time >= cueTimes[cueIndex])
            {
                int x = Constants.width >> 1;
                // Screen height scaled by 155/208 in fixed point; for example, height 208 gives y
                // 155.
                int y = MathUtil.toInt(MathUtil.ratioTimes(Constants.height, 208, 155));

                canvas.drawImage(graphics, canvas.getImage(cueImages[cueIndex]), x, y, Graphics.TOP | Graphics.HCENTER);
                // Each cue stays up until 2000 time units past its start, then the next cue time
                // is waited for; -1 marks all cues shown.
                if (time - cueTimes[cueIndex] > 2000)
                {
                    cueIndex++;
                    if (cueIndex == cueTimes.length) { cueIndex = -1; }
                }
            }
        }
    }

    /**
     * Layer id -1 puts the actor in the table only, on no layer.
     */
    public final short addActor(Actor actor) { return addActor(actor, (byte) - 1); }

    public final short addActor(Actor actor, byte layerId)
    {
        // Takes the next free id; once all maxActors ids are in use, freeCount equals the array
        // length and this read goes out of bounds.
        short newID = freeIds[freeCount];
        freeCount++;
        placeActor(newID, actor, layerId);
        return newID;
    }

    private void placeActor(short actorId, Actor actor, byte layerId)
    {
        actors[actorId] = actor;

        actorCount++;
        // A non-negative layerId also adds the actor to that layer, which must have been set;
        // layerIndex records the layer so remove and move can find it.
        if (layerId >= 0)
        {
            new StringBuffer("Scene.addActor - trying to add actor to NULL layer: ").append(layerId).append("   actor: ").append(actor).toString();
            layers[layerId].addActor(actor);
            actor.layerIndex = layerId;
        }

        // The actor keeps its slot id in layer, which removeActor reads back.
        actor.layer = actorId;
        actor.controller = this;
        actor.onUpdate();
    }

    public final void clear()
    {
        int found = 0;
        for (int i = 0; i < actors.length; i++)
        {
            if (found >= actorCount) { break; }

            Actor actor;
            if ((actor = actors[i]) != null && actor != null)
            {
                // The slot is emptied before release; once every actor is done, the layers are
                // cleared and the whole id pool is reset.
                actors[i] = null;
                found++;
                actor.release();
            }
        }

        for (int i = 0; i < layers.length; i++)
        {
            Layer layer;
            if ((layer = layers[i]) != null) { layer.clear(); }
        }

        resetArrays();
    }

    public final void removeActor(Actor actor) { removeActorAt(actor.layer); }

    public final void removeActorAt(short actorId)
    {
        Actor actor;
        // An empty slot is ignored, so removing the same id twice does not push it onto the free
        // stack twice.
        if ((actor = actors[actorId]) != null)
        {
            actors[actorId] = null;
            freeCount--;
            freeIds[freeCount] = actorId;
            actorCount--;
            byte layerIndex;
            if ((layerIndex = actor.layerIndex) >= 0) { layers[layerIndex].removeActor(actor); }
            actor.release();
        }
    }

    public final void moveActor(Actor actor, byte destLayer)
    {
        byte sourceLayer;
        // Only actors already on a layer are moved; a table-only actor with a negative layerIndex
        // stays off every layer.
        if ((sourceLayer = actor.layerIndex) != destLayer && sourceLayer >= 0)
        {
            layers[sourceLayer].removeActor(actor);
            layers[destLayer].addActor(actor);
            actor.layerIndex = destLayer;
        }
    }

    public final void moveActorAt(short actorId, byte destLayer) { moveActor(actors[actorId], destLayer); }

    public final Actor getActor(int actorId) { return actors[actorId]; }
}
