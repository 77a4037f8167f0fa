// Stand-in for the filter SDK's makeup kinds (plain Java).
package com.cyranor.filter.glfilter.makeup.bean;

public enum MakeupType {
    NONE, SHADOW, PUPIL, EYESHADOW, EYELINER, EYELASH, EYELID, EYEBROW, BLUSH, LIPSTICK
}
