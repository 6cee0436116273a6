/*
 * Small list helpers: the last valid index of a list, and a list view over varargs.
 */
package app.collections;

import java.util.Arrays;
import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

public abstract class ListsKt {
    public static int lastIndex(List list) {
        Intrinsics.checkNotNullParameter(list, "<this>");
        // An empty list gives -1.
        return list.size() - 1;
    }

    public static List listOf(Object... elements) {
        Intrinsics.checkNotNullParameter(elements, "elements");
        List list;
        if (elements.length <= 0) {
            return EmptyList.INSTANCE;
        } else {
            // Arrays.asList keeps the array as its backing store, so the list has a fixed size and
            // set writes into the caller's array.
            list = Arrays.asList(elements);
            Intrinsics.checkNotNullExpressionValue(list, "asList(...)");
            return list;
        }
    }
}
