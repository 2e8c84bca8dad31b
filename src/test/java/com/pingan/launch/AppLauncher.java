/*
 * Walks the app from its launcher activity through each activity the app starts, at most ten, and
 * builds each one through Robolectric. For each screen it lets posts settle, saves a screenshot
 * and answers the first-launch prompts. The next screen is the intent the app queued on the
 * application shadow, and the loop stops when nothing is queued. main runs this single test
 * through JUnit, passes the output folder through a system property and turns the result into the
 * exit code.
 */
package com.pingan.launch;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric the way a device does: the application from the manifest, then the
 * manifest's launcher activity, then each screen the app itself opens. It prints each screen's name
 * and writes a PNG of it. Its only input is the first-launch prompts: it confirms the app's
 * permission notice and grants the permissions the system prompt asks for.
 * Run: mvn -q test-compile exec:exec@launch (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    public static void main(String[] args) {
        // The folder goes in a system property because JUnit builds the test class itself and
        // passes it no arguments.
        System.setProperty("launcher.out", args.length > 0 ? args[0] : "target/screens");
        Result result = new JUnitCore().run(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exits with 0 on success and 1 on any failure, after the traces are printed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File out = new File(System.getProperty("launcher.out", "target/screens"));
        out.mkdirs();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
        // Setting the resolved launcher class on the intent lets the loop treat it like any intent
        // the app starts.
        intent.setClassName(app, launcher.activityInfo.name);
        // At most ten screens, so screens that keep opening one another cannot loop forever; a
        // null intent ends the walk earlier.
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            // setup() creates, starts, resumes and shows the activity, so it has a window to draw.
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            settle();
            // Names start with the screen number, so the second screen of a class X is saved as
            // 2-X.png.
            File png = new File(out, screen + "-" + activity.getClass().getSimpleName() + ".png");
            capture(activity, png);
            System.out.println("screen " + screen + ": " + activity.getClass().getName() + " -> " + png);
            answerFirstLaunchPrompts(activity);
            // Takes the next intent off the application's queue; answerFirstLaunchPrompts has
            // already removed the permission screen's intent.
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    /** Lets delayed posts and replies from the network arrive. */
    private static void settle() throws InterruptedException {
        // Thirty rounds advance the main looper by 100 ms each, 3 s of looper time in all. Each
        // round also sleeps 30 ms, just under a second of real time, so network threads can reply.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    private static void answerFirstLaunchPrompts(Activity activity) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog is answered, and only through its positive button if it has one.
        if (dialog != null && dialog.isShowing()) {
            View ok = dialog.findViewById(com.pingan.R.id.dialog_positive);
            if (ok != null) {
                ok.performClick();
            }
        }
        // Null when the activity has not asked for any permission.
        String[] asked = shadowOf(activity).getLastRequestedPermission() == null ? null
                : shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        if (asked != null) {
            // The system's permission screen is no screen of the app: take its request off the queue.
            shadowOf(activity.getApplication()).getNextStartedActivity();
            shadowOf(activity.getApplication()).grantPermissions(asked);
            // A new int array holds only zeros, and 0 is PackageManager.PERMISSION_GRANTED, so
            // every requested permission is reported as granted.
            int[] granted = new int[asked.length];
            // The activity gets the result with the request code it used, as it would after the
            // system prompt.
            activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, granted);
        }
        settle();
    }

    private static void capture(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; the configured 360 by 640 dp screen at
        // xhdpi is 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // A dialog has its own window, so drawing the activity's decor view leaves it out; it is
        // drawn on top, centred.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View body = dialog.getWindow().getDecorView();
            canvas.save();
            // The offsets are half the differences in width and height; for example, a
            // 600-pixel-wide dialog on a 720-pixel screen is shifted 60 pixels right.
            canvas.translate((root.getWidth() - body.getWidth()) / 2f, (root.getHeight() - body.getHeight()) / 2f);
            body.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream stream = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
