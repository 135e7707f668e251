package dk.daltario.stp.calendar.process.helper;

import java.util.Collection;

/**
 * A collection with a maximum size.
 */
public interface BoundedCollection<E> extends Collection<E> {

    /**
     * Checks whether this collection is full.
     * <p>
     * If this collection is full, it should not add any new elements.
     *
     * @return true if this collection is full, false otherwise
     */
    public boolean isFull();

    /**
     * @return maximum number of elements in this collection
     */
    public int maxSize();
}
