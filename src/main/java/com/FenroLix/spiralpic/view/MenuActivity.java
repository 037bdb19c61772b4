/*
 * Entry screen. It asks for storage permission, loads an interstitial ad when no purchase is
 * stored, and lets the user choose the spiral or the drip editor. Each choice opens the system
 * image picker. When an image comes back, the chosen editor starts with the image Uri in the
 * string extra pickedImage. chosenActivity carries the choice from the button tap to the picker
 * result.
 */
package com.FenroLix.spiralpic.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.FenroLix.spiralpic.R;
import com.FenroLix.spiralpic.utils.Constants;
import com.facebook.ads.InterstitialAd;

public class MenuActivity extends AppCompatActivity {

    private static final int REQUEST_REQUIRED_PERMISSION = 1;
    private static final int REQUEST_PICK_IMAGE = 2;

    /**
     * Static, so it outlives this activity; it is assigned only when no purchase is stored.
     */
    public static InterstitialAd interstitialAd;

    private Class<?> chosenActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        // The permission is requested at start; the answer is not handled here and the buttons
        // work either way.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_REQUIRED_PERMISSION);
        }

        findViewById(R.id.spiralButton).setOnClickListener(v -> pickImage(SpiralActivity.class));
        findViewById(R.id.dripButton).setOnClickListener(v -> pickImage(DripActivity.class));

        if (!Constants.getisAppPurchase(this)) {
            interstitialAd = new InterstitialAd(this, getString(R.string.fbInterstitial));
            interstitialAd.loadAd();
        }
    }

    private void pickImage(Class<?> activity) {
        chosenActivity = activity;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The chooser wraps the GET_CONTENT intent, which sits in its EXTRA_INTENT.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a Uri is ignored, and nothing starts.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent intent = new Intent(this, chosenActivity);
            // The Uri travels in its string form.
            intent.putExtra("pickedImage", data.getData().toString());
            startActivity(intent);
        }
    }
}
