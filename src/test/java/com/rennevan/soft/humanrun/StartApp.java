package com.rennevan.soft.humanrun;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import com.rennevan.soft.humanrun.act.LauncherAct;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * The start command (README), not a test: the host's part of running the app. It starts the
 * replacement server, restores the device's storage from the last run, launches LauncherAct, lets
 * the splash route on, prints the screen it reaches with its visible texts, saves a screenshot to
 * target/screen.png, and keeps the storage for the next run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StartApp.Host.class, qualifiers = "w360dp-h640dp")
public class StartApp extends AppTestCase {

    private static final File STATE = new File("target/device");

    @Test
    public void start() throws Exception {
        Activity screen = launch(LauncherAct.class);
        for (int i = 0; i < 20; i++) {
            runStartedServices();
            waitFor(300);
            Intent next = nextActivity();
            if (next != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                System.out.println("Opens: " + cls.getSimpleName());
                screen = launch(cls, next);
            } else if (i > 6) {
                break;
            }
        }
        runStartedServices();
        waitFor(1500);
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : visibleTexts(root)) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
        save();
    }

    private static void waitFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            idle(100);
            Thread.sleep(50);
        }
    }

    /** The app as it starts on this device: with the storage of the last run. */
    public static class Host extends TestApp {
        @Override
        public void onCreate() {
            restore();
            super.onCreate();
        }
    }

    private static File[] deviceDirs() {
        return new File[]{new File(app().getApplicationInfo().dataDir), Environment.getExternalStorageDirectory()};
    }

    /** Puts back the app's files and settings as the last run left them. */
    private static void restore() {
        File[] dirs = deviceDirs();
        for (int i = 0; i < dirs.length; i++) {
            copy(new File(STATE, "" + i).toPath(), dirs[i].toPath());
        }
    }

    private static void save() {
        File[] dirs = deviceDirs();
        for (int i = 0; i < dirs.length; i++) {
            copy(dirs[i].toPath(), new File(STATE, "" + i).toPath());
        }
    }

    private static void copy(Path from, Path to) {
        if (!Files.isDirectory(from)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
