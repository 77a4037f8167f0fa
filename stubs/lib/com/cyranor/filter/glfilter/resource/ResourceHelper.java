// Stand-in for the filter SDK's ResourceHelper (no GL effects here): lists the effect resources found under assets/resource.
package com.cyranor.filter.glfilter.resource;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ResourceHelper {
    private static final List<String> RESOURCES = new ArrayList<>();

    public static void initAssetsResource(Context context) {
        RESOURCES.clear();
        try {
            String[] names = context.getAssets().list("resource");
            if (names != null) RESOURCES.addAll(Arrays.asList(names));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<String> getResourceList() {
        return new ArrayList<>(RESOURCES);
    }
}
