/*
 * Shows a RecyclerView list of conversations in which each row pairs a Conversation with its
 * latest Message and, for one-to-one chats, the other User, all looked up by ID in parallel lists
 * handed in by the caller. A null entry in the conversations list stands for a loading row:
 * setLoading appends or removes it, getItemViewType maps it to the progress layout, and
 * onBindViewHolder leaves it unbound. A scroll listener registered in the constructor calls the
 * load-more listener when the last visible row is near the end, unless the loading flag set by
 * setLoading is true. refreshItems appends new data or replaces all of it.
 */
package com.pellefen.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.pellefen.R;
import com.pellefen.interfaces.IOnLoadMoreListener;
import com.pellefen.interfaces.OnItemClickListener;
import com.pellefen.network.model.conversation.Conversation;
import com.pellefen.network.model.conversation.Message;
import com.pellefen.network.model.user.User;
import com.pellefen.ui.views.CircularTransform;
import com.pellefen.ui.views.CustomFontTextView;
import com.pellefen.util.DateUtils;
import com.pellefen.util.Preferences;
import com.pellefen.util.StringUtils;
import com.pellefen.util.UrlHelper;

import java.util.ArrayList;
import java.util.List;

public class ConversationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes; TYPE_LOADING marks the null placeholder row that setLoading appends.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_LOADING = 1;
    private OnItemClickListener listener;

    /**
     * Every adapter position indexes this list, which may end with a null loading entry.
     */
    private List<Conversation> conversations = new ArrayList<>();
    private List<Message> messages = new ArrayList<>();
    private List<User> users = new ArrayList<>();

    private boolean loading;
    private IOnLoadMoreListener onLoadMoreListener;
    private Context context;

    /**
     * Refreshed on each scroll event and read only inside the scroll listener.
     */
    private int lastVisibleItem, totalItems;
    private final int visibleThreshold = 3;

    @Override
    public int getItemViewType(int position) {
        // A null entry is the loading row appended by setLoading.
        return conversations.get(position) != null ? TYPE_ITEM : TYPE_LOADING;
    }

    /**
     * Not static, so onClick can reach the adapter's listener field.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.contact_picture)
        public ImageView picture;

        @BindView(R.id.contact_picture_placeholder)
        public ImageView picture_placeholder;

        @BindView(R.id.conversation_name)
        public TextView title;

        @BindView(R.id.conversation_message)
        public TextView latestMessage;

        @BindView(R.id.conversation_timestamp)
        public TextView timestamp;

        @BindView(R.id.badge_number)
        CustomFontTextView badge;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // The whole row view is the click target.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current position, which is
            // RecyclerView.NO_POSITION (-1) while the row is being removed.
            listener.onItemClick(v, this.getAdapterPosition());
        }

    }


    public static class ProgressViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.progress_overlay)
        RelativeLayout loading;

        public ProgressViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // The overlay is shown as soon as the holder is made; nothing in this adapter hides
            // it.
            loading.setVisibility(View.VISIBLE);
        }
    }



    // Provide a suitable constructor (depends on the kind of dataset)
    public ConversationsAdapter(List<Conversation> conversations, List<Message> messages, List<User> users, Context context, OnItemClickListener listener, RecyclerView recyclerView) {
        // The caller's lists are stored as they are, so setLoading and refreshItems change those
        // same list objects.
        this.conversations = conversations;
        this.messages = messages;
        this.users = users;
        this.context = context;
        this.listener = listener;

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The cast needs the RecyclerView to use a LinearLayoutManager; any other manager
                // throws ClassCastException here.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                totalItems = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // With 20 items and the last visible position at 17, 20 <= 17 + 3 holds and the
                // listener fires; at position 16 it does not. It can fire again on every later
                // scroll event until loading is set to true.
                if (!loading && totalItems <= (lastVisibleItem + visibleThreshold)) {
                    // End has been reached
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                }
            }
        });
    }


    // Create new views (invoked by the layout manager)
    @Override
    public  RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view

        RecyclerView.ViewHolder viewHolder = null;
        // Any view type other than TYPE_ITEM gets the progress row.
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_conversation, parent, false);
            viewHolder = new ViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_progress_list_item, parent, false);
            viewHolder = new ProgressViewHolder(v);
        }

        return viewHolder;

    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading rows need no binding, because their holder already shows the overlay.
        if (getItemViewType(position) == TYPE_ITEM) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element

            final ViewHolder viewHolder = (ViewHolder) holder;
            Conversation conversation = conversations.get(position);

            Message latestMessage = null;
            // The latest message is the first one whose id equals conversation.updated, found by
            // scanning every message for each bound row.
            for (Message message: messages) {
                if (message.id.equals(conversation.updated)) {
                    latestMessage = message;
                    break;
                }
            }

            // A one-to-one conversation takes its title and picture from the user whose id equals
            // the first subscriber id.
            if (!conversation.multi) {
                User user = null;
                for (User fuser : users) {
                    if (conversation.subscribers.get(0).equals(fuser.id)) {
                        user = fuser;
                        break;
                    }
                }

                viewHolder.title.setText(user.getFullName());

                String imageUrl = UrlHelper.getThumbnail(user);
                // With a thumbnail URL, Picasso loads it into picture cropped to a circle and
                // hides the placeholder. Otherwise picture goes INVISIBLE, keeping its space, and
                // the generic user icon is shown.
                if (!TextUtils.isEmpty(imageUrl)) {
                    viewHolder.picture.setVisibility(View.VISIBLE);
                    viewHolder.picture_placeholder.setVisibility(View.GONE);
                    Picasso.with(context).load(imageUrl).transform(new CircularTransform()).fit().into(viewHolder.picture);
                } else {
                    viewHolder.picture.setVisibility(View.INVISIBLE);
                    viewHolder.picture_placeholder.setVisibility(View.VISIBLE);
                    viewHolder.picture_placeholder.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.vector_user));
                }

            } else {
                // Group conversations show their topic and a group icon and never load an image.
                viewHolder.title.setText(conversation.topic);

                viewHolder.picture.setVisibility(View.INVISIBLE);
                viewHolder.picture_placeholder.setVisibility(View.VISIBLE);
                viewHolder.picture_placeholder.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.vector_contacts));
            }

            // Grey is set on every bind because holders are recycled, and a row bound earlier as
            // unread would still have black text.
            viewHolder.latestMessage.setTextColor(context.getResources().getColor(R.color.grey)); // default :) [conversation opened]
            // The unread count is the size of new_messages: with 4 new messages the badge reads 4
            // and the preview turns black and bold.
            if (conversation.new_messages.size() > 0) {
                viewHolder.badge.setVisibility(View.VISIBLE);
                viewHolder.badge.setText("" + conversation.new_messages.size());
                viewHolder.latestMessage.setTextColor(Color.BLACK); // conversation has new messages (not opened)
                viewHolder.latestMessage.setTypeface(null, Typeface.BOLD);
            } else {
                viewHolder.badge.setVisibility(View.GONE);
                viewHolder.latestMessage.setTypeface(null, Typeface.NORMAL);
            }

            // Messages sent by the current user get a bold label prefix taken from the you string
            // resource.
            if (latestMessage.sender.equals(Preferences.getUserId())) {

                String you = context.getString(R.string.you) + ":";
                SpannableString yourMessage = new SpannableString(you + " " + StringUtils.removeNewLines(latestMessage.content));
                // The span covers the label, its colon and the space after it. For a 3-character
                // label, you is 4 characters long and the span runs from 0 to 5.
                yourMessage.setSpan(new StyleSpan(Typeface.BOLD), 0, you.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                viewHolder.latestMessage.setText(yourMessage);

            } else {
                viewHolder.latestMessage.setText(StringUtils.removeNewLines(latestMessage.content));
            }

            // The timestamp is the relative time of the latest message's ts.
            viewHolder.timestamp.setText(DateUtils.timeSinceConv(latestMessage.ts));
        }

    }



    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // The count includes the loading row while it is present.
        return conversations.size();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        if (loading) {
            conversations.add(null);
            // After the add, the new item's index is size() - 1.
            notifyItemInserted(conversations.size() - 1);
        } else {
            // The entry is removed only when the last one is the null row, so a second
            // setLoading(false) changes nothing; on an empty list, get(-1) throws.
            if (conversations.get(conversations.size() - 1) == null) {
                conversations.remove(conversations.size() - 1);
                // After the removal, size() equals the removed index: dropping index 10 from 11
                // entries notifies position 10.
                notifyItemRemoved(conversations.size());
            }
        }
    }

    /**
     * oldItems is read before any clear, so when appending it is the first new position: with 10
     * rows and 5 new ones, notifyItemRangeInserted(10, 5) is called.
     */
    public synchronized void refreshItems(List<Conversation> list, List<Message> messages, List<User> users, boolean clear) {
        int oldItems = conversations.size();
        if (clear) conversations.clear();
        this.conversations.addAll(list);
        if (clear)this.messages.clear();
        this.messages.addAll(messages);
        if (clear) this.users.clear();
        this.users.addAll(users);

        // A clear replaces every row, so one full notifyDataSetChanged is used instead of range
        // events.
        if (clear) {
            notifyDataSetChanged();
        } else {
            // The second argument of notifyItemRangeInserted is the number of items appended.
            notifyItemRangeInserted(oldItems, list.size());
        }


    }

    /**
     * May be null; the scroll listener checks for null before calling it.
     */
    public void setOnLoadMoreListener(IOnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
