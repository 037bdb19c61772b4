/*
 * Base for Robolectric tests that drive the app through its real entry path: the menu screen, the
 * image picker result and the chosen editor. Network calls are served by a local content server
 * that reads files from disk. Helpers build a test photo, wait on the main looper, decode saved
 * images and render views to bitmaps. Glide is torn down after every test.
 */
package com.FenroLix.spiralpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.FenroLix.spiralpic.network.ApiClient;
import com.FenroLix.spiralpic.view.MenuActivity;
import com.FenroLix.spiralpic.view.SpiralActivity;
import com.bumptech.glide.Glide;
import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

// Runs the app as MenuActivity starts it, against the content-server stand-in
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    /**
     * Static and started only once per JVM, so later test classes reuse it.
     */
    static HttpServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 asks the system for any free port.
        if (server == null)
            server = ContentServer.start(0, new File("stubs/contentserver/content"));
        // Set for every test class; ApiClient rebuilds its Retrofit whenever the URL differs.
        ApiClient.BASE_URL = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopGlide() throws Exception {
        // The method is looked up reflectively and forced accessible before it is called.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown"); // no Glide job outlives its test
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    // A photo: a red figure in the middle of a blue background
    static String photo(int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // Example: a 200×100 photo is red from x 50 to 149 and from y 25 to 74.
        for (int y = height / 4; y < height * 3 / 4; y++)
            for (int x = width / 4; x < width * 3 / 4; x++)
                bitmap.setPixel(x, y, Color.RED);
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returned as a file Uri string, the same form MenuActivity forwards as pickedImage.
        return Uri.fromFile(file).toString();
    }

    // Menu → Spiral or Drip → the gallery answers with the photo → the chosen screen, its photo processed
    static <T extends Activity> T open(Class<T> screen, String photoUri) throws InterruptedException {
        MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
        // Any screen other than SpiralActivity taps the drip button.
        menu.findViewById(screen == SpiralActivity.class ? R.id.spiralButton : R.id.dripButton).performClick();
        ShadowActivity shadow = shadowOf(menu);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        // The chooser carries the actual request in EXTRA_INTENT.
        Intent gallery = pick.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        // Delivers the photo as if the picker had returned it.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(photoUri)));
        Intent started = shadow.getNextStartedActivity();
        // Checks which screen started and that the Uri passed through unchanged.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(photoUri, started.getStringExtra("pickedImage"));
        // Built from the started intent so the screen receives the pickedImage extra.
        T activity = Robolectric.buildActivity(screen, started).setup().get();
        // The hidden progress bar marks the end of the screen's loading.
        waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return activity;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs pending main-thread work, such as results posted by background tasks, before
            // each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeping between polls lets background threads make progress.
            Thread.sleep(10);
        }
    }

    static Bitmap decode(File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        // Returns null if the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    static Bitmap draw(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
