/*
 * Shows a paged list of users in one of three modes read from the arguments: contacts, members (a
 * fixed list of user ids) or global search. Searches with an area also get a clustered map.
 * onCreateView parses the arguments and calls getContacts, which sends the first page to
 * getFirstResponse; onLoadMore from the adapter then fetches later pages by id from locationsList
 * through getMoreUsers. index, contacts, allContacts, locationsList and locationsMap are shared by
 * these steps, and onActivityResult resets them together when it applies a new search or new
 * filters. Row buttons, menu items and map markers lead to dialogs, chat and profile screens.
 */
package com.pellefen.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.pellefen.BlinkApplication;
import com.pellefen.R;
import com.pellefen.interfaces.IOnLoadMoreListener;
import com.pellefen.network.model.Request;
import com.pellefen.network.model.response.RequestsResponse;
import com.pellefen.network.model.response.UsersResponse;
import com.pellefen.network.model.user.Plan;
import com.pellefen.network.model.user.Tag;
import com.pellefen.network.model.user.User;
import com.pellefen.network.model.user.UserLocation;
import com.pellefen.ui.BaseFragment;
import com.pellefen.ui.activities.FeedActivity;
import com.pellefen.ui.activities.FiltersActivity;
import com.pellefen.ui.activities.SearchActivity;
import com.pellefen.ui.adapters.ContactListAdapter;
import com.pellefen.ui.fragments.dialogs.ConnectDialog;
import com.pellefen.ui.fragments.dialogs.InstantConnectDialog;
import com.pellefen.ui.fragments.dialogs.LabelsDialog;
import com.pellefen.ui.fragments.dialogs.PlanExceededDialog;
import com.pellefen.ui.views.ButtonWithLoading;
import com.pellefen.ui.views.CircularTransform;
import com.pellefen.ui.views.CustomFontTextView;
import com.pellefen.util.Constants;
import com.pellefen.util.DateUtils;
import com.pellefen.util.GridClusterAlgorithm;
import com.pellefen.util.IntentFactory;
import com.pellefen.util.LabelsHelper;
import com.pellefen.util.MapCluster;
import com.pellefen.util.Preferences;
import com.pellefen.util.StringUtils;
import com.pellefen.util.UrlHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is the click listener for adapter rows, the adapter's load-more listener, and the
 * listener for all four cluster manager events.
 */
public class ContactsListFragment extends BaseFragment implements View.OnClickListener, IOnLoadMoreListener, ClusterManager.OnClusterClickListener<MapCluster>, ClusterManager.OnClusterInfoWindowClickListener<MapCluster>, ClusterManager.OnClusterItemClickListener<MapCluster>, ClusterManager.OnClusterItemInfoWindowClickListener<MapCluster> {

