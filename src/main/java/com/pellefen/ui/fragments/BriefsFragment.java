/*
 * Shows a list of briefs split into received and sent tabs, with the sent tab only for editor
 * users. Briefs are loaded from the API for the selected tab and shown through BriefsAdapter, or
 * an empty-state panel when there are none. allbriefs keeps the last loaded list while briefs
 * holds what the adapter shows, which the toolbar text watcher narrows by title, location or first
 * role tag. index acts as a load gate: getBriefs fetches only when it is 0, and reload and tab
 * selection reset it. Horizontal swipes switch tabs, and tapping a row opens its detail with the
 * owner's user record.
 */
package com.pellefen.ui.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellefen.BlinkApplication;
import com.pellefen.R;
import com.pellefen.interfaces.OnItemClickListener;
import com.pellefen.network.api.APIManager;
import com.pellefen.network.api.BlinkError;
import com.pellefen.network.model.Brief;
import com.pellefen.network.model.response.BriefsResponse;
import com.pellefen.network.model.user.Tag;
import com.pellefen.network.model.user.User;
import com.pellefen.ui.BaseFragment;
import com.pellefen.ui.adapters.BriefsAdapter;
import com.pellefen.ui.views.ButtonWithLoading;
import com.pellefen.ui.views.CustomFontEditText;
import com.pellefen.ui.views.TouchyRecyclerView;
import com.pellefen.util.Preferences;
import com.pellefen.util.SwipeDetector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BriefsFragment extends BaseFragment implements TabLayout.OnTabSelectedListener, OnItemClickListener, SwipeDetector.onSwipedListener {

    @BindView(R.id.tabs)
    TabLayout                   tabs;

    @BindView(R.id.briefs_list)
    TouchyRecyclerView          recyclerView;

    @BindView(R.id.progress_overlay)
    RelativeLayout              loading;

    @BindView(R.id.empty_results)
    ScrollView                  emptyResults;

    @BindView(R.id.empty_results_image)
    ImageView                   noResultsImage;

    @BindView(R.id.empty_results_title)
    TextView                    noResultsTitle;

    @BindView(R.id.empty_results_subtitle)
    TextView                    noResultsSubTitle;

    @BindView(R.id.empty_results_button)
    ButtonWithLoading           noResultsButton;

    @BindView(R.id.card_container)
    LinearLayout                emptyCard;

    private MenuItem            searchBTN;
    private MenuItem            clearBTN;
    private TextWatcher         textWatcher;
    private CustomFontEditText  filterText;

    private SwipeDetector       swipeDetectorEmpty;

    private BriefsAdapter       adapter;
    /**
     * Unfiltered copy of the last successful load; the text watcher rebuilds briefs from it on
     * each change.
     */
    private List<Brief>         allbriefs                   = new ArrayList<>();
    /**
     * The list passed to the adapter. It is replaced on each load and cleared and refilled while
     * filtering.
     */
    private List<Brief>         briefs                      = new ArrayList<>();
    private List<User>          users                       = new ArrayList<>();

    /**
     * Sent with every briefs request; onCreateView sets its values before the first load.
     */
    private ArrayList<String>   statusesFilter              = new ArrayList<>();

    /**
     * The request in flight. It is kept so a new load can cancel it and the failure callback can
     * tell whether it is still current.
     */
    private Call<BriefsResponse> call;

    /**
     * True while the received tab is shown. It decides which kind reload fetches and how rows and
     * detail pages are built.
     */
    private boolean             recvd;
    /**
     * Count of briefs from the last load; getBriefs does nothing while it is non-zero.
     */
    private int                 index;
    LinearLayout                layout;


    public static BriefsFragment newInstance() {
        return new BriefsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = (LinearLayout) inflater.inflate(R.layout.fragment_briefs, container, false);
        ButterKnife.bind(this, layout);

        TabLayout.Tab tab = tabs.newTab();
        tab.setText(getResources().getString(R.string.received));
        tab.setCustomView(R.layout.view_tab_title);
        tabs.addTab(tab);

        // Only editors get a sent tab, and with no current user the fragment shows only received
        // briefs.
        boolean hasSentTab = BlinkApplication.getCurrentUser() != null ? BlinkApplication.getCurrentUser().isEditor() : false;

        if(hasSentTab) {
            tab = tabs.newTab();
            tab.setText(getResources().getString(R.string.sent));
            tab.setCustomView(R.layout.view_tab_title);
            tabs.addTab(tab);
            // Tabs are selected before addOnTabSelectedListener is called, so these selections do
            // not trigger onTabSelected. The initial load comes from the explicit getBriefs call
            // below.
            tab.select();
            recvd = false;

            // Swipe handling is set only when a second tab exists, so onSwipe can always reach tab
            // 1.
            recyclerView.setSwipedListener(this);
            swipeDetectorEmpty = new SwipeDetector(this);
            emptyCard.setOnTouchListener(swipeDetectorEmpty);
        } else {
            tab.select();
            recvd = true;
        }

        tabs.addOnTabSelectedListener(this);

        setHasOptionsMenu(true);

        // Built after recvd is set, so the adapter starts in the selected tab's mode.
        adapter = new BriefsAdapter(briefs, users, recvd, activity, this, recyclerView);

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // clearBTN is set in onCreateOptionsMenu, so filtering runs only once the options
                // menu exists.
                if(clearBTN != null) {
                    clearBTN.setVisible(filterText.getText().length() > 0);
                    briefs.clear();

                    // Filtering starts at two characters; with zero or one character every loaded
                    // brief is shown. For "ca", a brief matches when its lowercased title or
                    // location contains "ca". Failing that, it matches when the label of the tag
                    // for its first source's first role contains "ca".
                    if(filterText.getText().length() > 1) {
                        String val = filterText.getText().toString().toLowerCase();
                        for(Brief brief:allbriefs)
                            if(brief.title.toLowerCase().contains(val) || brief.getWhere().toLowerCase().contains(val))
                                briefs.add(brief);
                            else if( brief.sources.size() > 0 && brief.sources.get(0).roles.size() > 0) {
                                Tag t = BlinkApplication.getDB().getTag(brief.sources.get(0).roles.get(0));
                                if(t != null && t.label.contains(val))
                                    briefs.add(brief);
                            }
                    } else
                        briefs.addAll(allbriefs);

                    // An empty filter result shows the no-results panel with search-specific text
                    // instead of the per-tab messages of refreshBriefs.
                    if(briefs.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        emptyResults.setVisibility(View.VISIBLE);

                        noResultsTitle.setText(R.string.no_briefs_result);
                        noResultsSubTitle.setText(R.string.no_briefs_result_desc);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyResults.setVisibility(View.GONE);
                        adapter.refreshItems(briefs, users, recvd, true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        // The filter field belongs to the activity toolbar rather than this layout, so the watcher
        // is removed again in onDestroyView.
        filterText = (CustomFontEditText) activity.findViewById(R.id.toolbar_edit);
        filterText.addTextChangedListener(textWatcher);

        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);

        statusesFilter = new ArrayList<>(Arrays.asList("2", "0", "1", "3"));

        // The kind matches the tab that was selected.
        getBriefs(hasSentTab ? Brief.SENT : Brief.RECEIVED);

        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The toolbar field outlives this view. Without removal, the watcher would keep updating
        // views that are gone.
        filterText.removeTextChangedListener(textWatcher);
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.title_briefs);
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items already in the menu so only this fragment's search and close actions
        // remain.
        menu.clear();

        inflater.inflate(R.menu.menu_briefs, menu);

        searchBTN               = menu.findItem(R.id.action_search);
        clearBTN                = menu.findItem(R.id.action_close);
        // Close stays hidden until the watcher sees text.
        clearBTN.setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_search:
                activity.setTitleEditMode(true);
                searchBTN.setVisible(false);
                // Clearing the text fires the watcher, which restores the full loaded list.
                filterText.setText("");
                return true;

            case R.id.action_close:
                filterText.setText("");
                return true;

            default:
                return false;
        }
    }

    @Override
    public void OnTitleEditModeChanged() {
        filterText.setText("");
    }

    public boolean isOnReceived() { return recvd;  }

    //reload data
    public void reload() {
        // Resetting the gate lets getBriefs fetch again for the current tab.
        index = 0;
        getBriefs(recvd ? Brief.RECEIVED : Brief.SENT);
    }

    // loads the briefs of the given kind (Brief.RECEIVED or Brief.SENT)
    private void getBriefs(final int kind) {
        // Loads only when index is 0. After a non-empty load index holds its size, so with 12
        // briefs loaded, further calls do nothing until reload or a tab change resets it. An empty
        // result leaves index at 0.
        if(index == 0) {
            // Cancelling keeps an earlier request's results from arriving; Retrofit reports a
            // cancelled call through onFailure.
            if(call != null)
                call.cancel();

            // Leaves search mode and hides close, so a fresh list is not shown under an old
            // filter.
            activity.setTitleEditMode(false);
            if(clearBTN != null)
                clearBTN.setVisible(false);

            showLoading();

            // The kind is sent to the API as its decimal text.
            call = api.briefs("" + kind, statusesFilter);

            call.enqueue(new Callback<BriefsResponse>() {
                @Override
                public void onResponse(Call<BriefsResponse> call, Response<BriefsResponse> response) {
                    BriefsFragment.this.call = null;

                    hideLoading();

                    if(response.isSuccessful()) {
                        BriefsResponse data = response.body();
                        briefs = data.briefs;
                        // allbriefs is a separate list, so the watcher can clear briefs without
                        // losing the loaded data.
                        allbriefs = new ArrayList<>();
                        allbriefs.addAll(BriefsFragment.this.briefs);
                        users = data.users;
                    } else {
                        BlinkError error = APIManager.getLastError();

                        Log.d("LOG", "error: " + (error != null ? error.getDescr() : ""));

                        briefs = new ArrayList<>();
                        allbriefs = new ArrayList<>();
                    }

                    index = briefs.size();
                    refreshBriefs(kind);
                }

                @Override
                public void onFailure(Call<BriefsResponse> call, Throwable t) {
                    // A cancelled request also ends here. Only the current request may clear the
                    // lists and hide the loading overlay.
                    if(call == BriefsFragment.this.call) {
                        BriefsFragment.this.call = null;

                        Log.d("LOG", "ERROR: " + t.getMessage());

                        hideLoading();

                        briefs = new ArrayList<>();
                        allbriefs = new ArrayList<>();
                        index = briefs.size();

                        refreshBriefs(kind);
                    }
                }
            });
        }
    }

    public void refreshBriefs(int kind) {
        // A response can arrive after the fragment is detached, and nothing is touched then.
        if(isAdded()) {
            if(briefs.size() == 0) {
                searchBTN.setVisible(false);
                recyclerView.setVisibility(View.GONE);
                emptyResults.setVisibility(View.VISIBLE);

                // The message texts follow the requested kind.
                noResultsTitle.setText(kind == Brief.SENT ? R.string.no_briefs_sent : R.string.no_briefs_receieved);
                noResultsSubTitle.setText(kind == Brief.SENT ? R.string.no_briefs_sent_desc : R.string.no_briefs_receieved_desc);
            } else {
                searchBTN.setVisible(true);
                recyclerView.setVisibility(View.VISIBLE);
                emptyResults.setVisibility(View.GONE);
                // The adapter's received mode comes from the kind that was loaded.
                adapter.refreshItems(briefs, users, kind == Brief.RECEIVED, true);
            }
        }
    }

    public void hideLoading() {
        loading.setVisibility(View.GONE);
        // refreshBriefs runs next in both callbacks and hides the list again when there are no
        // briefs.
        recyclerView.setVisibility(View.VISIBLE);
    }

    public void showLoading() {
        emptyResults.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(View view, int position) {
        Brief brief;

        // Guards against a stale position after the list shrank.
        if(briefs.size() > position && (brief = briefs.get(position)) != null) {

            User user = null;
            // The owner id is compared as a string with the stored user id. The current user's own
            // briefs map to the current user; other owners are looked up in users, and user stays
            // null if none matches.
            if(!brief.owner.toString().equals(Preferences.getUserId())) {
                for(User u:users)
                    if(u.id.equals(brief.owner.toString())) {
                        user = u;
                        break;
                    }
            } else {
                user = BlinkApplication.getCurrentUser();
            }

            activity.addFragment(BriefDetailFragment.newInstance(recvd, brief, user));
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Resetting index lets getBriefs load the newly selected tab.
        index = 0;

        if(tab.getPosition() == 0) {
            recvd = true;
            getBriefs(Brief.RECEIVED);
        } else {
            recvd = false;
            getBriefs(Brief.SENT);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onSwipe(SwipeDetector.Action action) {
        // A right-to-left swipe on received moves to sent, and a left-to-right swipe on sent moves
        // back.
        if(action == SwipeDetector.Action.RL && recvd)
            tabs.getTabAt(1).select();

        if(action == SwipeDetector.Action.LR && !recvd)
            tabs.getTabAt(0).select();
    }
}
