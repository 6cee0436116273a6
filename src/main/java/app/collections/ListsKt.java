package app.collections;

import java.util.Arrays;
import java.util.List;

public abstract class ListsKt extends m1.l {
    public static int lastIndex(List list) {
        G1.h_2.e(list, "<this>");
        // An empty list gives -1.
        return list.size() - 1;
    }

    public static List listOf(Object... elements) {
        G1.h_2.e(elements, "elements");
        List list;
        if (elements.length <= 0) {
            return EmptyList.INSTANCE;
        } else {
            // Backed by the array: the size is fixed and set() writes through to it.
            list = Arrays.asList(elements);
            G1.h_2.d(list, "asList(...)");
            return list;
        }
    }
}
