package app.collections;

/**
 * The link between MutableCollectionsKt and ListsKt.
 */
public abstract class BaseCollectionsKt extends ListsKt {
}
