/*
 * A flow that also exposes a current value through getValue.
 */
package app.flow;

public interface ValueFlow extends Flow {
    Object getValue();
}
