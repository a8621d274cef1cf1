/*
 * Shows one user's last known location on a map inside a custom info window. onCreate reads the
 * User and UserLocation from the intent extras. Once the map is ready, it places a small grey
 * marker at the location, opens its info window and zooms to level 13, and onCreate also wires the
 * zoom buttons and the toolbar title. The activity is the map's InfoWindowAdapter, so
 * getInfoWindow fills one shared inflated view with the user's name, photo, place name and time.
 * The map draws that view as a static image, so the photo is loaded asynchronously and the window
 * is shown again once it arrives.
 */
package com.pellefen.ui.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellefen.R;
import com.pellefen.network.model.user.User;
import com.pellefen.network.model.user.UserLocation;
import com.pellefen.ui.BaseActivity;
import com.pellefen.ui.views.CircularTransform;
import com.pellefen.ui.views.CustomFontTextView;
import com.pellefen.util.Constants;
import com.pellefen.util.DateUtils;
import com.pellefen.util.UrlHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

public class MapActivity extends BaseActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.InfoWindowAdapter {

    private User user;
    private UserLocation location;
    private GoogleApiClient googleApiClient;
    /**
     * Log tag taken from the runtime class's simple name.
     */
    private String TAG = getClass().getSimpleName();
    private MapView mapView;
    private GoogleMap googleMap;
    private ImageView zoomIn, zoomOut;
    private TextView titleView;
    private Toolbar toolbar;
    private Snackbar snackbar;
    /**
     * Reference to this activity for the anonymous listeners and callbacks, which need it as the
     * info window adapter, Picasso context and UI-thread runner.
     */
    private MapActivity instance;
    /**
     * Info window layout inflated once in onCreate and refilled by every getInfoWindow call, so
     * the map always receives the same View object.
     */
    private View myContentsView;
    /**
     * The one marker at the user's location; set in onMapReady and used by the redraw callbacks in
     * getInfoWindow.
     */
    private Marker marker;
    /**
     * Marker whose info window is being redrawn after a Picasso load; getInfoWindow uses it to
     * return the already filled view instead of starting another load.
     */
    private Marker loadingPicasso;
    /**
     * True until the first info window is built; that first call shows only the placeholder and
     * schedules a redraw.
     */
    private boolean firstInfoWindow = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle("");

        instance = this;
        myContentsView = getLayoutInflater().inflate(R.layout.view_map_cluster_info, null);

        // location is dereferenced in onMapReady and getInfoWindow, and user in the title and info
        // window, so both extras are required.
        user = (User) getIntent().getSerializableExtra(Constants.USER);
        location = (UserLocation) getIntent().getSerializableExtra(Constants.LOCATION);

        mapView = (MapView) findViewById(R.id.map);
        // MapView needs the saved state passed in here and each lifecycle event forwarded, as the
        // overrides below do, or the map is not displayed.
        mapView.onCreate(savedInstanceState);

        // getMapAsync delivers the GoogleMap later on the main thread; until then googleMap stays
        // null, which is why the zoom listeners check it.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;

                LatLng pos = new LatLng(location.lat, location.lng);

                CameraPosition position = new CameraPosition.Builder().target(pos).build();

                // Set before the marker is added so that the showInfoWindow call below already
                // goes through getInfoWindow.
                googleMap.setInfoWindowAdapter(instance);

                Drawable drawable = getResources().getDrawable(R.drawable.grey_circle);
                float dens =getResources().getDisplayMetrics().density;
                // The marker icon is 20 dp square: at density 2.0 this gives (int)(20 * 2.0) = 40
                // px, and at 1.5 it gives 30 px.
                int estimated_size = (int) (20 * dens);

                Bitmap bmp = Bitmap.createBitmap(estimated_size, estimated_size, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                // Stretches the drawable over the whole bitmap before drawing, so the grey circle
                // fills the computed size.
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);

                marker = googleMap.addMarker(new MarkerOptions()
                        .position(pos)
                        .icon(BitmapDescriptorFactory.fromBitmap(bmp)));

                // Opens the info window straight away, which triggers the first getInfoWindow
                // call.
                marker.showInfoWindow();

                // Hides the map's own toolbar buttons that otherwise appear when a marker is
                // tapped.
                googleMap.getUiSettings().setMapToolbarEnabled(false);

