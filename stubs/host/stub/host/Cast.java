// Stand-in: a controller on the device's LAN (a phone's cast button): `cast <url> [title]` finds the media renderer
// that is on (the cinema room's, named after its user) and asks it to play the address, as a DLNA controller does.
package stub.host;

final class Cast {

    private Cast() {
    }

    static String cast(String url, String title) {
        java.util.List<dlna.ScreenShareManager> on = dlna.ScreenShareManager.renderers();
        if (on.isEmpty()) throw new IllegalStateException("no media renderer is on");
        dlna.ScreenShareManager renderer = on.get(on.size() - 1);
        if (title == null) title = url.substring(url.lastIndexOf('/') + 1);
        renderer.play(title, url);
        return "cast to " + renderer.getTitle() + ": " + title + " " + url;
    }
}
