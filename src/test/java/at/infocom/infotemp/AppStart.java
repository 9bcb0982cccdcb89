package at.infocom.infotemp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import at.infocom.infotemp.activities.InitActivity;
import standin.RestServer;

/**
 * The start command (see README): starts the launcher activity against the stand-in server, then
 * runs the steps given in -Dsteps ("type email anna@example.com; click login_button; ..."),
 * printing each screen with its visible texts and saving a screenshot of it. Steps: type, click,
 * pick (a date or time in the picker a view opens), menu, back, position (the device's location),
 * location on|off, server stop|start (the stand-in server: no connection, and back with its seed),
 * wait (seconds of real time pass), link (a link the browser hands the app), restart (the app anew).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = DeviceGeocoder.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        AppDriver app = new AppDriver();
        app.start(InitActivity.class);
        show(app, 0, "start");
        String steps = System.getProperty("steps", "").trim();
        int n = 0;
        for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
            String[] words = step.trim().split(" ", 3);
            switch (words[0]) {
                case "type":
                    app.type(words[1], words.length > 2 ? words[2] : "");
                    break;
                case "click":
                    app.click(step.trim().substring(6));
                    break;
                case "pick":
                    String target = step.trim().substring(5);
                    int cut = target.lastIndexOf(' ');
                    app.pick(target.substring(0, cut), target.substring(cut + 1));
                    break;
                case "wait":
                    app.letTimePass(Long.parseLong(words[1]));
                    break;
                case "link":
                    app.link(words[1]);
                    break;
                case "restart":
                    app.restart();
                    break;
                case "position":
                    app.position(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
                    break;
                case "location":
                    app.location(!words[1].equals("off"));
                    break;
                case "server":
                    if (words[1].equals("stop")) {
                        AppDriver.server.stop();
                    } else {
                        AppDriver.server = RestServer.start(AppDriver.PORT, null);
                    }
                    break;
                case "menu":
                    app.menu(words[1]);
                    break;
                case "back":
                    app.back();
                    break;
                default:
                    throw new IllegalArgumentException("Unknown step: " + step);
            }
            show(app, ++n, step.trim());
        }
    }

    private static void show(AppDriver app, int n, String step) throws Exception {
        File png = new File("target/screens/" + n + ".png");
        if (app.top() == null) {
            System.out.println("== " + n + ": " + step + "\n  (the app has closed)");
            return;
        }
        app.screenshot(png);
        System.out.println("== " + n + ": " + step + "\n" + app.screen()
                + (app.toast() != null ? "  toast: " + app.toast() + "\n" : "")
                + "  screenshot: " + png.getAbsolutePath());
    }
}
