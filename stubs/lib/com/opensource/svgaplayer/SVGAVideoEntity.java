// Stand-in for the SVGA animation player (renderer: state and callbacks, no frames): a loaded animation.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {

    private final String source;
    private final int frames;
    private final int fps;

    public SVGAVideoEntity(String source, int frames, int fps) {
        this.source = source;
        this.frames = frames;
        this.fps = fps;
    }

    public String getSource() {
        return source;
    }

    public int getFrames() {
        return frames;
    }

    public int getFPS() {
        return fps;
    }
}
