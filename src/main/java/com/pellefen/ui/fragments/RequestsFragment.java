/*
 * Shows the current user's incoming requests in a list and lets the user accept or reject them one
 * at a time, all at once, or straight from an id passed in the arguments. onCreateView binds the
 * views, builds the adapter over the shared requests and users lists, then loads either every
 * request or a single one by id; the load callback replaces both lists and redraws. A successful
 * answer makes the sender a trackee when accepted and removes the sender from the pending trackees
 * and the users list. Open feed fragments are then reloaded, or the activity's request count is
 * lowered instead. onAcceptAll opens a confirm dialog that targets this fragment, and
 * onActivityResult with result code 1 accepts every listed request.
 */
package com.pellefen.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import com.pellefen.BlinkApplication;
import com.pellefen.R;
import com.pellefen.interfaces.OnItemAcceptRejectListener;
import com.pellefen.network.api.APIManager;
import com.pellefen.network.model.Request;
import com.pellefen.network.model.response.RequestsResponse;
import com.pellefen.network.model.user.User;
import com.pellefen.ui.BaseFragment;
import com.pellefen.ui.adapters.RequestListAdapter;
import com.pellefen.ui.fragments.dialogs.ConfirmDialog;
import com.pellefen.ui.views.ButtonWithLoading;
import com.pellefen.util.Constants;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestsFragment extends BaseFragment implements OnItemAcceptRejectListener {

    @BindView(R.id.refresh_layout)
    CoordinatorLayout clayout;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.progress_overlay)
    RelativeLayout loading;
    @BindView(R.id.empty_results)
    LinearLayout emptyResults;
    @BindView(R.id.empty_results_image)
    ImageView noResultsImage;
    @BindView(R.id.empty_results_title)
    TextView  noResultsTitle;
    @BindView(R.id.empty_results_subtitle)
    TextView  noResultsSubTitle;
    @BindView(R.id.empty_results_button)
    ButtonWithLoading noResultsButton;

    /**
     * Each load replaces both lists wholesale; users holds the senders, matched to a request
     * through its usr field when it is answered.
     */
    private ArrayList<Request> requests = new ArrayList<>();
    private ArrayList<User> users = new ArrayList<>();
    private RequestListAdapter adapter;
    private CoordinatorLayout refreshLayout;
    /**
     * The load call in flight, kept so onDestroy can cancel it; both of its callbacks set it back
     * to null.
     */
    private Call<RequestsResponse> call;

    /**
     * An answer of -1 sets no arguments, so the fragment loads the full list. Any other value
     * stores id and answer for onCreateView, where 1 means accept and every other value means
     * reject.
     */
    public static RequestsFragment newInstance(String id, int answer) {
        RequestsFragment fragment = new RequestsFragment();
        if ( answer != -1 ) {
            Bundle bundle = new Bundle();
            bundle.putString(Constants.ID, id);
            bundle.putInt(Constants.EXTRAS, answer);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    public static RequestsFragment newInstance() {
        return new RequestsFragment();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in refreshLayout, returned as the fragment's view and used as
        // the Snackbar anchor.
        refreshLayout = (CoordinatorLayout) inflater.inflate(R.layout.fragment_recyclerview, container, false);
        ButterKnife.bind(this, refreshLayout);
        setHasOptionsMenu(true);
        // The adapter gets the current list objects; loads later replace those fields, so
        // refreshRequests passes the new lists in through refreshItems.
        adapter = new RequestListAdapter(requests, users);
        adapter.setOnClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        // Arguments exist only when newInstance got an answer other than -1. If the answer key is
        // missing, -1 is passed, and getRequests then loads the full list.
        if (getArguments() != null) {
            getRequests(getArguments().getString(Constants.ID), getArguments().containsKey(Constants.EXTRAS) ? getArguments().getInt(Constants.EXTRAS) : -1);
        } else {
            getRequests();
        }
        return refreshLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps a pending load from calling back after the fragment is destroyed.
        if (call != null) {
            call.cancel();
            call = null;
        }
    }
    
    public void getRequests() {
        getRequests(null, -1);
    }
    
    /**
     * A single request is fetched only when an id is given and answer is not -1. For example
     * ("abc", 1) fetches that request and then accepts it, while (null, 1) or ("abc", -1) loads
     * every request.
     */
    public void getRequests(final String id, final int answer) {
        showLoading();
        if ( id != null && answer != -1 ) {
            call = APIManager.getAPI().requestById(id);
        } else {
            call = APIManager.getAPI().requests();
        }
        call.enqueue(new Callback<RequestsResponse>() {
            @Override
            public void onResponse(Call<RequestsResponse> call, Response<RequestsResponse> response) {
                // Clears the field so onDestroy does not cancel a call that has already finished.
                RequestsFragment.this.call = null;
                hideLoading();
                if (response.isSuccessful()) {
                    users = response.body().users;
                    requests = response.body().requests;
                } else {
                    // On an HTTP error only requests is emptied; users keeps its previous
                    // contents.
                    requests = new ArrayList<>();
                    Log.d("LOG", "Failed to get recent Requests");
                }

                // In quick-answer mode the list is not redrawn. The answer is sent only when the
                // server returned exactly the one request with the asked id; in any other case
                // nothing more happens.
                if ( id != null && answer != -1 ) {
                    if ( requests.size() == 1 && requests.get(0).id.equals(id)) {
                        quickAnswer(requests.get(0), answer == 1);
                    }
                } else {
                    refreshRequests();
                }
            }

            @Override
            public void onFailure(Call<RequestsResponse> call, Throwable t) {
                RequestsFragment.this.call = null;
                hideLoading();
                requests = new ArrayList<>();
                Log.d("LOG", "Error. " + t.getMessage());
                refreshRequests();
            }
        });
    }

    /**
     * Both items go to the front of the lists, and the user only when one is given. The redraw is
     * posted to the UI thread, so it runs there whichever thread calls this method.
     */
    public void addNewRequest(Request request, User aUser) {
        requests.add(0, request);
        if (aUser != null) {
            users.add(0, aUser);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshRequests();
            }
        });
    }

    public void refreshRequests() {
        // isAdded keeps the view and resource calls from running while the fragment is not
        // attached to an activity.
        if ( isAdded() ) {
            if (requests.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                emptyResults.setVisibility(View.VISIBLE);
                noResultsImage.setImageDrawable(getResources().getDrawable(R.drawable.vector_no_results_requests));
                noResultsTitle.setText(R.string.no_results_request_title);
                noResultsSubTitle.setText(R.string.no_results_request_subtitle);
                noResultsButton.setText(R.string.title_invite);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyResults.setVisibility(View.GONE);
                adapter.refreshItems(requests, users, true);
            }
        }
    }

    public void showMessage(String message, View view) {
        Snackbar.make( refreshLayout, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Always shows the list; refreshRequests then chooses between the list and the empty state.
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

    @Override public String getTitle()    { return getString(R.string.title_requests); }
    @Override public String getSubtitle() { return null; }

    @Override
    public void onAccept(final int position) {
        answerRequest(position, true);
    }

    @Override
    public void onReject(final int position) {
        answerRequest(position, false);
    }

    /**
     * Answers the request loaded by id. On success an accepted request opens the sender's profile.
     * After a rejection, or when the sender is not in users, the full list is reloaded, and that
     * reload replaces the answered request, which this method never removes from requests.
     */
    private void quickAnswer(final Request request, final boolean accept) {
        showLoading();
        if ( accept ) {
            // The accept or reject state is set on the request object, and mapalize turns it into
            // the request body.
            request.setAccept();
        } else {
            request.setReject();
        }
        api.answerRequest(request.id, request.mapalize()).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                hideLoading();
                if ( response.isSuccessful() ) {
                    activity.clearNotification(request.id);
                    User userPassed = null;
                    // The sender is the user whose id equals request.usr. Each removal inside the
                    // loop is followed at once by break, so iteration never goes on over the
                    // changed list.
                    for (User user : users) {
                        if ( user.id.equals( request.usr)) {
                            BlinkApplication.getCurrentUser().removePendingTrackee(user.id);
                            if ( accept ) {
                                BlinkApplication.getCurrentUser().addTrackee(user.id, user);
                                userPassed = user;
                            }
                            users.remove(user);
                            break;
                        }
                    }
                    // If a feed fragment is open it is reloaded. Otherwise the request count is
                    // lowered by one, and only when it is at least 1, so it never drops below
                    // zero.
                    List<BaseFragment> feeds = activity.getFragmentsOfType(FeedFragment.class);
                    if ( feeds.size() > 0 ) {
                        for (BaseFragment baseFragment : feeds) {
                            ((FeedFragment) baseFragment).reload();
                        }
                    } else {
                        if ( activity.getRequestsCount() >= 1) {
                            activity.setRequestsCount(activity.getRequestsCount() - 1);
                        }
                    }
                    if (userPassed != null ) {
                        activity.setFragment(ProfileFragment.newInstance(userPassed, null), null);
                    } else {
                        getRequests();
                    }
                } else {
                    Log.d("LOG", "Failed to answer request");
                    activity.showError(R.string.title_requests);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                activity.showError(R.string.title_requests);
                hideLoading();
            }
        });
    }

    /**
     * position is an index into requests. The adapter is notified at position + 1, so each adapter
     * row is one past its list index; index 0 is row 1.
     */
    private void answerRequest(final int position, final boolean accept) {
        final Request request = requests.get(position);
        if ( accept ) {
            request.setAccept();
        } else {
            request.setReject();
        }
        api.answerRequest(request.id, request.mapalize()).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    activity.clearNotification(request.id);
                    // The request is removed by identity rather than by position.
                    requests.remove(request);
                    for (User user : users) {
                        if ( user.id.equals( request.usr)) {
                            BlinkApplication.getCurrentUser().removePendingTrackee(user.id);
                            if ( accept ) {
                                BlinkApplication.getCurrentUser().addTrackee(user.id, user);
                            }
                            users.remove(user);
                            break;
                        }
                    }
                    // The adapter gets the shortened lists before being told that the row was
                    // removed.
                    adapter.refreshItems(requests, users, false);
                    adapter.notifyItemRemoved(position + 1);
                    // The last answer switches to the same empty state that refreshRequests shows.
                    if ( requests.size() == 0 ) {
                        recyclerView.setVisibility(View.GONE);
                        emptyResults.setVisibility(View.VISIBLE);
                        noResultsImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.vector_no_results_requests));
                        noResultsTitle.setText(R.string.no_results_request_title);
                        noResultsSubTitle.setText(R.string.no_results_request_subtitle);
                        noResultsButton.setText(R.string.title_invite);
                    }
                    List<BaseFragment> feeds = activity.getFragmentsOfType(FeedFragment.class);
                    if ( feeds.size() > 0 ) {
                        for (BaseFragment baseFragment : feeds) {
                            ((FeedFragment) baseFragment).reload();
                        }
                    } else {
                        if ( activity.getRequestsCount() >= 1) {
                            activity.setRequestsCount(activity.getRequestsCount() - 1);
                        }
                    }
                } else {
                    Log.d("LOG", "Failed to answer request");
                    activity.showError(R.string.title_requests);
                    // Rebinds the row after a failed answer, and the list keeps the request. The
                    // failure callback below does the same.
                    adapter.notifyItemChanged(position + 1);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                activity.showError(R.string.title_requests);
                adapter.notifyItemChanged(position + 1);
            }
        });
    }

    @OnClick(R.id.empty_results_button)
    public void goToInvite() {
        activity.setFragment(InviteFragment.newInstance());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 starts accept-all; any other result does nothing. The ids of every
        // listed request are sent in one call.
        if ( resultCode == 1 ) {
            showLoading();
            // This local requests is the request body and hides the field, so the field is reached
            // through this.requests and RequestsFragment.this.requests.
            RequestIds requests = new RequestIds();
            for (Request request : this.requests) {
                requests.ids.add(request.id);
            }
            APIManager.getAPI().acceptAllRequests(requests).enqueue(new Callback<ArrayList<String>>() {
                @Override
                public void onResponse(Call<ArrayList<String>> call, Response<ArrayList<String>> response) {
                    hideLoading();
                    if ( response.isSuccessful() ) {
                        // count is the number of requests accepted, used below to lower the
                        // activity's request count.
                        int count = 0;
                        // When the server returns as many ids as there are requests, all are
                        // treated as accepted: every user becomes a trackee, both lists are
                        // cleared and count is the number of requests.
                        if ( RequestsFragment.this.requests.size() == response.body().size()) {
                            for (User user : RequestsFragment.this.users) {
                                BlinkApplication.getCurrentUser().removePendingTrackee(user.id);
                                BlinkApplication.getCurrentUser().addTrackee(user.id, user);
                            }
                            count = RequestsFragment.this.requests.size();
                            RequestsFragment.this.requests.clear();
                            RequestsFragment.this.users.clear();
                        } else {
                            // The server returned fewer ids than there are requests, so only
                            // matching requests are removed. For example, with requests a, b and c
                            // and the response [b], only b is removed, its sender becomes a
                            // trackee, and count is 1.
                            for (String id : response.body()) {
                                final int size = RequestsFragment.this.requests.size();
                                for (int i = 0; i < size; i ++) {
                                    if ( id.equals(RequestsFragment.this.requests.get(i).id)) {
                                        for (User user : RequestsFragment.this.users) {
                                            if (user.id.equals( RequestsFragment.this.requests.get(i).usr)) {
                                                BlinkApplication.getCurrentUser().removePendingTrackee(user.id);
                                                BlinkApplication.getCurrentUser().addTrackee(user.id, user);
                                                RequestsFragment.this.users.remove(user);
                                                break;
                                            }
                                        }
                                        count ++;
                                        // After removing index i the inner loop breaks at once, so
                                        // the size read before the loop is never used on the
                                        // shorter list.
                                        RequestsFragment.this.requests.remove(i);
                                        break;
                                    }
                                }
                            }
                        }
                        // Remaining requests are redrawn; if none remain, the empty state is
                        // shown.
                        if ( RequestsFragment.this.requests.size() > 0 ) {
                            adapter.refreshItems(RequestsFragment.this.requests, RequestsFragment.this.users, false);
                            adapter.notifyDataSetChanged();
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            emptyResults.setVisibility(View.VISIBLE);
                            noResultsImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.vector_no_results_requests));
                            noResultsTitle.setText(R.string.no_results_request_title);
                            noResultsSubTitle.setText(R.string.no_results_request_subtitle);
                            noResultsButton.setText(R.string.title_invite);
                        }

                        List<BaseFragment> feeds = activity.getFragmentsOfType(FeedFragment.class);
                        if ( feeds.size() > 0 ) {
                            for (BaseFragment baseFragment : feeds) {
                                ((FeedFragment) baseFragment).reload();
                            }
                        } else {
                            // The count is lowered only if the result stays zero or above; for
                            // example a count of 2 with 3 accepted stays at 2.
                            if ( activity.getRequestsCount() - count >= 0) {
                                activity.setRequestsCount(activity.getRequestsCount() - count);
                            }
                        }
                    } else {
                        Log.d("LOG", "Failed to answer request");
                        activity.showError(R.string.title_requests);
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<String>> call, Throwable t) {
                    hideLoading();
                    activity.showError(R.string.title_requests);
                }
            });
        }
    }

    /**
     * Request body for acceptAllRequests: the ids of the requests to accept.
     */
    public class RequestIds {
        public ArrayList<String> ids = new ArrayList<>();
    }

    @Override
    public void onAcceptAll() {
        // The title uses the number of requests both to pick the plural form and as a format
        // argument; the message uses it only to pick the plural form.
        ConfirmDialog dialog = ConfirmDialog.newInstance(
                getResources().getQuantityString(R.plurals.requests_confirm_title, requests.size(), requests.size()),
                getResources().getQuantityString(R.plurals.requests_confirm_message, requests.size()));
        // Making this fragment the dialog's target lets the dialog return its result through
        // onActivityResult.
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), "fragment_requests");
    }

    @Override
    public void onClick(View v) {
        // Each row's clicked view carries its user as a tag under R.id.USER; the profile is added
        // on top of this fragment.
        User user = (User) v.getTag(R.id.USER);
        activity.addFragment(ProfileFragment.newInstance(user, null), null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so only this fragment's items are shown.
        menu.clear();
        inflater.inflate(R.menu.menu_requests, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The invite item is handled only while this fragment is on top; otherwise the superclass
        // handles the selection.
        if (item.getItemId() == R.id.menu_invite && activity.isThisFragmentOnTop(RequestsFragment.this)) {
            activity.setFragment(InviteFragment.newInstance());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
