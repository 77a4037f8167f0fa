// Stand-in for the filter SDK's FilterHelper (no GL filters here): lists the filter folders found under assets/filters.
package com.cyranor.filter.glfilter.resource;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FilterHelper {
    private static final List<String> FILTERS = new ArrayList<>();

    public static void initAssetsFilter(Context context) {
        FILTERS.clear();
        try {
            String[] names = context.getAssets().list("filters");
            if (names != null) FILTERS.addAll(Arrays.asList(names));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<String> getFilterList() {
        return new ArrayList<>(FILTERS);
    }
}
