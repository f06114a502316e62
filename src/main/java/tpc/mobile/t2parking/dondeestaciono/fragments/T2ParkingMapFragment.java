/*
 * Shows parking spots as clustered map markers coloured by parking state, lets the user tap a free
 * spot to start a purchase, and keeps spot states current from push broadcasts. The camera target
 * and zoom come from defaults on a fresh start or from the saved bundle on recreation, and only a
 * fresh start centres once on the first device location fix. Each onResume calls setUpMapIfNeeded,
 * which on its first run with a map builds the listeners, the update receiver, the cluster manager
 * and renderer, and loads spots from ApiService; later resumes reuse the result cached on
 * HomeActivity. The update receiver is registered in onResume and unregistered in onPause, and the
 * host activity must be a HomeActivity.
 */
package tpc.mobile.t2parking.dondeestaciono.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.Calendar;
import java.util.Collection;

import tpc.mobile.t2parking.dondeestaciono.DondeEstacionoApp;
import tpc.mobile.t2parking.dondeestaciono.HomeActivity;
import tpc.mobile.t2parking.dondeestaciono.R;
import tpc.mobile.t2parking.dondeestaciono.gcm.GCMPreferences;
import tpc.mobile.t2parking.dondeestaciono.gcm.PushDispatchService;
import tpc.mobile.t2parking.dondeestaciono.model.Matricula;
import tpc.mobile.t2parking.dondeestaciono.model.ParkingState;
import tpc.mobile.t2parking.dondeestaciono.model.Plaza;
import tpc.mobile.t2parking.dondeestaciono.services.ApiService;
import tpc.mobile.t2parking.dondeestaciono.services.AsyncCallback;
import tpc.mobile.t2parking.dondeestaciono.services.actions.GetPlazasResult;
import tpc.mobile.t2parking.dondeestaciono.utils.Consts;
import tpc.mobile.t2parking.dondeestaciono.utils.Logger;
import tpc.mobile.t2parking.dondeestaciono.utils.SessionStore;

public class T2ParkingMapFragment extends SupportMapFragment {

    /**
     * The same tag is used both for the buy dialog and for the busy-spot dialog.
     */
    public static final String BUY_DIALOG = "BUY_DIALOG";

    /**
     * Camera target used on a fresh start, or on recreation when the bundle has no saved
     * coordinates.
     */
    private static final LatLng defualtLatLng = new LatLng(-32.60939742100635,-56.07074797153473);
    private static final float defaultZoom= 15;
    /**
     * Together with mLatLng, holds the camera state read from or written to the bundle keys lat1,
     * lng1 and zoom1.
     */
    private float mZoom;
    private LatLng mLatLng;
    private static final boolean defaultCenterOnMyLocationStartUp = true;
    /**
     * True only after a fresh onCreate; it is cleared once the camera has centred on a fix, or
     * when state is restored.
     */
    private boolean mCenterOnMyLocation;
    private Location mLocation;

    private GoogleMap mMap;

    private ClusterManager<Plaza> mClusterManager;
    private MyClusterRender mClusterRender;

    private BroadcastReceiver mUpdatePlazaBroadcastReceiver;

    protected static final String tag = "T2ParkingMapFragment";

