package com.welromex.repair;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/**
 * Starts the server stand-in once, points the app at it (unless repair.server is given), and
 * keeps what it prints, where the codes it sends stand.
 */
public final class TestServer {
    private static final ByteArrayOutputStream CONSOLE = new ByteArrayOutputStream();

    public static synchronized void start() {
        if (System.getProperty("repair.server") != null) {
            return;
        }
        PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                synchronized (CONSOLE) {
                    CONSOLE.write(b);
                }
                out.write(b);
            }
        }, true));
        try {
            int port = StubServer.start(0).getAddress().getPort();
            System.setProperty("repair.server", "http://127.0.0.1:" + port + "/");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The last code the server printed for the phone, e.g. kind "SMS code". */
    public static String code(String kind, String phone) {
        String console;
        synchronized (CONSOLE) {
            console = new String(CONSOLE.toByteArray(), StandardCharsets.UTF_8);
        }
        Matcher matcher = Pattern.compile(kind + " for " + phone + ": (\\S+)").matcher(console);
        String code = null;
        while (matcher.find()) {
            code = matcher.group(1);
        }
        return code;
    }

    /** Runs the main looper until the condition holds, as the app's io threads answer. */
    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
