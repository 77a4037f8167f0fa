package app.call2;

/**
 * One full-screen mode of the screen-share player: the id (also its mode and stored type; 0 keeps
 * the shared screen's own ratio) and the width:height ratio it crops to, with its labels.
 */
public class VideoSize {
    public final int id;
    public final int mode;
    public final int type;
    public final int numerator;
    public final int denominator;
    public final String title;
    public final String subtitle;

    public VideoSize(int id, int numerator, int denominator, String title, String subtitle) {
        this.id = id;
        this.mode = id;
        this.type = id;
        this.numerator = numerator;
        this.denominator = denominator;
        this.title = title;
        this.subtitle = subtitle;
    }
}
