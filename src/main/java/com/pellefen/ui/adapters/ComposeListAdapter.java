package com.pellefen.ui.adapters;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellefen.R;
import com.pellefen.interfaces.IOnLoadMoreListener;
import com.pellefen.network.model.user.User;
import com.pellefen.ui.views.CheckableItemView;

import java.util.ArrayList;

/**
 * Contacts to pick for a new conversation; a user's pro flag holds whether it is picked, and a
 * null entry is the loading row.
 */
public class ComposeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_PROGRESS = 1;
    private static final int VISIBLE_THRESHOLD = 3;

    public interface OnComposeChange {
        void changeContact(int position, boolean checked);
    }

    private final ArrayList<User> contacts;
    private IOnLoadMoreListener onLoadMoreListener;
    private View.OnClickListener onClickListener;
    private boolean loading;
    private String filter;

    public ComposeListAdapter(ArrayList<User> contacts, RecyclerView recyclerView, OnComposeChange listener) {
        this.contacts = contacts;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (!loading && lm.getItemCount() <= lm.findLastVisibleItemPosition() + VISIBLE_THRESHOLD
                        && onLoadMoreListener != null) {
                    loading = true;
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setOnLoadMoreListener(IOnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setFinishedLoading() {
        loading = false;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    @Override
    public int getItemViewType(int position) {
        return contacts.get(position) == null ? TYPE_PROGRESS : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = viewType == TYPE_PROGRESS
                ? LayoutInflater.from(parent.getContext()).inflate(R.layout.view_progress_list_item, parent, false)
                : new CheckableItemView(parent.getContext());
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final User user = contacts.get(position);
        if (user == null) {
            holder.itemView.findViewById(R.id.progress_overlay).setVisibility(View.VISIBLE);
            return;
        }
        final CheckableItemView row = (CheckableItemView) holder.itemView;
        row.setData(user.getFullName(), user.id, filter);
        row.setChecked(user.pro != null && user.pro);
        row.setTag(user);
        row.setOnItemClickListener(new FastListAdapter.OnItemClickListener<String>() {
            @Override
            public void onItemClick(View clickedView, String id) {
                if (onClickListener != null) onClickListener.onClick(row);
            }
        });
    }
}
