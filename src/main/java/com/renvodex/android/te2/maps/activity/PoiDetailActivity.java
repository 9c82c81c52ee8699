/*
 * Shows details for a single point of interest by adding a PoiDetailFragment to the content area.
 * The fragment is built either from a parcelled Poi with an optional walking time or from a POI id
 * string, depending on the extras the launching Intent carries. A view model scoped to this
 * activity delivers navigation events from the fragment, and the observer turns them into
 * event-detail launches, analytics reports or fast-track callbacks on the module listener. The
 * status bar is tinted a shade darker than the theme's primary colour.
 */
package com.renvodex.android.te2.maps.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.renvodex.android.te2.maps.MapsModule;
import com.renvodex.android.te2.maps.MapsModuleNavigationEvent;
import com.renvodex.android.te2.maps.MapsModuleViewModel;
import com.renvodex.android.te2.maps.PoiEventAnalytics;
import com.renvodex.android.te2.maps.R;
import com.renvodex.android.te2.maps.dataprovider.MapsDataProvider;
import com.renvodex.android.te2.maps.fragment.PoiDetailFragment;
import com.renvodex.te2.core.model.Poi;
import com.renvodex.te2.core.util.ColorUtils;

import io.te2.poi.MapsModuleListener;

import kotlin.Pair;

public class PoiDetailActivity extends AppCompatActivity {

    /**
     * Intent extra keys; neither createIntent overload sets EXTRA_TAG, so the fragment tag is null
     * unless the caller adds that extra itself.
     */
    static final String EXTRA_POI = "extra-poi";
    static final String EXTRA_POI_ID = "extra-poi-id";
    static final String EXTRA_WALKING_TIME = "extra-walking-time";
    static final String EXTRA_TAG = "extra-tag";

    PoiDetailFragment fragment;
    /**
     * Starts as the listener handed to the maps module, and may be null; the fragment created from
     * a POI id receives whatever value this field holds when onCreate runs.
     */
    @Nullable MapsModuleListener moduleListener = MapsModule.getInstance().getModuleListener();
    Poi poi;
    MapsDataProvider mapsDataProvider;

    private MapsModuleViewModel mapsModuleViewModel;

    public static Intent createIntent(Context context, Poi poi, String walkTime) {
        Intent intent = new Intent(context, PoiDetailActivity.class);
        intent.putExtra(EXTRA_POI, poi);
        intent.putExtra(EXTRA_WALKING_TIME, walkTime);
        return intent;
    }

