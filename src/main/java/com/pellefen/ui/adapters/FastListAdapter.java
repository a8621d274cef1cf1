package com.pellefen.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base list adapter that defers per-row work while the list scrolls and refreshes visible rows
 * when it stops. It also filters by a subclass-defined rule against a snapshot of the list.
 */
public abstract class FastListAdapter<T> extends BaseAdapter implements AbsListView.OnScrollListener, Filterable {
    private Context context;
    protected List<T> dataObjects;
    protected List<T> dataObjectsCopy;
    private boolean scrolling;
    protected OnItemClickListener<T> clickListener;
    private OnScrollListener scrollListener;
    private int firstOne = 0;
    private int lastState = 0;

    public FastListAdapter(Context context, List<T> dataObjects) {
        this.context = context;
        this.dataObjects = dataObjects;
    }

    public void setListItems(List<T> dataObjects)
    {
        this.dataObjects = dataObjects;
        // The next filter takes its snapshot from the new items.
        this.dataObjectsCopy = null;
    }

    public List<T> getAllItems()
    {
        return dataObjects;
    }

    @Override
    public final int getCount() {
        // A null data list is shown as empty.
        return dataObjects != null ? dataObjects.size() : 0;
    }

    @Override
    public final T getItem(int position) {
        return dataObjects != null ? dataObjects.get(position) : null;
    }

    public int getPosition(T item) {
        return dataObjects.indexOf(item);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getNewView(context, parent, position);
        }

        setData(convertView, getItem(position), position);
        return convertView;
    }

    public void setOnScrollListener(OnScrollListener listener)
    {
        this.scrollListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener)
    {
        this.clickListener = listener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        firstOne = firstVisibleItem;

        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    private void onItemClick(View view, T item)
    {
        if (clickListener != null)
        {
            clickListener.onItemClick(view, item);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }

        // After a fling only another fling counts as scrolling; from other states any non-idle
        // state counts.
        if (lastState == OnScrollListener.SCROLL_STATE_FLING) {
            scrolling = scrollState == OnScrollListener.SCROLL_STATE_FLING;
        } else {
            scrolling = scrollState != OnScrollListener.SCROLL_STATE_IDLE;
        }
        lastState = scrollState;

        if (!scrolling) {
            // scrolling stopped, refresh all visible children
            int startIdx = firstOne;

            int childCount = view.getChildCount();

            if (view instanceof ListView) {
                // List positions count the header views first, so they are taken off to give the
                // data position of the first child.
                startIdx = startIdx - ((ListView) view).getHeaderViewsCount();
            }

            for (int i = 0; i < childCount; i++) {
                // Only children at a data position are updated, not header or footer views.
                if (startIdx >= 0 && startIdx < getCount()) {
                    updateData(view.getChildAt(i), getItem(startIdx));
                }
                startIdx++;
            }
        }
    }

    public boolean isScrolling() {
        return scrolling;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    @Override
    public Filter getFilter() {
        return new Filter()
        {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                List<T> tempList = new ArrayList<T>();

                // The first filter takes a snapshot of the full list; later filters work from that
                // snapshot until setListItems gives new items.
                if (dataObjectsCopy == null)
                {
                    dataObjectsCopy = new ArrayList<>(dataObjects);
                }

                if(constraint != null && constraint.length() != 0){
                    constraint = constraint.toString().toLowerCase();
                    for(T item: dataObjectsCopy){
                        if(filterConstraint(item, constraint)) {
                            tempList.add(item);

                        }
                    }
                    filterResults.count = tempList.size();
                    filterResults.values = tempList;
                } else {
                    // An empty or null constraint restores the whole snapshot.
                    filterResults.count = dataObjectsCopy.size();
                    filterResults.values = dataObjectsCopy;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                dataObjects = (List<T>)results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * called if a new list item view has to be created
     *
     * @param context  context
     * @param parent   parent view group
     * @param position item position
     * @return the new list item view
     */
    protected abstract View getNewView(Context context, ViewGroup parent, int position);

    /**
     * called for the visible children when scrolling stops
     *
     * @param v      listitem view
     * @param object data obj
     */
    protected abstract void updateData(View v, T object);

    /**
     * called each time a list item view is shown
     *
     * @param v        listitem view
     * @param object   data obj
     * @param position item position
     */
    protected abstract void setData(View v, T object, int position);

    protected abstract boolean filterConstraint(T object, CharSequence constraint);

    public interface OnItemClickListener<T> {
        void onItemClick(View view, T s);
    }

}
