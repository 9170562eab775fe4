/*
 * main starts both servers, hands their URLs on through system properties, runs the nested Run
 * class with JUnitCore and exits 0 or 1 by its result. Run.start builds an AppHost, passes those
 * URLs to DeviceDB.addTestingInfo and grants the permissions. It then loops: whenever the app
 * starts an activity, the current screen is shot, paused, replaced and stopped, and destroyed if
 * it is finishing. shoot collects a screen's texts and hands its views to png.
 */
package com.mivitra.taxi;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivitra.taxi.client.core.database.DeviceDB;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.maps.MapServer;
import stubs.server.DispatchServer;

/**
 * Start command: does the host's part and no more. It starts the dispatch and map stand-ins on free
 * localhost ports, then runs the app under Robolectric: points the app at the stand-ins through its
 * own setting, grants the manifest's permissions, launches the launcher activity and follows the
 * activities the app starts until one waits for input. Each screen is written to target/screens/
 * as a PNG and printed with its visible texts.
 */
public class StartApp {

    /**
     * System properties carry the URLs into Run because Robolectric loads the test class in its
     * own class loader, where main's fields are not shared.
     */
    static final String DISPATCH = "startapp.dispatch";
    static final String MAPS = "startapp.maps";

    public static void main(String[] args) throws Exception {
        DispatchServer dispatch = DispatchServer.start();
        MapServer maps = MapServer.start();
        System.setProperty(DISPATCH, dispatch.getUrl());
        System.setProperty(MAPS, maps.url());
        // Points the Google host setting at the local map server as well.
        System.setProperty("mapprovider.googleHost", maps.url());
        Result result = JUnitCore.runClasses(Run.class);
        // System.exit ends the JVM even while server or app threads are still running.
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        dispatch.stop();
        maps.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Native graphics make drawing into a bitmap give real pixels, on a 360 by 640 dp screen.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public static class Run {

        /** A screen that started nothing for this long waits for input. */
        static final long QUIET_MS = 5000;

        int shots;

        @Test
        public void start() throws Exception {
            AppHost host = new AppHost();
            Application app = host.app;
            DeviceDB deviceDB = DeviceDB.getInstance(app);
            deviceDB.addTestingInfo(System.getProperty(DISPATCH), deviceDB.getFleetId(), System.getProperty(MAPS));
            String[] permissions = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (permissions != null) host.shadow.grantPermissions(permissions);

            ActivityController<?> current = host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            Intent started;
            // nextActivity returns null after QUIET_MS with no new activity, which ends the loop;
            // the last screen is shot after it.
            while ((started = host.nextActivity(QUIET_MS)) != null) {
                shoot(current.get());
                // The current activity is paused before the next launch and stopped after it, as
                // in a forward transition; only a finishing activity is destroyed, so screens left
                // behind stay stopped.
                ActivityController<?> previous = current.pause();
                current = host.launch(started);
                previous.stop();
                if (previous.get().isFinishing()) previous.destroy();
            }
            shoot(current.get());
        }

        void shoot(Activity activity) throws Exception {
            List<String> texts = new ArrayList<>();
            View root = activity.getWindow().getDecorView().getRootView();
            texts(root, texts);
            // Shots are numbered so the files sort in order: the third is 03- followed by the
            // activity's simple name.
            String name = String.format("%02d-%s", ++shots, activity.getClass().getSimpleName());
            png(root, name);
            // Only the latest dialog is checked, and only while it is showing; its texts follow a
            // '| dialog:' marker in the same list.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                View dialogRoot = dialog.getWindow().getDecorView().getRootView();
                texts.add("| dialog:");
                texts(dialogRoot, texts);
                png(dialogRoot, name + "-dialog");
            }
            System.out.println("SCREEN " + activity.getClass().getName() + " " + texts);
        }

        static void png(View root, String name) throws Exception {
            // createBitmap rejects a zero width or height, so a root that is not yet laid out
            // writes no file.
            if (root.getWidth() == 0 || root.getHeight() == 0) return;
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }

        static void texts(View view, List<String> out) {
            // isShown is false under any hidden ancestor, so a hidden subtree is pruned whole;
            // texts come depth first in child order.
            if (!view.isShown()) return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
            }
        }
    }
}
