package app.manager;

/** The start, stop and destroy of a screen, passed on to its listeners. */
public interface Lifecycle {
    void onStart();

    void onStop();

    void onDestroy();
}
