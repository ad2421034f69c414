package com.zoiot.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;

import com.zoiot.app.device.MediaStoreStandIn;
import com.zoiot.app.device.StandInCardReader;
import com.zoiot.app.device.StandInFrameDrive;
import com.zoiot.app.device.StandInUsb;
import com.zoiot.app.device.StandInUsbDevice;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: launches SplashActivity from the launcher and plays a script of what a user's
 * hands and the host do, printing after each step what the screen shows and saving a screenshot
 * to target/start/. Script: -Dstart.script=FILE (default start/demo.script). Steps, one a line:
 * wait MS | tap ID-OR-TEXT | type [FIELD-ID] TEXT | back | attach frame|card|drive [denied] | allow
 * | deny (the pending permission request) | detach | finger ID [PRESSES] (on the plugged reader)
 * | image NAME (into the media store) | start ACTIVITY-CLASS | permissions yes|no (the system's
 * runtime permission dialog) | answer ok|cancel (the newest request to an app outside; the
 * camera writes its photo first).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        List<String> steps = Files.readAllLines(Paths.get(System.getProperty("start.script", "start/demo.script")));
        MediaStoreStandIn.install();
        AppHost host = AppHost.launch();
        show(host, 0, "launch");
        int number = 0;
        StandInUsbDevice device = null;
        Map<String, StandInUsbDevice> devices = new HashMap<>();
        for (String line : steps) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] words = line.split("\\s+", 2);
            String arg = words.length > 1 ? words[1] : "";
            switch (words[0]) {
                case "wait": host.waitFor(Long.parseLong(arg)); break;
                case "tap": host.tap(arg); break;
                case "type":
                    String[] field = arg.split("\\s+", 2);
                    if (field.length == 2 && host.find(field[0]) instanceof EditText) {
                        host.type(field[0], field[1]);
                    } else {
                        host.type(null, arg);
                    }
                    break;
                case "back": host.back(); break;
                case "attach":
                    // One device of each kind: plugged again, it is the same device.
                    device = devices.computeIfAbsent(arg.split("\\s+")[0], kind -> kind.equals("card") ? new StandInCardReader()
                            : kind.equals("drive") ? new StandInCardReader(1) : StandInFrameDrive.typeA());
                    StandInUsb.plug(device, !arg.endsWith("denied"));
                    host.settle();
                    break;
                case "allow": StandInUsb.answerPermissionRequest(device, true); host.settle(); break;
                case "deny": StandInUsb.answerPermissionRequest(device, false); host.settle(); break;
                case "finger":
                    String[] press = arg.split("\\s+");
                    ((StandInCardReader) device).queueFinger(Integer.parseInt(press[0]), press.length > 1 ? Integer.parseInt(press[1]) : 1);
                    host.settle();
                    break;
                case "detach": StandInUsb.unplug(device); host.settle(); break;
                case "image":
                    MediaStoreStandIn.addImage(RuntimeEnvironment.getApplication(), arg, Color.rgb(40 * number % 256, 120, 200),
                            System.currentTimeMillis() / 1000);
                    host.settle();
                    break;
                case "start":
                    host.start(new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), arg)));
                    break;
                case "permissions": host.answerPermissions(arg.equals("yes")); break;
                case "answer": host.answer(arg.equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null); break;
                default: throw new IllegalArgumentException("unknown step: " + line);
            }
            show(host, ++number, line);
        }
    }

    private static void show(AppHost host, int number, String step) throws Exception {
        System.out.println("== " + number + ": " + step + "\n" + host.screen());
        host.screenshot(new File(String.format("target/start/%02d.png", number)));
    }
}
