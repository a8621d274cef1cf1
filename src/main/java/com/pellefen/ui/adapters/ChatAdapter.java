/*
 * Feeds a RecyclerView with a chat thread: an optional "load previous" button on top, the message
 * rows, then one typing row per entry in areTyping. getItemViewType and onBindViewHolder both
 * shift the position by one when hasPrevious is set. Both then tell message rows from typing rows
 * by comparing the result with messages.size(). Message rows hide repeated dates and times and
 * reshape bubble corners so consecutive messages from one sender read as a group. The lists are
 * kept as passed in, so later changes to them show only after a notify call.
 */
package com.pellefen.ui.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.squareup.picasso.Picasso;
import com.pellefen.R;
import com.pellefen.interfaces.IOnLoadMoreListener;
import com.pellefen.network.model.conversation.Message;
import com.pellefen.network.model.user.User;
import com.pellefen.ui.fragments.ChatFragment;
import com.pellefen.ui.views.ButtonWithLoading;
import com.pellefen.ui.views.CircularTransform;
import com.pellefen.ui.views.CustomFontTextView;
import com.pellefen.util.Preferences;
import com.pellefen.util.UrlHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TOP_MESSAGE = 10;
    private static final int MIDDLE_MESSAGE = 20;
    private static final int BOTTOM_MESSAGE = 30;

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder; the two
     * must agree on them.
     */
    private static final int MY_MESSAGE = 0;
    private static final int THEIR_MESSAGE = 1;
    private static final int PREVIOUS = 2;
    private static final int TYPING = 3;

    /**
     * Prefix that marks a message id as still being sent. showTime always ends a group on such a
     * message, and onBindViewHolder shows a sending label in place of its time.
     */
    public static final String SENDING_MSG_ID = "NEW_MSG_ID_";

    private List<Message> messages;
    private List<User> users;
    private List<String> areTyping;
    private boolean hasPrevious;
    private Context context;
    /**
     * Radius arrays follow GradientDrawable.setCornerRadii order: four (x, y) pairs for top-left,
     * top-right, bottom-right and bottom-left. Each NO_ array zeroes the named corners so the
     * bubble meets its neighbours flush.
     */
    private float[] FULL_CORNERS;
    private float[] NO_TOP_LEFT;
    private float[] NO_TOP_RIGHT;
    private float[] NO_BOTTOM_RIGHT;
    private float[] NO_BOTTOM_LEFT;
    private float[] NO_TOP_BOTTOM_RIGHT;
    private float[] NO_TOP_BOTTOM_LEFT;
    private IOnLoadMoreListener listener;
    private float ROUND_CORNERS;
    private ChatFragment chatFragment;


    public ChatAdapter(List<Message> messages, List<User> users, List<String> areTyping, boolean hasPrevious, Context context, IOnLoadMoreListener listener, ChatFragment chatFragment) {
        this.context = context;
        this.messages = messages;
        this.users = users;
        this.areTyping = areTyping;
        this.hasPrevious = hasPrevious;
        this.listener = listener;
        this.chatFragment = chatFragment;

        final float scale = context.getResources().getDisplayMetrics().density;
        // 27 dp in pixels plus 0.5; at density 2.0 this gives 27 * 2 + 0.5 = 54.5.
        ROUND_CORNERS = 27 * scale + 0.5f;

        FULL_CORNERS = new float[] {ROUND_CORNERS, ROUND_CORNERS, ROUND_CORNERS, ROUND_CORNERS, ROUND_CORNERS, ROUND_CORNERS, ROUND_CORNERS, ROUND_CORNERS};
        NO_TOP_LEFT = new float[] {0, 0, ROUND_CORNERS, ROUND_CORNERS, ROUND_CORNERS, ROUND_CORNERS, ROUND_CORNERS, ROUND_CORNERS};
        NO_TOP_RIGHT = new float[] {ROUND_CORNERS, ROUND_CORNERS, 0, 0, ROUND_CORNERS, ROUND_CORNERS, ROUND_CORNERS, ROUND_CORNERS};
        NO_BOTTOM_RIGHT = new float[] {ROUND_CORNERS, ROUND_CORNERS, ROUND_CORNERS, ROUND_CORNERS, 0, 0, ROUND_CORNERS, ROUND_CORNERS};
        NO_BOTTOM_LEFT = new float[] {ROUND_CORNERS, ROUND_CORNERS, ROUND_CORNERS, ROUND_CORNERS, ROUND_CORNERS, ROUND_CORNERS, 0, 0};
        NO_TOP_BOTTOM_LEFT = new float[] {0, 0, ROUND_CORNERS, ROUND_CORNERS, ROUND_CORNERS, ROUND_CORNERS, 0, 0};
        NO_TOP_BOTTOM_RIGHT = new float[] {ROUND_CORNERS, ROUND_CORNERS, 0, 0, 0, 0, ROUND_CORNERS, ROUND_CORNERS};
    }

    /**
     * Flipping this changes the item count and shifts every position by one, so the caller has to
     * notify the adapter afterwards.
     */
    public void setHasPrevious(boolean hasPrevious) {
        this.hasPrevious = hasPrevious;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int itemType) {
        RecyclerView.ViewHolder holder = null;
        View v;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // holder stays null for any other type; getItemViewType only produces these four.
        switch (itemType) {
        case MY_MESSAGE:
            v = inflater.inflate(R.layout.view_chat_me, viewGroup, false);
            holder = new MyViewHolder(v);
            break;
        case THEIR_MESSAGE:
            v = inflater.inflate(R.layout.view_chat_their, viewGroup, false);
            holder = new TheirViewHolder(v);
            break;
        case PREVIOUS:
            v = inflater.inflate(R.layout.view_button_previous, viewGroup, false);
            holder = new ButtonViewHolder(v);
            break;
        case TYPING:
            v = inflater.inflate(R.layout.view_chat_type, viewGroup, false);
            holder = new TypingViewHolder(v);
            break;
        }

        return holder;
    }

    /**
     * position is an index into messages, not an adapter position. The first message always gets a
     * date header, and a later one gets it when its calendar day differs from the previous
     * message's. Example: 23:50 then 00:10 the next day have different DAY_OF_YEAR, so the header
     * shows. YEAR is also compared so that the same day-of-year in two different years still
     * counts as a change.
     */
    public boolean showDate(int position) {
        if (position == 0) {
            return true;
        } else {
            final Message lastMessage = messages.get(position - 1);
            final Calendar current = messages.get(position).getTimestamp();
            final Calendar prev = lastMessage.getTimestamp();

            return current.get(Calendar.YEAR) != prev.get(Calendar.YEAR) ||
                    current.get(Calendar.DAY_OF_YEAR) != prev.get(Calendar.DAY_OF_YEAR);
        }
    }

    /**
     * Determine if a view item should show time or not
     * @param position Position in the message list
     * @return False if times should be hidden, true otherwise
     */
    public boolean showTime(int position) {
        //Last always shows time
        if (position == messages.size() - 1) {
            // A true result marks the end of a group: onBindViewHolder uses it to shape corners
            // and to decide where avatars start.
            return true;
        } else {
            final Message current = messages.get(position);
            final Message next = messages.get(position + 1);
            //If current is "sending" message (id starts with SENDING_MSG_ID) then show time
            if (current.id.startsWith(SENDING_MSG_ID)) {
                return true;
            } else {
                //If next is from a different user then show time, else only show time if time between
                //messages is more than 10 minutes
                return !next.sender.equals(current.sender) || next.ts - current.ts > 10 * 60 * 1000;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Removes the button row's offset so position indexes messages; adapter position 0 is the
        // button itself, which needs no binding here.
        if (hasPrevious) {
            if (position == 0) {
                return;
            } else {
                position--;
            }
        }
        // Rows past the last message are typing rows, indexed into areTyping by position -
        // messages.size(). Example: 5 messages with hasPrevious set, adapter position 6 → 5 →
        // areTyping[0].
        if (messages.size() <= position) {
            final String url = getImageForUser(areTyping.get(position - messages.size()));
            // getImageForUser returns an empty string for an unknown user, which falls through to
            // the placeholder image.
            if(!TextUtils.isEmpty(url)) {
                Picasso.with(context).load(url).transform(new CircularTransform()).fit().into(((TypingViewHolder) holder).picture);
            } else {
                ((TypingViewHolder) holder).picture.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.vector_user_placeholder_chat));
            }
        } else {
            Message message = messages.get(position);
            // One cast covers both message types because TheirViewHolder extends MyViewHolder.
            MyViewHolder viewHolder = (MyViewHolder) holder;

            final int itemType = isMessageFromUser(position, Preferences.getUserId()) ? MY_MESSAGE : THEIR_MESSAGE;

            //Set message text
            viewHolder.text.setText(message.content);
            // The tag keeps the bound Message on the text view, which is the view showClipboard
            // passes to chatFragment.
            viewHolder.text.setTag(message);

            if (showDate(position)) {
                viewHolder.date.setVisibility(View.VISIBLE);
                // Today and yesterday go by calendar day, as showDate does: they start at the
                // midnights before now.
                Calendar today = Calendar.getInstance();
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                today.set(Calendar.MILLISECOND, 0);
                Calendar yesterday = (Calendar) today.clone();
                yesterday.add(Calendar.DATE, -1);
                // Example: if now is Wednesday 15:00, today is Wednesday 00:00 and yesterday is
                // Tuesday 00:00. A message on Tuesday at 09:00 shows the yesterday label, and one
                // on Monday at 23:00 shows the full date.
                if (message.ts < yesterday.getTimeInMillis()) {
                    //Display date
                    SimpleDateFormat format = new SimpleDateFormat("MMMM d, yyyy");
                    viewHolder.date.setText(format.format(message.getTimestamp().getTime()));
                } else if (message.ts >= today.getTimeInMillis()) {
                    viewHolder.date.setText(R.string.today);
                } else {
                    viewHolder.date.setText(R.string.yesterdaycap);
                }
            } else {
                viewHolder.date.setVisibility(View.GONE);
            }

            // nextShowTime says this message ends its group, and prevShowTime says the previous
            // one ended a group, so this one starts a new group. The first message always starts
            // one.
            final boolean nextShowTime = showTime(position);
            final boolean prevShowTime;
            if(position <= 0) {
                prevShowTime = true;
            } else {
                prevShowTime = showTime(position - 1);
            }
            if (nextShowTime) {
                viewHolder.time.setVisibility(View.VISIBLE);
                if (message.id.startsWith(SENDING_MSG_ID)) {
                    viewHolder.time.setText(R.string.msg_sending);
                } else {
                    final SimpleDateFormat format = new SimpleDateFormat("h:mma");
                    viewHolder.time.setText(format.format(message.getTimestamp().getTime()).toLowerCase());
                }
            } else {
                viewHolder.time.setVisibility(View.GONE);
            }

            //Determine background type
            final float[] cornerRadii;
            // A lone message gets all corners round. Otherwise corners on the sender's side are
            // flattened where the bubble meets a neighbour: the right side for mine, the left side
            // for theirs. The top is flattened when the message continues a group, the bottom when
            // the group continues below. Example: the first of three of my messages has
            // prevShowTime true and nextShowTime false, so it gets NO_BOTTOM_RIGHT.
            if (nextShowTime && prevShowTime) {
                cornerRadii = FULL_CORNERS;
            } else if (itemType == MY_MESSAGE) { //If message from me
                if (!prevShowTime) { //Not first item in group
                    if (!nextShowTime) { //Middle item in group
                        cornerRadii = NO_TOP_BOTTOM_RIGHT;
                    } else {
                        cornerRadii = NO_TOP_RIGHT;
                    }
                } else {
                    cornerRadii = NO_BOTTOM_RIGHT;
                }
            } else { //Is message from other user
                if (!prevShowTime) { //Not first item in group
                    if (!nextShowTime) { //Middle item in group
                        cornerRadii = NO_TOP_BOTTOM_LEFT;
                    } else {
                        cornerRadii = NO_TOP_LEFT;
                    }
                } else {
                    cornerRadii = NO_BOTTOM_LEFT;
                }
            }

            //Set corner radius
            ((GradientDrawable) viewHolder.text.getBackground().mutate()).setCornerRadii(cornerRadii);

            if (itemType == THEIR_MESSAGE) {
                //Determine if we should show picture or not
                final boolean showPicture;
                // The avatar appears only on the first message of a run from one sender: either
                // the previous message is from someone else, or it ended a group.
                if (position <= 0 || !messages.get(position - 1).sender.equals(message.sender)) {
                    showPicture = true;
                } else {
                    showPicture = showTime(position - 1);
                }
                // A hidden avatar is made INVISIBLE, not GONE, so it keeps its space in the row.
                if (showPicture) {
                    ((TheirViewHolder) viewHolder).picture.setVisibility(View.VISIBLE);

                    final String url = getImageForUser(message.sender);
                    if(!TextUtils.isEmpty(url)) {
                        Picasso.with(context).load(url).transform(new CircularTransform()).fit().into(((TheirViewHolder) viewHolder).picture);

                    } else {
                        ((TheirViewHolder) viewHolder).picture.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.vector_user_placeholder_chat));
                    }
                } else {
                    ((TheirViewHolder) viewHolder).picture.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Button, then messages, then typing rows: the order that getItemViewType and
        // onBindViewHolder both assume.
        return messages.size() + (hasPrevious ? 1 : 0) + areTyping.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same offset and typing split as onBindViewHolder, so a holder type always
        // matches the data bound to it.
        if (hasPrevious) {
            if (position == 0) {
                return PREVIOUS;
            } else {
                position--;
            }
        }
        if (messages.size() <= position) {
            return TYPING;
        }
        // The sender id is matched with equals, which is case-sensitive, while getImageForUser
        // matches ids ignoring case.
        final boolean isMessageFromUser = isMessageFromUser(position, Preferences.getUserId());
        return isMessageFromUser ? MY_MESSAGE : THEIR_MESSAGE;
    }

    private boolean isMessageFromUser(int index, String userId) {
        // An out-of-range index yields false instead of throwing.
        return index >= 0 && index < messages.size() && isMessageFromUser(messages.get(index), userId);
    }

    private boolean isMessageFromUser(Message message, String userId) {
        return message.sender.equals(userId);
    }

    private int getBackgroundType(int position) {
        final Message message = messages.get(position);
        final String userId = message.sender;
        final boolean sameUserBefore = isMessageFromUser(position - 1, userId);
        final boolean sameUserAfter = isMessageFromUser(position + 1, userId);
        final int border;

        if (sameUserBefore) {
            if (sameUserAfter) {
                border = MIDDLE_MESSAGE;
            } else {
                border = BOTTOM_MESSAGE;
            }
        } else {
            border = TOP_MESSAGE;
        }

        return border;
    }


    /**
     * Does a linear scan of users and returns "" when no id matches. Callers test the result with
     * TextUtils.isEmpty to fall back to the placeholder.
     */
    private String getImageForUser(final String id) {
        for (final User user : users) {
            if (user.id.equalsIgnoreCase(id)) {
                return UrlHelper.getThumbnail(user.id, user.pic);
            }
        }
        return "";
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void addMessage(Message message) {
        messages.add(message);
        // A full refresh also rebinds the previous last message, whose time visibility and corners
        // depend on the message that now follows it.
        notifyDataSetChanged();
    }

    public class ButtonViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.previous) ButtonWithLoading bl;

        public ButtonViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Shows the button's loading state, then asks the listener for older messages.
         */
        @OnClick(R.id.previous)
        void previous() {
            bl.startLoading();
            listener.onLoadMore();
        }
    }

    /**
     * Row for one user who is typing; only the avatar is bound.
     */
    public class TypingViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.chat_image)
        public ImageView picture;


        public TypingViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Base holder for message rows, also used by TheirViewHolder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.chat_date) public CustomFontTextView date;
        @BindView(R.id.chat_text) public CustomFontTextView text;
        @BindView(R.id.chat_time) public CustomFontTextView time;

        public MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }


        /**
         * Returning false when there is no chatFragment leaves the long press unconsumed.
         */
        @OnLongClick(R.id.chat_text) public boolean showClipboard(View view) {
            if(chatFragment != null) {
                chatFragment.onLongClick(text);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Adds the sender's avatar to the message row for messages from other users.
     */
    public class TheirViewHolder extends MyViewHolder {

        @BindView(R.id.chat_image)
        public ImageView picture;

        public TheirViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
