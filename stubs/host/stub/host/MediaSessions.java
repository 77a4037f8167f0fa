// Stand-in: the device's media session service. A media controller's transport controls reach the callback of
// the app's session of that token (on the session's handler), and what the session sets (playback state,
// metadata, session events) reaches the callbacks of the controllers of that token, as the system's service
// carries them between the two.
package stub.host;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

final class MediaSessions {

    private static final List<Session> SESSIONS = new CopyOnWriteArrayList<>();
    private static final List<MediaController> CONTROLLERS = new CopyOnWriteArrayList<>();

    private MediaSessions() {
    }

    private static void toControllers(MediaSession.Token token, Consumer<Controller> call) {
        for (MediaController c : CONTROLLERS) {
            if (c.getSessionToken().equals(token)) call.accept(Shadow.extract(c));
        }
    }

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject MediaSession real;
        private MediaSession.Callback callback;
        private Handler handler;

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            this.callback = callback;
            this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
            SESSIONS.remove(this);
            if (callback != null) SESSIONS.add(this);
            Shadow.directlyOn(real, MediaSession.class, "setCallback", ClassParameter.from(MediaSession.Callback.class, callback),
                    ClassParameter.from(Handler.class, handler));
        }

        @Implementation
        protected void setPlaybackState(PlaybackState state) {
            Shadow.directlyOn(real, MediaSession.class, "setPlaybackState", ClassParameter.from(PlaybackState.class, state));
            toControllers(real.getSessionToken(), c -> c.executeOnPlaybackStateChanged(state));
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            Shadow.directlyOn(real, MediaSession.class, "setMetadata", ClassParameter.from(MediaMetadata.class, metadata));
            toControllers(real.getSessionToken(), c -> c.executeOnMetadataChanged(metadata));
        }

        @Implementation
        protected void sendSessionEvent(String event, Bundle extras) {
            Shadow.directlyOn(real, MediaSession.class, "sendSessionEvent", ClassParameter.from(String.class, event),
                    ClassParameter.from(Bundle.class, extras));
            toControllers(real.getSessionToken(), c -> {
                for (MediaController.Callback cb : c.getCallbacks()) cb.onSessionEvent(event, extras);
            });
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject MediaController real;

        @Override
        @Implementation
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            CONTROLLERS.add(real);
        }
    }

    /** The commands of a controller go to the session of its token. */
    @Implements(MediaController.TransportControls.class)
    public static class Transport {
        @RealObject MediaController.TransportControls real;

        private void send(Consumer<MediaSession.Callback> command) {
            MediaController controller = ReflectionHelpers.getField(real, "this$0");
            for (Session s : SESSIONS) {
                if (s.real.getSessionToken().equals(controller.getSessionToken())) s.handler.post(() -> command.accept(s.callback));
            }
        }

        @Implementation
        protected void play() {
            send(MediaSession.Callback::onPlay);
        }

        @Implementation
        protected void pause() {
            send(MediaSession.Callback::onPause);
        }

        @Implementation
        protected void stop() {
            send(MediaSession.Callback::onStop);
        }

        @Implementation
        protected void skipToNext() {
            send(MediaSession.Callback::onSkipToNext);
        }

        @Implementation
        protected void skipToPrevious() {
            send(MediaSession.Callback::onSkipToPrevious);
        }

        @Implementation
        protected void seekTo(long position) {
            send(cb -> cb.onSeekTo(position));
        }
    }
}
