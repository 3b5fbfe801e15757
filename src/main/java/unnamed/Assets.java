/*
 * Keeps actor templates grouped into sets, each set a table keyed by tag, and makes new actors by
 * cloning a template. loadSet picks a resource for a known set id, parses it as a chunk tree and
 * registers the actor held by each child. createSet makes an empty set for templates registered by
 * other code. A set must exist before registerTemplate is called for it.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class Assets
{

    private Hashtable actorSets; // Type: Hashtable<Short(Set ID), Hashtable<Short(Template ID), Actor(Template)>>

    public final void init() { actorSets = new Hashtable(); }

    /**
     * Returns null when the set is not loaded or has no template for the tag; otherwise returns
     * what cloneActor gives, not the template itself.
     */
    public final Actor createInstance(short actorSetId, short actorTag)
    {
        Hashtable actorSet;
        if ((actorSet = (Hashtable) actorSets.get(new Short(actorSetId))) == null)
        {
            new StringBuffer("(!!!!!) Library.createInstance - trying to create actor from NULL actor set, actor set ID: ").append(actorSetId).toString();
            return null;
        }
          Actor template;
        if ((template = (Actor) actorSet.get(new Short(actorTag))) == null)
        {
            new StringBuffer("TEMPLATE is NULL, actorSet: ").append(actorSetId).append(" actorTag: ").append(actorTag).toString();
            return null;
        }

        return template.cloneActor(actorSetId, actorTag);
    }

    public final void loadSet(short actorSetId)
    {
        int fileId = -1;
        // Set ids outside these cases leave fileId at -1.
        switch (actorSetId)
        {
            case 101:
                fileId = 11265;
                break;
            case 102:
                fileId = 11266;
                break;
            case 201:
                fileId = 12290;
                break;
            case 202:
                fileId = 12291;
                break;
            case 301:
                fileId = 13313;
                break;
            case 302:
                fileId = 13314;
                break;
            default:
                break;
        }

          Chunk actorsChunk = Chunk.parse(GameScreen.canvas.loadData(fileId));

        // The table is stored before the children are parsed so registerTemplate can find it;
        // loading a set again replaces its old table.
        actorSets.put(new Short(actorSetId), new Hashtable());
        Vector actorChunks = actorsChunk.children;
        for (int i = 0; i < actorChunks.size(); i++) { registerTemplate((Actor) ((Chunk) actorChunks.elementAt(i)).value, actorSetId); }
    }

    public final void createSet(short actorSetId)
    {
        actorSets.put(new Short(actorSetId), new Hashtable());
    }

    /**
     * The key is the actor's tag, the value that createInstance and getTemplate
     * look up; a second template with the same value replaces the first.
     */
    public final void registerTemplate(Actor actor, short actorSetId) { ((Hashtable) actorSets.get(new Short(actorSetId))).put(new Short(actor.tag), actor); }

    public final void clear() { actorSets.clear(); }

    /**
     * Like createInstance, but hands out the shared template itself, or null.
     */
    public final Actor getTemplate(short actorSetId, short actorTag)
    {
        Hashtable actorSet = (Hashtable) actorSets.get(new Short(actorSetId));
        Actor template = null;
        if (actorSet != null) { template = (Actor) actorSet.get(new Short(actorTag)); }
        else
        {
            new StringBuffer("Library.getTemplateActor - trying to get actor from NULL actor-set, setId: ").append(actorSetId).toString();
        }
        return template;
    }
}
