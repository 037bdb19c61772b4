/*
 * Robolectric tests that drive the drip screen through its views. Each test starts from a screen
 * that setup opens with a 400x400 picture, then clicks list items, bottom-navigation tabs, dialog
 * buttons and Done, and checks pixels, visibility, toasts and saved files. The helpers list, tab
 * and centre wait for asynchronous loading before a test reads a view, and saved reads back
 * pictures from the app's external Pictures folder in name order. Constants.selectedDrip and
 * Constants.selectedBackground are static and shared across tests, so reset clears them after each
 * one.
 */
package com.FenroLix.spiralpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.FenroLix.spiralpic.adapter.BackgroundsViewAdapter;
import com.FenroLix.spiralpic.adapter.EffectsAdapter;
import com.FenroLix.spiralpic.utils.Constants;
import com.FenroLix.spiralpic.view.DripActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

// DripActivity, opened from the menu
public class DripActivityTest extends AppTestBase {
    /**
     * Replaced by each call to screen, including the second call inside paid.
     */
    DripActivity activity;

    /**
     * Runs before every test, so each test starts on a fresh screen; paid also calls it directly
     * to get a new screen after the purchase is stored.
     */
    @Before
    public void screen() throws Exception {
        activity = open(DripActivity.class, photo(400, 400));
    }

    /**
     * Without this, static values set in one test would still be set when the next test starts in
     * the same process.
     */
    @After
    public void reset() throws Exception {
        Constants.selectedDrip = null;
        Constants.selectedBackground = null;
    }

    /**
     * Waits until the list has more than n children, so getChildAt(n) on the result returns a view
     * rather than null.
     */
    RecyclerView list(int id, int n) throws Exception {
        RecyclerView r = activity.findViewById(id);
        waitFor(() -> r.getChildCount() > n);
        return r;
    }

