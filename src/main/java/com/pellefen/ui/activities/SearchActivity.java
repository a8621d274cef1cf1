/*
 * Lets the user search contacts either by name or by role plus location, then hands the criteria
 * back to the caller or shows them in a contacts list. The two kinds of search exclude each other:
 * typing a name clears role and location, while choosing a role or typing a location clears the
 * name. The location box feeds a place autocomplete adapter, and picking a suggestion fetches its
 * viewport on a background thread into latLngBounds. Every change runs validateFields, which shows
 * the accept menu item only when a search is complete, and doSearch builds the extras bundle from
 * the current fields.
 */
package com.pellefen.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.pellefen.BlinkApplication;
import com.pellefen.R;
import com.pellefen.db.table.TagsTable;
import com.pellefen.network.model.user.Plan;
import com.pellefen.network.model.user.Tag;
import com.pellefen.ui.BaseActivity;
import com.pellefen.ui.adapters.CustomFontSpinnerAdapter;
import com.pellefen.ui.adapters.PlaceAutocompleteAdapter;
import com.pellefen.ui.fragments.ContactsListFragment;
import com.pellefen.ui.fragments.dialogs.PlanExceededDialog;
import com.pellefen.ui.views.CustomFontAutocompleteTextView;
import com.pellefen.ui.views.CustomFontEditText;
import com.pellefen.util.Constants;
import com.pellefen.util.Geocoder;
import com.pellefen.util.StringUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity
        implements PlaceAutocompleteAdapter.onPrediction, GoogleApiClient.OnConnectionFailedListener  {

    /**
     * Result code returned with the search extras when the activity was started for a result.
     */
    public static final int SEARCH_OK = 1001;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.search_role)
    AppCompatSpinner role;
    @BindView(R.id.search_location)
    CustomFontAutocompleteTextView location;
    @BindView(R.id.search_name)
    CustomFontEditText name;
    @BindView(R.id.search_form)
    ScrollView searchFormView;
    @BindView(R.id.close_name)
    ImageView cname;
    @BindView(R.id.close_location)
    ImageView cloc;
    @BindView(R.id.progress_bar)
    ProgressBar pb;
    private String mode;
    private List<Tag> rolesList;
    private CustomFontSpinnerAdapter rolesAdapter;
    private PlaceAutocompleteAdapter placesAdapter;
    /**
     * This activity, for use inside the anonymous listeners.
     */
    private SearchActivity this_instance;
    /**
     * Viewport of the chosen place. It stays null until a suggestion is picked and its lookup
     * finishes, and it is reset when the location is cleared or edited away from lastAddress.
     */
    private LatLngBounds latLngBounds;
    private Geocoder geocoder;
    private GoogleApiClient googleApiClient;
    /**
     * Accept button, created hidden in onCreateOptionsMenu and shown or hidden by validateFields.
     */
    private MenuItem acpBtn;
    private String placeId;
    /**
     * Description of the last picked suggestion; locationChanged compares the field's text with it
     * to tell a picked place from user edits.
     */
    private String lastAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);

        this_instance = this;

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mode = getIntent().getStringExtra(Constants.MODE);


        TextView searchTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // NETWORK_MODE gets the general search title, and any other mode gets the contacts title.
        if (mode.equals(ContactsListFragment.NETWORK_MODE)) searchTitle.setText(R.string.title_search);
        else searchTitle.setText(R.string.title_search_contacts);

        setTitle("");

        List<String> spinnerArray = new ArrayList<String>();
        // Position 0 is the prompt string, so spinner position p maps to rolesList.get(p - 1); for
        // example, position 3 is the third role by weight.
        spinnerArray.add(app.getResources().getString(R.string.search_role));

        // Role tags from the local database, heaviest weight first.
        rolesList = app.getDB().getTagsByType(Tag.ROLE, TagsTable.WEIGHT + " DESC");
        for (Tag tag : rolesList) {
            spinnerArray.add(StringUtils.capitalize(tag.label));
        }

        rolesAdapter = new CustomFontSpinnerAdapter(this, android.R.layout.simple_list_item_1, spinnerArray);

        role.setAdapter(rolesAdapter);
        role.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A real role (position above 0) clears the name. The prompt at 0 only
                // revalidates, so resetting the spinner in clearRoleLocation does not in turn
                // clear the name.
                if (i > 0) clearName();
                validateFields();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        placesAdapter = new PlaceAutocompleteAdapter(this);
        location.setAdapter(placesAdapter);
        location.setOnItemClickListener(mAutocompleteClickListener);

        name.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyboard's search key searches only when the accept button is visible,
                    // that is, when the last validation passed; otherwise the event is left
                    // unhandled.
                    if (acpBtn.isVisible()) {
                        this_instance.doSearch();
                        handled = true;
                    }
                }
                return handled;
            }
        });

        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Only non-empty text clears role and location. clearName's setText("") arrives
                // here with length 0, so it does not undo the role or location that caused it.
                if (charSequence.length() != 0) clearRoleLocation();
                if (charSequence.length() > 0) cname.setVisibility(View.VISIBLE);
                else cname.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        searchFormView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Tapping the form outside a field hides the soft keyboard; the up event is
                // consumed.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void predictions(final boolean hasPredictions) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hasPredictions) {
                    cloc.setVisibility(View.GONE);
                    pb.setVisibility(View.VISIBLE);
                } else {
                    cloc.setVisibility(View.VISIBLE);
                    pb.setVisibility(View.GONE);
                }
            }
        });
    }

    @OnTextChanged(R.id.search_location)
    void locationChanged() {
        String text = location.getText().toString().trim();
        if (text.length() > 0) {
            // Other text than the chosen place's drops its bounds until a place is chosen again;
            // clearName validates the fields.
            if (!text.equals(lastAddress)) latLngBounds = null;
            clearName();
            cloc.setVisibility(View.VISIBLE);
            // A new filter is requested only when the text differs from the picked suggestion, so
            // the selection's own text does not restart autocomplete.
            if(placesAdapter != null && !text.equals(lastAddress)) placesAdapter.setNewPlaceFilter(text, "(regions)", this);
        } else {
            // Empty text stops any pending autocomplete request and hides the clear icon; clearLoc
            // and clearRoleLocation reach this branch through their setText("").
            placesAdapter.cancelTimerTask(this);
            cloc.setVisibility(View.GONE);
        }
    }

    /**
     * Listener that handles selections from suggestions from the AutoCompleteTextView that displays Place suggestions.
     * Gets the place id of the selected item and looks up its viewport on a background thread.
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            // Stores the place id and description. While the field's text equals this description,
            // locationChanged keeps the bounds and starts no new filter.
            final Geocoder.Place item = (Geocoder.Place) placesAdapter.getItem(position);
            placeId = item.getId();
            lastAddress = item.getDescription();
            // Stops a pending autocomplete request that was started while typing.
            if(placesAdapter != null) placesAdapter.cancelTimerTask(this_instance);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(content.getWindowToken(), 0);

            final Geocoder geocoder = new Geocoder(this_instance);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The network lookup runs off the UI thread. validateFields is then posted
                    // back so the accept button reflects the new bounds, and the button stays
                    // hidden if the lookup returned null.
                    LatLngBounds bounds = geocoder.getViewportFromGooglePlaces(placeId);

                    latLngBounds = bounds;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            validateFields();
                        }
                    });
                }
            }).start();
        }
    };

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e("LOG", "Google Places API connection failed with error code: " + connectionResult.getErrorCode());

        // Reports the error code both in the log and to the user.
        Toast.makeText(this,
                "Google Places API connection failed with error code:" +
                        connectionResult.getErrorCode(),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Used when a name is typed: resets the spinner to the prompt and empties the location text
     * and its bounds.
     */
    private void clearRoleLocation() {
        role.setSelection(0);
        location.setText("");
        latLngBounds = null;
        validateFields();
    }

    @OnClick(R.id.close_location)
    public void clearLoc() {
        location.setText("");
        latLngBounds = null;
        validateFields();
    }

    @OnClick(R.id.close_name)
    public void clearName() {
        name.setText("");
        validateFields();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.accept_button_menu, menu);

        acpBtn = menu.findItem(R.id.action_accept);
        acpBtn.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_accept) doSearch();
        else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }

        return true;
    }

    public void doSearch() {
        // Revalidates first, so a call without a complete search does nothing.
        if (validateFields()) {
            if(mode.equals(ContactsListFragment.NETWORK_MODE)) {
                Plan plan = app.getPlan();
                if (plan != null) {
                    // An expired plan period starts an asynchronous plan refresh; the limit check
                    // below still uses the current Plan object.
                    if (plan.isPeriodFinished()) app.getApi().plan().enqueue(BlinkApplication.keepPlan);
                    // When no more searches are allowed, a dialog is shown and the activity stays
                    // open; when no plan is loaded, the check is skipped.
                    if (!plan.can(Plan.PLAN_LIMIT_NUM_OF_SEARCHES)) {
                        PlanExceededDialog.newInstance(getResources().getString(R.string.plan_exceeded_searches))
                                .show(getSupportFragmentManager(), "fragment_plan_exceeded");
                        return;
                    }
                }
            }

            Bundle extras = new Bundle();
            extras.putString(Constants.MODE, mode);
            // An empty name means a role search. The spinner position is shifted by one to skip
            // the prompt, so position 2 sends rolesList.get(1).id, along with the location text
            // and coordinates derived from the viewport.
            if(TextUtils.isEmpty(name.getText())) {
                extras.putString(Constants.SKILLS, rolesList.get(role.getSelectedItemPosition() - 1).id);
                extras.putString(Constants.LOCATION, location.getText().toString());
                extras.putSerializable(Constants.LAT_LONG, StringUtils.getLatLongFromBounds(latLngBounds));
            } else extras.putString(Constants.USER, name.getText().toString());

            // When started for a result, the bundle goes back under Constants.EXTRAS with
            // SEARCH_OK; otherwise a ContactsListFragment is created with the extras and added to
            // the fragment container.
            if(getCallingActivity() != null) {
                Intent intent = new Intent();
                intent.putExtra(Constants.EXTRAS, extras);
                setResult(SEARCH_OK, intent);
            } else {
                ContactsListFragment fragment = ContactsListFragment.newInstance(extras);

                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, fragment)
                        .commit();
            }

            finish();
        }

    }

    /**
     * Valid when a name is entered, or else when a role is chosen, the location text is non-empty
     * and its bounds are known. For example, a chosen role and typed text with no suggestion
     * picked leaves the button hidden.
     */
    private boolean validateFields() {
        boolean action = true;
        if (TextUtils.isEmpty(name.getText())) {
            if (role.getSelectedItemPosition() == 0 || latLngBounds == null || TextUtils.isEmpty(location.getText())) action = false;
        }

        acpBtn.setVisible(action);

        return action;
    }
}
