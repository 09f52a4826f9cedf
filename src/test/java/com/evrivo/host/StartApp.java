package com.evrivo.host;

import android.app.Activity;
import android.graphics.Bitmap;

import com.evrivo.reg.oald.EvriVoTabActivity;
import com.evrivo.reg.oald.OALDTabActivity;
import com.evrivo.stubs.server.BaseServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): starts the app as Android does, with the stand-in servers running,
 * prints what its first screen shows and saves a picture of it as target/start.png.
 * -Dstart.gate=false starts behind the registration gate, with the stubs/data bases in place.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHost.startServers();
        BaseServer bases = BaseServer.start(AppHost.DATA);
        try {
            Activity screen;
            // Any value other than false, or none at all, starts at the gate.
            if ("false".equals(System.getProperty("start.gate"))) {
                AppHost.installBases();
                screen = AppHost.launch(OALDTabActivity.class);
            } else {
                // This only mounts storage; no bases are copied.
                AppHost.storage();
                screen = AppHost.launch(EvriVoTabActivity.class);
            }
            Bitmap picture = AppHost.picture(screen);
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            System.out.print(AppHost.texts(screen.getWindow().getDecorView()));
            // target is created under the working directory when it is missing.
            new File("target").mkdirs();
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            bases.stop();
        }
    }
}
