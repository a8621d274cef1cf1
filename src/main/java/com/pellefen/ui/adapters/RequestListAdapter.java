/*
 * Shows pending connection requests in a RecyclerView, with a fixed accept-all button row at
 * position 0 followed by one card per request. Each card shows the requester found in the user
 * list by id, with name, position, request type, elapsed time and thumbnail. Accept, reject and
 * accept-all taps go to the listener, with card positions shifted down by one to match request
 * indexes. refreshItems refills the lists in place and can skip the redraw.
 */
package com.pellefen.ui.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.pellefen.R;
import com.pellefen.interfaces.OnItemAcceptRejectListener;
import com.pellefen.network.model.Request;
import com.pellefen.network.model.user.User;
import com.pellefen.ui.views.ButtonWithLoading;
import com.pellefen.ui.views.CircularTransform;
import com.pellefen.ui.views.CustomFontTextView;
import com.pellefen.util.DateUtils;
import com.pellefen.util.UrlHelper;

import java.util.ArrayList;
import java.util.List;

public class RequestListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Request> requests;
    private ArrayList<User> users;
    private OnItemAcceptRejectListener listener;
    private Context context;

    public RequestListAdapter(ArrayList<Request> requests, ArrayList<User> users) {
        this.requests = requests;
        this.users = users;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header button (type 0), and every other position is a request card
        // (type 1).
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // The context is captured here and later used in onBindViewHolder for strings, drawables
        // and image loading.
        context = parent.getContext();
        if (viewType == 0) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_button_requests, parent, false);
            holder = new ButtonViewHolder(row);
        } else {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_card_feed, parent, false);
            holder = new RequestViewHolder(row);
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        // For example, 3 requests give 4 rows, with the header first.
        return requests.size() + 1; // Adding one Button viewHolder item to the list
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header row has no data to bind.
        if (position == 0) return;

        // The header takes position 0, so adapter position 2 shows requests[1].
        Request request = requests.get(position - 1);
        User user = null;
        // A linear search matches the request's usr against user ids. Every request needs a
        // matching user, or user stays null and the calls below throw.
        for (User u : this.users) {
            if (u.id.equals(request.usr)) {
                user = u;
                break;
            }
        }

        RequestViewHolder requestViewHolder = (RequestViewHolder) holder;
        requestViewHolder.card.setOnClickListener(listener);
        // The user is attached to the card so that the shared click listener can tell which
        // requester was tapped.
        requestViewHolder.card.setTag(R.id.USER, user);
        requestViewHolder.name.setText(user.getFullName());
        requestViewHolder.position.setText(user.getPosition());
        // The ic flag selects the urgent text. Otherwise the plain connect text is shown.
        String s = request.ic
                ? context.getString(R.string.request_urgent)
                : context.getString(R.string.request_wants_to_connect);
        requestViewHolder.subtitle.setText(s);
        requestViewHolder.timestamp.setText(DateUtils.timeSince(request.ts));
        // Resets the state that accept and reject leave on a recycled holder, so a reused card
        // shows its buttons and no spinner.
        requestViewHolder.buttons.setVisibility(View.VISIBLE);
        requestViewHolder.progress.setVisibility(View.GONE);
        // getting the thumbnail
        String thumb = UrlHelper.getThumbnail(user.id, user.pic);

        // An empty thumbnail URL skips the image load and shows the placeholder directly.
        if (!TextUtils.isEmpty(thumb)) {
            Picasso.with(context)
                    .load(thumb)
                    .fit()
                    .transform(new CircularTransform())
                    .placeholder(R.drawable.vector_user_placeholder)
                    .into(requestViewHolder.picture);
        } else {
            requestViewHolder.picture.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.vector_user_placeholder));
        }
    }

    /**
     * Clears and refills the same list objects the constructor received, so callers holding them
     * see the change. With refresh set to false, the caller must notify the adapter itself.
     */
    public void refreshItems(List<Request> newRequestsList, List<User> newUserList, boolean refresh) {
        this.users.clear();
        this.users.addAll(newUserList);
        this.requests.clear();
        this.requests.addAll(newRequestsList);
        if (refresh)
            notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * The listener is used for card clicks, accept-all, accept and reject, so it must be set
     * before any of them can be tapped.
     */
    public void setOnClickListener(OnItemAcceptRejectListener listener) {
        this.listener = listener;
    }

    public class ButtonViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.accept_all)
        ButtonWithLoading bl;

        public ButtonViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.accept_all)
        void accept() {
            // Handles the header button, which is tied to no single request.
            listener.onAcceptAll();
        }
    }

    public class RequestViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.contact_picture)
        ImageView picture;
        @BindView(R.id.contact_name)
        CustomFontTextView name;
        @BindView(R.id.contact_position)
        CustomFontTextView position;
        @BindView(R.id.contact_subtitle)
        CustomFontTextView subtitle;
        @BindView(R.id.contact_timestamp)
        CustomFontTextView timestamp;
        @BindView(R.id.card_buttons)
        LinearLayout buttons;
        @BindView(R.id.contact_view)
        FrameLayout card;
        @BindView(R.id.accept_request)
        ImageView accept;
        @BindView(R.id.reject_request)
        ImageView reject;
        @BindView(R.id.progress_overlay)
        LinearLayout progress;

        public RequestViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            buttons.setVisibility(View.VISIBLE);
        }

        @OnClick(R.id.accept_request)
        void accept() {
            // Hides the buttons and shows the spinner until the card is bound again.
            buttons.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            // Subtracting one removes the header offset to give the request index. For example,
            // adapter position 1 gives index 0.
            listener.onAccept(getAdapterPosition() - 1);
        }

        @OnClick(R.id.reject_request)
        void reject() {
            buttons.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            listener.onReject(getAdapterPosition() - 1);
        }
    }
}
