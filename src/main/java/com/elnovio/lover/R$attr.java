/*
 * Declares no fields and an empty public constructor, so instances hold no state.
 */
package com.elnovio.lover;

public final class R$attr {
    public R$attr() {
    }
}
