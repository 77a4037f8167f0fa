package app.reflect;

/** Makes a new object of one type on each call. */
public interface Factory<T> {
    T instantiate();
}
