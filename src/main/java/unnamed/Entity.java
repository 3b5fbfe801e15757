/*
 * Base scene object with a type code, layer and tag, plus createEntity, the factory that turns a
 * type code into a new instance.
 */
package unnamed;

public class Entity {
    public short entityType = -1;
    public short layer;
    public short tag;

    public void setProperty(int propertyId, Object propertyValue) {
        // Only id 11 (the tag, as a Short) is handled here; subclasses call this first.
        switch (propertyId) {
            case 0x0b: tag = ((Short) propertyValue).shortValue();
            break;
        }
    }

    public void readFromBytes(byte[] data) {
    }

    public static Entity createEntity(int type) {
        Entity result = null;
        // Codes 1, 2, 0x70 and 0x71 give Entity, Actor, Building and ActorTemplate; any other code
        // returns null.
        switch (type) {
            case 0x01: result = new Entity();
                       break;
            case 0x02: result = new Actor();
                       break;
            case 0x70: result = new Building();
                       break;
            case 0x71: result = new ActorTemplate();
                       break;
            default: new StringBuffer("------ (!!!) creating entity of given type not implemented, entity classID: ").append(type).toString();
        }
        return result;
    }
}
