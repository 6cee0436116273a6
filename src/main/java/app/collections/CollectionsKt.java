/*
 * Collection helpers that join elements into text and turn iterables into lists or sets.
 * joinToString fills in defaults picked by a bit mask, then hands the work to joinTo, which writes
 * the prefix, the separated elements and the postfix into one StringBuilder. toList and toSet
 * return a shared empty instance for size 0 and a single-element form for size 1; larger inputs
 * are copied into a new container, with copyInto doing the filling where needed. Each method
 * rejects a null receiver through checkNotNullParameter.
 */
package app.collections;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.collections.EmptyList;
import kotlin.collections.EmptySet;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class CollectionsKt extends MutableCollectionsKt {
    // each set bit of mask selects the default value of the matching argument
    public static String joinToString(Collection collection, String separator, String prefix, String postfix,
            Function1 transform, int mask) {
        String separatorText;
        String prefixText;
        String postfixText;
        Function1 transformFunction;
        // Bit 1 picks the default separator, 2 the prefix, 4 the postfix, and 0x20 drops the
        // transform. For example, mask 0x21 with separator "; " uses ", " as separator, keeps the
        // given prefix and postfix, and applies no transform.
        if ((mask & 1) != 0) {
            separatorText = ", ";
        } else {
            separatorText = separator;
        }
        if ((mask & 2) != 0) {
            prefixText = "";
        } else {
            prefixText = prefix;
        }
        if ((mask & 4) != 0) {
            postfixText = "";
        } else {
            postfixText = postfix;
        }
        if ((mask & 0x20) != 0) {
            transformFunction = null;
        } else {
            transformFunction = transform;
        }
        Intrinsics.checkNotNullParameter(collection, "<this>");
        StringBuilder sb = new StringBuilder();
        joinTo(collection, sb, separatorText, prefixText, postfixText, "...", transformFunction);
        return sb.toString();
    }

    /**
     * Adds elements in iteration order, and the target decides what happens to duplicates, so a
     * set keeps only the first of equal elements.
     */
    public static final void copyInto(Iterable iterable, AbstractCollection abstractCollection) {
        Intrinsics.checkNotNullParameter(iterable, "<this>");
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            abstractCollection.add(it.next());
        }
    }

    public static final void joinTo(
            Collection collection,
            StringBuilder sb,
            CharSequence separator,
            CharSequence prefix,
            CharSequence postfix,
            CharSequence truncated,
            Function1 transform) {
        Intrinsics.checkNotNullParameter(collection, "<this>");
        sb.append(prefix);
        Iterator it = collection.iterator();
        int count = 0;
        while (it.hasNext()) {
            Object next = it.next();
            // The separator goes before every element but the first: [a, b, c] with separator "-"
            // gives "a-b-c" between prefix and postfix, and an empty collection gives the prefix
            // followed directly by the postfix.
            int nextCount = count + 1;
            if (nextCount > 1) {
                sb.append(separator);
            }
            StringsKt.appendElement(sb, next, transform);
            count = nextCount;
        }
        sb.append(postfix);
    }

    /**
     * Empty input returns the shared EmptyList.INSTANCE and a single element goes to
     * kotlin.collections.CollectionsKt.listOf, so a new ArrayList is returned only for two or more
     * elements.
     */
    public static List toList(Iterable iterable) {
        Intrinsics.checkNotNullParameter(iterable, "<this>");
        if (iterable instanceof Collection) {
            Collection collection = (Collection)iterable;
            int size = collection.size();
            if (size != 0) {
                if (size != 1) {
                    // Two or more elements are copied, so later changes to the source do not reach
                    // the returned list.
                    return new ArrayList(collection);
                } else {
                    // Lists read their single element by index; other collections need an
                    // iterator.
                    if (iterable instanceof List) {
                        return kotlin.collections.CollectionsKt.listOf(((List)iterable).get(0));
                    } else {
                        return kotlin.collections.CollectionsKt.listOf(collection.iterator().next());
                    }
                }
            } else {
                return EmptyList.INSTANCE;
            }
        } else {
            ArrayList arrayList;
            if (iterable instanceof Collection) {
                arrayList = new ArrayList((Collection)iterable);
            } else {
                // Iterables without a size are drained into a list first and the size rules are
                // applied afterwards, so a one-element result is rewrapped by listOf.
                arrayList = new ArrayList();
                copyInto(iterable, arrayList);
            }
            int size = arrayList.size();
            if (size != 0) {
                if (size != 1) {
                    return arrayList;
                } else {
                    return kotlin.collections.CollectionsKt.listOf(arrayList.get(0));
                }
            } else {
                return EmptyList.INSTANCE;
            }
        }
    }

    public static Set toSet(Collection collection) {
        Intrinsics.checkNotNullParameter(collection, "<this>");
        int size = collection.size();
        if (size != 0) {
            if (size != 1) {
                // Duplicates collapse while first-seen order stays, e.g. [b, a, b] becomes {b, a};
                // the initial capacity comes from the collection's size via MapsKt.mapCapacity.
                LinkedHashSet linkedHashSet = new LinkedHashSet(MapsKt.mapCapacity(collection.size()));
                copyInto(collection, linkedHashSet);
                return linkedHashSet;
            } else {
                Set singleton;
                if (collection instanceof List) {
                    // Collections.singleton gives an immutable one-element set, so a one-element
                    // result cannot be added to.
                    singleton = Collections.singleton(((List)collection).get(0));
                } else {
                    singleton = Collections.singleton(collection.iterator().next());
                }
                Intrinsics.checkNotNullExpressionValue(singleton, "singleton(...)");
                return singleton;
            }
        } else {
            return EmptySet.INSTANCE;
        }
    }
}
