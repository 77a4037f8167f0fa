package res;

import com.elnovio.lover.R;

/**
 * The raw GIF watermarks, by name (decoded into frames by GifResourceHelper).
 */
public final class GifIds {
    public static final int GIF_A1 = R.raw.calls_gif_a1;
    public static final int GIF_A2 = R.raw.calls_gif_a2;
    public static final int GIF_A3 = R.raw.calls_gif_a3;
    public static final int GIF_A4 = R.raw.calls_gif_a4;
    public static final int GIF_A5 = R.raw.calls_gif_a5;
    public static final int GIF_A6 = R.raw.calls_gif_a6;
    public static final int GIF_A7 = R.raw.calls_gif_a7;
    public static final int GIF_A8 = R.raw.calls_gif_a8;
    public static final int GIF_B1 = R.raw.calls_gif_b1;
    public static final int GIF_B2 = R.raw.calls_gif_b2;
    public static final int GIF_B3 = R.raw.calls_gif_b3;
    public static final int GIF_B4 = R.raw.calls_gif_b4;
    public static final int GIF_B5 = R.raw.calls_gif_b5;
    public static final int GIF_B6 = R.raw.calls_gif_b6;
    public static final int GIF_B7 = R.raw.calls_gif_b7;
    public static final int GIF_B8 = R.raw.calls_gif_b8;
    public static final int GIF_B9 = R.raw.calls_gif_b9;
    public static final int GIF_C1 = R.raw.calls_gif_c1;
    public static final int GIF_C2 = R.raw.calls_gif_c2;
    public static final int GIF_C3 = R.raw.calls_gif_c3;
    public static final int GIF_C4 = R.raw.calls_gif_c4;
    public static final int GIF_C5 = R.raw.calls_gif_c5;
    public static final int GIF_C6 = R.raw.calls_gif_c6;
    public static final int GIF_C7 = R.raw.calls_gif_c7;
}
