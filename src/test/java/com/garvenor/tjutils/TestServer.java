package com.garvenor.tjutils;

import com.garvenor.tjserver.TjServer;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the replacement server (stubs/server) in-process, started once per JVM on the free port
 * that the build reserves and names in the app's address setting "tj.server" (on a free port of its own
 * when no setting is given, then pointing the setting at it). TestServer.reset() brings the
 * state back to the seed. Robolectric may load these classes in more than one class loader: the
 * setting itself guards the start, reset works from any of them, server() (typed access to state and
 * files, for seeding and checks) only from the class loader that started it (else null).
 * fresh() does both and signs out. waitFor(condition) idles the main looper (where Volley and UIL answer) until the condition holds.
 */
public final class TestServer {
    private static final String RESET = "tj.server.reset";
    private static TjServer server;

    public static synchronized void start() {
        if (System.getProperties().get(RESET) != null) {
            return;
        }
        String setting = System.getProperty("tj.server");
        try {
            server = TjServer.start(setting == null ? 0 : java.net.URI.create(setting).getPort());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        final TjServer s = server;
        System.getProperties().put(RESET, (Runnable) () -> {
            try {
                s.reset();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        System.setProperty("tj.server", s.address());
    }

    public static void reset() {
        start();
        ((Runnable) System.getProperties().get(RESET)).run();
    }

    public static TjServer server() {
        return server;
    }

    /** The screens' tests start here: the server back at its seed, no user signed in. */
    public static TjServer fresh() {
        reset();
        signOut();
        return server;
    }

    public static void signOut() {
        Constants.userID = null;
        Constants.token = null;
        Constants.userName = null;
        Constants.signature = null;
    }

    /** Idles the main looper until the condition holds (at most 10 s), then fails if it does not. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the server's reply");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
