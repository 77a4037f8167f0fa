package com.elnovio.account;

import android.os.Looper;

import com.elnovio.basic.AppConfig;
import com.elnovio.manager.SessionManager;
import com.elnovio.utils.BigFileUploadUtils;

import java.net.URI;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.upload.FileUploader;
import stub.server.StubServer;
import stub.server.core.Accounts;

import static org.robolectric.Shadows.shadowOf;

/** Test helper of the account tests: the backend replacement for the app, a logged-in user, waiting on the main looper. */
public final class Backend {

    private Backend() {
    }

    /** Starts the backend, points the app at it and clears any login. */
    public static StubServer start() throws Exception {
        StubServer server = StubServer.start().useForApp();
        URI uri = URI.create(server.httpUrl());
        AppConfig.host = uri.getHost() + ":" + uri.getPort();
        AppConfig.httpBaseUrl = server.httpUrl();
        AppConfig.serverAddress = AppConfig.host;
        SessionManager.getInstance().clearLoginState();
        return server;
    }

    /** Creates an account on the server and logs the app in with its password; the user's id. */
    public static long logIn(StubServer server, String telephone) throws Exception {
        server.state(Accounts.class).create(telephone, "secret12");
        AtomicReference<Boolean> done = new AtomicReference<>();
        SessionManager.getInstance().loginByPassword(telephone, "secret12", done::set);
        if (!until(() -> done.get() != null) || !done.get()) {
            throw new AssertionError("log in failed");
        }
        return SessionManager.getInstance().getUserId();
    }

    /** Uploads a file of this machine as the app's uploader does (a material of that kind); true once the backend has it. */
    public static boolean upload(String path, BigFileUploadUtils.MediaType type) throws Exception {
        AtomicReference<Boolean> done = new AtomicReference<>();
        BigFileUploadUtils.upload(path, type, 0, new FileUploader.UploadListener() {
            @Override
            public void onProgress(long pos, long all) {
            }

            @Override
            public void onFinished(boolean success, Object result) {
                done.set(success && !(result instanceof Float));
            }
        });
        return until(() -> Boolean.TRUE.equals(done.get()));
    }

    /** Runs the main looper until the condition holds or 10 s pass. */
    public static boolean until(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }
}
