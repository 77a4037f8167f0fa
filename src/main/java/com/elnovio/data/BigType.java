package com.elnovio.data;

/**
 * A video category: id, name and what it is for (2 = the main categories, else the others).
 */
public class BigType {
    private int id;
    private String name;
    private int typeFor;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTypeFor() {
        return typeFor;
    }

    public void setTypeFor(int typeFor) {
        this.typeFor = typeFor;
    }
}
