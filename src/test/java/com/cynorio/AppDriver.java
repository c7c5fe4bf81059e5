package com.cynorio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the app as a user and the system do: launch, follow the screens it opens, type, click, wait for the backend. */
public final class AppDriver {

    /** the backend stand-in's own host (the build's hosts file maps it to 127.0.0.1) */
    public static final String BACKEND = "http://stub.server.example";

    private AppDriver() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants every permission the manifest asks for, as a user answering the system prompts. */
    public static void grantAll() throws Exception {
        PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app()).grantPermissions(info.requestedPermissions);
    }

    /**
     * Runs the main looper, its clock keeping pace with the wall clock, and lets background threads post to it, until
     * cond holds or ms pass.
     */
    public static boolean waitFor(long ms, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Lets ms of wall time and of looper time pass. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitFor(ms, () -> System.currentTimeMillis() >= end);
    }

    /** Creates, starts, resumes and shows an activity for the intent, as the system does. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
    }

    /** The launcher's start: the package manager's launch intent. */
    public static Activity launchApp() throws Exception {
        return launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /** Waits for the next activity the app starts and opens it; null when none comes within ms. */
    public static Activity next(long ms) throws ClassNotFoundException {
        final Intent[] started = new Intent[1];
        waitFor(ms, () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return started[0] == null ? null : launch(started[0]);
    }

    /** Follows the screens the app opens until one of the class comes, within ms. */
    public static Activity nextOf(Class<? extends Activity> cls, long ms) throws ClassNotFoundException {
        long end = System.currentTimeMillis() + ms;
        Activity a;
        while ((a = next(Math.max(1, end - System.currentTimeMillis()))) != null) {
            if (cls.isInstance(a)) {
                return a;
            }
        }
        return null;
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    public static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** GET on the backend stand-in, e.g. "/stub/sms?phone=138..." */
    public static String backend(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BACKEND + pathAndQuery).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** what the backend stand-in holds in a table */
    public static JSONArray table(String name) throws Exception {
        return new JSONArray(backend("/stub/db?table=" + name));
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity a, File file) throws Exception {
        View decor = a.getWindow().getDecorView();
        int w = decor.getWidth() > 0 ? decor.getWidth() : 720;
        int h = decor.getHeight() > 0 ? decor.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
