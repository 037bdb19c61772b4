/*
 * Robolectric tests for the spiral screen, which start opens with a 300x400 picture. Each test
 * that needs a screen calls start itself. Small helpers look up views, read the latest toast or
 * dialog, press dialog buttons, switch tabs and tap list positions once they exist. The tests
 * cover opening and its errors, choosing spirals (locked ones and purchase included), backgrounds
 * from the server, blur, dragging, saving or editing the composed area, the exit dialog, the
 * smoothing method and a server that does not answer. ApiClient.BASE_URL is static and shared, so
 * serverDown puts it back in a finally block.
 */
package com.FenroLix.spiralpic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.FenroLix.spiralpic.network.ApiClient;
import com.FenroLix.spiralpic.utils.Constants;
import com.FenroLix.spiralpic.view.SpiralActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import dauroi.photoeditor.ui.activity.ImageProcessingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

// SpiralActivity, opened from the menu
public class SpiralActivityTest extends AppTestBase {
    /**
     * The photo background view that the open, blur and background tests read pixels from.
     */
    static final int BACKGROUND = R.id.imageViewObjectBackground;
    SpiralActivity activity;
    RecyclerView list;

    void start() throws Exception {
        activity = open(SpiralActivity.class, photo(300, 400));
        list = activity.findViewById(R.id.recycler_view);
        // Opening the screen starts a permission request; clearing it lets getNextStartedActivity
        // in edit return the editor's intent.
        shadowOf(activity).clearNextStartedActivities(); // the permission request
    }

    <V extends View> V view(int id) {
        return activity.findViewById(id);
    }

    Drawable drawable(int id) {
        return ((ImageView) view(id)).getDrawable();
    }

    Bitmap bitmap(int id) {
        return ((BitmapDrawable) drawable(id)).getBitmap();
    }

    static String toast() {
        // String.valueOf turns a missing toast into "null", so calls such as toast().startsWith
        // never throw NullPointerException.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    static AlertDialog alert() {
        // Returns null if no dialog was shown; the cast fails if the latest dialog is not an
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int button) throws Exception {
        alert().getButton(button).performClick();
        waitFor(() -> true);
    }

    Fragment premium() {
        // The premium fragment is found by the tag "fragment"; null means it is not shown, or it
        // has been removed.
        return activity.getSupportFragmentManager().findFragmentByTag("fragment");
    }

    void nav(int id) {
        ((BottomNavigationView) view(R.id.bottomNavigationView)).setSelectedItemId(id);
    }

    void tap(int position) throws Exception {
        // Waits for a child at that position; before then getChildAt would return null.
        waitFor(() -> list.getChildCount() > position);
        list.getChildAt(position).performClick();
    }

    void spiralShown() throws Exception {
        // Both the front and back images must be set before a spiral counts as shown.
        waitFor(() -> drawable(R.id.imageViewFrontSpiral) != null && drawable(R.id.imageViewBackSpiral) != null);
    }

