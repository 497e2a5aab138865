package com.elreno.project.msign.next.common.device.util;

import java.util.Iterator;

/**
 * An Iterator that allows to get the current position this is, the entry returned the last time Iterator#next()
 * has been called.
 *
 * @param <E> class of elements iterated over.
 */
public interface PositionedIterator<E> extends Iterator<E> {

    /**
     * Return the current position of this iterator.
     * In case {@link Iterator#next()} has not been called, <code>null</code> will be returned.
     *
     * @return the current position.
     */
    public E current();
}
