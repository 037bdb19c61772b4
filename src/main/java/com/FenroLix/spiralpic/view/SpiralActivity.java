/*
 * Drives the screen that layers a spiral over a photo's segmented subject: the picked image URI
 * from the launching intent is segmented by SegmentsLoader, and onSegmentLoad places the original
 * as the background and the cropped subject on top. Spiral and background lists come from Retrofit
 * calls whose results fill one shared RecyclerView, and selections route to addNewSpiralItem or
 * onBackgroundItemSelected. Locked spirals are gated by a dialog offering a rewarded video or a
 * purchase; the ad callbacks and the billing callback finish that flow using the stored position.
 * The bottom navigation switches between spirals, backgrounds, blur and the save/edit step, which
 * captures spiralEditParent's drawing cache.
 */
package com.FenroLix.spiralpic.view;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.FenroLix.spiralpic.R;
import com.FenroLix.spiralpic.adapter.BackgroundsViewAdapter;
import com.FenroLix.spiralpic.adapter.SpiralListAdapter;
import com.FenroLix.spiralpic.facebookads.FacebookBannerAds;
import com.FenroLix.spiralpic.ml.MlModel;
import com.FenroLix.spiralpic.model.BackgroundModel;
import com.FenroLix.spiralpic.model.SpiralModel;
import com.FenroLix.spiralpic.multitouch.collageviews.MultiTouchListener;
import com.FenroLix.spiralpic.multitouch.interfaces.OnViewTouched;
import com.FenroLix.spiralpic.network.ApiCalls;
import com.FenroLix.spiralpic.network.ApiClient;
import com.FenroLix.spiralpic.utils.Cache;
import com.FenroLix.spiralpic.utils.Constants;
import com.FenroLix.spiralpic.utils.ConvolutionMatrix;
import com.FenroLix.spiralpic.utils.SegmentBitmap;
import com.FenroLix.spiralpic.utils.SegmentsLoader;
import com.FenroLix.spiralpic.utils.SetDMsToEditingLay;
import com.FenroLix.spiralpic.view.custom.BlurImageView;
import com.FenroLix.spiralpic.view.fragment.PremiumFragment;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dailystudio.development.Logger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import dauroi.photoeditor.ui.activity.ImageProcessingActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SpiralActivity extends BasePhotoActivity implements SegmentsLoader.OnLoadSegments, SpiralListAdapter.OnSpiralItemSelectListener, BillingProcessor.IBillingHandler, RewardedVideoAdListener , BackgroundsViewAdapter.BackgroundSelectorListener , PremiumFragment.OnPremiumButtonClickListener {

    private final static int REQUEST_REQUIRED_PERMISSION = 1;
    private static final int REQUEST_PICK_IMAGE = 2;

    private static final String TAG = "SpiralActivity";

    @BindView(R.id.bottomNavigationView)
    BottomNavigationView bottomNavigationView;

    @BindView(R.id.blurOpacity)
    SeekBar blurOpacity;

    @BindView(R.id.recycler_view)
    RecyclerView recycler_view;

    @BindView(R.id.imageViewObject)
    ImageView imageViewObject;

    @BindView(R.id.backSpiral)
    ImageView backSpiral;

    @BindView(R.id.imageViewObjectBackground)
    BlurImageView imageViewObjectBackground;

    @BindView(R.id.imageViewFrontSpiral)
    ImageView imageViewFrontSpiral;

    @BindView(R.id.imageViewBackSpiral)
    ImageView imageViewBackSpiral;

    @BindView(R.id.spiralsParentLayout)
    RelativeLayout spiralsParentLayout;

    @BindView(R.id.progressBackgrounds)
    ProgressBar progressBackgrounds;

    @BindView(R.id.spiralDone)
    TextView spiralDone;

    @BindView(R.id.spiralEditParent)
    RelativeLayout spiralEditParent;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.testImage)
    ImageView testImage;

    Uri pickedImageUri = null;
    /**
     * Starts false, so the first background selection clears the cut-out's touch listener; it
     * flips to true afterwards, so every later selection attaches a MultiTouchListener.
     */
    private boolean isTouchEnable = false;
    private Call<ArrayList<SpiralModel>> spiralsCall;
    private ArrayList<SpiralModel> spiralModels;
    SpiralListAdapter spiralListAdapter;
    /**
     * Set only by the else branch of createScaledImage and returned through its Point.
     */
    int actualWidth, actualHeight;
    /**
     * The original photo taken from the segment labelled label_original; the blur seek bar falls
     * back to it when drawableBitmap is null.
     */
    private Bitmap backBitmap;
    private Call<ArrayList<BackgroundModel>> backgroundsCall;
    private ArrayList<String> backgrounds;
    /**
     * The bitmap currently shown as background: first the original photo via setResizedDisplay,
     * then any background picked from the list. The blur seek bar blurs this one.
     */
    private Bitmap drawableBitmap;

    BillingProcessor bp;
    boolean isAvailable = false;

    RewardedVideoAd rewardedVideoAd;
    /**
     * The lock dialog for the current item; the rewarded ad callbacks dismiss it when they unlock.
     */
    Dialog dialogAdd = null;
    /**
     * Static, so it is shared by every instance of this activity. It is true only between a loaded
     * ad and its close, reward or load failure.
     */
    static boolean videoAdCheck;
    /**
     * Counts presses on the watch-ad button while no ad is loaded. It is reset to 0 on each spiral
     * selection and on the bypass.
     */
    static int counter;
    /**
     * The spiral index awaiting unlock, kept so the ad callbacks, which get no index, know which
     * item to show.
     */
    private int position = 0;
    PremiumFragment premiumFragment;
    /**
     * Indices unlocked by a closed rewarded ad during this activity instance. It is cleared in
     * onCreate and is not persisted.
     */
    ArrayList<Integer> itemsUnlocked = new ArrayList<>();

    /**
     * The watch-ad button reads this flag through checkVideoAdd to decide between showing the ad
     * and counting a miss.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
        videoAdCheck = true;
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    /**
     * Closing the ad records position as unlocked and rebuilds the spiral adapter with the updated
     * list before showing the spiral. Later selections of the same index then skip the lock
     * dialog.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        videoAdCheck = false;
        if (dialogAdd != null)
            dialogAdd.dismiss();

        itemsUnlocked.add(position);
        setSpiralsAdapter(spiralModels);
        addNewSpiralItem(position);
    }

    /**
     * Shows the spiral but does not add position to itemsUnlocked; only onRewardedVideoAdClosed
     * does that.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        videoAdCheck = false;
        if (dialogAdd != null)
            dialogAdd.dismiss();
        addNewSpiralItem(position);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    /**
     * Clearing the flag sends later watch-ad presses down the counting path, which reloads the ad
     * and unlocks on the third miss.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        videoAdCheck = false;
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    /**
     * Reached from PremiumFragment's button; the fragment exists only once the purchase button in
     * the lock dialog has created it.
     */
    @Override
    public void onPremiumButtonClick() {
        if (premiumFragment != null) {
            premiumFragment.dismiss();
            bp.purchase(this , "com.purchased");
        }
    }

    /**
     * Loads the segmentation model off the main thread. The result is only logged, and no
     * completion step runs on the UI thread.
     */
    private class InitializeModelAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean ret = MlModel.getInstance().initialize(SpiralActivity.this.getApplicationContext());
            Logger.debug("initialize ml model: %s", ret);

            return ret;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spiral);

        ButterKnife.bind(this);

        progressBar.setVisibility(View.GONE);
        progressBackgrounds.setVisibility(View.GONE);

        itemsUnlocked.clear();

        // Both checks finish the activity, because segmentImage needs the picked image URI and
        // nothing else on this screen has an image source.
        if (getIntent() == null) {
            Toast.makeText(this, "image uri not found", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (getIntent().getStringExtra("pickedImage") == null) {
            Toast.makeText(this, "image uri not found", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Model loading depends on the storage permission already being granted; on first run this
        // only submits the request, and the model is not initialized in this call.
        syncUIWithPermissions(true);
        pickedImageUri = Uri.parse(getIntent().getStringExtra("pickedImage"));
        // Segmentation runs asynchronously and reports back through onSegmentLoad. The model task
        // above is started just before it, and this class does not sequence the two.
        if (pickedImageUri != null)
            segmentImage(pickedImageUri);

        backSpiral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Selecting the done item programmatically fires the navigation listener below, so the
        // toolbar button and the tab open the same save/edit dialog.
        spiralDone.setOnClickListener(v -> bottomNavigationView.setSelectedItemId(R.id.doneMenuId));
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                if (item.getItemId() == R.id.spiralMenuId) {
                    recycler_view.setVisibility(View.VISIBLE);
                    blurOpacity.setVisibility(View.GONE);
                    // Each visit to the spirals tab fetches the list again from the network.
                    loadSpirals();
                    return true;

                } else if (item.getItemId() == R.id.backgroundMenuId) {
                    recycler_view.setVisibility(View.VISIBLE);
                    blurOpacity.setVisibility(View.GONE);
                    // The adapter is cleared first so the spiral list is not shown while the
                    // background request is in flight.
                    recycler_view.setAdapter(null);
                    loadBackgrounds();
                    return true;

                } else if (item.getItemId() == R.id.doneMenuId) {

                    new AlertDialog.Builder(SpiralActivity.this).setMessage("Are you want to Edit it or Save it").setCancelable(true).setPositiveButton("Save", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The drawing cache of spiralEditParent holds the composed background,
                            // subject and spiral layers as one bitmap.
                            spiralEditParent.setDrawingCacheEnabled(true);
                            asyncSave(spiralEditParent.getDrawingCache(), true);
                        }
                    }).setNegativeButton("Edit", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            spiralEditParent.setDrawingCacheEnabled(true);
                            // The composed bitmap is written to a cache file and handed to
                            // ImageProcessingActivity as a URI, with cacheValue true, under
                            // request code 1213.
                            Uri uri = new Cache().saveToCacheAndGetUri(spiralEditParent.getDrawingCache());
                            Log.i(TAG, "onClick: uri of cache image is : " + uri);
                            Toast.makeText(SpiralActivity.this, "editing", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(SpiralActivity.this, ImageProcessingActivity.class);
                            intent.putExtra("imageUri", uri);
                            intent.putExtra("cacheValue", true);
                            startActivityForResult(intent, 1213);
                        }

                    }).show();
                    return true;
                } else if (item.getItemId() == R.id.blurMenuId) {
                    // The blur tab swaps the list for the seek bar; the seek bar's listener does
                    // the work.
                    recycler_view.setVisibility(View.GONE);
                    blurOpacity.setVisibility(View.VISIBLE);
                    return true;

                }
                return false;
            }
        });

        // Opens on the spirals tab and calls loadSpirals directly, because setting the listener
        // does not fire it for the initial selection.
        recycler_view.setVisibility(View.VISIBLE);
        blurOpacity.setVisibility(View.GONE);
        loadSpirals();
        blurOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                if (drawableBitmap != null) {
                    // Progress 0 restores the unblurred bitmap; any other value is passed to
                    // BlurImageView.setBlur as the blur amount with the current background.
                    if (i == 0) {
                        imageViewObjectBackground.setImageBitmap(drawableBitmap);
                    } else {
                        imageViewObjectBackground.setBlur(i, drawableBitmap);
                    }
                } else {
                    // Reached only when no background bitmap has been set yet; then the original
                    // photo is shown at 0, and setBlur receives null.
                    if (i == 0) {
                        imageViewObjectBackground.setImageBitmap(backBitmap);
                    } else {
                        imageViewObjectBackground.setBlur(i, null);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The rewarded ad's listener is this activity, and a first ad load starts at once so one
        // may be ready before any locked item is tapped.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        loadvideoadd();


        isAvailable = BillingProcessor.isIabServiceAvailable(this);

        String mLicenseKey = "YOUR_LICENSE_KEY";
        String mMerchantId = "YOUR_MERCHANT_ID";

        // The billing processor reports back through this activity's IBillingHandler methods, such
        // as onProductPurchased.
        bp = new BillingProcessor(this, mLicenseKey, mMerchantId, this);
        bp.initialize();

        // Users without a purchase see the shared interstitial from MenuActivity if it has loaded,
        // plus a banner; purchasers get the ad layout hidden and the app bar shown instead.
        if (!(Constants.getisAppPurchase(this))) {
            if (MenuActivity.interstitialAd != null && MenuActivity.interstitialAd.isAdLoaded())
                MenuActivity.interstitialAd.show();
            new FacebookBannerAds(this, (LinearLayout) findViewById(R.id.fbAdLayout));
        } else {
            RelativeLayout layout = findViewById(R.id.fbWaiseLayout);
            layout.setVisibility(View.GONE);
            AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
            appBarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the adapter on each call so it receives the current itemsUnlocked list. A null
     * list, as before the first fetch returns, leaves the RecyclerView unchanged.
     */
    private void setSpiralsAdapter(ArrayList<SpiralModel> spiralModels) {
        if (spiralModels == null)
            return;
        spiralListAdapter = new SpiralListAdapter(this, spiralModels, "spiral",itemsUnlocked);
        spiralListAdapter.setOnSpiralItemSelectListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        recycler_view.setLayoutManager(linearLayoutManager);
        recycler_view.setAdapter(spiralListAdapter);
        recycler_view.hasFixedSize();
    }

    /**
     * The boolean is passed through to checkRequiredPermissions: true asks the system for the
     * permission when it is missing.
     */
    private void syncUIWithPermissions(boolean isSubmitRequest) {
        boolean bRet = checkRequiredPermissions(isSubmitRequest);

        MlModel mlModel = MlModel.getInstance();
        // The model is loaded only once per process, guarded by the singleton's isInitialized
        // flag.
        if (bRet && !mlModel.isInitialized()) {
            initModel();
        }
    }

    /**
     * The progress bar stays visible until onSegmentLoad hides it.
     */
    private void segmentImage(Uri uri) {
        progressBar.setVisibility(View.VISIBLE);
        SegmentsLoader loader = new SegmentsLoader(this, uri, this);
        loader.execute(null, null, null);
    }

    private void initModel() {
        InitializeModelAsyncTask task = new InitializeModelAsyncTask();
        task.execute();
    }

    /**
     * Called by SegmentsLoader when segmentation ends; null means it failed. Each segment is
     * matched by its label: the cropped subject goes to imageViewObject and the original becomes
     * the background and sets the layout size.
     */
    @Override
    public void onSegmentLoad(List<SegmentBitmap> segments) {
        progressBar.setVisibility(View.GONE);
        if (segments == null) {
            Toast.makeText(this, "image processing error", Toast.LENGTH_SHORT).show();
            return;
        }

        SegmentBitmap croppedSeg = null;

        // If several segments carry the same label, the last one wins for the cropped subject, and
        // each original resets the background and layout again.
        for (SegmentBitmap seg : segments) {
            if (seg.labelResId == R.string.label_cropped) {
                croppedSeg = seg;
            }
            if (seg.labelResId == R.string.label_original) {
                backBitmap = seg.bitmap;
                setResizedDisplay(backBitmap);
                // The header and footer heights are in dp and are converted with density to leave
                // only the area between them. For example, at density 2 on a 1080x1920 screen:
                // height = 1920 - 100 - 240 = 1580.
                float headerTop = 50;
                float footerTop = 120;
                float density = getResources().getDisplayMetrics().density;
                int width = getResources().getDisplayMetrics().widthPixels;
                int height = getResources().getDisplayMetrics().heightPixels - ((int) (headerTop * density)) - ((int) (footerTop * density));

                // Ratios are height over width. Continuing the example, container_ratio = 1580 /
                // 1080, about 1.46.
                double container_ratio = (double) height / (double) width;
                double origin_ratio = (double) seg.bitmap.getHeight() / (double) seg.bitmap.getWidth();

                // A 1000x1000 photo (ratio 1.0 < 1.46) fits the width at 1080x1080. A 1000x2000
                // photo (ratio 2.0) takes the else branch and gets height 1580 and width 790.
                if (origin_ratio < container_ratio) {
                    //fit to width
                    int displayWidth = width;
                    int displayHeight = (int) (width * ((double) seg.bitmap.getHeight() / (double) seg.bitmap.getWidth()));
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    params.height = displayHeight;
                    params.width = displayWidth;
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);

                    // The same params object is given to both the editing layout and the
                    // background view, so both share one size and centring.
                    spiralEditParent.setLayoutParams(params);
                    imageViewObjectBackground.setLayoutParams(params);
                } else {
                    // Fit to height: the image is relatively taller than the container, so width
                    // is derived from the full available height.
                    int displayHeight = height;
                    int displayWidth = (int) (height * ((double) seg.bitmap.getWidth() / (double) seg.bitmap.getHeight()));
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    params.height = displayHeight;
                    params.width = displayWidth;
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);

                    spiralEditParent.setLayoutParams(params);
                    imageViewObjectBackground.setLayoutParams(params);
                }

            }
        }

        // The cut-out is drawn with filtering, anti-aliasing and dithering to soften its edges
        // when scaled. Without a cropped segment nothing can be composed, so the activity
        // finishes.
        if (croppedSeg != null) {
            BitmapDrawable bitmapDrawable_bg = new BitmapDrawable(croppedSeg.bitmap);
            bitmapDrawable_bg.setFilterBitmap(true);
            bitmapDrawable_bg.setAntiAlias(true);
            bitmapDrawable_bg.setDither(true);
            bitmapDrawable_bg.setBounds(2, 2, 2, 2);
            imageViewObject.setImageDrawable(bitmapDrawable_bg);
        } else {
            Toast.makeText(this, "image processing error", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Builds a 3x3 kernel of ones with noise at the centre and divides by noise + 8, the sum of
     * the weights. For example, noise 1 gives a plain 3x3 average, and larger values keep more of
     * each original pixel.
     */
    public Bitmap applySmoothEffect(Bitmap source, double noise){

        ConvolutionMatrix convMatrix = new ConvolutionMatrix(3);

        convMatrix.setAll(1);
        convMatrix.Matrix[1][1] = noise;
        convMatrix.Factor = noise + 8;
        convMatrix.Offset = 1;

        return ConvolutionMatrix.computeConvolution3x3(source, convMatrix);
    }

    /**
     * Draws the source through a paint with a NORMAL BlurMaskFilter of radius blur onto a new
     * ARGB_8888 bitmap of the same size. Anything the blur spreads past the edges is clipped.
     */
    private Bitmap processingBitmap_Blur(Bitmap mBitmap, int blur) {

        int w = mBitmap.getWidth();
        int h = mBitmap.getHeight();

        Paint paint = new Paint();
        Bitmap resultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);

        BlurMaskFilter maskFilter = new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL);
        paint.setMaskFilter(maskFilter);
        canvas.drawBitmap(mBitmap, 0, 0, paint);

        return resultBitmap;
    }

    /**
     * The result grows by twice the border on each axis with the source drawn at the border
     * offset. For example, 100x80 with border 5 becomes 110x90 with the image at (5, 5) on white.
     */
    private Bitmap addWhiteBorder(Bitmap bmp, int borderSize) {

        Bitmap bmpWithBorder = Bitmap.createBitmap(bmp.getWidth() + borderSize * 2, bmp.getHeight() + borderSize * 2, bmp.getConfig());

        Canvas canvas = new Canvas(bmpWithBorder);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bmp, borderSize, borderSize, null);
        return bmpWithBorder;
    }

    private void setResizedDisplay(Bitmap bgBitmap) {
        // One-element arrays let the anonymous listener below write measured sizes into locals.
        final int[] finalHeight = new int[1];
        final int[] finalWidth = new int[1];
        // The original photo also becomes the current background, so the blur seek bar acts on it
        // until a background is chosen.
        drawableBitmap = bgBitmap;
        Drawable drawable = new BitmapDrawable(getResources(), bgBitmap);

        imageViewObjectBackground.setImageDrawable(drawable);
        // The measured size and drawable bounds exist only after layout, so scaling waits for the
        // first pre-draw pass. The listener removes itself there so it runs once, and it returns
        // true so that frame still draws.
        imageViewObjectBackground.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    public boolean onPreDraw() {
                        if (imageViewObjectBackground != null) {
                            imageViewObjectBackground.getViewTreeObserver().
                                    removeOnPreDrawListener(this);
                            finalHeight[0] = imageViewObjectBackground.getMeasuredHeight();
                            finalWidth[0] = imageViewObjectBackground.getMeasuredWidth();
                            int boundWidth = imageViewObjectBackground.getDrawable().getIntrinsicWidth();
                            int boundHeight = imageViewObjectBackground.getDrawable().getIntrinsicHeight();
                            createScaledImage(finalHeight[0], finalWidth[0], boundWidth, boundHeight);
                        } else {
                            Toast.makeText(SpiralActivity.this, "A Null Image View", Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    }
                });
    }

    // Fits the editing layout to the image's aspect ratio within the measured view bounds
    private Point createScaledImage(int finalHeight, int finalWidth, int boundWidth, int boundHeight) {
        // Compares aspect ratios by cross-multiplying, which avoids division. With a 1080x1080
        // view and a 1000x2000 image, 1080*1000 <= 1080*2000, so the width becomes 1080*1000/2000
        // = 540 and the height stays 1080.
        if ((finalHeight * boundWidth) <= (finalWidth * boundHeight)) {
            int tempfinalWidth = finalHeight * boundWidth / boundHeight;
            SetDMsToEditingLay dm = new SetDMsToEditingLay(this);
            dm.getDefaultDisplay(spiralEditParent, tempfinalWidth, finalHeight);
        } else {
            // Here the image is relatively wider, so the full width is kept and the height is
            // derived. For example, a 1080x1080 view and a 2000x1000 image give a height of
            // 1080*1000/2000 = 540.
            int tempfinalHeight = finalWidth * boundHeight / boundWidth;
            actualHeight = tempfinalHeight;
            actualWidth = finalWidth;
            SetDMsToEditingLay dm = new SetDMsToEditingLay(this);
            dm.getDefaultDisplay(spiralEditParent, actualWidth, actualHeight);
        }
        // Only the else branch updates actualWidth and actualHeight; after the first branch the
        // returned Point carries their earlier values, which are 0,0 if never set.
        return new Point(actualWidth,actualHeight);
    }

    /**
     * Only selections of type "spiral" are handled. The index is stored in the position field
     * before any dialog so the ad and purchase callbacks can show the same item.
     */
    @Override
    public void onSpiralItemSelect(int position, String type) {
        if (type.equalsIgnoreCase("spiral")) {
            counter = 0;
            SpiralActivity.this.position = position;
            // An index listed in Constants.lockItems needs an ad unlock or a purchase. Any other
            // index is shown at once.
            if (Constants.lockItems.contains(position)) {
                if (itemsUnlocked.contains(position))
                    addNewSpiralItem(position);
                else {
                    // When the stored query says "Purchased", the item appears only if the boolean
                    // flag is also true; otherwise the tap does nothing and no dialog appears.
                    String purchase = Constants.getisAppPurchaseQuery(getApplicationContext());
                    if (purchase.equals("Purchased")) {
                        boolean pur = Constants.getisAppPurchase(getApplicationContext());
                        if (pur)
                            addNewSpiralItem(position);
                    }
                    else {
                        // The lock dialog offers two routes: watching a rewarded video, or opening
                        // the premium screen.
                        dialogAdd = new Dialog(SpiralActivity.this);
                        dialogAdd.setContentView(R.layout.dialogadlayout);
                        Button buttonAdd = dialogAdd.findViewById(R.id.id_watchAdd_Button);
                        buttonAdd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // With no ad loaded, each press reloads the ad and counts a miss.
                                // After a reset to 0, presses one and two show a toast, and press
                                // three (counter 3 > 2) dismisses the dialog and shows the spiral
                                // without an ad.
                                if (!checkVideoAdd()) {
                                    loadvideoadd();
                                    counter++;
                                    if (counter > 2) {
                                        if (dialogAdd != null) {
                                            dialogAdd.dismiss();
                                        }
                                        counter = 0;
                                        addNewSpiralItem(position);
                                    } else
                                        Toast.makeText(SpiralActivity.this, "Add not Available Yet", Toast.LENGTH_SHORT).show();
                                } else if (checkVideoAdd()) {
                                    // Showing the ad leads to onRewarded and
                                    // onRewardedVideoAdClosed, which dismiss the dialog and show
                                    // the stored position.
                                    rewardedVideoAd.show();
                                }
                            }
                        });
                        Button purchaseApp = dialogAdd.findViewById(R.id.id_purchaseApp_Button);
                        purchaseApp.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogAdd.dismiss();
                                premiumFragment = new PremiumFragment();
                                premiumFragment.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
                                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                                params.copyFrom(getWindow().getAttributes());
                                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                // Forces the activity window to full size before the full-screen
                                // premium fragment is shown over it.
                                getWindow().setAttributes(params);
                                premiumFragment.setOnPremiumButtonClickListener(SpiralActivity.this);
                                premiumFragment.show(getSupportFragmentManager(), "fragment");
                            }
                        });
                        dialogAdd.show();
                    }

                }
            } else
                addNewSpiralItem(position);
        }

    }

    /**
     * Expects spiralModels to be loaded and position to be a valid index into it. The front and
     * back spiral layers load with Glide, showing a half-size thumbnail first.
     */
    private void addNewSpiralItem(int position) {
        SpiralModel spiralModel = spiralModels.get(position);

        Glide.with(SpiralActivity.this)
                .load(spiralModel.getSpiral_front())
                .thumbnail(0.5f)
                .into(imageViewFrontSpiral);

        Glide.with(SpiralActivity.this)
                .load(spiralModel.getSpiral_back())
                .thumbnail(0.5f)
                .into(imageViewBackSpiral);

        // Items whose front and back are the same hide the front layer, so only the back image
        // shows.
        if( spiralModel.isSame() ) {
            imageViewFrontSpiral.setVisibility(View.INVISIBLE);
        } else {
            imageViewFrontSpiral.setVisibility(View.VISIBLE);
        }

        // Each layer's listener gets the opposite layer as its second argument. The spiral list is
        // hidden while a layer is touched and restored on release. Both listeners are replaced on
        // each selection.
        imageViewFrontSpiral.setOnTouchListener(new MultiTouchListener(new OnViewTouched() {
            @Override
            public void viewSelected(View view) {

            }

            @Override
            public void viewTouchDown(View view) {
                spiralsParentLayout.setVisibility(View.GONE);
            }

            @Override
            public void viewTouchUp(View view) {
                spiralsParentLayout.setVisibility(View.VISIBLE);
            }
        }, imageViewBackSpiral));

        imageViewBackSpiral.setOnTouchListener(new MultiTouchListener(new OnViewTouched() {
            @Override
            public void viewSelected(View view) {

            }

            @Override
            public void viewTouchDown(View view) {
                spiralsParentLayout.setVisibility(View.GONE);
            }

            @Override
            public void viewTouchUp(View view) {
                spiralsParentLayout.setVisibility(View.VISIBLE);
            }
        }, imageViewFrontSpiral));
    }

    private boolean checkVideoAdd() {
        return videoAdCheck;
    }

    /**
     * The result arrives through the RewardedVideoAdListener callbacks; onRewardedVideoAdLoaded
     * sets videoAdCheck.
     */
    void loadvideoadd() {
        rewardedVideoAd.loadAd(getResources().getString(R.string.admobRewadedAd),
                new AdRequest.Builder().build());
    }

    /**
     * Returns the current grant state only. A request made here completes later, so this call
     * still returns false on the first run.
     */
    private boolean checkRequiredPermissions(boolean isSubmitRequest) {
        int nReqCode = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean bRet = nReqCode == PackageManager.PERMISSION_GRANTED;
        Logger.debug("storage permission granted: %s", bRet);

        if (!bRet) {
            if (isSubmitRequest) {
                requestRequiredPermissions();
            }
        }

        return bRet;
    }

    private void requestRequiredPermissions() {
        ActivityCompat.requestPermissions(this,
                new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                },
                REQUEST_REQUIRED_PERMISSION);
    }

    /**
     * Asks for confirmation first; calling SpiralActivity.super skips this override so the exit
     * does not reopen the dialog. Users without a purchase may see the loaded interstitial first.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this).
                setMessage("Are you sure you want to exit?").
                setCancelable(false).
                setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (!(Constants.getisAppPurchase(SpiralActivity.this))) {
                            if (MenuActivity.interstitialAd != null && MenuActivity.interstitialAd.isAdLoaded())
                                MenuActivity.interstitialAd.show();
                        }
                        SpiralActivity.super.onBackPressed();
                    }
                }).setNegativeButton("No", null).show();

    }

    /**
     * Any product id writes the purchase flags to the "Prefrence" shared preferences. Only
     * "com.product800pkr" gets a toast, and it is consumed inside the switch and again after it.
     */
    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
        switch (productId) {
            case "com.product800pkr":
                Toast.makeText(this, "Item Purchased Successfully", Toast.LENGTH_LONG).show();
                bp.consumePurchase("com.product800pkr");
                break;
        }
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("Prefrence", MODE_PRIVATE).edit();
        editor.putString("PrefrenceString", "Purchased");
        editor.putBoolean("PrefrenceBoolean",true);
        editor.apply();
        bp.consumePurchase("com.product800pkr");
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {

    }

    @Override
    public void onBillingInitialized() {

    }

    /**
     * Shows the small progress bar until the call answers. Retrofit delivers both callbacks on the
     * main thread, which is why views are touched directly.
     */
    private void loadSpirals() {
        progressBackgrounds.setVisibility(View.VISIBLE);
        spiralsCall = ApiClient.getApiClient().create(ApiCalls.class).getSpirals();
        spiralsCall.enqueue(new Callback<ArrayList<SpiralModel>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<SpiralModel>> call, @NonNull Response<ArrayList<SpiralModel>> response) {
                progressBackgrounds.setVisibility(View.GONE);
                // A null body, as from an unsuccessful HTTP response, is reported as "Exception"
                // and leaves the previous list in place.
                if (response.body() != null) {
                    // The same list object is reused and refilled, so the adapter built from it
                    // shares that reference.
                    if (SpiralActivity.this.spiralModels == null)
                        SpiralActivity.this.spiralModels = new ArrayList<>();
                    if (SpiralActivity.this.spiralModels.size() > 0)
                        SpiralActivity.this.spiralModels.clear();
                    spiralModels.addAll(response.body());
                    setSpiralsAdapter(spiralModels);
                } else
                    Toast.makeText(SpiralActivity.this, "Exception", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<SpiralModel>> call, @NonNull Throwable t) {
                progressBackgrounds.setVisibility(View.GONE);
                Toast.makeText(SpiralActivity.this, "Failure :  : " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadBackgrounds() {
        progressBackgrounds.setVisibility(View.VISIBLE);
        backgroundsCall = ApiClient.getApiClient().create(ApiCalls.class).getSpiralBackgrounds();
        backgroundsCall.enqueue(new Callback<ArrayList<BackgroundModel>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<BackgroundModel>> call, @NonNull Response<ArrayList<BackgroundModel>> response) {
                progressBackgrounds.setVisibility(View.GONE);
                if (response.body() != null) {
                    if (SpiralActivity.this.backgrounds == null)
                        SpiralActivity.this.backgrounds = new ArrayList<>();
                    if (SpiralActivity.this.backgrounds.size() > 0)
                        SpiralActivity.this.backgrounds.clear();
                    // Only each model's pic string is kept; BackgroundsViewAdapter works with
                    // plain URLs.
                    for (BackgroundModel backgroundModel : response.body()) {
                        backgrounds.add(backgroundModel.getPic());
                    }
                    setBackgroundsAdapter(backgrounds);
                } else
                    Toast.makeText(SpiralActivity.this, "Exception", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<BackgroundModel>> call, @NonNull Throwable t) {
                progressBackgrounds.setVisibility(View.GONE);
                Toast.makeText(SpiralActivity.this, "Failure :  : " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reuses the RecyclerView's existing layout manager, the horizontal one set by
     * setSpiralsAdapter.
     */
    private void setBackgroundsAdapter(ArrayList<String> backgrounds) {
        BackgroundsViewAdapter backgroundsViewAdapter = new BackgroundsViewAdapter(this, backgrounds);
        backgroundsViewAdapter.setBackgroundSelectedListener(this);
        recycler_view.setAdapter(backgroundsViewAdapter);
        recycler_view.setHasFixedSize(true);
    }

    /**
     * Loads the chosen background as a bitmap through Glide and shows the progress bar until it is
     * ready or fails.
     */
    @Override
    public void onBackgroundItemSelected(int position, String backgroundURl) {
        progressBar.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(backgroundURl)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        progressBar.setVisibility(View.GONE);
                        // Replacing drawableBitmap makes the blur seek bar act on this background
                        // from now on.
                        drawableBitmap = bitmap;
                        imageViewObjectBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageViewObjectBackground.setImageBitmap(drawableBitmap);
                        // On the first selection isTouchEnable is false, so the cut-out's listener
                        // is cleared. From the second selection on, the cut-out gets a
                        // MultiTouchListener that hides the spiral list while it is touched.
                        if (isTouchEnable)
                            imageViewObject.setOnTouchListener(new MultiTouchListener(new OnViewTouched() {
                                @Override
                                public void viewSelected(View view) {

                                }

                                @Override
                                public void viewTouchDown(View view) {
                                    spiralsParentLayout.setVisibility(View.GONE);
                                }

                                @Override
                                public void viewTouchUp(View view) {
                                    spiralsParentLayout.setVisibility(View.VISIBLE);
                                }
                            }, null));
                        else
                            imageViewObject.setOnTouchListener(null);
                        isTouchEnable = true;
                    }

                    // A failed load hides the progress bar and keeps the previous background.
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(SpiralActivity.this, "background loading error", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
