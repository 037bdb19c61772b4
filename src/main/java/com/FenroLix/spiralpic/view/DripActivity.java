/*
 * Takes an image URI from the "pickedImage" intent extra, segments it in the background and shows
 * the cropped subject in editable views. The user then switches tabs on the bottom navigation bar
 * to apply drip masks, backgrounds or effects, each list fetched over Retrofit. Effects past index
 * 3 are locked until the user has bought the app, watched a rewarded video, or pressed the watch
 * button three times while no ad is loaded. Static fields in Constants carry the chosen drip and
 * background across recreate(). Ads are requested only while Constants reports no purchase, and
 * the done tab snapshots whichever container is showing.
 */
package com.FenroLix.spiralpic.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.FenroLix.spiralpic.R;
import com.FenroLix.spiralpic.adapter.BackgroundsViewAdapter;
import com.FenroLix.spiralpic.adapter.ColorsAdapter;
import com.FenroLix.spiralpic.adapter.DripsAdapter;
import com.FenroLix.spiralpic.adapter.EffectsAdapter;
import com.FenroLix.spiralpic.adapter.SpiralListAdapter;
import com.FenroLix.spiralpic.ml.MlModel;
import com.FenroLix.spiralpic.model.BackgroundModel;
import com.FenroLix.spiralpic.model.DripModel;
import com.FenroLix.spiralpic.model.EffectModel;
import com.FenroLix.spiralpic.multitouch.GROWUP_MultiTouchListener;
import com.FenroLix.spiralpic.multitouch.collageviews.MultiTouchListener;
import com.FenroLix.spiralpic.multitouch.interfaces.OnViewTouched;
import com.FenroLix.spiralpic.network.ApiCalls;
import com.FenroLix.spiralpic.network.ApiClient;
import com.FenroLix.spiralpic.utils.Constants;
import com.FenroLix.spiralpic.utils.SegmentBitmap;
import com.FenroLix.spiralpic.utils.SegmentsLoader;
import com.FenroLix.spiralpic.view.custom.MaskFrameLayout;
import com.FenroLix.spiralpic.view.fragment.PremiumFragment;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dailystudio.development.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the listener interfaces of every adapter, loader, billing and ad helper it creates,
 * so all of their callbacks come back into this one instance.
 */
