package mode;

/** One load that can be started, paused and cleared (RequestTracker keeps them). */
public interface Request2 {
    void begin();

    void clear();

    void pause();

    boolean isRunning();

    boolean isComplete();

    boolean isCleared();
}
