/*
 * A value flow that can also be set, compare-and-set, and emitted to.
 */
package app.flow;

public interface MutableValue extends ValueFlow, Flow, Emitter {
    Object getValue();

    void setValue(Object data);

    boolean compareAndSet(Object current, Object newValue);
}