    // one-finger drag by +30 px; the list hides while the finger is down
    void drag(int id) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Event times are 0 and y stays at 50 while x goes from 50 to 80, so the expected move
            // is 30 px.
            view(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 50 : 80, 50, 0));
            // After DOWN and MOVE the spirals list must be GONE; after UP it must be VISIBLE
            // again.
            assertEquals(action == MotionEvent.ACTION_UP ? View.VISIBLE : View.GONE, view(R.id.spiralsParentLayout).getVisibility());
        }
    }

    // Open: photo behind, cut-out on top, editing area at the photo's ratio
    @Test
    public void opensPhoto() throws Exception {
        start();
        Bitmap background = bitmap(BACKGROUND), cutOut = bitmap(R.id.imageViewObject);
        // In the 300x400 photo, (150, 200) is the centre and is red in both background and
        // cut-out; (5, 5) is blue in the background and fully transparent in the cut-out.
        assertArrayEquals(new int[]{Color.RED, Color.BLUE, Color.RED, 0}, new int[]{background.getPixel(150, 200),
                background.getPixel(5, 5), cutOut.getPixel(150, 200), Color.alpha(cutOut.getPixel(5, 5))});
        View editing = view(R.id.spiralEditParent);
        // Waits until layout has finished, so the width and height are final.
        waitFor(() -> editing.getWidth() > 0 && !editing.isLayoutRequested());
        // 300 / 400 = 0.75; the 0.02 tolerance allows for pixel rounding.
        assertEquals(0.75, editing.getWidth() / (double) editing.getHeight(), 0.02);
    }

    // Open errors: no photo given, a photo that is no image
    @Test
    public void openErrors() throws Exception {
        assertTrue(Robolectric.buildActivity(SpiralActivity.class, new Intent()).setup().get().isFinishing());
        assertEquals("image uri not found", toast());
        File text = File.createTempFile("note", ".txt");
        Files.write(text.toPath(), "no photo".getBytes());
        open(SpiralActivity.class, Uri.fromFile(text).toString());
        assertEquals("image processing error", toast());
    }

    // Spirals listed; a tap shows front and back, front hidden when "same"
    @Test
    public void spirals() throws Exception {
        start();
        tap(0);
        spiralShown();
        // Six spirals are listed; position 1 is a "same" spiral, so its front view is INVISIBLE
        // rather than GONE.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, view(R.id.imageViewFrontSpiral).getVisibility());
        tap(1);
        assertEquals(View.INVISIBLE, view(R.id.imageViewFrontSpiral).getVisibility());
    }

    // Locked spiral, unpaid: dialog; no ad → toast; the third tap opens it anyway
    @Test
    public void lockedSpiral() throws Exception {
        start();
        // Position 2 is locked, so the tap opens the dialog instead of loading.
        tap(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View watch = dialog.findViewById(R.id.id_watchAdd_Button);
        // With no ad available, the first tap shows a toast and the second leaves the dialog open;
        // the dialog closes only on the third tap, which loads the spiral.
        watch.performClick();
        assertEquals("Add not Available Yet", toast());
        watch.performClick();
        assertTrue(dialog.isShowing());
        watch.performClick();
        assertFalse(dialog.isShowing());
        spiralShown();
    }

    // premium: "buy" → PremiumFragment → billing fails: still unpaid
    @Test
    public void buyPremium() throws Exception {
        start();
        tap(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.id_purchaseApp_Button).performClick();
        waitFor(() -> premium() != null);
        // Billing cannot complete here, so the fragment is removed and the app stays unpaid.
        premium().requireView().findViewById(R.id.premiumButton).performClick();
        waitFor(() -> premium() == null);
        assertFalse(Constants.getisAppPurchase(activity));
    }

    // Paid: stored; locked spirals open with no dialog; a new screen has no ad area
    @Test
    public void paid() throws Exception {
        start();
        // Calls the billing callback directly, which stores "Purchased".
        activity.onProductPurchased("com.purchased", null);
        assertEquals("Purchased", Constants.getisAppPurchaseQuery(activity));
        tap(2);
        assertNull(ShadowDialog.getLatestDialog());
        spiralShown();
        // A second start builds a new screen that reads the stored purchase: the ad area is GONE
        // and the app bar stays visible.
        start();
        assertEquals(View.GONE, view(R.id.fbWaiseLayout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.appBarLayout).getVisibility());
    }

    // Backgrounds from the server; a tap replaces the background picture
    @Test
    public void background() throws Exception {
        start();
        nav(R.id.backgroundMenuId);
        tap(0);
        // Waits for the loaded background, which is 128 px wide, then compares its centre pixel
        // (64, 64) with the file the test server serves.
        waitFor(() -> bitmap(BACKGROUND).getWidth() == 128);
        assertEquals(decode(new File("stubs/contentserver/content/bg1.png")).getPixel(64, 64), bitmap(BACKGROUND).getPixel(64, 64));
    }

    // Blur: the seek bar blurs the background, 0 makes it sharp again
    @Test
    public void blur() throws Exception {
        start();
        nav(R.id.blurMenuId);
        SeekBar seekBar = view(R.id.blurOpacity);
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        // At progress 10, the pixel at x = 72 is blue but 3 px from the red area; blurring mixes
        // the two, so both channels are above 20.
        seekBar.setProgress(10);
        int pixel = bitmap(BACKGROUND).getPixel(72, 200); // blue, 3 px from the red
        assertTrue(Color.red(pixel) > 20 && Color.blue(pixel) > 20);
        // Progress 0 gives back the exact blue.
        seekBar.setProgress(0);
        assertEquals(Color.BLUE, bitmap(BACKGROUND).getPixel(72, 200));
    }

    // Touch: drags move both spirals together and (after 2 background taps) the cut-out
    @Test
    public void touch() throws Exception {
        start();
        tap(0);
        spiralShown();
        drag(R.id.imageViewFrontSpiral);
        // The back spiral follows the front one by the same 30 px, within 1 px.
        assertEquals(30, view(R.id.imageViewBackSpiral).getTranslationX(), 1);
        nav(R.id.backgroundMenuId);
        // The cut-out drags only after two background taps; each tap waits until the background
        // bitmap is a different object.
        for (int i = 0; i < 2; i++) {
            Bitmap old = bitmap(BACKGROUND);
            tap(i);
            waitFor(() -> bitmap(BACKGROUND) != old);
        }
        drag(R.id.imageViewObject);
        assertEquals(30, view(R.id.imageViewObject).getTranslationX(), 1);
    }

    // Done (the header's) → Save writes the composed area as a PNG
    @Test
    public void save() throws Exception {
        start();
        view(R.id.spiralDone).performClick();
        // In the dialog the positive button is Save.
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> toast().startsWith("Saved to"));
        // Index 0 is the only file the test expects in the folder.
        Bitmap saved = decode(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()[0]);
        View editing = view(R.id.spiralEditParent);
        assertEquals(editing.getWidth() + "x" + editing.getHeight(), saved.getWidth() + "x" + saved.getHeight());
    }

    // Done → Edit opens the editor with the composed area as a PNG
    @Test
    public void edit() throws Exception {
        start();
        nav(R.id.doneMenuId);
        // The negative button is Edit, which starts ImageProcessingActivity.
        press(DialogInterface.BUTTON_NEGATIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageProcessingActivity.class.getName(), intent.getComponent().getClassName());
        // The imageUri extra is a file URI whose file decodes as a picture.
        assertNotNull(decode(new File(((Uri) intent.getParcelableExtra("imageUri")).getPath())));
    }

    // Back asks before leaving: "No" stays, "Yes" leaves
    @Test
    public void back() throws Exception {
        start();
        activity.onBackPressed();
        assertEquals("Are you sure you want to exit?", ((TextView) alert().findViewById(android.R.id.message)).getText().toString());
        // "No" keeps the screen open; the second back press with "Yes" finishes it.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    // Smoothing spreads a bright pixel into its neighbours
    @Test
    public void smooth() {
        Bitmap bitmap = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        bitmap.setPixel(2, 2, Color.WHITE);
        // Built without setup, so no lifecycle callbacks run; the method is called directly on a
        // 5x5 black bitmap with one white centre pixel.
        Bitmap smooth = Robolectric.buildActivity(SpiralActivity.class).get().applySmoothEffect(bitmap, 1);
        // Smoothing must raise the red of neighbour (1, 1) above 20 and lower the centre below
        // 255.
        assertTrue(Color.red(smooth.getPixel(1, 1)) > 20 && Color.red(smooth.getPixel(2, 2)) < 255);
    }

    // server not answering: the user is told
    @Test
    public void serverDown() throws Exception {
        String url = ApiClient.BASE_URL;
        // Port 0 makes the OS pick a free port; the socket closes when the try block ends, so
        // nothing listens on that port afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            ApiClient.BASE_URL = "http://localhost:" + socket.getLocalPort() + "/";
        }
        try {
            start();
            // The screen's request fails and it shows a toast that starts with "Failure".
            waitFor(() -> toast().startsWith("Failure"));
        } finally {
            // Restored so that later tests use the normal server address.
            ApiClient.BASE_URL = url;
        }
    }
}
