/*
 * Callback interface that takes two untyped values in a single accept call.
 */
package app.lifecycle;

public interface ResultAcceptor {
    public void accept(Object first, Object second);
}
