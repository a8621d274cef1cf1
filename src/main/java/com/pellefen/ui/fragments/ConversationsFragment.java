/*
 * Shows a paged list of conversations, with their messages and users, fetched through the API,
 * plus a floating compose button and an empty-state panel. onCreateView binds the views, builds
 * the adapter over the three lists and starts the first fetch. getConversations then either
 * replaces the lists (index 0) or appends a further page, and the adapter calls onLoadMore when it
 * wants more. The index field both chooses first-page or next-page mode and gates further loads. A
 * compose result opens a chat, and a request still pending is cancelled in onDestroy.
 */
package com.pellefen.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellefen.R;
import com.pellefen.interfaces.IOnLoadMoreListener;
import com.pellefen.interfaces.OnItemClickListener;
import com.pellefen.network.api.APIManager;
import com.pellefen.network.api.BlinkError;
import com.pellefen.network.model.conversation.Conversation;
import com.pellefen.network.model.conversation.Message;
import com.pellefen.network.model.response.ConversationsResponse;
import com.pellefen.network.model.user.User;
import com.pellefen.ui.BaseFragment;
import com.pellefen.ui.activities.ComposeActivity;
import com.pellefen.ui.adapters.ConversationsAdapter;
import com.pellefen.ui.views.ButtonWithLoading;
import com.pellefen.util.Constants;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConversationsFragment extends BaseFragment implements IOnLoadMoreListener, OnItemClickListener{
    /**
     * Request code for the compose screen; onActivityResult acts only on results that carry this
     * code.
     */
    public static final int COMPOSE_MESSAGE = 8844;
    private CoordinatorLayout refreshLayout;
    /**
     * These three lists are handed to the adapter; a first-page load replaces them with the
     * response's lists rather than filling them, which is why refreshConversations passes them to
     * the adapter again.
     */
    private List<Conversation> conversations = new ArrayList<>();
    private List<Message> messages = new ArrayList<>();
    private List<User> users = new ArrayList<>();
    private ConversationsAdapter adapter;
    /**
     * Zero means the next fetch loads the first page; after a load it holds the number of
     * conversations loaded, and it is set one past that when a later page comes back empty, which
     * stops onLoadMore from fetching.
     */
    private int index;
    // Pending call to get conversations
    private Call<ConversationsResponse> call;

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

    public static ConversationsFragment newInstance() {
        Bundle args = new Bundle();
        ConversationsFragment fragment = new ConversationsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // INFLATE the view
        refreshLayout = (CoordinatorLayout) inflater.inflate(R.layout.fragment_recyclerview, container, false);
        // Binding must happen right after inflation because the code below reads recyclerView and
        // noResultsButton.
        ButterKnife.bind(this, refreshLayout);

        ImageView circleButton = new ImageView(activity);
        // Sizes are given in dp and multiplied by screen density to get pixels; at density 2.0 the
        // 50 dp button becomes 100 px square with 40 px right and bottom margins.
        float scale = getResources().getDisplayMetrics().density;
        int width = (int) (50 * scale);
        int heigth = (int) (50* scale);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(width, heigth);
        // Anchors the button to the bottom-right corner; it is added as the last child, so it
        // draws above the list.
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.setMargins(0, 0, (int) (20 * scale), (int) (20 * scale));
        circleButton.setLayoutParams(params);
        circleButton.setPadding((int) (13f * scale), (int) (5f * scale), (int) (12f * scale), (int) (10f * scale));
        circleButton.setBackground(getResources().getDrawable(R.drawable.blue_circle));
        circleButton.setImageDrawable(getResources().getDrawable(R.drawable.vector_compose));

        refreshLayout.addView(circleButton);

        // Click listeners
        circleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, ComposeActivity.class);
                // The result comes back to onActivityResult under COMPOSE_MESSAGE.
                startActivityForResult(i, COMPOSE_MESSAGE);
            }
        });

        // SETUP view
        setHasOptionsMenu(true);
        noResultsButton.setVisibility(View.GONE);

        // The adapter receives the current, still empty lists, and the fragment serves as both its
        // load-more and item-click listener.
        this.adapter = new ConversationsAdapter(this.conversations, this.messages, this.users, this.activity, this, this.recyclerView);
        // Listeners
        adapter.setOnLoadMoreListener(this);
        // Adapters
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
    // GET Data from server
        getConversations();

        return refreshLayout;
    }

    /**
     * OnLoadMore listener implementation
     *
     * Get more Records
     *
     */
    @Override
    public void onLoadMore() {
        // Loads only while the loaded count has reached index; after an empty page index is one
        // past the size, so with 20 loaded and index 21 no request is made.
        if (this.conversations.size() >= this.index) {
            // Set the loading flag to true
            adapter.setLoading(true);
            // Get data from server
            this.getConversations();
        }
    }

    /**
     * Reloads the conversations from the first page
     */
    public void reload() {
        // Resetting index puts getConversations into first-page mode, which replaces the lists and
        // shows the full-screen loading overlay.
        this.index = 0;
        this.getConversations();
    }

    /**
     * Loads the first page of conversations, or the next page when some are already loaded
     */
    private void getConversations() {
        // index 0 means nothing is loaded yet or a reload was asked for, so the whole list is
        // fetched behind the overlay; otherwise the next page starts at the current list size.
        if (this.index == 0) {
            // LOADING visibility
            showLoading();

            this.call =  this.api.conversations();
            this.call.enqueue(new Callback<ConversationsResponse>() {
                @Override
                public void onResponse(Call<ConversationsResponse> call, Response<ConversationsResponse> response) {
                    // Each callback clears call, so onDestroy finds only a request that is still
                    // in flight.
                    ConversationsFragment.this.call = null;
                    hideLoading();
                    if (response.isSuccessful()) {
                        ConversationsResponse conversationsResponse = response.body();
                        // The fields now point at the response's lists; refreshConversations hands
                        // them to the adapter.
                        ConversationsFragment.this.conversations = conversationsResponse.conversations;
                        ConversationsFragment.this.messages = conversationsResponse.messages;
                        ConversationsFragment.this.users = conversationsResponse.users;
                    } else {
                        BlinkError error = APIManager.getLastError();
                        Log.d("LOG", "error: " + (error != null ? error.getDescr() : ""));
                        // On an error status conversations is emptied so that refreshConversations
                        // shows the empty-state panel.
                        ConversationsFragment.this.conversations = new ArrayList<>();
                    }
                    // index becomes the loaded count, for example 20 after a 20-item first page,
                    // which puts later fetches in next-page mode; it stays 0 if nothing came back.
                    index = conversations.size();
                    refreshConversations();
                }

                @Override
                public void onFailure(Call<ConversationsResponse> call, Throwable t) {
                    ConversationsFragment.this.call = null;
                    Log.d("LOG", "ERROR: " + t.getMessage());
                    hideLoading();
                    // A network failure is handled like an empty result, and the empty-state panel
                    // is shown.
                    ConversationsFragment.this.conversations = new ArrayList<>();
                    index = conversations.size();
                    refreshConversations();
                }
            });
        } else {
            // Load records after the ones already loaded
            this.call = this.api.conversationsAfter(this.conversations.size());
            this.call.enqueue(new Callback<ConversationsResponse>() {
                @Override
                public void onResponse(Call<ConversationsResponse> call, Response<ConversationsResponse> response) {
                    ConversationsFragment.this.call = null;
                    // Clears the adapter's loading flag that onLoadMore set, before the response
                    // is checked.
                    adapter.setLoading(false);
                    if (response.isSuccessful()) {
                        ConversationsResponse conversationsResponse = response.body();
                        if (conversationsResponse.conversations.size() == 0) {
                            // An empty page pushes index one past the list size, so onLoadMore
                            // stops requesting.
                            index = index + 1;
                        } else {
                            // Appends while holding the conversations list's lock; the adapter
                            // gets only the new conversations and messages but the full users
                            // list, and false as the last argument where the first-page path
                            // passes true.
                            synchronized (ConversationsFragment.this.conversations) {
                                ConversationsFragment.this.conversations.addAll(conversationsResponse.conversations);
                                ConversationsFragment.this.messages.addAll(conversationsResponse.messages);
                                ConversationsFragment.this.users.addAll(conversationsResponse.users);

                                adapter.refreshItems(conversationsResponse.conversations, conversationsResponse.messages,
                                                     ConversationsFragment.this.users, false);

                                // index advances by the page size, for example 20 + 15 = 35, which
                                // matches the new list size.
                                ConversationsFragment.this.index =  index + conversationsResponse.conversations.size();
                            }
                        }
                    } else {
                        BlinkError error = APIManager.getLastError();
                        Log.d("LOG", "error: " + (error != null ? error.getDescr() : ""));
                    }
                }

                @Override
                public void onFailure(Call<ConversationsResponse> call, Throwable t) {
                    ConversationsFragment.this.call = null;
                    Log.d("LOG", "ERROR: " + t.getMessage());
                    // A failed page leaves index equal to the list size, so the next onLoadMore
                    // retries the same offset.
                    adapter.setLoading(false);
                }
            });
        }
    }


    public void refreshConversations() {
        // isAdded skips the update when the callback arrives after the fragment has left its
        // activity, where reading resources would fail.
        if (isAdded()) {
            if (this.conversations.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                emptyResults.setVisibility(View.VISIBLE);
                noResultsImage.setImageDrawable(getResources().getDrawable(R.drawable.vector_empty_message_zero));
                noResultsTitle.setText(R.string.no_results_conversation_title);
                noResultsSubTitle.setText(R.string.no_results_conversation_subtitle);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyResults.setVisibility(View.GONE);
                adapter.refreshItems(conversations, this.messages, this.users, true);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes the fragment's own conversations list; a null entry there opens
        // nothing.
        if (this.conversations.get(position) != null){
            activity.addFragment(ChatFragment.newInstance(this.conversations.get(position).id));
        }
    }

    public void hideLoading() {
        loading.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    public void showLoading() {
        recyclerView.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a request still in flight is left in call, because each callback clears the field,
        // so this cancels that one.
        if (this.call != null) {
            this.call.cancel();
            this.call = null;
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_conversations);
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful compose result is handled; the chosen users arrive as a serializable
        // list under Constants.USERS.
        if (requestCode == COMPOSE_MESSAGE && resultCode == Activity.RESULT_OK ) {
            @SuppressWarnings("unchecked")
            ArrayList<User> contacts = (ArrayList) data.getSerializableExtra(Constants.USERS);
            // One contact opens a chat with that user; any other count opens a chat built from the
            // whole list.
            if (contacts.size() == 1) {
                activity.addFragment(ChatFragment.newInstance(contacts.get(0)));
            } else {
                activity.addFragment(ChatFragment.newInstance(contacts));
            }
        }
    }
}