    /**
     * The fields below are filled by the generated view binder during onCreateView and stay null
     * until then.
     */
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.progress_overlay)
    RelativeLayout loading;
    @BindView(R.id.empty_results)
    LinearLayout emptyResults;
    @BindView(R.id.empty_results_image)
    ImageView noResultsImage;
    @BindView(R.id.empty_results_title)
    TextView noResultsTitle;
    @BindView(R.id.empty_results_subtitle)
    TextView noResultsSubTitle;
    @BindView(R.id.empty_results_button)
    ButtonWithLoading noResultsButton;
    @BindView(R.id.title)
    CustomFontTextView title;
    @BindView(R.id.title_line)
    View title_line;
    @BindView(R.id.map)
    MapView map;
    @BindView(R.id.map_container)
    RelativeLayout mapContainer;
    @BindView(R.id.zoom_in)
    ImageView zoomIn;
    @BindView(R.id.zoom_out)
    ImageView zoomOut;

    /**
     * contacts is handed to the adapter; this class appends rows to it and notifies the adapter
     * itself, and it may hold one null entry while a page loads. allContacts keeps every loaded
     * user so the map can look users up by id.
     */
    private ArrayList<User> contacts = new ArrayList<>();
    private ArrayList<User> allContacts = new ArrayList<>();
    /**
     * locationsList fixes the order and ids used for paging, and index counts how many of its
     * entries have been loaded. locationsMap keys each location by its usr for the adapter, the
     * map and the profile screen.
     */
    private ArrayList<UserLocation> locationsList = new ArrayList<>();
    private HashMap<String, UserLocation> locationsMap = new HashMap<>();
    private CoordinatorLayout refreshLayout;
    private ContactListAdapter adapter;
    private Bundle searchParams, filters;
    private MenuItem filterBtn, mapBtn;
    private Call<UsersResponse> callUsers;
    private GoogleMap googleMap;
    private ClusterManager<MapCluster> mClusterManager;

    /**
     * Values returned by FiltersActivity. Any one that is set changes the filter icon and the text
     * of the empty state.
     */
    private ArrayList<String> fSkills = new ArrayList<>();
    private ArrayList<String> fLangs = new ArrayList<>();
    private ArrayList<String> fLabels = new ArrayList<>();
    /**
     * bounds holds two corners as text and decides whether the map is offered. A non-empty name
     * switches the search to usersByName.
     */
    private String org, location, freelance, portfolio, bounds = "", place = "", role = "", name = "";
    private int index;
    public static final String NETWORK_MODE = "global", MEMBERS_MODE = "members", CONTACTS_MODE = "contacts";
    private static final int URGENT_MESSAGE = 280;
    private String mode = CONTACTS_MODE;
    /**
     * True while the map replaces the list. The map menu item toggles it, and every new search or
     * filter sets it back to false.
     */
    private boolean mapView = false;
    /**
     * Page size: the first page and each later page ask for at most 9 users.
     */
    private final int PAGE = 9;

    /**
     * Non-null extras need a Constants.MODE string, because onCreateView calls equals on it. With
     * null extras the mode stays contacts.
     */
    public static ContactsListFragment newInstance(Bundle extras) {
        ContactsListFragment contactsFragment = new ContactsListFragment();
        contactsFragment.setArguments(extras);
        return contactsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding has to happen before any of the annotated fields is used below.
        refreshLayout = (CoordinatorLayout) inflater.inflate(R.layout.fragment_recyclerview, container, false);
        ButterKnife.bind(this, refreshLayout);

        searchParams = getArguments();

        // In members mode only the ids are known at first, so each id becomes a bare UserLocation
        // that the server's location replaces once its page loads. The other modes take their
        // search terms from the arguments instead.
        if (searchParams != null) {
            mode = searchParams.getString(Constants.MODE);
            if (mode.equals(MEMBERS_MODE)) {
                ArrayList<String> usrs = (ArrayList<String>) searchParams.getSerializable(Constants.USERS);
                for (String u : usrs) {
                    UserLocation userLocation = new UserLocation();
                    userLocation.usr = u;
                    locationsList.add(userLocation);
                }
            } else {
                bounds = searchParams.getString(Constants.LAT_LONG);
                place = searchParams.getString(Constants.LOCATION);
                role = searchParams.getString(Constants.SKILLS);
                name = searchParams.getString(Constants.USER);
            }
        }

        setHasOptionsMenu(true);

        adapter = new ContactListAdapter(contacts, recyclerView);

        // Contacts and members modes always page. Global search pages only when the plan allows
        // more results. With no plan, neither the listener nor the no-more flag is set.
        if (!mode.equals(NETWORK_MODE))
            adapter.setOnLoadMoreListener(this);
        else {
            Plan plan = BlinkApplication.getPlan();
            if (plan != null) {
                if (plan.can(Plan.PLAN_LIMIT_SEARCH_MORE)) {
                    adapter.setOnLoadMoreListener(this);
                } else {
                    adapter.setNoMoreResults(true);
                }
            }
        }

        adapter.setOnClickListener(this);

        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(llm);

        // The MapView must receive the fragment's lifecycle calls, starting here with onCreate;
        // the lifecycle overrides below forward the rest.
        map.onCreate(savedInstanceState);
        mapView = false;

        // The first fetch starts right away with index at 0.
        getContacts();

        return refreshLayout;
    }

    @Override
    public void onClick(View v) {
        // Each clickable row view carries its User under R.id.USER. The phone, email and labels
        // cases read other tags instead.
        User u = (User) v.getTag(R.id.USER);

        switch (v.getId()) {
            case R.id.button_phone:
                fireIntent(IntentFactory.getPhoneCallIntent(v.getTag(R.id.PHONE).toString()));
                break;
            case R.id.button_email:
                fireIntent(IntentFactory.getEmailIntent(v.getTag(R.id.EMAIL).toString()));
                break;
            case R.id.button_chat:
                activity.addFragment(ChatFragment.newInstance(u));
                break;
            case R.id.button_instant_connect:
                instantConnect(u, (ButtonWithLoading) v);
                break;
            case R.id.button_connect:
                showConnectDialog(u, ConnectDialog.CONNECT_TYPE_CONNECT);
                break;
            case R.id.button_send_urgent_message:
                showConnectDialog(u, ConnectDialog.CONNECT_TYPE_URGENT_MESSAGE);
                break;
            case R.id.button_upgrade:
                BlinkApplication.app().upgrade(activity, (ButtonWithLoading)v);
                break;
            case R.id.contact_labels:
                LabelsDialog labelsDialog = LabelsDialog.newInstance(LabelsHelper.getLabelsFor((String) v.getTag(R.id.ID)));
                labelsDialog.setTargetFragment(this, 0);
                labelsDialog.show(getFragmentManager(), "fragment_contacts");
                break;
            // Any other id opens the profile with the location cached for that user; HashMap.get
            // returns null when none was loaded.
            default:
                UserLocation location = locationsMap.get(u.id);
                activity.addFragment(ProfileFragment.newInstance(u, location), null);
                break;
        }
    }

    private void getContacts() {
        BlinkApplication.handlerLifeCycle.setCurrentActivity(FeedActivity.this_instance);

        // A request still in flight is cancelled, and this method runs again 200 ms later on the
        // calling thread's looper. By then callUsers is null, so the else branch sends the new
        // request.
        if (callUsers != null) {
            callUsers.cancel();
            callUsers = null;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getContacts();
                }
            }, 200);
        } else {
            int index_max;
            // index 0 means a fresh list. The first page goes to getFirstResponse, which shows
            // either the result or the empty state and then sets index.
            if (index == 0) {
                if (mode.equals(MEMBERS_MODE)) {
                    ArrayList<String> usrs = new ArrayList<>();
                    // With 20 member ids this asks for ids 0 to 8; with 5 ids it asks for all 5.
                    index_max = Math.min(locationsList.size(), PAGE);
                    for (int i = 0; i < index_max; i++)
                        usrs.add(locationsList.get(i).usr);
                    callUsers = api.users(usrs);
                } else {
                    // Any active filter switches the toolbar icon to its selected form before the
                    // request is sent.
                    boolean hasFilters = fSkills.size() > 0 || fLabels.size() > 0 || fLangs.size() > 0 || !TextUtils.isEmpty(org) || !TextUtils.isEmpty(location) || !TextUtils.isEmpty(freelance) || !TextUtils.isEmpty(portfolio);

                    if (filterBtn != null) {
                        if (hasFilters)
                            filterBtn.setIcon(getResources().getDrawable(R.drawable.vector_filters_selected));
                        else
                            filterBtn.setIcon(getResources().getDrawable(R.drawable.vector_filters));
                    }

                    // Without a name, the search sends role (minus its first two characters when
                    // it is longer than two), place, bounds and the filters. With a name, it
                    // searches by name. Labels are lowercased for the first call and languages for
                    // the second.
                    if (TextUtils.isEmpty(name))
                        callUsers = api.users(mode, role.length() > 2 ? role.substring(2) : role, StringUtils.transformLocationForSearch(place), bounds, fSkills, StringUtils.convertToLower(fLabels), fLangs, org, location, freelance, portfolio);
                    else
                        callUsers = api.usersByName(mode, name, fSkills, fLabels, StringUtils.convertToLower(fLangs), org, location, freelance, portfolio);
                }

                // The overlay covers the list until getFirstResponse hides it.
                showLoading();
                callUsers.enqueue(getFirstResponse());
            } else if (index < locationsList.size()) {
                ArrayList<String> usrs = new ArrayList<>();
                index_max = Math.min(index + PAGE, locationsList.size());
                for (int i = 0; (i + index) < index_max; i++)
                    usrs.add(locationsList.get(i + index).usr);
                callUsers = api.users(usrs);
                callUsers.enqueue(getMoreUsers());
            }
        }
    }

    /**
     * The generated binder also wires this method. It opens the search screen with request code 1,
     * and onActivityResult applies a SEARCH_OK result.
     */
    @OnClick(R.id.empty_results_button)
    public void searchAgain() {
        Intent intent = IntentFactory.getSearchIntent(activity, mode);
        startActivityForResult(intent, 1);
    }

    public Callback<UsersResponse> getFirstResponse() {
        // self lets the map callback, two anonymous classes deep, register the fragment as the
        // cluster manager's listener.
        final ContactsListFragment self = this;

        return new Callback<UsersResponse>() {
            @Override
            public void onResponse(Call<UsersResponse> call, Response<UsersResponse> response) {
                // Clearing callUsers first means the next getContacts starts at once, with nothing
                // to cancel.
                callUsers = null;

                activity.hideLoading();
                hideLoading();

                // A response that is not successful only hides the overlays. A successful code
                // other than 200 is also logged.
                if (response.isSuccessful()) {

                    switch (response.code()) {
                        case 200:
                            if (isAdded()) {
                                UsersResponse usersResponse = response.body();
                                // No locations means no results. The list and title make way for
                                // the empty state, whose text depends on the mode and on whether
                                // any filter, name or area was used.
                                if(usersResponse.locations.size() == 0) {
                                    recyclerView.setVisibility(View.GONE);
                                    title.setVisibility(View.GONE);
                                    title_line.setVisibility(View.GONE);
                                    emptyResults.setVisibility(View.VISIBLE);
                                    if (mode.equals(NETWORK_MODE)) {
                                        noResultsImage.setImageDrawable(getResources().getDrawable(R.drawable.vector_no_results_search));
                                        noResultsTitle.setText(R.string.no_results_search_title);
                                        noResultsSubTitle.setText(R.string.no_results_search_subtitle);
                                    } else {
                                        noResultsImage.setImageDrawable(getResources().getDrawable(R.drawable.vector_no_results_contacts));
                                        if ((fSkills.size() > 0 || fLabels.size() > 0 || fLangs.size() > 0 || !TextUtils.isEmpty(org) || !TextUtils.isEmpty(location) || !TextUtils.isEmpty(freelance) || !TextUtils.isEmpty(portfolio)) || !TextUtils.isEmpty(name) || !TextUtils.isEmpty(bounds)) {
                                            noResultsTitle.setText(R.string.no_results_compose_title);
                                            noResultsSubTitle.setText(R.string.no_results_compose_subtitle);
                                        } else {
                                            noResultsTitle.setText(R.string.no_results_contacts_title);
                                            noResultsSubTitle.setText(R.string.no_results_contacts_subtitle);
                                        }
                                    }
                                    noResultsButton.setText(R.string.search);
                                } else {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    title.setVisibility(View.VISIBLE);
                                    title_line.setVisibility(View.VISIBLE);
                                    emptyResults.setVisibility(View.GONE);

                                    if (mode.equals(MEMBERS_MODE)) {
                                        // Members mode keeps the full id list when the page is
                                        // shorter than it. With 20 ids and 9 locations returned,
                                        // entries 0 to 8 are replaced and entries 9 to 19 keep
                                        // only their usr for later pages.
                                        if(usersResponse.locations.size() < locationsList.size()) {
                                            for(int i=0; i<usersResponse.locations.size(); i++)
                                                locationsList.set(i, usersResponse.locations.get(i));
                                        } else
                                            locationsList = usersResponse.locations;
                                    } else {
                                        locationsList = usersResponse.locations;
                                    }

                                    // An entry with the same usr overwrites an earlier one. The
                                    // map is not cleared here; only a new search or new filters
                                    // clear it.
                                    for (UserLocation location : usersResponse.locations)
                                        locationsMap.put(location.usr, location);

                                    adapter.setLocations(locationsMap);
                                    adapter.refreshItems(usersResponse.users);
                                    allContacts.clear();
                                    allContacts.addAll(usersResponse.users);

                                    // The first page is treated as holding PAGE entries, so the
                                    // next onLoadMore starts at position 9 whatever number of
                                    // users came back.
                                    index = PAGE;

                                    // Without a name or an area, the title counts locationsList,
                                    // which in members mode is the whole id list; 20 ids give a
                                    // count of 20 even though 9 users show. An area search reads
                                    // as count, role and "in" place, with the tag's plural above
                                    // one result. A name search formats the name into a plural
                                    // string.
                                    if (TextUtils.isEmpty(name) && TextUtils.isEmpty(bounds))
                                        title.setText(getResources().getQuantityString(R.plurals.total_users, locationsList.size(), locationsList.size()));
                                    else {
                                        if (TextUtils.isEmpty(name)) {
                                            app();
                                            Tag tag = BlinkApplication.getDB().getTag(role);
                                            // When no tag matches role, the text shows role from
                                            // its third character on, the same cut used in the
                                            // request.
                                            String rl = tag != null ? usersResponse.locations.size() > 1 ? tag.plural : tag.label : role.substring(2);
                                            title.setText(usersResponse.locations.size() + " " + rl + " " + getResources().getString(R.string.in) + " " + place);
                                        } else {
                                            title.setText(String.format(getResources().getQuantityString(R.plurals.total_users_by_name, usersResponse.locations.size(), usersResponse.locations.size()), name));
                                        }
                                    }

                                    title.setVisibility(View.VISIBLE);
                                    title_line.setVisibility(View.VISIBLE);

                                    // The list's top margin is set to the title's current height
                                    // so the list begins below the title.
                                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();

                                    marginParams.setMargins(0, title.getHeight(), 0, 0);

                                    // An area search shows the map button and rebuilds the map
                                    // once it is ready; any other search hides the button.
                                    if (!TextUtils.isEmpty(bounds)) {
                                        if(mapBtn != null)
                                            mapBtn.setVisible(true);

                                        map.getMapAsync(new OnMapReadyCallback() {
                                            @Override
                                            public void onMapReady(GoogleMap readyGoogleMap) {
                                                // Each ready map is cleared and gets a new cluster
                                                // manager, so markers from an earlier search do not
                                                // stay.
                                                googleMap = readyGoogleMap;
                                                googleMap.clear();

                                                // Initialize the manager with the context and the map.
                                                mClusterManager = new ClusterManager<>(activity, googleMap);

                                                // Grid clustering is used, together with the
                                                // renderer below, which shows any group of two or
                                                // more as one numbered circle.
                                                mClusterManager.setAlgorithm(new GridClusterAlgorithm());

                                                mClusterManager.setRenderer(new MapClusterRenderer(activity, googleMap, mClusterManager));

                                                mClusterManager.setOnClusterClickListener((ClusterManager.OnClusterClickListener) self);
                                                mClusterManager.setOnClusterInfoWindowClickListener((ClusterManager.OnClusterInfoWindowClickListener) self);
                                                mClusterManager.setOnClusterItemClickListener((ClusterManager.OnClusterItemClickListener) self);
                                                mClusterManager.setOnClusterItemInfoWindowClickListener((ClusterManager.OnClusterItemInfoWindowClickListener) self);

                                                // Info windows for single markers come from
                                                // MapClusterAdapter. The map's own adapter is set to
                                                // the marker manager further down so that windows
                                                // are routed to this collection.
                                                mClusterManager.getMarkerCollection().setOnInfoWindowAdapter(new MapClusterAdapter());

                                                googleMap.getUiSettings().setMapToolbarEnabled(false);

                                                // bounds has the form "lat,lng;lat,lng"
                                                String[] points = bounds.split(";");
                                                String[] coordsSw = points[0].split(",");
                                                LatLng southwest = new LatLng(Float.parseFloat(coordsSw[0]), Float.parseFloat(coordsSw[1]));
                                                String[] coordsNe = points[1].split(",");
                                                LatLng northeast = new LatLng(Float.parseFloat(coordsNe[0]), Float.parseFloat(coordsNe[1]));

                                                LatLngBounds bounds = new LatLngBounds(southwest, northeast);
                                                // Padding 0 makes the camera fit the searched bounds
                                                // exactly. The map may still be hidden behind the
                                                // list, with no size, so the screen's size is given.
                                                DisplayMetrics screen = map.getResources().getDisplayMetrics();
                                                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, screen.widthPixels, screen.heightPixels, 0));

                                                // Point the map's listeners at the cluster manager.
                                                googleMap.setOnCameraIdleListener((GoogleMap.OnCameraIdleListener) mClusterManager);
                                                googleMap.setOnMarkerClickListener((GoogleMap.OnMarkerClickListener) mClusterManager);
                                                googleMap.setOnInfoWindowClickListener((GoogleMap.OnInfoWindowClickListener) mClusterManager);

                                                googleMap.setInfoWindowAdapter(mClusterManager.getMarkerManager());

                                                // The manager was just created, so its collection is
                                                // empty and every loaded location is added as an
                                                // item. cluster() then draws them.
                                                if (locationsMap != null && mClusterManager.getMarkerCollection().getMarkers().size() == 0) {
                                                    for (UserLocation userLocation : locationsMap.values())
                                                        mClusterManager.addItem(new MapCluster(userLocation));

                                                    mClusterManager.cluster();
                                                }
                                            }
                                        });
                                    } else {
                                        if(mapBtn != null)
                                            mapBtn.setVisible(false);
                                    }
                                }
                            }
                            break;
                        default:
                            Log.d("LOG", "Error code: " + response.code());
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<UsersResponse> call, Throwable t) {
                callUsers = null;
                if (isAdded()) {
                    activity.hideLoading();
                    hideLoading();

                    Log.d("LOG", "ERROR: " + t.getMessage());
                    recyclerView.setVisibility(View.GONE);
                    title.setVisibility(View.GONE);
                    title_line.setVisibility(View.GONE);
                    emptyResults.setVisibility(View.VISIBLE);
                    if (mode.equals(NETWORK_MODE)) {
                        noResultsImage.setImageDrawable(getResources().getDrawable(R.drawable.vector_no_results_search));
                        noResultsTitle.setText(R.string.no_results_search_title);
                        noResultsSubTitle.setText(R.string.no_results_search_subtitle);
                    } else {
                        noResultsImage.setImageDrawable(getResources().getDrawable(R.drawable.vector_no_results_contacts));
                        if ((fSkills.size() > 0 || fLabels.size() > 0 || fLangs.size() > 0 || !TextUtils.isEmpty(org) || !TextUtils.isEmpty(location) || !TextUtils.isEmpty(freelance) || !TextUtils.isEmpty(portfolio)) || !TextUtils.isEmpty(name) || !TextUtils.isEmpty(bounds)) {
                            noResultsTitle.setText(R.string.no_results_compose_title);
                            noResultsSubTitle.setText(R.string.no_results_compose_subtitle);
                        } else {
                            noResultsTitle.setText(R.string.no_results_contacts_title);
                            noResultsSubTitle.setText(R.string.no_results_contacts_subtitle);
                        }
                    }
                    noResultsButton.setText(R.string.search);
                }
            }
        };
    }

    /**
     * Handles a later page. It removes the placeholder row, appends the page and lets the adapter
     * ask for more, whether the call succeeded or not.
     */
    public Callback<UsersResponse> getMoreUsers() {
        return new Callback<UsersResponse>() {
            @Override
            public void onResponse(Call<UsersResponse> call, Response<UsersResponse> response) {
                callUsers = null;

                if (isAdded()) {
                    // onLoadMore appended a null entry as the loading row. It is removed here
                    // before any new users are added.
                    int index_of = contacts.indexOf(null);
                    if (index_of > -1) {
                        contacts.remove(index_of);
                        adapter.notifyItemRemoved(index_of);
                    }

                    if (response.isSuccessful()) {
                        switch (response.code()) {
                            case 200:
                                UsersResponse usersResponse = response.body();

                                // In members mode the returned locations overwrite the bare
                                // entries starting at index. This loop must run before the users
                                // loop, because that loop advances index. With index 9 and 9
                                // locations, positions 9 to 17 are filled.
                                if (mode.equals(MEMBERS_MODE)) {
                                    for (int i = 0; i < usersResponse.locations.size(); i++) {
                                        locationsList.set(index + i, usersResponse.locations.get(i));
                                        locationsMap.put(usersResponse.locations.get(i).usr, usersResponse.locations.get(i));
                                    }
                                }

                                // index grows by one for each user returned, not for each id sent.
                                // Starting from 9, a page of 7 users leaves index at 16.
                                for (User u : usersResponse.users) {
                                    contacts.add(u);
                                    allContacts.add(u);
                                    adapter.notifyItemInserted(contacts.size() - 1);
                                    index++;
                                }

                                // setLoading(false) runs on every path, which lets the adapter
                                // call onLoadMore again.
                                adapter.setLoading(false);
                                break;
                            default:
                                adapter.setLoading(false);
                                Log.d("LOG", "Error code: " + response.code());
                                break;
                        }
                    } else
                        adapter.setLoading(false);
                }
            }

            @Override
            public void onFailure(Call<UsersResponse> call, Throwable t) {
                callUsers = null;
                if (isAdded()) {
                    int index = contacts.indexOf(null);
                    if (index > -1) {
                        contacts.remove(index);
                        adapter.notifyItemRemoved(index);
                    }
                    adapter.setLoading(false);
                }
            }
        };
    }

    @Override
    public void onLoadMore() {
        // Pages only while locationsList has entries past index. When index equals its size, the
        // end has been reached.
        if (locationsList.size() > index) {
            adapter.setLoading(true);

            // The null entry is the loading row that getMoreUsers removes.
            contacts.add(null);
            adapter.notifyItemInserted(contacts.size());

            getContacts();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Members mode inflates no menu of its own, so mapBtn and filterBtn stay null in that
        // mode.
        menu.clear(); // Clear all default menu items
        if (mode.equals(MEMBERS_MODE))
            super.onCreateOptionsMenu(menu, inflater);
        else {
            inflater.inflate(R.menu.contacts_menu, menu);

            mapBtn = menu.findItem(R.id.action_map);
            filterBtn = menu.findItem(R.id.action_filter);

            // The map button is hidden in contacts mode and for name searches. getFirstResponse
            // later shows or hides it again depending on whether bounds is set.
            if (mode.equals(CONTACTS_MODE))
                mapBtn.setVisible(false);
            else if (TextUtils.isEmpty(name))
                mapBtn.setVisible(true);
            else
                mapBtn.setVisible(false);

            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;

        switch (item.getItemId()) {
            case R.id.action_search:
                Intent intent = IntentFactory.getSearchIntent(activity, mode);
                startActivityForResult(intent, 1);
                break;
            case R.id.action_filter:
                Intent filtersActivity = new Intent(activity, FiltersActivity.class);
                if (filters != null)
                    filtersActivity.putExtra(Constants.EXTRAS, filters);
                // 9543 identifies the filter screen's result in onActivityResult. The current
                // filters are passed along so the screen opens with them.
                startActivityForResult(filtersActivity, 9543);
                break;
            case R.id.action_map:
                // Switches between list and map without fetching anything. The icon always shows
                // the other view, the one a second tap returns to.
                mapView = !mapView;

                mapBtn.setIcon(mapView ? R.drawable.vector_feed : R.drawable.vector_location);
                recyclerView.setVisibility(mapView ? View.GONE : View.VISIBLE);
                mapContainer.setVisibility(mapView ? View.VISIBLE : View.GONE);

                break;
            default:
                res = false;
                break;
        }

        return res;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The connect and instant-connect dialogs set these codes. Both read data without a null
        // check, so an OK result must carry an intent.
        if (requestCode == ConnectDialog.CONNECT_DIALOG) {
            if (resultCode == Activity.RESULT_OK) {
                // The invited user is marked as pending, and only that user's row is redrawn.
                String usr = data.getStringExtra(Constants.USER);
                BlinkApplication.getCurrentUser().addPendingTrackee(usr, false);
                for (int i = 0; i < contacts.size(); i++)
                    if (contacts.get(i).id.equals(usr)) {
                        adapter.notifyItemChanged(i);
                        break;
                    }
            }
        } else if (requestCode == InstantConnectDialog.INSTANT_CONNECT_DIALOG) {
            if (resultCode == Activity.RESULT_OK) {
                User user = (User) data.getSerializableExtra(Constants.USER);
                int type = data.getIntExtra(Constants.TYPE, 0);
                // An urgent choice opens the connect dialog with the type returned by
                // InstantConnectDialog; any other type opens a chat with the user.
                if (type == InstantConnectDialog.TYPE_URGENT)
                    showConnectDialog(user, type);
                else
                    activity.addFragment(ChatFragment.newInstance(user));
            }
        } else {
            if (requestCode == 9543 && resultCode == Activity.RESULT_OK) {
                // The new filters replace the old ones. All loaded data and index are reset, so
                // getContacts sends a fresh first page, and notifyDataSetChanged shows the cleared
                // list until the response arrives.
                filters = data.getBundleExtra(Constants.EXTRAS);
                if (filters != null) {
                    fSkills = filters.getStringArrayList(Constants.SKILLS);
                    fLabels = filters.getStringArrayList(Constants.LABELS);
                    fLangs = filters.getStringArrayList(Constants.LANGUAGES);

                    org = filters.getString(Constants.ORGS);
                    freelance = filters.getString(Constants.FREELANCE);
                    location = filters.getString(Constants.LOCATION);
                    portfolio = filters.getString(Constants.PORTFOLIO);

                    contacts.clear();
                    allContacts.clear();
                    locationsMap.clear();
                    locationsList.clear();
                    index = 0;

                    // A new result always opens in list view.
                    if (mapView) {
                        mapView = false;
                        mapBtn.setIcon(R.drawable.vector_location);
                        recyclerView.setVisibility(View.VISIBLE);
                        mapContainer.setVisibility(View.GONE);
                    }

                    getContacts();
                    adapter.notifyDataSetChanged();
                }
            }

            // SEARCH_OK carries a new search. A role search clears name, which makes the
            // next fetch use role, place and bounds. A name-only search keeps the previous role
            // and bounds.
            if (resultCode == SearchActivity.SEARCH_OK) {
                Bundle extras = data.getBundleExtra(Constants.EXTRAS);
                if (extras != null) {
                    if(extras.containsKey(Constants.SKILLS)) {
                        role = extras.getString(Constants.SKILLS);
                        place = extras.getString(Constants.LOCATION);
                        bounds = extras.getString(Constants.LAT_LONG);
                        name = null;
                    } else {
                        name = extras.getString(Constants.USER);
                    }

                    // This is the same reset as for filters: with the lists cleared and index at
                    // 0, getContacts starts again from the first page.
                    contacts.clear();
                    allContacts.clear();
                    locationsMap.clear();
                    locationsList.clear();
                    index = 0;

                    if (mapView) {
                        mapView = false;
                        mapBtn.setIcon(R.drawable.vector_location);
                        recyclerView.setVisibility(View.VISIBLE);
                        mapContainer.setVisibility(View.GONE);
                    }

                    getContacts();
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void cleanFilters() {
        fSkills = null;
        fLabels = null;
        fLangs = null;
        org = null;
        freelance = null;
        location = null;
        portfolio = null;
    }

    public void showMessage(String err, final View v) {
        Snackbar.make(refreshLayout, err, Snackbar.LENGTH_LONG).show();
    }

    /**
     * This makes the list visible again. getFirstResponse's empty branch runs after this call and
     * hides the list, so that order must be kept.
     */
    public void hideLoading() {
        loading.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    public void showLoading() {
        recyclerView.setVisibility(View.GONE);
        emptyResults.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
    }

    /**
     * A null user does nothing. A finished plan period starts a plan refresh in the background,
     * but the checks below still use the plan as it stands now.
     */
    private void showConnectDialog(User u, int type) {
        if (u != null) {
            Plan plan = BlinkApplication.getPlan();
            if (plan.isPeriodFinished())
                api.plan().enqueue(BlinkApplication.keepPlan);

            // An urgent message to a user already tracked needs the urgent-message feature. Every
            // other case, including an urgent message to an untracked user, counts against
            // connection requests. When a check fails, the plan-exceeded dialog opens instead of
            // the connect dialog.
            if(type == ConnectDialog.CONNECT_TYPE_URGENT_MESSAGE && BlinkApplication.getCurrentUser().hasTrackee(u.id)) {
                if (!plan.can(Plan.PLAN_LIMIT_SEND_URGENT_MESSAGE)) {
                    PlanExceededDialog planExceededDialog = PlanExceededDialog.newInstance(getResources().getString(R.string.feature_not_available));
                    planExceededDialog.setTargetFragment(this, 0);
                    planExceededDialog.show(getFragmentManager(), "fragment_plan_exceeded");
                    return;
                }
            } else {
                if (!plan.can(Plan.PLAN_LIMIT_NUM_OF_CONNECTION_REQUESTS)) {
                    PlanExceededDialog planExceededDialog = PlanExceededDialog.newInstance(getResources().getString(R.string.plan_exceeded_connections));
                    planExceededDialog.setTargetFragment(this, 0);
                    planExceededDialog.show(getFragmentManager(), "fragment_plan_exceeded");
                    return;
                }
            }

            ConnectDialog connectDialog = ConnectDialog.newInstance(u, type);
            connectDialog.setTargetFragment(this, 0);
            connectDialog.show(getFragmentManager(), "fragment_connect");
        }
    }

    /**
     * Animates the camera one zoom level in. googleMap is assigned in getFirstResponse's map-ready
     * callback.
     */
    @OnClick(R.id.zoom_in)
    public void zoomMapIn() {
        googleMap.animateCamera(CameraUpdateFactory.zoomIn());
    }

    @OnClick(R.id.zoom_out)
    public void zoomMapOut() {
        googleMap.animateCamera(CameraUpdateFactory.zoomOut());
    }

    @Override
    public String getTitle() {
        // Members mode is titled shared connections, contacts mode contacts, and any other mode
        // network.
        if (mode.equals(CONTACTS_MODE))
            return getString(R.string.title_contacts);
        if (mode.equals(MEMBERS_MODE))
            return getString(R.string.shared_connections);
        else
            return getString(R.string.title_network);
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    /**
     * Sends a connect request for u with sta set to 1. The pressed button shows its loading state
     * until the reply arrives.
     */
    private void instantConnect(final User u, final ButtonWithLoading bwl) {
        Request connect = new Request();
        connect.usr = u.id;
        connect.sta = 1;

        if (bwl != null)
            bwl.startLoading();

        final ContactsListFragment self = this;
        api.connect(connect.mapalize()).enqueue(new Callback<RequestsResponse>() {
            @Override
            public void onResponse(Call<RequestsResponse> call, Response<RequestsResponse> response) {
                bwl.stopLoading();
                // The reply is used only when it carries both requests and users, and then only
                // their first elements. An approved request moves the user from pending to
                // tracked. The returned user replaces the row with the same id, and the
                // InstantConnectDialog that opens next reports back through onActivityResult under
                // INSTANT_CONNECT_DIALOG.
                if (response.isSuccessful() && response.body().requests != null && response.body().users != null) {
                    Request request = response.body().requests.get(0);
                    User user = response.body().users.get(0);

                    if (request.isApproved()) {
                        BlinkApplication.getCurrentUser().removePendingTrackee(user.id);
                        BlinkApplication.getCurrentUser().addTrackee(user.id, user);
                    }

                    for(int i=0; i<contacts.size(); i++)
                        if(contacts.get(i).id.equals(user.id)) {
                            contacts.set(i, user);
                            adapter.notifyItemChanged(i);
                            break;
                        }

                    InstantConnectDialog instantConnectDialog = InstantConnectDialog.newInstance(user);
                    instantConnectDialog.setTargetFragment(self, 0);
                    instantConnectDialog.show(getFragmentManager(), "fragment_connect");
                }
            }

            @Override
            public void onFailure(Call<RequestsResponse> call, Throwable t) {
                Log.d("LOG", "ERROR while trying to send instant connect");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarding resume, pause, destroy, save and low-memory to the MapView keeps it in step
        // with the fragment.
        map.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        map.onDestroy();

        // Retrofit reports a cancelled call through onFailure, and that callback checks isAdded
        // before touching any views.
        if (callUsers != null) {
            callUsers.cancel();
            callUsers = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        map.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        map.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        map.onLowMemory();
    }

    /**
     * The single marker tapped last. MapClusterAdapter builds its info window from this item.
     */
    private MapCluster clusterClicked;

    @Override
    public boolean onClusterClick(Cluster<MapCluster> cluster) {
        // Tapping a group zooms in one level. Returning true consumes the tap, so the group opens
        // no info window.
        googleMap.animateCamera(CameraUpdateFactory.zoomIn());
        return true;
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<MapCluster> cluster) {

    }

    @Override
    public boolean onClusterItemClick(MapCluster item) {
        // Returning false lets the default marker handling open the info window. clusterClicked
        // must be set first, because getInfoWindow reads it.
        clusterClicked = item;
        return false;
    }

    /**
     * firstInfoWindow stays true until a window with a thumbnail has been shown. loadingPicasso is
     * the marker being redrawn after an image load, so getInfoWindow can return without binding
     * again.
     */
    private boolean firstInfoWindow = true;
    private Marker loadingPicasso;

    @Override
    public void onClusterItemInfoWindowClick(MapCluster item) {
        // A masked location leads to the upgrade flow. Otherwise the profile opens only if the
        // user is among those already loaded.
        if (!item.getLocation().isMasked()) {
            User u = null;

            for (User user : allContacts) {
                if (user.id.equals(item.getUserId())) {
                    u = user;
                    break;
                }
            }

            if (u != null) {
                UserLocation location = locationsMap.get(item.getUserId());
                activity.addFragment(ProfileFragment.newInstance(u, location), null);
            }
        } else
            BlinkApplication.app().upgrade(getActivity(), null);
    }

    /**
     * One view is inflated and reused for every info window. The map draws the window as a static
     * image, so a redraw has to be forced with marker.showInfoWindow() once async data arrives.
     */
    private class MapClusterAdapter implements GoogleMap.InfoWindowAdapter {
        /**
         * A single view is inflated once and rebound on every call.
         */
        private final View myContentsView;

        MapClusterAdapter() {
            myContentsView = activity.getLayoutInflater().inflate(R.layout.view_map_cluster_info, null);
        }

        @Override
        public View getInfoContents(final Marker marker) {
            // Returning null here leaves the whole window to getInfoWindow, which always returns a
            // view.
            return null;
        }

        /**
         * Rebinds the shared view for the last tapped item. The map copies the view when this
         * returns, so data that arrives later needs another showInfoWindow to appear.
         */
        @Override
        public View getInfoWindow(final Marker marker) {
            TextView mName = ((TextView) myContentsView.findViewById(R.id.contact_name));
            TextView mPosition = ((TextView) myContentsView.findViewById(R.id.contact_description));
            ImageView mPic = ((ImageView) myContentsView.findViewById(R.id.contact_picture));
            TextView mTimestamp = ((TextView) myContentsView.findViewById(R.id.contact_timestamp));
            RelativeLayout mBottomLayout = ((RelativeLayout) myContentsView.findViewById(R.id.contact_location_time));
            CustomFontTextView upgrade = ((CustomFontTextView) myContentsView.findViewById(R.id.upgrade_button));
            ImageView locationIcon = ((ImageView) myContentsView.findViewById(R.id.location_icon));

            // A redraw requested by the Picasso callback returns the view as it is, now holding
            // the loaded image, and clears the marker so the next opening binds again. Without
            // this early return, each redraw would start another load.
            if(loadingPicasso != null && loadingPicasso.getId().equals(marker.getId())) {
                loadingPicasso = null;
                return myContentsView;
            }

            // The same view is reused, so changes left over from a masked window are undone first.
            upgrade.setVisibility(View.GONE);
            mPosition.setVisibility(View.VISIBLE);
            mBottomLayout.setVisibility(View.VISIBLE);

            User author = null;

            // With no tapped item, author stays null and the view keeps its earlier text.
            if (clusterClicked != null) {
                if (!clusterClicked.getLocation().isMasked()) {
                    for (User user : allContacts) {
                        if (user.id.equals(clusterClicked.getUserId())) {
                            author = user;
                            break;
                        }
                    }

                    // A user missing from allContacts is fetched. Once the user is added,
                    // showInfoWindow runs this method again and finds them. Until then the window
                    // shows a loading name and the placeholder image.
                    if (author == null) {
                        api.user(clusterClicked.getUserId()).enqueue(new Callback<UsersResponse>() {
                            @Override
                            public void onResponse(Call<UsersResponse> call, Response<UsersResponse> response) {
                                if (response.isSuccessful()) {
                                    UsersResponse userResponse = response.body();
                                    allContacts.add(userResponse.user);
                                    marker.showInfoWindow();
                                } else {
                                    Log.d("LOG", "ERROR");
                                }
                            }

                            @Override
                            public void onFailure(Call<UsersResponse> call, Throwable t) {
                                Log.d("LOG", "ERROR " + t.getMessage());
                            }
                        });

                        mName.setText(R.string.loading);
                        mPosition.setText("");

                        Picasso.with(activity).cancelRequest(mPic);
                        mPic.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.vector_user_placeholder));
                    }
                } else {
                    mName.setText(R.string.premium_only);

                    Picasso.with(activity).cancelRequest(mPic);
                    mPic.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.vector_user_placeholder));
                    upgrade.setVisibility(View.VISIBLE);
                    mPosition.setVisibility(View.GONE);
                    mBottomLayout.setVisibility(View.GONE);
                }
            }

            // The location icon shows only when a user is bound below.
            locationIcon.setVisibility(View.GONE);

            if (author != null) {
                mName.setText(author.getFullName());
                mPosition.setText(author.getPosition());

                String thumb = UrlHelper.getThumbnail(author.id, author.pic);
                if (!TextUtils.isEmpty(thumb)) {
                    // The first window with a thumbnail shows the placeholder and reopens itself
                    // after 100 ms. The Timer runs on its own thread, hence runOnUiThread. That
                    // second call finds firstInfoWindow false and loads the image through Picasso.
                    if (firstInfoWindow) {
                        firstInfoWindow = false;
                        mPic.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.vector_user_placeholder));
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        marker.hideInfoWindow();
                                        marker.showInfoWindow();
                                    }
                                });
                            }
                        }, 100);
                    } else {
                        // loadingPicasso is set before the load so that the redraw from either
                        // callback hits the early return above and keeps the image.
                        loadingPicasso = marker;
                        Picasso.with(activity).load(thumb).fit().transform(new CircularTransform()).centerCrop().placeholder(R.drawable.vector_user_placeholder).into(mPic, new com.squareup.picasso.Callback() {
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
                } else
                    mPic.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.vector_user_placeholder));

                locationIcon.setVisibility(View.VISIBLE);
                // The time shown comes from the tapped item's location, not from the user.
                mTimestamp.setText(DateUtils.timeSince(clusterClicked.getLocation().ts));
            }

            return myContentsView;
        }
    }

    /**
     * Draws the markers as generated circles: single users tinted by their relation to the current
     * user, groups as a circle with the group size written on it.
     */
    private class MapClusterRenderer extends DefaultClusterRenderer<MapCluster> {

        public MapClusterRenderer(Context context, GoogleMap map, ClusterManager<MapCluster> clusterManager) {
            super(context, map, clusterManager);
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Two or more items render as a group; a lone user keeps its own marker.
            return cluster.getSize() > 1;
        }

        @Override
        protected void onBeforeClusterItemRendered(MapCluster item, MarkerOptions markerOptions) {
            // The checks run in order: the current user is green, a masked location black, a
            // tracked user grey and anyone else the accent color. Groups pass -1 below, which
            // tells drawableToBitmap to draw a count instead of a tint.
            int id = Preferences.getUserId().equals(item.getUserId()) ? R.color.green_accept : item.getLocation().isMasked() ? R.color.black : BlinkApplication.getCurrentUser().hasTrackee(item.getUserId()) ? R.color.grey : R.color.colorAccent;
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(drawableToBitmap(ContactsListFragment.this.getContext().getResources(), R.drawable.blue_circle, id, null)));
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<MapCluster> cluster, MarkerOptions markerOptions) {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(drawableToBitmap(ContactsListFragment.this.getContext().getResources(), R.drawable.blue_circle, -1, "" + cluster.getSize())));
        }

        /**
         * A BitmapDrawable is returned unchanged, with no tint and no text. Any other drawable is
         * drawn into a new square bitmap, 10 dp wide in the given color for a user marker, or
         * three times the width of the count's text for a group.
         */
        public Bitmap drawableToBitmap(Resources resources, int resId, int color, String text) {
            Drawable drawable = resources.getDrawable(resId);

            float density = resources.getDisplayMetrics().density;

            Bitmap bitmap = null;

            Paint p = new Paint();
            Rect bounds = new Rect();

            if (drawable instanceof BitmapDrawable)
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            else {
                // At density 2 a user marker is 20 px square.
                int square = (int) (10 * density);

                if (color != -1) {
                    drawable.setColorFilter(resources.getColor(color), PorterDuff.Mode.SRC);
                } else {
                    p.setColor(Color.WHITE);
                    p.setTextSize(10 * density);
                    p.setAntiAlias(true);
                    p.setStyle(Paint.Style.FILL);
                    p.setTextAlign(Paint.Align.CENTER);

                    // A one-digit count is measured with a bar on each side, so small counts still
                    // produce a usable size.
                    String measured = text;
                    if (text.length() == 1)
                        measured = "|" + text + "|";

                    p.getTextBounds(measured, 0, measured.length(), bounds);

                    // The square is three text widths across, which leaves room for the ring and
                    // the inner circle.
                    square = bounds.width() * 3;

                    drawable.setColorFilter(0x60FFFFFF, PorterDuff.Mode.SRC);
                }

                bitmap = Bitmap.createBitmap(square, square, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());

                drawable.draw(canvas);

                if (text != null) {
                    drawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC);

                    // The black inner circle runs from 0.6 to 2.4 text widths, leaving 0.6 widths
                    // on each side of the 3-width square, so it sits in the center. A text width
                    // of 10 gives a 30 px square and a circle from 6 to 24.
                    float size = (float) (bounds.width() * 1.2);
                    drawable.setBounds((int) (size / 2), (int) (size / 2), (int) (size * 2), (int) (size * 2));

                    drawable.draw(canvas);

                    // x is the center because the paint aligns text to the center. Subtracting
                    // half of descent plus ascent from half the height centers the glyphs
                    // vertically.
                    canvas.drawText(text, square / 2, (int) (canvas.getHeight() / 2 - (p.descent() + p.ascent()) / 2), p);
                }
            }

            return bitmap;
        }
    }
}
