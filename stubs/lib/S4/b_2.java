// Stand-in for the SVGA animation player: its playback callback under the minified name (a step, b repeat, c finished).
package S4;

public interface b_2 {
    void a(int frame, double percentage);

    void b();

    void c();

    void onPause();
}
