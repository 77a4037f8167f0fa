// Stand-in for the filter SDK's WaterData (plain Java): a watermark made of decoded GIF frames.
package com.cyranor.filter.glfilter.resource.bean;

public class WaterData {
    public final int id;
    public final int type;
    public final String url;
    public final String folderPath;
    public final String name;
    public final int position;
    public final int frames;

    public WaterData(int id, int type, String url, String folderPath, String name, int position, int frames) {
        this.id = id;
        this.type = type;
        this.url = url;
        this.folderPath = folderPath;
        this.name = name;
        this.position = position;
        this.frames = frames;
    }
}
