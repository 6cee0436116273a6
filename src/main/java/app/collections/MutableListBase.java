/*
 * Abstract list base that routes size() to the subclass's count(); subclasses also supply
 * elementAt, and remove(int) returns elementAt of the given index.
 */
package app.collections;

import java.util.AbstractList;
import java.util.List;

import kotlin.jvm.internal.markers.KMutableList;

public abstract class MutableListBase extends AbstractList implements List, KMutableList {
    public MutableListBase() {
    }

    @Override
    public final int size() {
        return count();
    }

    public abstract int count();

    public abstract Object elementAt(int index);

    @Override
    public final Object remove(int index) {
        return elementAt(index);
    }

    public MutableListBase(int unused) {
    }
}
