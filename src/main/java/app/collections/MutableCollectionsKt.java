/*
 * Removes, in place, every list element the predicate accepts. Random-access lists are compacted
 * with a read index and a write index and then cut at the end. Other lists go through their
 * iterator's remove. A list marked as a read-only Kotlin collection and not as mutable fails with
 * a ClassCastException from throwCce.
 */
package app.collections;

import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.TypeIntrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.jvm.internal.markers.KMutableIterable;

public abstract class MutableCollectionsKt extends BaseCollectionsKt {

    public static void removeAll(List list, Function1 predicate) {
        Intrinsics.checkNotNullParameter(list, "<this>");
        if (list instanceof RandomAccess) {
            // compact the kept elements to the front, then drop the tail
            int lastIndex = ListsKt.lastIndex(list);
            // Example: removing even numbers from [1, 2, 3, 4] moves 3 to index 1 and leaves
            // writeIndex at 2, then indexes 3 and 2 are removed to give [1, 3].
            int readIndex = 0;
            int writeIndex = 0;
            if (lastIndex >= 0) {
                while (true) {
                    Object obj = list.get(readIndex);
                    if (!((Boolean)predicate.invoke(obj)).booleanValue()) {
                        if (writeIndex != readIndex) {
                            list.set(writeIndex, obj);
                        }
                        writeIndex++;
                    }
                    if (readIndex == lastIndex) {
                        break;
                    }
                    readIndex++;
                }
            }
            if (writeIndex < list.size()) {
                int last = ListsKt.lastIndex(list);
                if (writeIndex <= last) {
                    while (true) {
                        // Removing from the end means no remaining element shifts on each call.
                        list.remove(last);
                        if (last == writeIndex) {
                            return;
                        }
                        last--;
                    }
                }
            }
            return;
        }
        if (!(list instanceof KMappedMarker) || (list instanceof KMutableIterable)) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                if (((Boolean)predicate.invoke(it.next())).booleanValue()) {
                    it.remove();
                }
            }
            return;
        }
        TypeIntrinsics.throwCce(list, "kotlin.collections.MutableIterable");
        throw null;
    }
}
