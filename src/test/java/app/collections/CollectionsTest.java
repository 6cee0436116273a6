/*
 * Exercises the collection helpers through their static forms: joinToString defaults selected by a
 * bit mask, toList and toSet with their shared empty singletons, copyInto, listOf, lastIndex,
 * removeAll, IndexedValue equality, and how the abstract bases map size and remove onto count and
 * elementAt.
 */
package app.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import kotlin.collections.EmptyList;
import kotlin.collections.EmptySet;
import kotlin.jvm.functions.Function1;
import org.junit.Test;

public class CollectionsTest {
    /**
     * The predicate casts to Integer, so it only suits lists of Integer.
     */
    private static final Function1<Object, Object> IS_EVEN = x -> (Integer) x % 2 == 0;

    @Test
    public void joinToStringTakesTheDefaultsThatTheMaskSelects() {
        List<Integer> numbers = List.of(1, 2, 3);
        // Each mask bit picks the default for one parameter. 0x27 = 1 + 2 + 4 + 0x20 replaces
        // separator, prefix, postfix and transform, giving "1, 2, 3"; mask 4 replaces only the
        // postfix; mask 0 keeps every argument.
        assertEquals("1, 2, 3", CollectionsKt.joinToString(numbers, "-", "<", ">", x -> "n" + x, 0x27));
        assertEquals("<n1-n2-n3>", CollectionsKt.joinToString(numbers, "-", "<", ">", x -> "n" + x, 0));
        assertEquals("<1-2-3", CollectionsKt.joinToString(numbers, "-", "<", ">", null, 4));
        assertEquals("<>", CollectionsKt.joinToString(List.of(), "-", "<", ">", null, 0));
    }

    @Test
    public void toListCopiesEveryKindOfIterable() {
        // An empty input returns the shared EmptyList instance rather than a new list.
        assertSame(EmptyList.INSTANCE, CollectionsKt.toList(List.of()));
        assertEquals(List.of(7), CollectionsKt.toList(Set.of(7)));
        assertEquals(List.of(1, 1, 2), CollectionsKt.toList(new ArrayList<>(List.of(1, 1, 2))));
        Iterable<Integer> notACollection = () -> List.of(4, 4, 5).iterator();
        // A plain Iterable is copied element by element, duplicates included. The single-element
        // and empty iterables below test the shortcuts for those sizes.
        assertEquals(List.of(4, 4, 5), CollectionsKt.toList(notACollection));
        Iterable<Integer> single = () -> List.of(9).iterator();
        assertEquals(List.of(9), CollectionsKt.toList(single));
        Iterable<Integer> none = () -> List.<Integer>of().iterator();
        assertSame(EmptyList.INSTANCE, CollectionsKt.toList(none));
    }

    @Test
    public void toSetAndCopyIntoDropDuplicatesOnlyForSets() {
        assertSame(EmptySet.INSTANCE, CollectionsKt.toSet(List.of()));
        assertEquals(Set.of(3), CollectionsKt.toSet(List.of(3)));
        // toSet keeps the first-seen order, so {2, 1, 2} becomes 2, 1. copyInto keeps duplicates
        // in a list and drops them only in a set.
        assertEquals(List.of(2, 1), new ArrayList<>(CollectionsKt.toSet(List.of(2, 1, 2))));
        ArrayList<Integer> list = new ArrayList<>();
        CollectionsKt.copyInto(List.of(1, 1), list);
        assertEquals(List.of(1, 1), list);
        LinkedHashSet<Integer> set = new LinkedHashSet<>();
        CollectionsKt.copyInto(List.of(1, 1), set);
        assertEquals(Set.of(1), set);
    }

    @Test
    public void listOfAndLastIndex() {
        assertSame(EmptyList.INSTANCE, ListsKt.listOf());
        assertEquals(List.of("a", "b"), ListsKt.listOf("a", "b"));
        assertEquals(-1, ListsKt.lastIndex(List.of()));
        assertEquals(1, ListsKt.lastIndex(List.of("a", "b")));
    }

    @Test
    public void removeAllKeepsTheRestInOrderAndRefusesReadOnlyKotlinLists() {
        List<Integer> randomAccess = new ArrayList<>(List.of(1, 2, 3, 4, 6));
        MutableCollectionsKt.removeAll(randomAccess, IS_EVEN);
        assertEquals(List.of(1, 3), randomAccess);
        List<Integer> linked = new LinkedList<>(List.of(2, 1, 4, 3));
        MutableCollectionsKt.removeAll(linked, IS_EVEN);
        assertEquals(List.of(1, 3), linked);
        // The fully qualified name picks Kotlin's own asReversed, whose view of a read-only list
        // is expected to make removeAll throw ClassCastException.
        List<Integer> readOnly = kotlin.collections.CollectionsKt.asReversed(List.of(1, 2));
        assertThrows(ClassCastException.class, () -> MutableCollectionsKt.removeAll(readOnly, IS_EVEN));
    }

    @Test
    public void indexedValuesAreEqualOnlyWithTheSameIndexAndValue() {
        assertEquals(new IndexedValue(1, "a"), new IndexedValue(1, "a"));
        // Equality must also hold when both values are null, and must fail when only one of them
        // is.
        assertEquals(new IndexedValue(1, null), new IndexedValue(1, null));
        assertEquals(new IndexedValue(1, "a").hashCode(), new IndexedValue(1, "a").hashCode());
        assertNotEquals(new IndexedValue(1, "a"), new IndexedValue(2, "a"));
        assertNotEquals(new IndexedValue(1, "a"), new IndexedValue(1, "b"));
        assertNotEquals(new IndexedValue(1, null), new IndexedValue(1, "a"));
    }

    @Test
    public void basesRouteSizeThroughCountAndRemoveThroughElementAt() {
        MutableListBase list = new MutableListBase() {
            public int count() {
                return 3;
            }

            public Object elementAt(int index) {
                return "e" + index;
            }

            public Object get(int index) {
                return elementAt(index);
            }
        };
        // size() is expected to come from count(), and remove(1) to return what elementAt(1)
        // gives, "e1".
        assertEquals(3, list.size());
        assertEquals("e1", list.remove(1));
        MutableSetBase set = new MutableSetBase() {
            public int count() {
                return 2;
            }

            public java.util.Iterator iterator() {
                return Arrays.asList("x", "y").iterator();
            }
        };
        // The set's size is expected to come from count() as well.
        assertEquals(2, set.size());
    }
}
