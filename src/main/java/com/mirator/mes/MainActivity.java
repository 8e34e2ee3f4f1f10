/*
 * Builds the home screen: it sizes and wires a grid of menu buttons, sends each tap to the
 * matching screen, and rotates a promoted-app panel fed from Firebase Realtime Database. onCreate
 * reads a node holding a list of keys, then fetches one record per key under "apps". mApps and
 * mAdCount are shared by those callbacks, onResume and the timer task, so rotation begins only
 * after every expected record is in. startAdAnimation runs a Timer that posts a random ad to the
 * UI every 30 seconds; onPause and onDestroy cancel it, and onResume restarts it. A one-shot
 * mButtonTouched flag ignores repeat taps until a screen opens or onResume clears it.
 */
package com.mirator.mes;

import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.mirator.mes.asyncimage.AsyncImageRegistry;
import com.mirator.mes.common.Config;
import com.mirator.mes.common.LOG;
import com.mirator.mes.common.MESUtil;
import com.mirator.mes.common.Settings;
import com.mirator.mes.common.Util;
import com.mirator.mes.data.DataManager;
import com.mirator.mes.firebase.AdApp;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends MESActivity implements View.OnClickListener {

    private static final String TAG = "MainActivity";

    /**
     * Filled from the default display in onCreate and only logged.
     */
    private DisplayMetrics mMetrics;
    private FirebaseAnalytics mFirebaseAnalytics;
    private DatabaseReference mDatabase;
    /**
     * Click sound created in onCreate, played on each accepted tap and released in onDestroy.
     */
    private MediaPlayer buttonSound;
    /**
     * Set by the first accepted tap so a second tap before the next screen appears does nothing;
     * cleared in onResume and whenever a tap opens nothing.
     */
    private boolean mButtonTouched;
    /**
     * The no-argument Handler binds to the looper of the thread building the activity, the main
     * thread, so timer ticks posted here can touch views.
     */
    protected Handler mHandler = new Handler();
    /**
     * Ad records gathered by the per-key database callbacks, in arrival order; mCurrentApp indexes
     * into it.
     */
    private ArrayList<AdApp> mApps = new ArrayList<>();
    /**
     * Starts as the number of keys in the list node and drops by one for each key that yields no
     * record or this app's own record; rotation waits until mApps reaches it.
     */
    private long mAdCount;
    /**
     * Index of the ad last shown, read by onClick to open that ad's URL; stays 0 until the first
     * tick.
     */
    private int mCurrentApp = 0;
    private View mAppAdView;
    private View mAdTextsView;
    private ImageView mAdBigImageView;
    private ImageView mAdIconView;
    private TextView mAdTitleView;
    private TextView mAdDescriptionView;
    /**
     * Non-null while rotation runs; onResume checks it for null before starting rotation again.
     */
    private Timer mAppAdTimer;

    /**
     * Created only for the free app category; onResume loads a fresh ad into it on every resume
     * when it exists.
     */
    InterstitialAd mInterstitial;

    /**
     * Schedules a repeating broadcast to LocalNotiBroadcastReceiver, first about two days from now
     * and then roughly every two days; inexact repeating lets the system shift and batch
     * deliveries.
     */
    private void registerLocalNotiAlarm() {
        // Two days in milliseconds: 2 * 86,400,000 = 172,800,000.
        long interval = DateUtils.DAY_IN_MILLIS * 2;
        Intent myIntent = new Intent(this, LocalNotiBroadcastReceiver.class);
        // Request code 0 and no flags yield a matching PendingIntent on every call, so the cancel
        // below clears any earlier schedule and only one alarm stays registered.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, myIntent, 0);
        AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
        // 1. 반복(Repeating Alarm)
        alarmManager.cancel(pendingIntent);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, pendingIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mDatabase = FirebaseDatabase.getInstance().getReference();


        // Defaults to the "AndroidBase" node; a non-empty "com.mirator.adapplistkey" value in the
        // manifest metadata selects another list node instead.
        String appListKey = "AndroidBase";
        if (!TextUtils.isEmpty(MESUtil.getMetaData(this).getString("com.mirator.adapplistkey"))) {
            appListKey = MESUtil.getMetaData(this).getString("com.mirator.adapplistkey");
        }
        LOG.d(TAG, "appListKey : " + appListKey);
        // The list node only supplies keys; each key names a child of "apps" that holds the ad
        // record.
        final DatabaseReference appsRef = mDatabase.child("apps");
        final DatabaseReference ref = mDatabase.child(appListKey);
        // Firebase delivers these callbacks on the main thread, so none can run before onCreate
        // returns and the ad views below have been found.
        ref.addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The full key count is stored before any per-key read starts, so each
                        // arriving record is compared with the whole expected total.
                        mAdCount = dataSnapshot.getChildrenCount();
                        for (DataSnapshot appsSnapshot: dataSnapshot.getChildren()) {
                            String key = appsSnapshot.getKey();
                            LOG.d(TAG, "key : " + key);
                            // One single-value read per key; the reads may complete in any order.
                            appsRef.child(key).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot snapshot) {
                                    AdApp ad = snapshot.getValue(AdApp.class);
                                    // A key with no record, or the running app itself, is not
                                    // shown as an ad.
                                    if (ad == null || getPackageName().equals(ad.app_id)) {
                                        // Example: with three keys where one resolves to this app,
                                        // mAdCount falls from 3 to 2, and rotation can start once
                                        // the two other records are in mApps.
                                        mAdCount--;
                                    } else {
                                        mApps.add(ad);
                                    }
                                    // Ads start rotating only once every expected record has
                                    // arrived and at least one ad is there; if any per-app read
                                    // is cancelled, the count is never reached here.
                                    if (mApps.size() > 0 && mApps.size() >= mAdCount) {
                                        startAdAnimation();
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }

                            });
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A failed list read leaves mApps empty, so the ad panel never rotates.
                        Log.w(TAG, "Failed to read value.", databaseError.toException());
                    }
                });

        // register local noti for daily study
        if (getPackageName().compareTo("com.mirator.HowToSpeak") == 0) {
            registerLocalNotiAlarm();
        }

        mMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        LOG.d(TAG, "screen density " + mMetrics.densityDpi);

        AsyncImageRegistry.getInstance().registerCache(1, true);
        ActionBar actionBar = getActionBar();

        actionBar.hide();


        DataManager dm = new DataManager(this);
        dm.initialize();


        // The same package check picks a layout; the alternate layout also has to contain the
        // level-test frame and button looked up further down.
        if (getPackageName().compareTo("com.mirator.HowToSpeak") == 0) {
            setContentView(R.layout.main_activity_howtospeak);
        } else {
            setContentView(R.layout.main_activity);
        }

        MainViewLayout topLayout = (MainViewLayout)findViewById(R.id.layout_top);
        // MainViewLayout makes its height this fraction of its width, so the top area is a quarter
        // of the width tall.
        topLayout.heightFactor = 0.25f;

        // Factors are set here, before the first layout pass, which happens only after onCreate
        // returns.
        MainButtonFrame frameB1 = (MainButtonFrame)findViewById(R.id.top_button_1_frame);
        frameB1.widthFactor = 0.5f;
        frameB1.heightFactor = 0.25f;
        // Same view as wordbookButton below, whose main-button selector replaces the background
        // set here.
        MainButton b1 = (MainButton)findViewById(R.id.wordbook_button);
        b1.setBackgroundResource(MESUtil.getSubButtonSelector(this));
        b1.setOnClickListener(this);

        MainButtonFrame frameB3 = (MainButtonFrame)findViewById(R.id.top_button_3_frame);
        frameB3.widthFactor = 0.25f;
        frameB3.heightFactor = 0.25f;
        MainImageButton b3 = (MainImageButton)findViewById(R.id.top_button_3);
        b3.setBackgroundResource(MESUtil.getSubButtonSelector(this));
        b3.setImageResource(MESUtil.getDrawableId("top_menu_03", this));
        b3.setOnClickListener(this);

        MainButtonFrame frameB4 = (MainButtonFrame)findViewById(R.id.top_button_4_frame);
        frameB4.widthFactor = 0.25f;
        frameB4.heightFactor = 0.25f;
        MainImageButton b4 = (MainImageButton)findViewById(R.id.top_button_4);
        b4.setBackgroundResource(R.drawable.company_button_selector);
        b4.setImageResource(R.drawable.top_logo);
        b4.setOnClickListener(this);

        MainButtonFrame frameB2 = (MainButtonFrame)findViewById(R.id.top_button_2_frame);
        frameB2.widthFactor = 1.0f;
        frameB2.heightFactor = 0.25f;
        MainButton b2 = (MainButton)findViewById(R.id.top_button_2);
        b2.setBackgroundResource(MESUtil.getSubButtonSelector(this));
        b2.setOnClickListener(this);

        MainButton reviseButton = (MainButton)findViewById(R.id.lessons_button);
        reviseButton.setBackgroundResource(MESUtil.getMainButtonSelector(this));
        reviseButton.setOnClickListener(this);

        MainButton inProgressBtn = (MainButton)findViewById(R.id.in_progress_button);
        // The in-progress button may be missing from the inflated layout, so it is only wired when
        // found.
        if (inProgressBtn != null) {
            inProgressBtn.setBackgroundResource(MESUtil.getMainButtonSelector(this));
            inProgressBtn.setOnClickListener(this);
        }

        MainButton wordbookButton = (MainButton)findViewById(R.id.wordbook_button);
        wordbookButton.setBackgroundResource(MESUtil.getMainButtonSelector(this));
        wordbookButton.setOnClickListener(this);

        // app ad
        ImageView iv = (ImageView) findViewById(R.id.rolling_button);
        iv.setImageResource(R.drawable.main_rolling_anim_list);
        // The cast relies on main_rolling_anim_list being an animation-list drawable; the
        // animation is started further down, once setup is done.
        AnimationDrawable frameAnimation = (AnimationDrawable) iv.getDrawable();
        iv.setOnClickListener(this);

        // In the alternate layout top button 2 shares its row with the level-test button, each
        // half the width.
        if (getPackageName().compareTo("com.mirator.HowToSpeak") == 0) {
            frameB2.widthFactor = 0.5f;
            b2.setBackgroundResource(MESUtil.getMainButtonSelector(this));

            MainButtonFrame frameB5 = (MainButtonFrame)findViewById(R.id.level_test_frame);
            frameB5.widthFactor = 0.5f;
            frameB5.heightFactor = 0.25f;
            MainButton b5 = (MainButton)findViewById(R.id.level_test);
            b5.setBackgroundResource(MESUtil.getMainButtonSelector(this));
            b5.setOnClickListener(this);
        }


        frameAnimation.start();
        buttonSound = MediaPlayer.create(this, R.raw.click);

        // Only the free app category gets an interstitial.
        if (MESUtil.getAppCategory(this).equals("MES_APP_FREE"))
        {
            // Create the interstitial.
            mInterstitial = new InterstitialAd(this);
            String adId = null;
            Random rand = new Random();
            // val is 0 to 99, and 34 of those values are multiples of 3, so the alternate ad unit
            // is picked about a third of the time.
            int val = rand.nextInt(100);
            if (val % 3 == 0) {
                adId = MESUtil.getStringConstant("AD_MOB_ID_FULL_ALT", this);
            } else {
                adId = MESUtil.getStringConstant("AD_MOB_ID_FULL", this);
            }
            // Set the adUnitId
            mInterstitial.setAdUnitId(adId);
        }

        // Ad panel views used by the rotation timer and by taps on the panel.
        mAdTextsView = findViewById(R.id.appad_texts);
        mAdBigImageView = (ImageView) findViewById(R.id.appad_big_image);
        mAdIconView = (ImageView) findViewById(R.id.appad_icon);
        mAdTitleView = (TextView) findViewById(R.id.appad_title);
        mAdDescriptionView = (TextView) findViewById(R.id.appad_description);
        mAppAdView = findViewById(R.id.appad_frame);
        mAppAdView.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        LOG.d(TAG, "onDestroy");

        // The last ad record may have started the timer after onPause.
        pauseAdAnimation();
        // Released after the timer is stopped; buttonSound cannot be played after this.
        buttonSound.release();
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        if (mButtonTouched == false) {
            mButtonTouched = true;
            buttonSound.start();
            Intent intent = null;
            final int id = v.getId();
            if (id == R.id.lessons_button) {
                intent = new Intent(MainActivity.this, LessonsActivity.class);

            } else if (id == R.id.in_progress_button) {
                // The saved lesson key goes to the detail screen under the "lectureKey" extra.
                String lectureKey = Settings.getCurrentLesson(this);
                if (!TextUtils.isEmpty(lectureKey)) {
                    intent = new Intent(MainActivity.this, LectureDetailActivity.class);
                    intent.putExtra("lectureKey", lectureKey);
                } else {
                    // With no saved lesson the tap does nothing, and the other buttons stay usable.
                    mButtonTouched = false;
                    return;
                }
            } else if (id == R.id.wordbook_button) {
                intent = new Intent(MainActivity.this, WordbookActivity.class);
            } else if (id == R.id.top_button_2) {
                intent = new Intent(MainActivity.this, EtcLessonListActivity.class);
                // The enum ordinal is sent, so the receiving screen has to decode it with the same
                // enum order.
                intent.putExtra("etcLessonType", Util.ETC_LESSON_TYPE.ETC_LESSON_TYPE_STUDY_GUIDE.ordinal());
            } else if (id == R.id.rolling_button) {
                intent = new Intent(MainActivity.this, AppListActivity.class);
            } else if (id == R.id.top_button_3) {
                intent = new Intent(MainActivity.this, TeacherActivity.class);
            } else if (id == R.id.top_button_4) {
                intent = new Intent(MainActivity.this, CompanyActivity.class);
            } else if (id == R.id.level_test) {
                intent = new Intent(MainActivity.this, EtcLessonListActivity.class);
                intent.putExtra("etcLessonType", Util.ETC_LESSON_TYPE.ETC_LESSON_TYPE_LEVEL_TEST.ordinal());
            }  else if (id == R.id.appad_frame) {
                // Before the first rotation tick mCurrentApp is 0, so a tap on the panel opens the
                // first record in mApps if any has arrived.
                if (mCurrentApp < mApps.size()) {
                    AdApp ad = mApps.get(mCurrentApp);
                    if (ad != null) {
                        // ACTION_VIEW with the ad's URL lets the system choose the handler, such
                        // as a browser or store app.
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(ad.appurl));
                    }
                }
            }

            if (intent != null) {
                // mButtonTouched stays true after a screen starts, so taps are ignored until
                // onResume.
                startActivity(intent);
            } else {
                // A tap that opens nothing, like the ad panel with no ad, leaves the buttons usable.
                mButtonTouched = false;
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        mButtonTouched = false;

        if (mInterstitial != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitial.loadAd(adRequest);
        }

        // notification bar 에서 아직 notification 이 남아 있을 경우, 클리어한다.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        // Rotation resumes only when the whole list has already arrived; the null check keeps this
        // from starting a second timer when the database callback already started one.
        if (mApps.size() > 0) {
            if (mApps.size() >= mAdCount && mAppAdTimer == null) {
                startAdAnimation();
            }
        }

    }

    @Override
    protected void onPause() {
        pauseAdAnimation();
        super.onPause();
    }

    /**
     * Creates a Timer whose task fires immediately and then every 30 seconds on the Timer's own
     * thread; each tick posts to mHandler to pick a random ad and fill the panel, either with one
     * big image or with title, description and icon.
     */
    private void startAdAnimation() {
        FirebaseStorage storage = FirebaseStorage.getInstance();
        // Ad image and icon paths are child paths under this storage root.
        final StorageReference storageRef = storage.getReferenceFromUrl(Config.FIREBASE_STORAGE_URL);
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (mHandler != null) {
                    // post to the UI thread so the views can be updated
                    mHandler.post(new Runnable() {
                        public void run() {
                            Random randInt = new Random();
                            // Needs at least one ad; nextInt(0) throws, which callers avoid by
                            // starting only with a full, non-empty list.
                            mCurrentApp = randInt.nextInt(mApps.size());
                            AdApp ad = mApps.get(mCurrentApp);
                            if (ad != null) {
                                // ad.color has to be a string Color.parseColor accepts, such as
                                // "#RRGGBB"; otherwise it throws IllegalArgumentException.
                                mAppAdView.setBackgroundColor(Color.parseColor(ad.color));
                                if (ad.imageExists()) {
                                    mAdTextsView.setVisibility(View.GONE);
                                    mAdIconView.setVisibility(View.GONE);
                                    mAdBigImageView.setVisibility(View.VISIBLE);
                                    // Clears the previous image so the last ad does not show while
                                    // the new download URL is resolved.
                                    mAdBigImageView.setImageDrawable(null);
                                    // Two asynchronous steps: storage resolves a download URL,
                                    // then Picasso fetches that URL into the view.
                                    storageRef.child(ad.image).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                        @Override
                                        public void onSuccess(Uri uri) {
                                            Picasso.with(MainActivity.this).load(uri.toString()).into(mAdBigImageView);
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception exception) {

                                        }
                                    });
                                } else {
                                    mAdTextsView.setVisibility(View.VISIBLE);
                                    mAdIconView.setVisibility(View.VISIBLE);
                                    mAdBigImageView.setVisibility(View.GONE);
                                    mAdTitleView.setText(ad.localizedTitle(MainActivity.this));
                                    mAdDescriptionView.setText(ad.localizedDescription(MainActivity.this));
                                    mAdIconView.setImageDrawable(null);
                                    // Without an icon path the icon view is left empty.
                                    if (ad.iconurl != null) {
                                        storageRef.child(ad.iconurl).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                            @Override
                                            public void onSuccess(Uri uri) {
                                                Picasso.with(MainActivity.this).load(uri.toString()).into(mAdIconView);
                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception exception) {

                                            }
                                        });
                                    }
                                }
                            }
                        }
                    });
                }
            }
        };

        mAppAdTimer = new Timer();
        // Zero delay shows the first ad at once; 30,000 ms is the 30-second period.
        mAppAdTimer.schedule(task, 0L, 30000);
    }

    /**
     * A cancelled Timer cannot be scheduled again, so the field is set to null for onResume to
     * create a new one.
     */
    private void pauseAdAnimation() {

        if (mAppAdTimer != null) {
            mAppAdTimer.cancel();
            mAppAdTimer = null;
        }
    }

}
