/*
 * Single-method contract; ActivityStack.push accepts objects of this type.
 */
package app.base;

public interface Finishable {
    void finish();
}
