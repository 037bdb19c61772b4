// Stand-in for the photo editor library's editing screen (not served here): shows the image of its "imageUri" extra.
package dauroi.photoeditor.ui.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

public class ImageProcessingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setImageURI((Uri) getIntent().getParcelableExtra("imageUri"));
        setContentView(imageView);
    }
}
