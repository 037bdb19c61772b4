/*
 * Opens each screen named in the screen property (both by default) with either the given photo
 * file or a generated 300x400 photo. It waits for the screen's list to fill, then writes a PNG of
 * the whole window to target. The only check is that each file is non-empty.
 */
package com.FenroLix.spiralpic;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.FenroLix.spiralpic.view.DripActivity;
import com.FenroLix.spiralpic.view.SpiralActivity;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

// The start: mvn -B -ntp test -Dtest=StartAppTest [-Dphoto=FILE] [-Dscreen=spiral|drip]
// picks the photo from the menu as the gallery would, opens that screen and writes target/screen-NAME.png
public class StartAppTest extends AppTestBase {

    @Test
    public void start() throws Exception {
        String file = System.getProperty("photo");
        String photo = file == null ? photo(300, 400) : Uri.fromFile(new File(file)).toString();
        String screen = System.getProperty("screen", "spiral,drip");
        for (String name : screen.split(",")) {
            // Any name other than "drip" opens the spiral screen.
            Class<? extends Activity> screenClass = name.equals("drip") ? DripActivity.class : SpiralActivity.class;
            Activity activity = open(screenClass, photo);
            RecyclerView list = activity.findViewById(R.id.recycler_view);
            waitFor(() -> list.getChildCount() > 0);
            // A real-time pause gives work on other threads time to finish before the window is
            // drawn.
            Thread.sleep(300);
            waitFor(() -> true);
            Bitmap picture = draw(activity.getWindow().getDecorView());
            try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            assertTrue(new File("target/screen-" + name + ".png").length() > 0);
        }
    }
}
