/*
 * Immutable pairing of an int index with any value, compared, hashed and printed by both fields.
 */
package app.collections;

import kotlin.jvm.internal.Intrinsics;

public final class IndexedValue {

    public final int index;
    public final Object value;

    public IndexedValue(int index, Object value) {
        this.index = index;
        this.value = value;
    }

    public final boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(!(obj instanceof IndexedValue)) {
            return false;
        }
        IndexedValue indexedValue = (IndexedValue)obj;
        if(index != indexedValue.index) {
            return false;
        }
        return Intrinsics.areEqual(value, indexedValue.value);
    }

    public final int hashCode() {
        // The hash is 31 × index plus the value's hash, with a null value counting as 0, so index
        // 2 with a null value gives 62.
        int hashCode = Integer.hashCode(index) * 31;
        return hashCode + (value == null ? 0: value.hashCode());
    }

    public final String toString() {
        return "IndexedValue(index=" + index + ", value=" + value + ")";
    }
}