public class DripActivity extends BasePhotoActivity implements SpiralListAdapter.OnSpiralItemSelectListener,
        SegmentsLoader.OnLoadSegments, BackgroundsViewAdapter.BackgroundSelectorListener,
        BillingProcessor.IBillingHandler, RewardedVideoAdListener, PremiumFragment.OnPremiumButtonClickListener, DripsAdapter.OnDripItemClickListener {

    private static final int REQUEST_REQUIRED_PERMISSION = 1;
    private static final int REQUEST_PICK_IMAGE = 2;
    private static final String TAG = "DripActivity";
    /**
     * Parsed from the intent extra in onCreate and then handed to segmentImage.
     */
    Uri pickedImageUri = null;
    boolean isAvailable = false;
    /**
     * Unlock dialog built in onSpiralItemSelect; kept in a field so the rewarded-ad close callback
     * can dismiss it.
     */
    Dialog dialogAdd = null;
    @BindView(R.id.viewtmp)
    View viewtmp;
    @BindView(R.id.backDrip)
    ImageView backDrip;
    @BindView(R.id.dripDone)
    TextView dripDone;
    @BindView(R.id.setbg)
    ImageView setbg;
    @BindView(R.id.bottomNavigationView)
    BottomNavigationView bottomNavigationView;
    @BindView(R.id.spiralEditParent)
    RelativeLayout spiralEditParent;
    @BindView(R.id.layimageParent)
    RelativeLayout layimage;
    @BindView(R.id.setimage)
    ImageView setimage;
    @BindView(R.id.maskableFrameLayout)
    MaskFrameLayout maskableFrameLayout;
    @BindView(R.id.setbgEffect)
    ImageView setbgEffect;
    @BindView(R.id.setEffect)
    ImageView setEffect;
    @BindView(R.id.setdownEffect)
    ImageView setdownEffect;
    @BindView(R.id.setObjectEffect)
    ImageView setObjectEffect;
    @BindView(R.id.effectimageParent)
    RelativeLayout effectimageParent;

    /**
     * Effect positions unlocked in this session. onCreate clears it, and it is passed to
     * EffectsAdapter so the list can show which items are open.
     */
    ArrayList<Integer> itemsUnlocked = new ArrayList<>();

    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.progressBackgrounds)
    ProgressBar progressBackgrounds;
    /**
     * Cropped subject bitmap from segmentation; shared by the plain view and the effect view.
     */
    public Bitmap selectedBit;
    @BindView(R.id.recycler_view)
    RecyclerView recycler_view;
    @BindView(R.id.recycler_viewColors)
    RecyclerView recycler_viewColors;

    EffectsAdapter effectsAdapter;
    ColorsAdapter colorsAdapter;
    DripsAdapter dripsAdapter;

    private Call<ArrayList<BackgroundModel>> backgroundsCall;
    private Call<ArrayList<EffectModel>> effectsCall;
    private Call<ArrayList<DripModel>> dripsCall;

    private ArrayList<String> backgrounds;
    private ArrayList<EffectModel> effectModelArrayList;
    private ArrayList<DripModel> dripModelArrayList;
    /**
     * Chooses which container the done tab snapshots: the effect layout when true, the drip layout
     * otherwise.
     */
    private boolean isEffect = false;
    private InterstitialAd mInterstitialAd;
    BillingProcessor bp;
    PremiumFragment premiumFragment;
    RewardedVideoAd rewardedVideoAd;
    /**
     * Last item index passed to onSpiralItemSelect; read later by onRewardedVideoAdClosed to know
     * which effect to unlock.
     */
    private int position;
    /**
     * Static so it keeps its value across instances; it is true only between a successful
     * rewarded-ad load and the next close or load failure.
     */
    static boolean videoAdCheck;

    /**
     * Counts presses of the watch-ad button while no ad is loaded; reset to 0 on each effect
     * selection.
     */
    static int counter;

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // Lets the watch-ad button show the video instead of asking for another load.
        videoAdCheck = true;

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Clearing the flag makes the next press request a fresh ad, since a rewarded ad is shown
        // once.
        videoAdCheck = false;
        if (dialogAdd != null) {
            dialogAdd.dismiss();
        }
        // Unlocks the index remembered in position. The effects adapter is rebuilt so it sees the
        // new entry; that rebuild also resets the preview to item 0, so addNewEffect must run
        // after it to show the chosen effect.
        itemsUnlocked.add(position);
        setEffectsAdapter();
        addNewEffect(position);
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        videoAdCheck = false;
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {

    }

    @Override
    public void onPremiumButtonClick() {
        if (premiumFragment != null) {
            premiumFragment.dismiss();
            // Starts the billing purchase flow for the premium product once the premium sheet is
            // closed.
            bp.purchase(DripActivity.this, "com.purchased");

        }
    }

    @Override
    public void onDripItemClick(int position, String item) {
        // Loads the drip image at the given URL as a bitmap and applies it as the frame's mask. It
        // is also kept in Constants.selectedDrip so onSegmentLoad can reapply it after the
        // activity is recreated.
        Glide.with(DripActivity.this)
                .load(item)
                .asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                Constants.selectedDrip = new BitmapDrawable(resource);
                maskableFrameLayout.setMask(Constants.selectedDrip);
            }
        });
    }


    /**
     * Sizes the editing container to the given width and height and places it below the ad view
     * with a 40-pixel top margin.
     */
    public class SetToEditingLay {
        int nHeight = 0;
        RelativeLayout.LayoutParams layoutParams;
        Context context;

        public SetToEditingLay(Context context) {
            this.context = context;
        }

        public void getDefaultDisplay(RelativeLayout linearLayoutEditingView, int nLwidth, int nLheight) {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;

            // Half the display height is stored in nHeight, but only the width and height passed
            // in are used for the layout.
            nHeight = height / 2;

            layoutParams = new RelativeLayout.LayoutParams(nLwidth, nLheight);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.adView);
            layoutParams.topMargin = 40;
            linearLayoutEditingView.setLayoutParams(layoutParams);

        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drip);


        // Must run before any field annotated with BindView is touched below.
        ButterKnife.bind(this);


        // An unlock lasts only for one run of the activity, so a recreate() from the drip tab
        // starts with every paid effect locked again.
        itemsUnlocked.clear();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        SetToEditingLay setToEditingLay = new SetToEditingLay(this);
        // Width is passed for both sides, which makes the editing area square; on a
        // 1080-pixel-wide screen it becomes 1080 by 1080.
        setToEditingLay.getDefaultDisplay(spiralEditParent, width, width);


        // Model initialization and the segmentation started below run as separate async tasks.
        initModel();

        if (getIntent() == null) {
            Toast.makeText(this, "uri not found", Toast.LENGTH_SHORT).show();
            finish();
            return;
        } else {
            // A missing extra ends the activity before anything else is set up, because every
            // later step depends on the picked image.
            if (getIntent().getStringExtra("pickedImage") == null) {
                Toast.makeText(this, "uri not found", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            pickedImageUri = Uri.parse(getIntent().getStringExtra("pickedImage"));
            if (pickedImageUri != null) {
                segmentImage(pickedImageUri);
            }
        }

        backDrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        dripDone.setOnClickListener(v -> bottomNavigationView.setSelectedItemId(R.id.doneMenuId));




        // These three listeners pass empty callbacks, so only the gesture handling inside
        // MultiTouchListener takes effect.
        setimage.setOnTouchListener(new MultiTouchListener(new OnViewTouched() {
            @Override
            public void viewTouchDown(View view) {

            }

            @Override
            public void viewTouchUp(View view) {

            }

            @Override
            public void viewSelected(View view) {

            }
        }, null));


        setObjectEffect.setOnTouchListener(new MultiTouchListener(new OnViewTouched() {
            @Override
            public void viewTouchDown(View view) {

            }

            @Override
            public void viewTouchUp(View view) {

            }

            @Override
            public void viewSelected(View view) {

            }
        }, null));

        maskableFrameLayout.setOnTouchListener(new MultiTouchListener(new OnViewTouched() {
            @Override
            public void viewTouchDown(View view) {

            }

            @Override
            public void viewTouchUp(View view) {

            }

            @Override
            public void viewSelected(View view) {

            }
        }, null));

        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                // Drip tab: recreate() rebuilds the activity from the same intent. Segmentation
                // and the drip list load again, and the chosen drip and background come back
                // through Constants.
                if (item.getItemId() == R.id.dripMenuId) {
                    isEffect = false;
                    layimage.setVisibility(View.VISIBLE);
                    recycler_view.setVisibility(View.VISIBLE);
                    recycler_viewColors.setVisibility(View.GONE);
                    effectimageParent.setVisibility(View.GONE);
                    recreate();
                    return true;
                }

                if (item.getItemId() == R.id.backgroundMenuId) {
                    isEffect = false;
                    layimage.setVisibility(View.VISIBLE);
                    recycler_view.setVisibility(View.VISIBLE);
                    recycler_viewColors.setVisibility(View.GONE);
                    effectimageParent.setVisibility(View.GONE);

                    // Clears the old list right away; loadBackgrounds sets the new adapter later,
                    // when the network reply arrives.
                    recycler_view.setAdapter(null);
                    loadBackgrounds();

                    // The tag starts at 1 in onCreate, so the first background tap reads 1, stores
                    // 0, shows the list and moves gestures from the subject to the mask frame.
                    // Later taps read 0, and when the selected item is already the background tab
                    // they hide the list and overlay. The tag must hold a numeric string or
                    // parseInt throws.
                    int tag = Integer.parseInt(recycler_view.getTag().toString());
                    recycler_view.setTag(0);
                    if (tag != 0 || bottomNavigationView.getSelectedItemId() != R.id.backgroundMenuId) {
                        recycler_view.setVisibility(View.VISIBLE);
                        viewtmp.setVisibility(View.VISIBLE);
                        maskableFrameLayout.setOnTouchListener(new GROWUP_MultiTouchListener());
                        setimage.setOnTouchListener(null);

                    } else {
                        // Both branches hide the list and overlay; only the second also swaps the
                        // touch handling to the mask frame.
                        if (recycler_view.getVisibility() == View.VISIBLE) {
                            recycler_view.setVisibility(View.INVISIBLE);
                            viewtmp.setVisibility(View.INVISIBLE);
                        } else {
                            recycler_view.setVisibility(View.INVISIBLE);
                            viewtmp.setVisibility(View.INVISIBLE);
                            maskableFrameLayout.setOnTouchListener(new GROWUP_MultiTouchListener());
                            setimage.setOnTouchListener(null);

                        }
                    }

                    return true;
                }

                if (item.getItemId() == R.id.effectMenuId) {
                    // Effect tab hides the drip layout and shows the effect layout with both the
                    // effects list and the colors list; loadEffects fills them when the reply
                    // arrives.
                    isEffect = true;
                    layimage.setVisibility(View.GONE);
                    recycler_view.setVisibility(View.VISIBLE);
                    effectimageParent.setVisibility(View.VISIBLE);
                    recycler_viewColors.setVisibility(View.VISIBLE);
                    loadEffects();
                    return true;
                }

                if (item.getItemId() == R.id.doneMenuId) {
                    // Drawing cache is enabled before it is read so the view renders into a bitmap
                    // that asyncSave can take.
                    if (isEffect) {
                        effectimageParent.setDrawingCacheEnabled(true);
                        asyncSave(effectimageParent.getDrawingCache(), true);
                    } else {
                        layimage.setDrawingCacheEnabled(true);
                        asyncSave(layimage.getDrawingCache(), true);
                    }

                    return true;
                }
                return false;
            }
        });

        layimage.setVisibility(View.VISIBLE);
        effectimageParent.setVisibility(View.GONE);
        recycler_view.setVisibility(View.VISIBLE);
        // Marks the first visit to the background tab, as read by the tag check above.
        recycler_view.setTag(1);

        loadDrips();
        // Restores a background picked before a recreate() or an earlier visit.
        if (Constants.selectedBackground != null) {
            setbg.setImageDrawable(Constants.selectedBackground);
        }

        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // The listener is set before the first load so onRewardedVideoAdLoaded can set
        // videoAdCheck.
        rewardedVideoAd.setRewardedVideoAdListener(this);
        loadvideoadd();


        // Billing callbacks arrive through the IBillingHandler methods on this activity.
        isAvailable = BillingProcessor.isIabServiceAvailable(this);
        bp = new BillingProcessor(this, "YOUR_LICENSE_KEY", "YOUR_MERCHANT_ID", (BillingProcessor.IBillingHandler) this);
        bp.initialize();

