package com.FenroLix.spiralpic;

import static android.content.DialogInterface.*;
import static android.graphics.Color.*;
import static android.view.MotionEvent.*;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.Uri;
import android.os.Environment;
import android.view.*;
import android.widget.*;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.FenroLix.spiralpic.network.ApiClient;
import com.FenroLix.spiralpic.utils.Constants;
import com.FenroLix.spiralpic.view.SpiralActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import dauroi.photoeditor.ui.activity.ImageProcessingActivity;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

public class SpiralActivityTest extends AppTestBase {
    static final int BG = R.id.imageViewObjectBackground;
    SpiralActivity a; RecyclerView list;

    void start() throws Exception {
        a = open(SpiralActivity.class, photo(300, 400));
        list = a.findViewById(R.id.recycler_view);
        shadowOf(a).clearNextStartedActivities(); // the permission request
    }

    <V extends View> V v(int id) { return a.findViewById(id); }
    Drawable d(int id) { return ((ImageView) v(id)).getDrawable(); }
    Bitmap bmp(int id) { return ((BitmapDrawable) d(id)).getBitmap(); }
    static String toast() { return String.valueOf(ShadowToast.getTextOfLatestToast()); }
    static AlertDialog alert() { return (AlertDialog) ShadowDialog.getLatestDialog(); }
    static void press(int button) throws Exception { alert().getButton(button).performClick(); waitFor(() -> true); }
    Fragment frag() { return a.getSupportFragmentManager().findFragmentByTag("fragment"); }
    void nav(int id) { ((BottomNavigationView) v(R.id.bottomNavigationView)).setSelectedItemId(id); }

    static Bitmap decode(File f) throws Exception { byte[] b = Files.readAllBytes(f.toPath()); return BitmapFactory.decodeByteArray(b, 0, b.length); }
    void tap(int i) throws Exception { waitFor(() -> list.getChildCount() > i); list.getChildAt(i).performClick(); }
    void shown() throws Exception { waitFor(() -> d(R.id.imageViewFrontSpiral) != null && d(R.id.imageViewBackSpiral) != null); }