    public static T2ParkingMapFragment newInstance() {
        T2ParkingMapFragment frag = new T2ParkingMapFragment();
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.i(tag, "onCreate");
        super.onCreate(savedInstanceState);

        // On recreation these fields are left unset here because onActivityCreated, which runs
        // after onCreate, fills them from the bundle.
        if (savedInstanceState == null) {
            mLatLng = defualtLatLng;
            mZoom = defaultZoom;
            mCenterOnMyLocation = defaultCenterOnMyLocationStartUp;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.i(tag, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // The keys are missing when state was saved while mMap was still null, because
            // onSaveInstanceState writes them only for an existing map.
            if (savedInstanceState.containsKey("lat1") && savedInstanceState.containsKey("lng1")) {
                double latitude = savedInstanceState.getDouble("lat1");
                double longitude = savedInstanceState.getDouble("lng1");
                mLatLng = new LatLng(latitude, longitude);
            } else {
                mLatLng = defualtLatLng;
            }

            if (savedInstanceState.containsKey("zoom1")) {
                mZoom = savedInstanceState.getFloat("zoom1");
            } else {
                mZoom = defaultZoom;
            }

            // Keeps the restored camera instead of jumping to the next location fix.
            mCenterOnMyLocation = false;
        }
    }

    @Override
    public void onResume() {
        Logger.i(tag, "onResume");
        super.onResume();

        // True means the first-run setup path was taken, even if getMap returned null; false means
        // the map already existed.
        boolean setupInit = setUpMapIfNeeded();
        if (!setupInit) {
            //si ya se configuro
            HomeActivity activity = ((HomeActivity) getActivity());
            // Reuses the plaza result that the first load cached on HomeActivity, instead of
            // requesting it again.
            bindPlazas(activity.mResult);
        }

        // Global broadcast that tells the push service whether this screen is in the foreground;
        // onPause sends the same action with false.
        Intent intentStatus = new Intent(PushDispatchService.ACTION_ACTIVITY_STATUS_CHANGE);
        intentStatus.putExtra("resumed",true);
        getActivity().sendBroadcast(intentStatus);

        IntentFilter filter = new IntentFilter(GCMPreferences.PushActions.ACTION_UPDATE_PLAZA);
        // The receiver only exists after setUpMapIfNeeded has built it, so that call must come
        // before this registration; pairing it with onPause limits updates to while the map is
        // visible.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver((mUpdatePlazaBroadcastReceiver), filter);

    }

    @Override
    public void onPause()
    {
        Logger.i(tag, "onPause");
        super.onPause();

        Intent intentStatus = new Intent(PushDispatchService.ACTION_ACTIVITY_STATUS_CHANGE);
        intentStatus.putExtra("resumed",false);
        getActivity().sendBroadcast(intentStatus);

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdatePlazaBroadcastReceiver);
    }

    @Override
    public void onDestroy() {
        Logger.i(tag, "onDestroy");
        super.onDestroy();

        // Asks the app to drop queued GET_PLAZAS requests, so their callbacks do not run against a
        // destroyed fragment.
        DondeEstacionoApp.getInstance().cancelPendingRequests(ApiService.GET_PLAZAS);
    }

