package callback;

/**
 * What a list reports when one of its items is acted on (AppListAdapter takes one).
 */
public interface ActionCallback {
}
