/*
 * main passes its steps to Session through a system property, because JUnitCore creates and runs
 * the test itself, and it exits 0 only if the session passed. Session keeps every live
 * ActivityController. settle advances the main looper, adds the activities the app started and
 * tears down the ones that are finishing. tap sends touches to the topmost window, and save draws
 * every window in order into one bitmap. Every command, even an unknown word such as "wait", is
 * followed by a settle and a screenshot.
 */
package com.andreyf.pasians;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubs.AdExchangeStub;

/**
 * The host of the game under Robolectric: starts MainActivity, delivers the taps given on the command
 * line to the topmost window and writes the screen to target/screens/step-N.png after each step.
 * Steps: "x,y" taps the screen at pixel x,y; "wait" lets a second pass; "new" starts a new game.
 */
public final class PlayLauncher {
    public static void main(String[] args) {
        // Command-line steps win over an existing play.steps property, and with neither the list
        // is empty.
        System.setProperty("play.steps", args.length > 0 ? String.join(" ", args) : System.getProperty("play.steps", ""));
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics makes views draw real pixels, which the screenshots need.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static final class Session {
        /**
         * Starts with the game activity, then gains each activity the app launches and loses each
         * one that finishes.
         */
        private final List<ActivityController<?>> activities = new ArrayList<>();

        @Test
        public void play() throws Exception {
            AdExchangeStub exchange = new AdExchangeStub();
            exchange.start();
            // Set before the activity is built so its ad requests reach this exchange.
            System.setProperty("melrivio.baseUrl", exchange.baseUrl());
            activities.add(Robolectric.buildActivity(MainActivity.class).setup());
            MainActivity game = (MainActivity) activities.get(0).get();
            settle();
            new File("target/screens").mkdirs();
            int step = 0;
            save(step);
            // An empty step list splits to one empty string, so it still gives one settled
            // screenshot, step-1.
            for (String command : System.getProperty("play.steps").trim().split("\\s+")) {
                if (command.equals("new")) {
                    game.startNewGame();
                } else if (command.contains(",")) {
                    String[] xy = command.split(",");
                    tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
                }
                settle();
                save(++step);
                System.out.println("step " + step + ": " + command + " -> target/screens/step-" + step + ".png");
            }
            exchange.stop();
        }

        /** Lets a second of the main looper's time pass, starting the activities the app asked for. */
        private void settle() throws Exception {
            // Ten rounds of 100 ms make one second of looper time, and the real sleep gives other
            // threads time to post their results.
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
                // Robolectric only records started activities, so each one is built and set up
                // here, one per round.
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (started != null) {
                    activities.add(Robolectric.buildActivity(activityClass(started), started).setup());
                }
                // Iterates a copy because finished controllers are removed from the list inside
                // the loop.
                for (ActivityController<?> controller : new ArrayList<>(activities)) {
                    if (controller.get().isFinishing()) {
                        // The decor is read before destroy, and a window still attached afterwards
                        // is removed so windows() stops returning it.
                        View decor = controller.get().getWindow().getDecorView();
                        controller.pause().stop().destroy();
                        if (decor.isAttachedToWindow()) {
                            controller.get().getWindowManager().removeViewImmediate(decor);
                        }
                        activities.remove(controller);
                    }
                }
            }
        }

        @SuppressWarnings("unchecked")
        private static Class<? extends android.app.Activity> activityClass(Intent intent) throws ClassNotFoundException {
            // Relies on the intent naming its component class.
            return (Class<? extends android.app.Activity>) Class.forName(intent.getComponent().getClassName());
        }

        /**
         * Returns the roots in the window manager's order, which tap and save treat as bottom to
         * top.
         */
        private static List<View> windows() {
            WindowManagerGlobal global = WindowManagerGlobal.getInstance();
            List<View> roots = new ArrayList<>();
            for (String name : global.getViewRootNames()) {
                roots.add(global.getRootView(name));
            }
            return roots;
        }

        private static void tap(float x, float y) {
            List<View> roots = windows();
            View top = roots.get(roots.size() - 1);
            int[] origin = new int[2];
            // Step coordinates are screen pixels, so they are shifted by the window's origin: a
            // tap at 100,500 on a window at 0,200 arrives at 100,300.
            top.getLocationOnScreen(origin);
            long now = SystemClock.uptimeMillis();
            // A down and an up at the same moment make a click.
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                MotionEvent event = MotionEvent.obtain(now, now, action, x - origin[0], y - origin[1], 0);
                top.dispatchTouchEvent(event);
                event.recycle();
            }
        }

        private static void save(int step) throws Exception {
            List<View> roots = windows();
            View screenView = roots.get(0);
            Bitmap screen = Bitmap.createBitmap(screenView.getWidth(), screenView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(screen);
            canvas.drawColor(Color.BLACK);
            for (View root : roots) {
                // A window that dims what is behind it gets a half-alpha black layer over
                // everything drawn before it.
                if ((((WindowManager.LayoutParams) root.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb(128, 0, 0, 0));
                }
                int[] origin = new int[2];
                root.getLocationOnScreen(origin);
                canvas.save();
                // Each window is drawn at its own screen position, then the canvas is restored for
                // the next one.
                canvas.translate(origin[0], origin[1]);
                root.draw(canvas);
                canvas.restore();
            }
            try (FileOutputStream out = new FileOutputStream("target/screens/step-" + step + ".png")) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
