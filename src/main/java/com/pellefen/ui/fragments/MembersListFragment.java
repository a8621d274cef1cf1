/*
 * Shows a paged list of users for a fixed list of member ids passed in the arguments, and handles
 * the contact actions tapped on each row. onCreateView binds the views, builds a
 * ContactListAdapter over the shared users list and fetches the first page; each later page is
 * requested when the adapter calls onLoadMore. getUsers and its callback keep page, users and
 * locations in step, and page advances only on a successful response. Row clicks open dialogs or
 * fragments, and dialog results come back through onActivityResult, which updates the current
 * user's trackees and redraws the matching row.
 */
package com.pellefen.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellefen.BlinkApplication;
import com.pellefen.R;
import com.pellefen.interfaces.IOnLoadMoreListener;
import com.pellefen.network.model.Request;
import com.pellefen.network.model.response.RequestsResponse;
import com.pellefen.network.model.response.UsersResponse;
import com.pellefen.network.model.user.Plan;
import com.pellefen.network.model.user.User;
import com.pellefen.network.model.user.UserLocation;
import com.pellefen.ui.adapters.ContactListAdapter;
import com.pellefen.ui.fragments.dialogs.ConnectDialog;
import com.pellefen.ui.fragments.dialogs.InstantConnectDialog;
import com.pellefen.ui.fragments.dialogs.LabelsDialog;
import com.pellefen.ui.fragments.dialogs.PlanExceededDialog;
import com.pellefen.ui.views.ButtonWithLoading;
import com.pellefen.ui.views.UntitledFragment;
import com.pellefen.util.Constants;
import com.pellefen.util.IntentFactory;
import com.pellefen.util.LabelsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MembersListFragment extends UntitledFragment implements View.OnClickListener, IOnLoadMoreListener {

    /**
     * Ids sent per request; with 25 ids, pages 0, 1 and 2 cover indexes 0-9, 10-19 and 20-24.
     */
    private static final int PAGE_SIZE = 10;

    @BindView(R.id.refresh_layout) CoordinatorLayout refreshLayout;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.progress_overlay)  RelativeLayout loading;

    /**
     * Read from the arguments in onCreateView; getUsers slices it into pages.
     */
    private ArrayList<String> memberIds;
    /**
     * Zero-based index of the next page to fetch, starting at 0 for a new fragment.
     */
    private int page;

    private ContactListAdapter adapter;
    /**
     * The adapter is built over this list; pages are appended to it, and instantConnect replaces
     * entries in place.
     */
    private ArrayList<User> users = new ArrayList<>();
    /**
     * Keyed by each location's usr value; a later page's entry for the same key replaces the
     * earlier one.
     */
    private HashMap<String, UserLocation> locations = new HashMap<>();


    public static MembersListFragment newInstance(List<String> userIds) {

        Bundle args = new Bundle();
        // Bundle.putStringArrayList takes only an ArrayList, so any List is copied into one here.
        args.putStringArrayList(Constants.USERS, new ArrayList<>(userIds));

        MembersListFragment fragment = new MembersListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        refreshLayout = (CoordinatorLayout) inflater.inflate(R.layout.fragment_recyclerview, container, false);
        // bind must run before the adapter setup below, since it fills recyclerView and loading.
        ButterKnife.bind(this, refreshLayout);

        // Precondition: the fragment was created through newInstance, so the arguments exist and
        // hold the ids.
        memberIds = getArguments().getStringArrayList(Constants.USERS);

        adapter = new ContactListAdapter(users, recyclerView);
        adapter.setOnLoadMoreListener(this);
        adapter.setOnClickListener(this);

        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        // The overlay stays up until the first users callback, success or failure, calls
        // hideLoading.
        showLoading();
        getUsers();

        return refreshLayout;
    }

    /**
     * Requests one slice of memberIds and appends the returned users. end is clamped to the list
     * size: with 25 ids and page 2, start is 20 and end is 25. Once start reaches the size, no
     * request is sent.
     */
    private void getUsers() {

        int start, end;
        start = page * PAGE_SIZE;
        end = start + PAGE_SIZE > memberIds.size() ? memberIds.size() : start + PAGE_SIZE;

        if (start < memberIds.size()) {
            List<String> usrs = memberIds.subList(start, end);
            api.users(usrs)
                    .enqueue(new Callback<UsersResponse>() {
                        @Override
                        public void onResponse(Call<UsersResponse> call, Response<UsersResponse> response) {

                            // Both response branches hide the overlay, so a failed first page
                            // still shows the list.
                            hideLoading();

                            if (response.isSuccessful()) {

                                // Advanced before the items are added, so the next onLoadMore asks
                                // for the following slice.
                                page++;

                                // Remove loading indicator
                                int nullIndex = users.indexOf(null);
                                if (nullIndex > -1) users.remove(nullIndex);

                                UsersResponse usersResponse = response.body();
                                // Neither users nor locations is null-checked, so a successful
                                // body must carry both lists.
                                users.addAll(usersResponse.users);
                                for (UserLocation location : usersResponse.locations)
                                    locations.put(location.usr, location);

                                // The adapter is handed the whole list and map each time, not just
                                // the new page.
                                adapter.refreshItems(users, locations);
                                adapter.setLoading(false);

                            } else {
                                Log.d("LOG", "Error");
                                // The next scroll asks for the page again.
                                adapter.setLoading(false);
                            }
                        }

                        @Override
                        public void onFailure(Call<UsersResponse> call, Throwable t) {
                            hideLoading();
                            Log.d("LOG", "CALL ERROR: " + t.getMessage());
                            adapter.setLoading(false);
                        }
                    });
        }
    }

    /**
     * hideLoading and showLoading swap the overlay and the list, so these methods never leave both
     * visible.
     */
    public void hideLoading() {
        loading.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    public void showLoading() {
        recyclerView.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
    }

    /**
     * Each row view carries its user under the USER tag, and some buttons also carry EMAIL, PHONE
     * or ID tags. Any view id not listed here opens the user's profile.
     */
    @Override
    public void onClick(View view) {

        User user = (User) view.getTag(R.id.USER);

        switch (view.getId()) {
            case R.id.button_connect:
                showConnectDialog(user, ConnectDialog.CONNECT_TYPE_CONNECT);
                break;

            case R.id.button_chat:
                activity.addFragment(ChatFragment.newInstance(user));
                break;

            case R.id.button_email:
                fireIntent(IntentFactory.getEmailIntent(view.getTag(R.id.EMAIL).toString()));
                break;

            case R.id.button_instant_connect:
                // The cast assumes the instant-connect view is a ButtonWithLoading.
                instantConnect(user, (ButtonWithLoading) view);
                break;

            case R.id.button_phone:
                fireIntent(IntentFactory.getPhoneCallIntent(view.getTag(R.id.PHONE).toString()));
                break;

            case R.id.button_send_urgent_message:
                showConnectDialog(user, ConnectDialog.CONNECT_TYPE_URGENT_MESSAGE);
                break;

            case R.id.contact_labels:
                // Labels are looked up by the ID tag string, not by the user object.
                LabelsDialog labelsDialog = LabelsDialog.newInstance(LabelsHelper.getLabelsFor((String) view.getTag(R.id.ID)));
                labelsDialog.setTargetFragment(this, 0);
                labelsDialog.show(getFragmentManager(), "fragment_contacts");
                break;

            default:
                activity.addFragment(ProfileFragment.newInstance(user, null), null);
        }
    }

    @Override
    public void onLoadMore() {
        // Set before the request; each callback path in getUsers clears it again.
        adapter.setLoading(true);
        getUsers();
    }

    /**
     * Sends a connect request with sta 1 for the user, with the button showing its loading state
     * meanwhile. A successful response that has both lists updates trackees, swaps the returned
     * user into the list and shows InstantConnectDialog.
     */
    private void instantConnect(User user, final ButtonWithLoading button) {

        // Kept because inside the anonymous Callback, this refers to the callback, not the
        // fragment.
        final MembersListFragment self = this;
        Request request = new Request();
        request.usr = user.id;
        request.sta = 1;

        if (button != null) button.startLoading();

        api.connect(request.mapalize())
                .enqueue(new Callback<RequestsResponse>() {

                    @Override
                    public void onResponse(Call<RequestsResponse> call, Response<RequestsResponse> response) {

                        button.stopLoading();

                        if (response.isSuccessful() && response.body().requests != null && response.body().users != null) {
                            // Only the first request and the first user of the response are used.
                            Request trackerRequest = response.body().requests.get(0);
                            User primaryUser = response.body().users.get(0);

                            if (trackerRequest.isApproved()) {
                                // On approval, the user moves from pending trackees to trackees.
                                BlinkApplication.getCurrentUser().removePendingTrackee(primaryUser.id);
                                BlinkApplication.getCurrentUser().addTrackee(primaryUser.id, primaryUser);
                            }

                            // Update the adapter item
                            for (int i = 0; i < users.size(); i++) {
                                User u = users.get(i);
                                if (u.id.equals(primaryUser.id)) {
                                    users.set(i, primaryUser);
                                    adapter.notifyItemChanged(i);
                                    break;
                                }
                            }

                            InstantConnectDialog dialog = InstantConnectDialog.newInstance(primaryUser);
                            // Setting the target fragment lets the dialog send its result to
                            // onActivityResult.
                            dialog.setTargetFragment(self, 0);
                            dialog.show(getFragmentManager(), "fragment_connect");
                        }
                    }

                    @Override
                    public void onFailure(Call<RequestsResponse> call, Throwable t) {
                        Log.d("LOG", "ERROR while trying to send instant connect");
                    }
                });
    }

    /**
     * Opens ConnectDialog unless the plan forbids the action, in which case PlanExceededDialog is
     * shown instead. An urgent message to a user who is already a trackee is checked against the
     * urgent-message limit. Every other case, including an urgent message to a non-trackee, is
     * checked against the connection-request limit.
     */
    private void showConnectDialog(User user, int type) {

        // With no user, nothing is shown and no plan check runs.
        if (user == null) return;

        Plan plan = BlinkApplication.getPlan();
        // The refresh is enqueued and runs asynchronously, so the checks below still use the plan
        // read here.
        if (plan.isPeriodFinished())
            api.plan().enqueue(BlinkApplication.keepPlan);

        // Test for plan exceeding
        PlanExceededDialog dialog;
        String title;

        if (type == ConnectDialog.CONNECT_TYPE_URGENT_MESSAGE && BlinkApplication.getCurrentUser().hasTrackee(user.id)) {
            if (!plan.can(Plan.PLAN_LIMIT_SEND_URGENT_MESSAGE)) {
                title = getResources().getString(R.string.feature_not_available);
                dialog = PlanExceededDialog.newInstance(title);
                dialog.setTargetFragment(MembersListFragment.this, 0);
                dialog.show(getFragmentManager(), "fragment_plan_exceeded");
                return;
            }
        } else {
            if (!plan.can(Plan.PLAN_LIMIT_NUM_OF_CONNECTION_REQUESTS)) {
                title = getResources().getString(R.string.plan_exceeded_connections);
                dialog = PlanExceededDialog.newInstance(title);
                dialog.setTargetFragment(MembersListFragment.this, 0);
                dialog.show(getFragmentManager(), "fragment_plan_exceeded");
                return;
            }
        }

        ConnectDialog connectDialog = ConnectDialog.newInstance(user, type);
        connectDialog.setTargetFragment(this, 0);
        connectDialog.show(getFragmentManager(), "fragment_connect");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // After a successful CONNECT_DIALOG, the user becomes a pending trackee and that row is
        // redrawn. After a successful INSTANT_CONNECT_DIALOG, the flow goes on to the connect
        // dialog or opens a chat.
        switch (requestCode) {
            case ConnectDialog.CONNECT_DIALOG:
                if (resultCode == Activity.RESULT_OK) {
                    String userId = data.getStringExtra(Constants.USER);
                    BlinkApplication.getCurrentUser().addPendingTrackee(userId, false);

                    for (int i = 0; i < users.size(); i++) {
                        User u = users.get(i);
                        if (u.id.equals(userId)) {
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
                break;

            case InstantConnectDialog.INSTANT_CONNECT_DIALOG:
                if (resultCode == Activity.RESULT_OK) {
                    User user = (User) data.getSerializableExtra(Constants.USER);
                    int type = data.getIntExtra(Constants.TYPE, 0);

                    // The TYPE extra is passed on unchanged as the ConnectDialog type.
                    if (type == InstantConnectDialog.TYPE_URGENT) showConnectDialog(user, type);
                    else activity.addFragment(ChatFragment.newInstance(user));
                }
                break;
        }
    }
}
