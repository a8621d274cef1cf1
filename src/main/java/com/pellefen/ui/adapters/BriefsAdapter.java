/*
 * Shows a list of briefs in a RecyclerView and adds a spinner row at the end while more are
 * loading. The briefs list is also the row source: a null entry is the loading placeholder, which
 * getItemViewType maps to ProgressViewHolder and setLoading adds or removes. A scroll listener set
 * up in the constructor asks the IOnLoadMoreListener for more once the last visible row is within
 * three of the end and no load is flagged. refreshItems then appends or replaces the briefs and
 * users, and onBindViewHolder fills each brief row, looking up the brief's owner in users.
 */
package com.pellefen.ui.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellefen.R;
import com.pellefen.interfaces.IOnLoadMoreListener;
import com.pellefen.interfaces.OnItemClickListener;
import com.pellefen.network.model.Brief;
import com.pellefen.network.model.user.User;
import com.pellefen.ui.views.CustomFontTextView;
import com.pellefen.util.BulletRadiusSpan;
import com.pellefen.util.DateUtils;
import com.pellefen.util.Preferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class BriefsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_LOADING = 1;
    /**
     * The constructor replaces both lists with the caller's own list objects, so refreshItems and
     * setLoading change those lists in place.
     */
    private List<Brief> briefs = new ArrayList<>();
    private List<User> users = new ArrayList<>();
    private Context context;
    private OnItemClickListener listener;
    /**
     * True when the list shows received briefs, which picks the received-status text and colour in
     * onBindViewHolder and hides the interested count.
     */
    private boolean recvd;

    private IOnLoadMoreListener onLoadMoreListener;
    /**
     * Set only through setLoading; while true, scrolling does not request another page.
     */
    private boolean loading;
    private int lastVisibleItem, totalItems;
    /**
     * How many rows from the end the last visible row may be before more data is requested.
     */
    private final int visibleThreshold = 3;

    public BriefsAdapter(List<Brief> items, List<User> users, boolean recvd, Context contx, OnItemClickListener li, RecyclerView recyclerView) {
        briefs = items;
        this.users = users;
        this.context = contx;
        this.listener = li;
        this.recvd = recvd;

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Assumes the RecyclerView uses a LinearLayoutManager; any other manager would
                // fail this cast.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                        .getLayoutManager();
                totalItems = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager
                        .findLastVisibleItemPosition();

                // Example: with 20 items and the last visible position at 17, 20 <= 17 + 3 holds,
                // so onLoadMore fires. It keeps firing on each scroll until the listener calls
                // setLoading(true).
                if (!loading
                        && (totalItems <= lastVisibleItem
                        + visibleThreshold)) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry in briefs stands for the loading row added by setLoading.
        return briefs.get(position) != null ? TYPE_ITEM : TYPE_LOADING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.view_brief, parent, false);
            vh = new ViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.view_progress_list_item, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Loading rows need no binding, since ProgressViewHolder makes its overlay visible when it
        // is created.
        if (getItemViewType(position) == TYPE_ITEM) {
            ViewHolder vh = (ViewHolder) holder;
            Brief brief = briefs.get(position);

            vh.brief_title.setText(brief.title);
            vh.location.setText(brief.getWhere());

            String when = context.getResources().getString(R.string.no_when);
            // Position 0 gets a 20dp top margin and the last item a 20dp bottom margin. Other
            // positions get none, since a recycled holder may carry either.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) vh.itemView.getLayoutParams();

            float d = context.getResources().getDisplayMetrics().density;
            params.topMargin = position == 0 ? (int) (20 * d) : 0;
            params.bottomMargin = position == briefs.size() - 1 ? (int) (20 * d) : 0;

            vh.itemView.setLayoutParams(params);
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy");
            // With only a start date this gives "From <from>". With both dates the end is appended
            // after a space, giving "From <from> To <to>". With only an end date the no_when text
            // is first emptied, giving "To <to>". With neither date the no_when text is kept.
            if (brief.deadlineFrom != null)
                when = "From " + format.format(brief.getDeadLineFrom());

            if (brief.deadlineTo != null) {
                if (brief.deadlineFrom != null)
                    when += " ";
                else
                    when = "";

                when += "To " + format.format(brief.getDeadLineTo());
            }

            vh.when.setText(when);

            String budget = brief.getBudgetString();
            vh.budget.setText(budget);

            String status;
            int color;
            // Received briefs take their status text and colour from the current user's view of
            // the brief. Sent briefs use the plain status text, with the status colour while
            // pending and the back colour otherwise.
            if (recvd) {
                status = context.getResources().getString(brief.getReceivedStatusText(Preferences.getUserId()));

                color = context.getResources().getColor(brief.getReceivedStatusColor(Preferences.getUserId()));

            } else {
                status = context.getResources().getString(brief.getStatusText());
                if (brief.isPending())
                    color = brief.getStatusColor();
                else
                    color = brief.getStatusBackColor();
                color = context.getResources().getColor(color);
            }

            vh.status.setText(status);
            vh.status.setTextColor(color);

            vh.brief_sent_time.setText(DateUtils.timeSince(DateUtils.timeStampFromUUID(brief.id)));
            // The row is hidden first, so a recycled holder does not keep a count from another
            // brief. It is shown again only for approved sent briefs with receivers.
            vh.brief_sent_interested.setVisibility(View.GONE);
            if (!recvd && brief.isApproved()) {
                ArrayList senders = brief.getReceivers(2);
                if (senders.size() > 0) {
                    vh.brief_sent_interested.setVisibility(View.VISIBLE);

                    // The two leading spaces leave room for the bullet, which the span draws over
                    // the first character (range 0 to 1). For three receivers the text reads "  3
                    // interested".
                    SpannableString ss = new SpannableString("  " + senders.size() + " " + context.getResources().getString(R.string.interested).toLowerCase());
                    ss.setSpan(new BulletRadiusSpan(2, context.getResources().getColor(R.color.green_accept), 8), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                    vh.brief_sent_interested.setText(ss);
                }
            }

            // The owner line is hidden for the current user's own briefs and when no matching User
            // is in users. It is set to gone first for the same recycling reason.
            vh.brief_owner.setVisibility(View.GONE);
            if (!brief.owner.toString().equals(Preferences.getUserId())) {
                User owner = null;
                for (User u : users)
                    if (u.id.equals(brief.owner.toString())) {
                        owner = u;
                        break;
                    }
                if (owner != null) {
                    vh.brief_owner.setText("by " + owner.getFullName() + " - " + owner.getPositionOrg());
                    vh.brief_owner.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return briefs.size();
    }

    /**
     * Adding a null appends the loading row at the end. Turning loading off removes the last entry
     * only if it is that null, and it reads the last element, so the list must not be empty at
     * that point.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        if (loading) {
            briefs.add(null);
            notifyItemInserted(briefs.size() - 1);
        } else {
            if (briefs.get(briefs.size() - 1) == null) {
                briefs.remove(briefs.size() - 1);
                // After the removal, briefs.size() equals the index the null entry held, so this
                // is the removed position.
                notifyItemRemoved(briefs.size());
            }
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.progress_overlay)
        RelativeLayout loading;

        public ProgressViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            loading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * prevSize is read before any clearing, so when appending, the new rows are reported at
     * positions prevSize to prevSize + items.size() - 1. A clean refresh replaces both lists and
     * redraws everything.
     */
    public synchronized void refreshItems(List<Brief> items, List<User> users, boolean recvd, boolean clean) {
        int prevSize = briefs.size();
        if (clean) briefs.clear();
        this.briefs.addAll(items);

        if (clean) this.users.clear();
        this.users.addAll(users);

        this.recvd = recvd;
        if (clean)
            notifyDataSetChanged();
        else
            notifyItemRangeInserted(prevSize, items.size());

    }

    public void setOnLoadMoreListener(
            IOnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.details_brief_title)
        public CustomFontTextView brief_title;
        @BindView(R.id.details_brief_owner)
        public CustomFontTextView brief_owner;
        @BindView(R.id.details_brief_sent_time)
        public CustomFontTextView brief_sent_time;
        @BindView(R.id.details_brief_sent_interested)
        public CustomFontTextView brief_sent_interested;
        @BindView(R.id.location)
        public CustomFontTextView location;
        @BindView(R.id.when)
        public CustomFontTextView when;
        @BindView(R.id.budget)
        public CustomFontTextView budget;
        @BindView(R.id.status)
        public CustomFontTextView status;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the holder's current adapter position rather than the position it was bound
            // at, so clicks stay correct after insertions or removals.
            listener.onItemClick(v, getAdapterPosition());
        }
    }
}
