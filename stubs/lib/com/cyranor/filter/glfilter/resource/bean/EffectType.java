// Stand-in for the filter SDK's EffectType (plain Java): an effect id and name.
package com.cyranor.filter.glfilter.resource.bean;

public class EffectType {
    private final int id;
    private final String name;

    public EffectType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
