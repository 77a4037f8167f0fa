package listener;

/**
 * What a list adapter reports to its screen (BaseListAdapter.setListener).
 */
public interface AdapterListener {
}