    private boolean setUpMapIfNeeded() {
        //No solo configuro el mapa el la primera invocacion,
        //tambien utilizo este metodo para registrar broadcast y dar de alta el resto

        boolean setupInit = true;

        Logger.i(tag, "setUpMapIfNeeded");
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMap = getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                // Enabling the my-location layer requires a granted location permission, or the
                // Maps API throws a SecurityException.
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(true);

                //Mueve el mapa a un lugar por defecto
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, mZoom));

                // The click listener only logs the tapped point and the current zoom.
                mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                    @Override
                    public void onMapClick(LatLng point) {
                        Logger.i(tag, "onMapClick " + point.toString());
                        Logger.i(tag, "onMapClick " + mMap.getCameraPosition().zoom);
                    }
                });

                //Mueve el mapa a mi <ubicacion> actual
                mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location location) {
                        Logger.i(tag, "onMyLocationChange");

                        // Only the first fix after a fresh start moves the camera, because
                        // centerOnMyLocation clears the flag.
                        if (mCenterOnMyLocation) {
                            centerOnMyLocation(location);
                        }
                    }
                });

                // Expects the broadcast intent to carry the updated Plaza as a Serializable extra
                // under "plaza".
                mUpdatePlazaBroadcastReceiver = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        Plaza plaza = (Plaza) intent.getSerializableExtra("plaza");
                        onUpdatePlaza(plaza);
                    }
                };

                //Utility Based Clustering for Establish Rrender Clustering
                mClusterManager = new ClusterManager<Plaza>(getActivity(), mMap);
                // The renderer takes the manager it draws for, and it is installed before any
                // items are added, so all markers use the custom icons.
                mClusterRender = new MyClusterRender(getActivity(), mMap, mClusterManager);
                mClusterManager.setRenderer(mClusterRender);

                //Add Events to the Clustering
                mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<Plaza>() {
                    @Override
                    public boolean onClusterItemClick(Plaza plaza) {
                        doBuyWithPlaza(plaza);
                        // Returning true consumes the tap, so the map shows no default info window
                        // and does not move the camera.
                        return true;
                    }
                });

                mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<Plaza>() {
                    @Override
                    public boolean onClusterClick(Cluster<Plaza> cluster) {
                        // Cluster taps are consumed and do nothing, so tapping a cluster does not
                        // zoom in.
                        return true;
                    }
                });

                // Routes marker taps and camera changes to the cluster manager, which dispatches
                // item clicks and reclusters when the zoom changes.
                mMap.setOnMarkerClickListener(mClusterManager);
                mMap.setOnCameraChangeListener(mClusterManager);

                //Get Plazas
                ApiService.getPlazas(new AsyncCallback<GetPlazasResult>(getActivity()) {
                    @Override
                    protected void onSuccess(final GetPlazasResult result) {
                        ((HomeActivity) getActivity()).mResult = result;
                        // The result is cached on the activity first, so a later onResume can
                        // reuse it through bindPlazas.
                        bindPlazas(result);
                        if (result.plazas != null) {
                            //Add Cluster Items (Markers) to the Cluster Manager
                            mClusterManager.addItems(result.plazas);
                            mClusterManager.cluster();
                        }

                    }
                });
            }
        } else {
            // The map was already set up by an earlier resume.
            setupInit = false;
        }

        return setupInit;
    }

    // Handle an intermediate config change, like orientation change.
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.i(tag, "onSaveInstanceState");

        // With no map, nothing is saved and onActivityCreated falls back to the defaults.
        if (mMap != null) {
            LatLng target = mMap.getCameraPosition().target;
            float zoom = mMap.getCameraPosition().zoom;

            outState.putDouble("lat1", target.latitude);
            outState.putDouble("lng1", target.longitude);
            outState.putFloat("zoom1", zoom);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Centres at most once per fresh start: the flag is cleared before animating, and the zoom
     * resets to the default of 15.
     */
    private void centerOnMyLocation(Location location) {
        if ((mMap != null) && (location != null)) {
            mLocation = location;
            if (mCenterOnMyLocation) {
                Logger.i(tag, "centerOnMyLocation true");
                LatLng latLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
                mCenterOnMyLocation = false;
                mZoom = defaultZoom;
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, mZoom));
            }
        }
    }

    private void bindPlazas(GetPlazasResult result)
    {
    }

    /**
     * Decodes the drawable, copies it into a mutable bitmap and paints the text centred in white
     * with a black shadow at 14 dp. On a density of 2.0 the text size is 28 px.
     */
    public Bitmap drawTextToBitmap(Context gContext,
                                   int gResId,
                                   String gText) {
        Resources resources = gContext.getResources();
        float scale = resources.getDisplayMetrics().density;
        Bitmap bitmap =
                BitmapFactory.decodeResource(resources, gResId);

        android.graphics.Bitmap.Config bitmapConfig =
                bitmap.getConfig();
        // set default bitmap config if none
        if(bitmapConfig == null) {
            bitmapConfig = android.graphics.Bitmap.Config.ARGB_8888;
        }
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        bitmap = bitmap.copy(bitmapConfig, true);

        // The mutable copy is needed because the Canvas draws directly into this bitmap.
        Canvas canvas = new Canvas(bitmap);
        // new antialised Paint
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // text color
        paint.setColor(Color.WHITE);
        // text size in pixels
        paint.setTextSize((int) (14 * scale));
        // text shadow
        paint.setShadowLayer(1f, 0f, 1f, Color.BLACK);

        // draw text to the Canvas center
        paint.setTextAlign(Paint.Align.CENTER);
        Rect bounds = new Rect();
        paint.getTextBounds(gText, 0, gText.length(), bounds);
        // With centre alignment the x passed to drawText is x + width/2, which is the bitmap's
        // mid-width. For a 60 px bitmap and 20 px text, x is 20 and the text is drawn at 30. The y
        // value is a baseline: an 80 px height and 20 px text height give 50.
        int x = (bitmap.getWidth() - bounds.width()) / 2;
        int y = (bitmap.getHeight() + bounds.height()) / 2;

        canvas.drawText(gText, x + bounds.width() / 2, y, paint);

        return bitmap;
    }

    public void doBuyWithPlaza(Plaza plaza) {
        // Free spots open the buy dialog; a spot in any other state opens the busy-spot dialog.
        if (ParkingState.FREE == plaza.getParkingState()) {

            Matricula m = Matricula.getDefault();
            final Calendar time = Calendar.getInstance();
            final int mins = SessionStore.getDefaultMins(getActivity());
            final float pricePer30Mins = SessionStore.getPrice(getActivity());
            // For a step of 30 minutes, 60 minutes at 20 per step gives 40. mins is an int, so if
            // the step constant is also an int the quotient is truncated: 45 / 30 gives 1.
            final float price = (pricePer30Mins * (mins / Consts.BUY_STEP_MINS));

            // The time, minutes and price are fixed when the spot is tapped and reused unchanged
            // if the purchase is confirmed later.
            BuyMapDialogFragment f = BuyMapDialogFragment.newInstance(m, time, mins, plaza);
            f.setOnBuyMapListener(new BuyMapDialogFragment.OnBuyMapListener() {
                @Override
                public void onConfirmBuy(Plaza plaza) {
                    // Reads the default Matricula again when the purchase is confirmed, rather
                    // than reusing the one shown in the dialog.
                    Matricula m = Matricula.getDefault();
                    ((HomeActivity) getActivity()).doBuyWithPlaza(
                            T2ParkingMapFragment.this,
                            m,
                            time,
                            mins,
                            price,
                            plaza);
                }

                @Override
                public void onBuyManual() {
                    ((HomeActivity) getActivity()).showBuyManual();
                }
            });
            f.show(getActivity().getSupportFragmentManager(), BUY_DIALOG);
        } else {
            PlazaBusyDialogFragment f = PlazaBusyDialogFragment.newInstance(plaza);
            f.show(getActivity().getSupportFragmentManager(), BUY_DIALOG);
        }
    }

    /**
     * Matches spots with Plaza.equals and copies the new state into the manager's items and into
     * the renderer's cached objects. It then repaints the matching marker's icon and reclusters.
     */
    public void onUpdatePlaza(Plaza plaza) {

        Logger.v(tag, "onUpdatePlaza NewData=" + plaza.toString());

        //Update a Cluster Items (Markers)
        Collection<Plaza> collection = mClusterManager.getItems();
        for (Plaza p: collection) {
            // There is no break here, so every equal item in the collection is updated.
            if (p.equals(plaza)) {
                p.setParkingState(plaza.getParkingState());
                Logger.v(tag, "onUpdatePlaza statusUpdated=" + p.getParkingState().toString());
            }
        }

        //Force Redraw from Cluster
        MarkerManager.Collection markerCollection = mClusterManager.getMarkerCollection();
        // This collection holds the individual spot markers; each one is mapped back to its Plaza
        // through the renderer's marker cache.
        Collection<Marker> markers = markerCollection.getMarkers();
        for (Marker m: markers) {
            Plaza p = mClusterRender.mMarkerCache.get(m);
            if (p.equals(plaza)) {
                p.setParkingState(plaza.getParkingState());
                int markerRes = this.getResourceByState(plaza.getParkingState());
                m.setIcon(BitmapDescriptorFactory.fromBitmap(drawTextToBitmap(getActivity(), markerRes, plaza.label)));
                Logger.v(tag, "onUpdatePlaza marker update=" + plaza.getParkingState().toString());
                // Only the first matching marker is repainted.
                break;
            }
        }

        // Reclustering recomputes buckets, so cluster icons and showCluster reflect the new count
        // of free spots.
        mClusterManager.cluster();
    }


    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.v(tag, "onActivityResult");

        switch (requestCode) {
            // Only request BUY_TICKET with RESULT_OK refreshes tickets and plazas. Any other code is
            // ignored.
            case Consts.Requests.BUY_TICKET:
                if (Activity.RESULT_OK == resultCode) {
                    HomeActivity activity = ((HomeActivity) getActivity());
                    // Passes the purchase result to the activity for its ticket list, then reloads
                    // spots because the purchase changes a spot's state.
                    activity.updateTodayTickets(data);
                    updatePlazas();
                }
                break;
        }
    }

    /**
     * Replaces every cluster item with a fresh server list, clearing first so no items are
     * duplicated; a null list keeps the current items.
     */
    private void updatePlazas() {
        Logger.v(tag, "updatePlazas from service");

        ApiService.getPlazas(new AsyncCallback<GetPlazasResult>(getActivity()) {
            @Override
            protected void onSuccess(final GetPlazasResult result) {
                ((HomeActivity) getActivity()).mResult = result;

                if (result.plazas != null) {
                    mClusterManager.clearItems();
                    //Add Cluster Items (Markers) to the Cluster Manager
                    mClusterManager.addItems(result.plazas);
                    mClusterManager.cluster();
                }

            }
        });
    }

    /**
     * FREE maps to green and BUSY to red; any other state maps to blue.
     */
    private int getResourceByState(ParkingState state) {
        int markerRes;
        switch (state)
        {
            case FREE:
                markerRes = R.drawable.marker_green;
                break;
            case BUSY:
                markerRes = R.drawable.marker_red;
                break;
            default:
                markerRes = R.drawable.marker_blue;
        }
        return markerRes;
    }

    /**
     * Draws each spot as a labelled, state-coloured pin and each cluster as a bubble for its count
     * of free spots.
     */
    public class MyClusterRender extends DefaultClusterRenderer<Plaza> {

        public MyClusterRender(Context context, GoogleMap map, ClusterManager<Plaza> clusterManager) {
            super(context, map, clusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(Plaza item, MarkerOptions markerOptions) {
            int markerRes = getResourceByState(item.getParkingState());
            String label = item.label;
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(drawTextToBitmap(getActivity(), markerRes, label)));
            // The marker title is the spot id.
            markerOptions.title(item.id);
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<Plaza> cluster, MarkerOptions markerOptions) {
            // Draw a single cluster.
            final int bucket = this.getBucket(cluster);
            // Icons are cached by bucket, so each distinct free-spot count is drawn only once
            // across clusters.
            BitmapDescriptor descriptor = mIcons.get(bucket);
            if (descriptor == null) {
                // The bubble colour and text both come from the free-spot count. A cluster of 10
                // spots with 3 free gets the bucket 3 icon.
                mColoredCircleBackground.getPaint().setColor(getColor(bucket));
                descriptor = BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon(getClusterText(bucket)));
                mIcons.put(bucket, descriptor);
            }
            markerOptions.icon(descriptor);
        }

        @Override
        protected boolean showCluster(final Cluster<Plaza> cluster) {
            // Overriding this drops the usual size threshold: any group with at least one free
            // spot is drawn as a cluster, and a group with none shows its spots individually.
            return getBucket(cluster) > 0;
        }

        // The bucket is the number of free places in the cluster
        @Override
        protected int getBucket(Cluster<Plaza> cluster) {
            // For five spots of which two are FREE, the bucket is 2.
            int numFree = 0;
            for (Plaza plaza : cluster.getItems()) {
                if (plaza.getParkingState() == ParkingState.FREE) {
                    numFree++;
                }
            }
            return numFree;
        }
    }
}
