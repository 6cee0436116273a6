package app.collections;

import java.util.AbstractList;
import java.util.List;

/**
 * Size is routed through count(), so subclasses implement count() instead of size().
 */
public abstract class MutableListBase extends AbstractList implements List, H1.b_2 {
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