    void nav(int id) {
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).setSelectedItemId(id);
    }

    // a bottom navigation tab, then its list
    RecyclerView tab(int id, Class<?> adapter) throws Exception {
        // Every tab shares recycler_view, so the first list has to appear before the switch.
        RecyclerView r = list(R.id.recycler_view, 0);
        nav(id);
        // Checking the adapter class tells the new tab's content apart from the list shown before,
        // and more than two children means at least three items are bound.
        waitFor(() -> adapter.isInstance(r.getAdapter()) && r.getChildCount() > 2);
        return r;
    }

    // centre pixel of a view's image: a bitmap or Glide's full size (after the thumbnail), faded in
    int centre(int id) throws Exception {
        ImageView v = activity.findViewById(id);
        // Accepts a plain bitmap, or a drawable whose intrinsic width equals the view's width,
        // which is the full-size load and not the smaller thumbnail.
        waitFor(() -> v.getDrawable() instanceof BitmapDrawable
                || v.getDrawable() != null && v.getDrawable().getIntrinsicWidth() == v.getWidth());
        // The first draw and the one-second idle let the fade-in finish, so the pixel is read from
        // a second draw at full opacity.
        v.clearAnimation();
        draw(v);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return draw(v).getPixel(v.getWidth() / 2, v.getHeight() / 2);
    }

    // Open: cut-out in both views; no photo / not an image
    @Test
    public void open() throws Exception {
        for (int id : new int[]{R.id.setimage, R.id.setObjectEffect}) {
            // Both views must hold a BitmapDrawable, or the cast throws ClassCastException.
            Bitmap b = ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
            // (200, 200) is the centre of the 400x400 picture and must be red; (20, 20) near the
            // corner must be fully transparent, which is what the cut-out removed.
            assertEquals(Color.RED, b.getPixel(200, 200));
            assertEquals(0, Color.alpha(b.getPixel(20, 20)));
        }
        // An Intent with no extras means no photo: the screen shows a toast and finishes.
        Activity none = Robolectric.buildActivity(DripActivity.class, new Intent()).setup().get();
        assertEquals("uri not found", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
        // A text file gives a valid file URI that cannot be decoded as a picture, which leads to
        // the processing-error toast.
        File text = Files.write(File.createTempFile("note", ".txt").toPath(), "no photo".getBytes()).toFile();
        open(DripActivity.class, Uri.fromFile(text).toString());
        assertEquals("image processing error", ShadowToast.getTextOfLatestToast());
    }

    // Drips: the diamond (drip3) clears the figure's corner, keeps its centre
    @Test
    public void drip() throws Exception {
        View mask = activity.findViewById(R.id.maskableFrameLayout);
        // 26% of the width along the diagonal: in a 400 px view that is (104, 104), red before a
        // drip is chosen and cleared by the diamond afterwards.
        int x = mask.getWidth() * 26 / 100; // square view
        assertEquals(Color.RED, draw(mask).getPixel(x, x));
        // Position 2 is the diamond; waiting on selectedDrip makes sure the mask is applied before
        // the layout is drawn.
        list(R.id.recycler_view, 2).getChildAt(2).performClick();
        waitFor(() -> Constants.selectedDrip != null);
        Bitmap b = draw(mask);
        assertEquals(0, Color.alpha(b.getPixel(x, x)));
        assertEquals(Color.RED, b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
    }

    // Backgrounds: drip backgrounds listed; a tap sets setbg; listed again after another tab
    @Test
    public void background() throws Exception {
        tab(R.id.backgroundMenuId, BackgroundsViewAdapter.class).getChildAt(1).performClick();
        assertEquals(0xffe5ffa4, centre(R.id.setbg)); // bg5.png
        assertNotNull(Constants.selectedBackground); // kept for the recreated screen
        // Switching to effects and back checks that the backgrounds list is shown again.
        tab(R.id.effectMenuId, EffectsAdapter.class);
        assertEquals(View.VISIBLE, tab(R.id.backgroundMenuId, BackgroundsViewAdapter.class).getVisibility());
    }

    // Effects: a tap shows the effect's 3 images; position 4 locked; a colour tints
    @Test
    public void effects() throws Exception {
        RecyclerView r = tab(R.id.effectMenuId, EffectsAdapter.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recycler_viewColors).getVisibility());
        // Position 3 is an unlocked effect; centre then waits until each of its three views has
        // finished loading.
        r.getChildAt(3).performClick();
        assertEquals(0xffbad7e5, centre(R.id.setbgEffect)); // bg4.png
        centre(R.id.setEffect);
        centre(R.id.setdownEffect);
        // Position 4 is locked for an unpaid user, so the tap opens the dialog with the watch-ad
        // button instead of loading the effect.
        r.getChildAt(4).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertNotNull(d.findViewById(R.id.id_watchAdd_Button));
        list(R.id.recycler_viewColors, 1).getChildAt(1).performClick();
        // The colour at list position 1 is index 1 of R.array.colors; assertEquals relies on
        // PorterDuffColorFilter.equals comparing colour and mode.
        ColorFilter tint = new PorterDuffColorFilter(activity.getResources().getIntArray(R.array.colors)[1], PorterDuff.Mode.MULTIPLY);
        for (int id : new int[]{R.id.setEffect, R.id.setdownEffect})
            assertEquals(tint, ((ImageView) activity.findViewById(id)).getColorFilter());
    }

    // the n-th saved picture has the view's size and colour at (x, x)
    void saved(int n, int view, int x, int colour) throws Exception {
        // Each save shows one toast, so a count of n means the n-th file has been written.
        waitFor(() -> ShadowToast.shownToastCount() == n);
        File[] f = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        // Sorting by path puts f[n - 1] at the n-th name in order, which the test treats as the
        // n-th save.
        Arrays.sort(f);
        Bitmap p = decode(f[n - 1]);
        View v = activity.findViewById(view);
        // Comparing "WxH" strings reports both dimensions in one failure message.
        assertEquals(v.getWidth() + "x" + v.getHeight(), p.getWidth() + "x" + p.getHeight());
        assertEquals(colour, p.getPixel(x, x));
    }

    // Done: saves the drip picture (figure), on effects the effect picture (e1's white frame)
    @Test
    public void save() throws Exception {
        activity.findViewById(R.id.dripDone).performClick(); // the header's Done
        // On the drip tab, the saved picture has layimageParent's size and is red at its centre.
        saved(1, R.id.layimageParent, activity.findViewById(R.id.layimageParent).getWidth() / 2, Color.RED);
        tab(R.id.effectMenuId, EffectsAdapter.class);
        // Waits for the effect image so the saved picture contains it.
        centre(R.id.setEffect);
        nav(R.id.doneMenuId);
        saved(2, R.id.effectimageParent, 10, Color.WHITE);
    }

    // Back: exit dialog; "Yes" finishes and forgets the background
    @Test
    public void back() throws Exception {
        // Set so the test can see that confirming exit sets it back to null.
        Constants.selectedBackground = new ColorDrawable(Color.GREEN);
        activity.onBackPressed();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to exit?", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
        assertNull(Constants.selectedBackground);
    }

    // Paid: purchase recorded; locked effect opens, no dialog; banner only when unpaid
    @Test
    public void paid() throws Exception {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        // Calls the billing callback directly; the purchase is stored, so the query returns
        // "Purchased".
        activity.onProductPurchased("com.purchased", null);
        assertEquals("Purchased", Constants.getisAppPurchaseQuery(activity));
        // The same locked position 4 now loads straight away.
        tab(R.id.effectMenuId, EffectsAdapter.class).getChildAt(4).performClick();
        assertEquals(0xffe5ffa4, centre(R.id.setbgEffect)); // bg5.png
        assertNull(ShadowDialog.getLatestDialog());
        // A new screen reads the stored purchase and hides the banner.
        screen();
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }
}
