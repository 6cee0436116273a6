/*
 * Abstract set base whose size() reports the subclass's count().
 */
package app.collections;

import java.util.AbstractSet;
import java.util.Set;

import kotlin.jvm.internal.markers.KMutableSet;

public abstract class MutableSetBase extends AbstractSet implements Set, KMutableSet {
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