    // one-finger drag by +30 px; the list hides while the finger is down
    void drag(int id) {
        for (int act : new int[] {ACTION_DOWN, ACTION_MOVE, ACTION_UP}) {
            v(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, act, act == ACTION_DOWN ? 50 : 80, 50, 0));
            assertEquals(act == ACTION_UP ? VISIBLE : GONE, v(R.id.spiralsParentLayout).getVisibility());
        }
    }

    @Test // S1 open: photo behind, cut-out on top, editing area at the photo's ratio
    public void opensPhoto() throws Exception {
        start();
        Bitmap bg = bmp(BG), cut = bmp(R.id.imageViewObject);
        assertArrayEquals(new int[] {RED, BLUE, RED, 0}, new int[] {bg.getPixel(150, 200), bg.getPixel(5, 5), cut.getPixel(150, 200), alpha(cut.getPixel(5, 5))});
        View p = v(R.id.spiralEditParent);
        waitFor(() -> p.getWidth() > 0 && !p.isLayoutRequested());
        assertEquals(0.75, p.getWidth() / (double) p.getHeight(), 0.02);
    }

    @Test // S1 errors: no photo given, a photo that is no image
    public void openErrors() throws Exception {
        assertTrue(Robolectric.buildActivity(SpiralActivity.class, new Intent()).setup().get().isFinishing());
        assertEquals("image uri not found", toast());
        File text = File.createTempFile("note", ".txt");
        Files.write(text.toPath(), "no photo".getBytes()); open(SpiralActivity.class, Uri.fromFile(text).toString());
        assertEquals("image processing error", toast());
    }

    @Test // S2 spirals listed; a tap shows front and back, front hidden when "same"
    public void spirals() throws Exception {
        start(); tap(0); shown();
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals(VISIBLE, v(R.id.imageViewFrontSpiral).getVisibility());
        tap(1); assertEquals(INVISIBLE, v(R.id.imageViewFrontSpiral).getVisibility());
    }

    @Test // S3 locked spiral, unpaid: dialog; no ad → toast; the third tap opens it anyway
    public void lockedSpiral() throws Exception {
        start(); tap(2);
        Dialog d = ShadowDialog.getLatestDialog();
        View watch = d.findViewById(R.id.id_watchAdd_Button);
        watch.performClick();
        assertEquals("Add not Available Yet", toast());
        watch.performClick(); assertTrue(d.isShowing());
        watch.performClick(); assertFalse(d.isShowing()); shown();
    }

    @Test // premium: "buy" → PremiumFragment → billing fails: still unpaid
    public void buyPremium() throws Exception {
        start(); tap(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.id_purchaseApp_Button).performClick();
        waitFor(() -> frag() != null);
        frag().requireView().findViewById(R.id.premiumButton).performClick();
        waitFor(() -> frag() == null);
        assertFalse(Constants.getisAppPurchase(a));
    }

    @Test // S10 paid: stored; locked spirals open with no dialog; a new screen has no ad area
    public void paid() throws Exception {
        start(); a.onProductPurchased("com.purchased", null);
        assertEquals("Purchased", Constants.getisAppPurchaseQuery(a));
        tap(2); assertNull(ShadowDialog.getLatestDialog()); shown();
        start();
        assertEquals(GONE, v(R.id.fbWaiseLayout).getVisibility());
        assertEquals(VISIBLE, v(R.id.appBarLayout).getVisibility());
    }

    @Test // S4 backgrounds from the server; a tap replaces the background picture
    public void background() throws Exception {
        start(); nav(R.id.backgroundMenuId); tap(0);
        waitFor(() -> bmp(BG).getWidth() == 128);
        assertEquals(decode(new File("stubs/contentserver/content/bg1.png")).getPixel(64, 64), bmp(BG).getPixel(64, 64));
    }

    @Test // S5 blur: the seek bar blurs the background, 0 makes it sharp again
    public void blur() throws Exception {
        start(); nav(R.id.blurMenuId);
        SeekBar s = v(R.id.blurOpacity);
        assertEquals(VISIBLE, s.getVisibility()); s.setProgress(10);
        int px = bmp(BG).getPixel(72, 200); // blue, 3 px from the red
        assertTrue(red(px) > 20 && blue(px) > 20);
        s.setProgress(0); assertEquals(BLUE, bmp(BG).getPixel(72, 200));
    }

    @Test // S6 touch: drags move both spirals together and (after 2 background taps) the cut-out
    public void touch() throws Exception {
        start(); tap(0); shown();
        drag(R.id.imageViewFrontSpiral);
        assertEquals(30, v(R.id.imageViewBackSpiral).getTranslationX(), 1);
        nav(R.id.backgroundMenuId);
        for (int i = 0; i < 2; i++) { Bitmap old = bmp(BG); tap(i); waitFor(() -> bmp(BG) != old); }
        drag(R.id.imageViewObject);
        assertEquals(30, v(R.id.imageViewObject).getTranslationX(), 1);
    }

    @Test // S7 done → Save writes the composed area as a PNG
    public void save() throws Exception {
        start(); nav(R.id.doneMenuId); press(BUTTON_POSITIVE);
        waitFor(() -> toast().startsWith("Saved to"));
        Bitmap saved = decode(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()[0]);
        View p = v(R.id.spiralEditParent);
        assertEquals(p.getWidth() + "x" + p.getHeight(), saved.getWidth() + "x" + saved.getHeight());
    }

    @Test // S8 done → Edit opens the editor with the composed area as a PNG
    public void edit() throws Exception {
        start(); nav(R.id.doneMenuId); press(BUTTON_NEGATIVE);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageProcessingActivity.class.getName(), i.getComponent().getClassName());
        assertNotNull(decode(new File(((Uri) i.getParcelableExtra("imageUri")).getPath())));
    }

    @Test // S9 back asks before leaving: "No" stays, "Yes" leaves
    public void back() throws Exception {
        start(); a.onBackPressed();
        assertEquals("Are you sure you want to exit?", ((TextView) alert().findViewById(android.R.id.message)).getText().toString());
        press(BUTTON_NEGATIVE); assertFalse(a.isFinishing());
        a.onBackPressed(); press(BUTTON_POSITIVE); assertTrue(a.isFinishing());
    }

    @Test // S11 smoothing spreads a bright pixel into its neighbours
    public void smooth() {
        Bitmap b = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        b.eraseColor(BLACK); b.setPixel(2, 2, WHITE);
        Bitmap s = Robolectric.buildActivity(SpiralActivity.class).get().applySmoothEffect(b, 1);
        assertTrue(red(s.getPixel(1, 1)) > 20 && red(s.getPixel(2, 2)) < 255);
    }

    @Test // server not answering: the user is told
    public void serverDown() throws Exception {
        String url = ApiClient.BASE_URL;
        try (ServerSocket s = new ServerSocket(0)) { ApiClient.BASE_URL = "http://localhost:" + s.getLocalPort() + "/"; }
        try { start(); waitFor(() -> toast().startsWith("Failure")); } finally { ApiClient.BASE_URL = url; }
    }
}
