package dk.daltario.stp.dialognet.data.entity;

import dk.daltario.stp.calendar.entity.Event;

/**
 * Represent specific entity from table
 */
public class NodeEntity extends DialogNetEntity {

    /**
     * Empty public constructor
     */
    public NodeEntity() {
    }

    /**
     * Public copy constructor
     *
     * @param nodeEntity - {@link NodeEntity} to copy
     */
    public NodeEntity(NodeEntity nodeEntity) {
        super(nodeEntity);
    }

    @Override
    public Event clone() {
        return new NodeEntity(this);
    }
}
