// Stand-in for TogetherAd's provider dispatch modes.
package com.ifmvo.togetherad.core;

public enum DispatchType {
    Priority, Random
}
