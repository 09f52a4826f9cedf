package com.evrivo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrivo.core.ClientState;
import com.evrivo.core.StartThread;
import com.evrivo.stubs.server.ActivationServer;
import com.evrivo.stubs.server.SoundServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * What Android gives the app on a device, set up for Robolectric: mounted storage, the bases of
 * stubs/data in the app's storage folder, the stand-in servers, and activities started one after
 * the other as the app starts them.
 */
public final class AppHost {
    /**
     * This path is relative to the working directory the tests run in.
     */
    public static final File DATA = new File("stubs/data");
    /**
     * installBases copies these when it is given no names.
     */
    public static final String[] BASES = {"oald_words.sdc", "oald_morpho.prc", "OAUK.sdc", "OAUS.sdc"};

    /**
     * These are started on the first startServers call and reused by later ones; only the system
     * properties are set again each time.
     */
    private static ActivationServer activation;
    private static SoundServer sound;

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The folder where the app looks for its bases, on mounted external storage. */
    public static File storage() {
        // The state is set to mounted on every call, before the path is asked for.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return new File(StartThread.getStoragePath(app(), ClientState.getStorageBase()));
    }

    /** Copies the named stubs/data bases (all when none is named) into the app's storage folder. */
    public static File installBases(String... names) throws IOException {
        File dir = storage();
        dir.mkdirs();
        for (String name : names.length == 0 ? BASES : names) {
            // REPLACE_EXISTING lets a test install over bases already copied; a missing source
            // file throws.
            Files.copy(new File(DATA, name).toPath(), new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return dir;
    }

    /** Starts the activation and sound stand-ins and points the app's settings at them. */
    public static void startServers() throws IOException {
        if (activation == null) {
            activation = ActivationServer.start(0);
            sound = SoundServer.start(0, DATA);
        }
        // The properties are set on every call, because a test may point them elsewhere.
        System.setProperty("evrivo.activation.url", activation.getUrl());
        System.setProperty("evrivo.sound.url", sound.getUrl());
    }

    /** Runs the main looper and the app's background threads until nothing is left to do. */
    public static void idle() {
        // Five rounds of idling and sleeping 100 ms, about 0.5 s, give background threads time to
        // post back. The final idle runs whatever they posted during the last sleep.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // The interrupt flag is kept for the caller.
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Starts the activity, then each activity that the app starts after it, and returns the last. */
    public static Activity launch(Class<? extends Activity> first) {
        Activity activity = Robolectric.buildActivity(first).setup().get();
        return follow(activity);
    }

    /** Starts the activities that the given one started, one after the other; returns the last. */
    public static Activity follow(Activity activity) {
        // At most 10 hops, so a chain of activities that keep starting others still ends.
        for (int i = 0; i < 10; i++) {
            idle();
            // An activity's own starts are recorded on its shadow; starts from the application
            // context show up on the application's shadow.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(app()).getNextStartedActivity();
            }
            // An intent with no component has no class to build, so it ends the chain.
            if (next == null || next.getComponent() == null) {
                break;
            }
            try {
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // The last activity's posted work runs before it is returned.
        idle();
        return activity;
    }

    /** The activity's screen laid out and drawn 480 by 800, as a phone shows it. */
    public static Bitmap picture(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // EXACTLY gives the root 480 by 800 whatever its layout asks for.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        return picture;
    }

    /** The texts that the visible views under root show, one a line. */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // An invisible or gone view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts add no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
