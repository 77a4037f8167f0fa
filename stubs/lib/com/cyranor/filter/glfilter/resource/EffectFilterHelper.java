// Stand-in for the filter SDK's EffectFilterHelper (plain Java): effect ids are grouped by hundreds
// (0-99 filters, 100-199 stickers, 200-299 makeup, 300-399 multi-stickers, else watermarks).
package com.cyranor.filter.glfilter.resource;

import com.cyranor.filter.glfilter.resource.bean.EffectMimeType;

public final class EffectFilterHelper {
    public static EffectMimeType getEffectTypeById(int id) {
        EffectMimeType[] types = EffectMimeType.values();
        int group = id < 0 ? types.length - 1 : Math.min(id / 100, types.length - 1);
        return types[group];
    }
}
