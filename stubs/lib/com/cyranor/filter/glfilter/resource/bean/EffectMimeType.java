// Stand-in for the filter SDK's effect kinds (plain Java).
package com.cyranor.filter.glfilter.resource.bean;

public enum EffectMimeType {
    FILTER, STICKER, MAKEUP, MULTI_STICKER, WATERMARK
}
