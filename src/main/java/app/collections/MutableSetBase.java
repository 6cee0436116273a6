package app.collections;

import java.util.AbstractSet;
import java.util.Set;

/**
 * Subclasses supply count(); size() is final and always returns it.
 */
public abstract class MutableSetBase extends AbstractSet implements Set, H1.b_2 {
    public MutableSetBase() {
    }

    @Override
    public final int size() {
        return count();
    }

    public abstract int count();

    public MutableSetBase(int unused) {
    }
}