                // Update the location and zoom of the MapView
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 13));
            }
        });

        zoomIn = (ImageView) findViewById(R.id.zoom_in);
        zoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The map is null until onMapReady has run.
                if (googleMap != null)
                    googleMap.animateCamera(CameraUpdateFactory.zoomIn());
            }
        });

        zoomOut = (ImageView) findViewById(R.id.zoom_out);
        zoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (googleMap != null)
                    googleMap.animateCamera(CameraUpdateFactory.zoomOut());
            }
        });

        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(user.getFullName());
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Google Activity Implements
     **/
    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
        // The Google API client callbacks here only log.
        Log.d(TAG, "onConnectionSuspended: ");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed: ");
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item){
        // Every menu item, including the home/up arrow enabled in onCreate, closes the map with
        // RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        finish();
        return true;
    }

    /**
     * Builds the info window view. It runs again on each showInfoWindow call, so one visible
     * window passes through here several times: first with the placeholder, then from the timed
     * redraw that starts the Picasso load, then from Picasso's callback, which returns the filled
     * view unchanged.
     */
    @Override
    public View getInfoWindow(Marker tempMarker) {
        TextView cName = ((TextView) myContentsView.findViewById(R.id.contact_name));
        TextView cDesc = ((TextView) myContentsView.findViewById(R.id.contact_description));
        ImageView cImg = ((ImageView) myContentsView.findViewById(R.id.contact_picture));
        TextView lName = ((TextView) myContentsView.findViewById(R.id.location_name));
        TextView cTime = ((TextView) myContentsView.findViewById(R.id.contact_timestamp));
        RelativeLayout lDesc = (RelativeLayout) myContentsView.findViewById(R.id.contact_location_description);
        CustomFontTextView upB = (CustomFontTextView) myContentsView.findViewById(R.id.upgrade_button);

        // Content comes from the activity's user and location; tempMarker is only compared with
        // loadingPicasso, as the activity adds a single marker.
        User user = this.user;
        UserLocation location = this.location;


        // Re-entry from the Picasso callback: the ImageView already holds the loaded picture, so
        // the view is returned as is, and the field is cleared so the next call refreshes
        // normally.
        if (loadingPicasso != null && loadingPicasso.getId().equals(tempMarker.getId())) {
            loadingPicasso = null;
            return myContentsView;
        }

        // Visibility is reset on each fill: the upgrade button and contact description stay hidden
        // and the location block is shown.
        upB.setVisibility(View.GONE);
        cDesc.setVisibility(View.GONE);
        lDesc.setVisibility(View.VISIBLE);



        cName.setText(user.getFullName());

        String imgUrl = UrlHelper.getThumbnail(user.id, user.pic);
        // An empty thumbnail URL skips loading and shows only the placeholder.
        if (!TextUtils.isEmpty(imgUrl)) {
            // On the first call the window shows the placeholder. 100 ms later it is hidden and
            // reshown, which reruns this method with firstInfoWindow false and reaches the Picasso
            // branch.
            if (firstInfoWindow) {
                cImg.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.vector_user_placeholder));
                firstInfoWindow = false;
                // Timer runs its task on a background thread, hence runOnUiThread before touching
                // the marker.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                marker.hideInfoWindow();
                                marker.showInfoWindow();
                            }
                        });
                    }
                }, 100L);
            } else {
                // Stored before the load so the showInfoWindow in either callback hits the early
                // return above instead of loading again.
                loadingPicasso = tempMarker;
                Picasso.with(instance)
                        .load(imgUrl)
                        .fit()
                        .transform(new CircularTransform())
                        .centerCrop()
                        .placeholder(R.drawable.vector_user_placeholder)
                        .into(cImg, new Callback() {

                            // On success or error the window is shown again, so the map redraws it
                            // with whatever the ImageView now holds, the picture or the
                            // placeholder.
                            @Override
                            public void onSuccess() {
                                marker.showInfoWindow();
                            }

                            @Override
                            public void onError() {
                                marker.showInfoWindow();
                            }
                        });
            }

        } else cImg.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.vector_user_placeholder));


        lName.setText(location.getLocationName());
        cTime.setText(DateUtils.timeSince(location.ts));
        return myContentsView;
    }

    /**
     * The map only consults this when getInfoWindow returns null, and getInfoWindow here returns a
     * view on every path.
     */
    @Override
    public View getInfoContents(Marker tempMarker) {
        return null;
    }
}