// interstital admob
        if (!Constants.getisAppPurchase(this)) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.admobInterstitial));
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The interstitial is shown as soon as it loads, with no user action needed.
                    mInterstitialAd.show();

                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdClicked() {

                }
            });
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }

        // banner AdMob
        if (!Constants.getisAppPurchase(this)) {
            AdView adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            findViewById(R.id.adView).setVisibility(View.GONE);
        }


    }

    @Override
    public void onBackPressed() {

        // Asks before leaving. Confirming clears Constants.selectedBackground so the next session
        // opens with no background; Constants.selectedDrip keeps its value.
        new AlertDialog.Builder(this)
                .setMessage("Are you sure you want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // finish activity
                        Constants.selectedBackground = null;

                        DripActivity.super.onBackPressed();
                    }
                })
                .setNegativeButton("No", null)
                .show();

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }


    @Override
    public void onProductPurchased(@Nullable String productId, @Nullable TransactionDetails details) {
        switch (productId) {

            case "com.product800pkr": {

                Toast.makeText(this, "Item Purchased Successfully", Toast.LENGTH_LONG).show();
                bp.consumePurchase("com.product800pkr");
                break;

            }
        }
        // Stores the purchased marker as both a string and a boolean in private preferences. This
        // happens for any product id, not just the one matched in the switch.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("Prefrence", 0); // 0 - for private mode
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("PrefrenceString", "Purchased");
        editor.putBoolean("PrefrenceBoolean", true);
        editor.apply();
        // Consuming the purchase lets the same product be bought again.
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
     * Shared by EffectsAdapter and ColorsAdapter; the type string tells them apart. Indexes 0 to 3
     * are free effects. A higher index is applied directly if unlocked in this session or if both
     * purchase checks pass; otherwise an unlock dialog opens. For example, index 5 with no
     * purchase and no unlock shows the dialog and applies nothing yet.
     */
    @Override
    public void onSpiralItemSelect(int position, String type) {
        this.position = position;
        if (type.equalsIgnoreCase("effects")) {
            counter = 0;
            this.position = position;
            if (position > 3) {
                if (itemsUnlocked.contains(position)) {
                    addNewEffect(position);
                    return;
                } else {

                    // Both purchase checks must pass. If the stored string says purchased but the
                    // boolean check fails, the tap does nothing and no dialog opens.
                    if (Constants.getisAppPurchaseQuery(getApplicationContext()).equals("Purchased")) {
                        if (Constants.getisAppPurchase(getApplicationContext())) {
                            addNewEffect(position);
                        }
                    } else {
                        /// code to call video add started
                        dialogAdd = new Dialog(this);
                        dialogAdd.setContentView(R.layout.dialogadlayout);
                        Button watchAdButton = dialogAdd.findViewById(R.id.id_watchAdd_Button);
                        watchAdButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // With no ad loaded, each press asks for another load and counts.
                                // Presses one and two show a toast; on press three the counter
                                // reaches 3, the dialog closes and the effect is applied without
                                // being added to itemsUnlocked.
                                if (!checkVideoAdd()) {
                                    loadvideoadd();
                                    counter++;
                                    if (counter > 2) {
                                        if (dialogAdd != null) {
                                            dialogAdd.dismiss();
                                        }
                                        counter = 0;
                                        addNewEffect(position);
                                    } else {
                                        Toast.makeText(DripActivity.this, "Add not Available Yet", Toast.LENGTH_SHORT).show();
                                    }
                                } else if (checkVideoAdd()) {
                                    // The effect is unlocked only in onRewardedVideoAdClosed,
                                    // after the video ends.
                                    rewardedVideoAd.show();
                                }
                            }
                        });

                        Button purchaseButton = dialogAdd.findViewById(R.id.id_purchaseApp_Button);
                        purchaseButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogAdd.dismiss();
                                premiumFragment = new PremiumFragment();
                                // The premium sheet is full screen, and the activity window is
                                // also set to match the parent before the sheet is shown.
                                premiumFragment.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
                                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                                params.copyFrom(getWindow().getAttributes());
                                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                                getWindow().setAttributes(params);
                                // Its button comes back to onPremiumButtonClick, which starts the
                                // purchase.
                                premiumFragment.setOnPremiumButtonClickListener(DripActivity.this);
                                premiumFragment.show(getSupportFragmentManager(), "fragment");
                            }
                        });
                        dialogAdd.show();
                        return;
                    }
                }
                return;
            }

            addNewEffect(position);
        }

        if (type.equalsIgnoreCase("color")) {
            // The color index picks from the colors resource array and must be within its length.
            // The color tints the full and lower effect layers with MULTIPLY, so white areas take
            // the color and dark areas stay dark.
            int[] arr = getResources().getIntArray(R.array.colors);

            setEffect.setColorFilter(arr[position], PorterDuff.Mode.MULTIPLY);
            setdownEffect.setColorFilter(arr[position], PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Loads the three layers of one effect (background, full, lower) into their image views;
     * position must be below the list size. thumbnail(0.5f) shows a half-size image first while
     * the full one loads.
     */
    private void addNewEffect(int position) {
        // Null until the effects request has succeeded, for example after an ad closes before the
        // effect tab has loaded.
        if (effectModelArrayList == null) {
            Toast.makeText(this, "effects not found", Toast.LENGTH_SHORT).show();
            return;
        }

        Glide.with(this)
                .load(effectModelArrayList.get(position).getEffect_back())
                .thumbnail(0.5f)
                .into(setbgEffect);

        Glide.with(this)
                .load(effectModelArrayList.get(position).getEffect_full())
                .thumbnail(0.5f)
                .into(setEffect);

        Glide.with(this)
                .load(effectModelArrayList.get(position).getEffect_down())
                .thumbnail(0.5f)
                .into(setdownEffect);

    }

    private boolean checkVideoAdd() {
        return videoAdCheck;
    }

    void loadvideoadd() {

        rewardedVideoAd.loadAd(getResources().getString(R.string.admobRewadedAd),
                new AdRequest.Builder().build());
    }

    /**
     * The progress bar stays visible until onSegmentLoad hides it, whether the result is good or
     * not.
     */
    private void segmentImage(Uri uri) {
        progressBar.setVisibility(View.VISIBLE);
        new SegmentsLoader(this, uri, this).execute(null, null, null);
    }


    private void initModel() {
        new InitializeModelAsyncTask().execute((Void) null);
    }

    /**
     * Callback from SegmentsLoader. A null list shows a toast and keeps the activity open; a list
     * without a cropped segment shows a toast and finishes it. If several segments carry the
     * cropped label, the last one wins.
     */
    @Override
    public void onSegmentLoad(List<SegmentBitmap> segmentBitmaps) {
        progressBar.setVisibility(View.GONE);

        if (segmentBitmaps == null) {
            Toast.makeText(this, "image processing error", Toast.LENGTH_SHORT).show();
            return;
        }


        SegmentBitmap cropped = null;
        for (SegmentBitmap segmentBitmap : segmentBitmaps) {
            if (segmentBitmap.labelResId == R.string.label_cropped)
                cropped = segmentBitmap;
        }

        if (cropped != null) {
            selectedBit = cropped.bitmap;

            // View updates are posted to the UI thread so they are safe whichever thread delivers
            // the callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setimage.setImageBitmap(selectedBit); //Image will visible
                    setObjectEffect.setImageBitmap(selectedBit);
                    if (Constants.selectedDrip != null)
                        maskableFrameLayout.setMask(Constants.selectedDrip);
                    // Once an image is shown, the subject gets the GROWUP gesture handler instead
                    // of the listener set in onCreate.
                    setimage.setOnTouchListener(new GROWUP_MultiTouchListener());

                }
            });
        } else {
            Toast.makeText(this, "image processing error", Toast.LENGTH_SHORT).show();
            finish();
        }

    }


    private void setDripsAdapter() {
        dripsAdapter = new DripsAdapter(this, dripModelArrayList);
        dripsAdapter.setOnDripItemClickListener(this);
        recycler_view.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recycler_view.setAdapter(dripsAdapter);
        // hasFixedSize() only returns a value here; it does not change the list's sizing.
        recycler_view.hasFixedSize();
    }

    /**
     * Resets the preview to effect 0 and rebuilds both the effects list and the colors list. It
     * reads index 0 directly, so it needs at least one effect in the list.
     */
    private void setEffectsAdapter() {
        Glide.with(this)
                .load(effectModelArrayList.get(0).getEffect_back())
                .thumbnail(0.5f)
                .into(setbgEffect);

        Glide.with(this)
                .load(effectModelArrayList.get(0).getEffect_full())
                .thumbnail(0.5f)
                .into(setEffect);

        Glide.with(this)
                .load(effectModelArrayList.get(0).getEffect_down())
                .thumbnail(0.5f)
                .into(setdownEffect);

        // itemsUnlocked is passed by reference, so later additions are visible to a rebuilt
        // adapter.
        effectsAdapter = new EffectsAdapter(this, effectModelArrayList, itemsUnlocked);
        effectsAdapter.setOnSpiralItemSelectListener(this);
        recycler_view.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recycler_view.setAdapter(effectsAdapter);
        recycler_view.hasFixedSize();

        colorsAdapter = new ColorsAdapter(this);
        colorsAdapter.setOnSpiralItemSelectListener(this);
        recycler_viewColors.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recycler_viewColors.setAdapter(colorsAdapter);
        recycler_viewColors.hasFixedSize();
    }

    /**
     * Fetches the drip list asynchronously; Retrofit on Android runs these callbacks on the main
     * thread, so the views can be changed directly.
     */
    private void loadDrips() {
        progressBackgrounds.setVisibility(View.VISIBLE);
        dripsCall = ApiClient.getApiClient().create(ApiCalls.class).getDrips();
        dripsCall.enqueue(new Callback<ArrayList<DripModel>>() {
            @Override
            public void onResponse(Call<ArrayList<DripModel>> call, Response<ArrayList<DripModel>> response) {
                progressBackgrounds.setVisibility(View.GONE);
                // A null body, such as from an error status, shows a toast and keeps the old list.
                // Otherwise the list is reused: cleared, then refilled, then the adapter is
                // rebuilt.
                if (response.body() != null) {
                    if (dripModelArrayList == null)
                        dripModelArrayList = new ArrayList<>();

                    if (dripModelArrayList.size() > 0)
                        dripModelArrayList.clear();

                    dripModelArrayList.addAll(response.body());
                    setDripsAdapter();
                } else {
                    Toast.makeText(DripActivity.this, "Exception", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<DripModel>> call, Throwable t) {
                progressBackgrounds.setVisibility(View.GONE);
                Toast.makeText(DripActivity.this, "Failure :  : " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same pattern as loadDrips; a successful reply rebuilds both effect lists through
     * setEffectsAdapter and resets the preview to item 0.
     */
    private void loadEffects() {
        progressBackgrounds.setVisibility(View.VISIBLE);
        effectsCall = ApiClient.getApiClient().create(ApiCalls.class).getEffects();
        effectsCall.enqueue(new Callback<ArrayList<EffectModel>>() {
            @Override
            public void onResponse(Call<ArrayList<EffectModel>> call, Response<ArrayList<EffectModel>> response) {
                progressBackgrounds.setVisibility(View.GONE);
                if (response.body() != null) {
                    if (effectModelArrayList == null)
                        effectModelArrayList = new ArrayList<>();

                    if (effectModelArrayList.size() > 0)
                        effectModelArrayList.clear();

                    effectModelArrayList.addAll(response.body());
                    setEffectsAdapter();
                } else {
                    Toast.makeText(DripActivity.this, "Exception", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<EffectModel>> call, Throwable t) {
                progressBackgrounds.setVisibility(View.GONE);
                Toast.makeText(DripActivity.this, "Failure :  : " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Keeps only each background's picture URL, in reply order, and shows them using the
     * horizontal layout manager already on the list.
     */
    private void loadBackgrounds() {
        progressBackgrounds.setVisibility(View.VISIBLE);
        backgroundsCall = ApiClient.getApiClient().create(ApiCalls.class).getDripBackgrounds();
        backgroundsCall.enqueue(new Callback<ArrayList<BackgroundModel>>() {
            @Override
            public void onResponse(Call<ArrayList<BackgroundModel>> call, Response<ArrayList<BackgroundModel>> response) {
                progressBackgrounds.setVisibility(View.GONE);
                if (response.body() != null) {
                    if (backgrounds == null)
                        backgrounds = new ArrayList<>();

                    if (backgrounds.size() > 0)
                        backgrounds.clear();

                    for (BackgroundModel backgroundModel : response.body()) {
                        backgrounds.add(backgroundModel.getPic());
                    }

                    setViewAdapter(backgrounds);
                } else {
                    Toast.makeText(DripActivity.this, "Exception", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<BackgroundModel>> call, Throwable t) {
                progressBackgrounds.setVisibility(View.GONE);
                Toast.makeText(DripActivity.this, "Failure :  : " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setViewAdapter(ArrayList<String> bitmaps) {
        BackgroundsViewAdapter adapter = new BackgroundsViewAdapter(this, bitmaps);
        adapter.setBackgroundSelectedListener(DripActivity.this);
        recycler_view.setAdapter(adapter);
        recycler_view.setHasFixedSize(true);
    }

    /**
     * Loads the chosen URL as a bitmap behind the subject and keeps it in
     * Constants.selectedBackground so onCreate can restore it. The progress bar is hidden on both
     * success and failure.
     */
    @Override
    public void onBackgroundItemSelected(int position, String item) {
        progressBar.setVisibility(View.VISIBLE);
        Glide.with(this)
                .load(item)
                .asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                progressBar.setVisibility(View.GONE);
                setbg.setImageBitmap(resource);
                Constants.selectedBackground = new BitmapDrawable(getResources(), resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                progressBar.setVisibility(View.GONE);
                Toast.makeText(DripActivity.this, "background loading error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Initializes the shared MlModel instance off the main thread. There is no onPostExecute, so
     * the result is only logged.
     */
    private class InitializeModelAsyncTask extends AsyncTask<Void, Void, Boolean> {


        @Override
        protected Boolean doInBackground(Void... params) {
            // Init our model
            boolean success = MlModel.getInstance().initialize(getApplicationContext());
            Logger.debug("initialize ml model: %s", success);
            return success;
        }

    }
}
