/*
 * Declares an empty annotation that is kept only in source and holds no elements.
 */
package com.elnovio.synchshare.floatwindow;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@interface AnimationState {
}
