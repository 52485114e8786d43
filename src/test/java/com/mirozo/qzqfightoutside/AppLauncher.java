package com.mirozo.qzqfightoutside;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The start command (see README): Robolectric is the host. Starts the server stand-in, launches
 * the manifest's launcher activity, plays the user's steps given in -Dsteps (separated by ";":
 * "click:id-or-text", "type:id=text", "wait:ms", "back", "start:activity class") and writes a
 * screenshot of each screen reached to target/screenshots.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    private final File dir = new File(System.getProperty("screenshot.dir", "target/screens"));
    @Rule
    public final AppDriver app = new AppDriver();
    private Object shown;
    private int count;

    @Test
    public void start() {
        app.launch();
        app.idle(1500);
        shot();
        for (String step : System.getProperty("steps", "").split(";")) {
            String[] s = step.trim().split(":", 2);
            switch (s[0]) {
                case "click":
                    app.click(s[1]);
                    break;
                case "type":
                    String[] kv = s[1].split("=", 2);
                    app.type(kv[0], kv[1]);
                    break;
                case "start":
                    // as `am start -n` does: an activity by its class name
                    app.start(new Intent().setClassName(app.current(), s[1]));
                    break;
                case "back":
                    app.current().onBackPressed();
                    break;
                case "wait":
                    app.idle(Long.parseLong(s[1]));
                    break;
                default:
                    continue;
            }
            app.idle(1500);
            shot();
        }
    }

    private void shot() {
        Dialog d = app.dialog();
        Object now = d != null ? d : app.current();
        if (now != shown) {
            shown = now;
            String name = String.format("%02d-%s", ++count, app.current().getClass().getSimpleName() + (d != null ? "-dialog" : ""));
            System.out.println("screen: " + app.screenshot(dir, name));
        }
    }
}