    public static Intent createIntent(Context context, String poiId){
        Intent intent = new Intent(context, PoiDetailActivity.class);
        intent.putExtra(EXTRA_POI_ID, poiId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();


        // The view model is scoped to this activity, and observers are attached before any
        // fragment is added, so events the fragment posts through the same view model reach the
        // observer below.
        mapsModuleViewModel = ViewModelProviders.of(this)
                .get(MapsModuleViewModel.class);
        setUpMapsModuleViewModelObservers();

        if (intent != null) {
            // Parcelled-Poi path; a missing or null Poi skips it silently, and the walking time
            // stays null when its extra is absent. After a recreation the restored fragment stays,
            // so neither branch adds another.
            if (savedInstanceState == null && intent.hasExtra(EXTRA_POI)) {
                poi = intent.getParcelableExtra(EXTRA_POI);
                if (poi != null) {
                    String walkTime = null;
                    if (intent.hasExtra(EXTRA_WALKING_TIME)) {
                        walkTime = intent.getStringExtra(EXTRA_WALKING_TIME);
                    }
                    fragment = PoiDetailFragment.Companion.newInstance(poi, walkTime, false);
                    getSupportFragmentManager().beginTransaction()
                            .add(android.R.id.content, fragment, intent.getStringExtra(EXTRA_TAG))
                            .commit();
                }
            }

            // Checked independently of the EXTRA_POI branch; an Intent from the id-only
            // createIntent overload reaches only this branch.
            String poiId = intent.getStringExtra(EXTRA_POI_ID);
            if(savedInstanceState == null && poiId != null){
                String tag = intent.getStringExtra(EXTRA_TAG);
                fragment = PoiDetailFragment.Companion.newInstance(poiId, moduleListener);
                getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, fragment, tag)
                        .commit();
            }

            //Adjusting status bar color to be a bit darker than the theme's primary color
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Reads colorPrimary from the current theme and darkens it through getStatusBarColor
            // before applying it.
            window.setStatusBarColor(getStatusBarColor(ColorUtils.getThemeColorFromAttrId(this, R.attr.colorPrimary)));

        } else {
            // An activity started without an Intent closes at once, without adding a fragment or
            // tinting the status bar.
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation just closes this activity and reports the event as handled.
        finish();
        return true;
    }

    @SuppressWarnings("WeakerAccess")
    public void setMapsDataProvider(MapsDataProvider mapsDataProvider){
        this.mapsDataProvider = mapsDataProvider;
    }

    @SuppressWarnings("unused")
    public MapsDataProvider getMapsDataProvider(){
        return mapsDataProvider;
    }

    public MapsModuleListener getModuleListener() {
        return moduleListener;
    }

    public void setModuleListener(MapsModuleListener moduleListener) {
        this.moduleListener = moduleListener;
    }

    private void setUpMapsModuleViewModelObservers(){
        mapsModuleViewModel.getMapsModuleNavigationEventLiveData()
                .observe(this, event -> {
                    if (event instanceof MapsModuleNavigationEvent.OnPoiAssociatedEventClicked) {
                        MapsModuleNavigationEvent.OnPoiAssociatedEventClicked eventClicked
                                = (MapsModuleNavigationEvent.OnPoiAssociatedEventClicked) event;
                        // getContentIfNotHandled yields the event name once, so an event delivered
                        // again after a recreation launches nothing.
                        String eventName = eventClicked.getEvent().getContentIfNotHandled();
                        if(eventName != null) {
                            MapsModule.getInstance().launchEventDetails(this, eventName);
                        }
                    } else if(event instanceof MapsModuleNavigationEvent.ReportPoiAssociatedEventClicked){
                        MapsModuleNavigationEvent.ReportPoiAssociatedEventClicked eventClicked
                                = (MapsModuleNavigationEvent.ReportPoiAssociatedEventClicked) event;
                        // getContentIfNotHandled yields null for an event already handled, which
                        // the null check below turns into a no-op.
                        Pair<String, String> analyticsEvent = eventClicked.getEvent().getContentIfNotHandled();
                        // Both strings of the pair must be non-null and non-empty; otherwise
                        // nothing is reported.
                        if(analyticsEvent != null
                                && analyticsEvent.getFirst() != null
                                && !analyticsEvent.getFirst().isEmpty()
                                && analyticsEvent.getSecond() != null
                                && !analyticsEvent.getSecond().isEmpty()) {
                            PoiEventAnalytics.INSTANCE.reportOnAssociatedEventClicked(analyticsEvent.getFirst(), analyticsEvent.getSecond());
                        }
                    } else if(event instanceof MapsModuleNavigationEvent.OnFastTrackSelected) {
                        MapsModuleNavigationEvent.OnFastTrackSelected clickedEvent = (MapsModuleNavigationEvent.OnFastTrackSelected) event;
                        // Passes the selected ride id to the module listener, once.
                        String rideId = clickedEvent.getRideId().getContentIfNotHandled();
                        if(rideId != null) {
                            moduleListener.handleCTAFastTrackSelected(rideId);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the fragment, listener and data provider references when the activity is
        // destroyed.
        fragment = null;
        moduleListener = null;
        mapsDataProvider = null;
    }

    /**
     * Subtracts 20 from each RGB channel, clamping at 0, and discards the input alpha. For
     * example, red 51, green 102 and blue 204 become 31, 82 and 184, and a channel of 15 becomes
     * 0.
     */
    private int getStatusBarColor(@ColorInt int color){
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        r = r > 20 ? r - 20 : 0;
        g = g > 20 ? g - 20 : 0;
        b = b > 20 ? b - 20 : 0;
        // Rebuilds the colour with full alpha; the shifts cannot overlap because each channel
        // stays within 0 to 255.
        return 0xff000000 + (r << 16) + (g << 8) + b;
    }
}
