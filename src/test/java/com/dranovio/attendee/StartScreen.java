/*
 * A command-line entry point that shows one app screen. main turns its option pairs into system
 * properties and runs the nested Run class through JUnitCore, so that Robolectric sets up the
 * Android environment. Run reads those properties back to build the intent, start the app, apply
 * the clicks, print the screen and save a screenshot. The properties are the only link between the
 * two, so they are set before runClasses.
 */
package com.dranovio.attendee;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): starts the stand-in servers on 127.0.0.1, starts the app at its launcher
 * activity (or the one named) in Robolectric, lets it settle, clicks the given ids or texts in turn, prints
 * what the screen shows and writes it to target/screen.png.
 * Arguments: [--activity NAME] [--extra KEY=VALUE]... [--click ID_OR_TEXT]...
 */
public class StartScreen {

    public static void main(String[] args) throws Exception {
        StringBuilder extras = new StringBuilder();
        StringBuilder clicks = new StringBuilder();
        // Options are read in pairs; a trailing option with no value is ignored.
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--activity")) {
                // A repeated --activity keeps the last value.
                System.setProperty("start.activity", args[i + 1]);
            } else if (args[i].equals("--extra")) {
                // Extras and clicks are joined with newlines, e.g. "uid=7\nisOwnProfile=true\n".
                extras.append(args[i + 1]).append('\n');
            } else if (args[i].equals("--click")) {
                clicks.append(args[i + 1]).append('\n');
            } else {
                // An unknown option stops the run before any server starts.
                throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        System.setProperty("start.extras", extras.toString());
        System.setProperty("start.clicks", clicks.toString());
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code is 0 only when Run passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void show() throws Exception {
            AppRunner.startServers();
            String name = System.getProperty("start.activity", "");
            // A name without a dot gets the package prefix, so "LoginActivity" becomes
            // "com.dranovio.attendee.LoginActivity".
            Intent intent = name.isEmpty()
                    ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.dranovio.attendee")
                    : new Intent().setClassName("com.dranovio.attendee", name.contains(".") ? name : "com.dranovio.attendee." + name);
            for (String extra : System.getProperty("start.extras").split("\n")) {
                if (extra.contains("=")) {
                    // The key ends at the first "=", so "a=b=c" gives key "a" and value "b=c";
                    // every value is a String.
                    intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
                }
            }
            AppRunner runner = new AppRunner();
            runner.start(intent);
            for (String click : System.getProperty("start.clicks").split("\n")) {
                // With no clicks the property splits to one empty entry, which this check skips.
                if (!click.isEmpty()) {
                    runner.click(click);
                }
            }
            System.out.print(runner.describe());
            // The path is resolved against the working directory.
            File png = new File("target/screen.png");
            runner.screenshot(png);
            System.out.println("screenshot: " + png.getAbsolutePath());
        }
    }
}
