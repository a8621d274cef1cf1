/*
 * Adapts a list of items of type T into rows, with subclasses supplying each item's title and id.
 * Depending on showCheck, the rows are either checkable item views or plain single-line text
 * views. Selection is kept as a set of item ids. Row clicks toggle an id through onItemClick and
 * the listener is told after each change, while setData reads the same set to show each row's
 * checked state. Filtering matches titles case-insensitively, and the last filter text is stored
 * so checkable rows receive it when bound.
 */
package com.pellefen.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellefen.R;
import com.pellefen.ui.views.CheckableItemView;

import java.util.HashSet;
import java.util.List;

public abstract class SearchableListAdapter<T> extends FastListAdapter implements FastListAdapter.OnItemClickListener<String> {

    /**
     * Ids of the checked items. setSelected swaps in the caller's set and getSelected hands this
     * one out, so both sides share the same set.
     */
    protected           HashSet<String>                 selected = new HashSet();
    protected           SearchableListAdapterListener   listener;
    protected           String                          title;
    protected           boolean                         showCheck = true;
    /**
     * Text of the last doFilter call, passed to each checkable row in setData.
     */
    private             String                          filterData;

    protected abstract  String                          getItemTitle(T item);
    protected abstract  String                          getItemId(T item);

    public              interface                       SearchableListAdapterListener {
        void                                            changed();
    }

    public SearchableListAdapter(Context context, List listItems) {
        super(context, listItems);
    }

    @Override
    protected View getNewView(Context context, ViewGroup parent, int position) {
        View view;

        // showCheck is read when a row view is created. It must therefore be set before rows are
        // built, and it must agree with the cast setData makes.
        if(showCheck)
            view = new CheckableItemView(context);
        else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView textView = new TextView(context);
            // The first row gets 40 of top padding and later rows get 20.
            textView.setPadding(50, position == 0 ? 40:20, 50, 10);
            textView.setTextColor(context.getResources().getColor(R.color.grey));
            textView.setHintTextColor(context.getResources().getColor(R.color.grey));
            textView.setLayoutParams(layoutParams);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);

            view = textView;
        }

        return view;
    }

    @Override
    protected void updateData(View view, Object item) {

    }

    @Override
    protected void setData(View view, Object item, int position) {
        String id = getItemId((T)item);

        if(showCheck) {
            CheckableItemView checkableItemView = (CheckableItemView) view;
            // The adapter registers itself on each row, so a row click reaches onItemClick with
            // that row's id.
            checkableItemView.setOnItemClickListener(this);
            checkableItemView.setData(getItemTitle((T) item), id, filterData);
            checkableItemView.setChecked(isSelected(id));
        } else {
            TextView textView = (TextView) view;
            textView.setText(getItemTitle((T) item));
            textView.setTag(id);
        }
    }

    @Override
    protected boolean filterConstraint(Object item, CharSequence constraint) {
        // Items with an empty or null title never match. Otherwise both sides are upper-cased, so
        // the title "Paris" with constraint "ar" becomes "PARIS", which contains "AR" and matches.
        return
            !TextUtils.isEmpty(getItemTitle((T) item)) &&
            getItemTitle((T) item).toUpperCase().contains(constraint.toString().toUpperCase());
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void onItemClick(View clickedView, String data) {
        // Toggles the clicked id, so a second click on the same row removes it again.
        if(selected.contains(data))
            selected.remove(data);
        else
            selected.add(data);

        if(listener != null)
            listener.changed();
    }

    public void doFilter(String text) {
        doFilter(text, null);
    }

    public void doFilter(String text, Filter.FilterListener filterListener) {
        if(filterListener != null)
            getFilter().filter(text, filterListener);
        else
            getFilter().filter(text);

        // Stored after the filter request is made, so rows bound once the results publish receive
        // this text.
        filterData = text;
    }

    public HashSet<String> getSelected() {
        return selected;
    }

    public void setSelected(HashSet<String> selected) {
        // Replaces the set by reference and notifies the listener. Rows already on screen keep
        // their checked state until they are bound again.
        this.selected = selected;

        if(listener != null)
            listener.changed();
    }

    public boolean isSelected(String id) {
        return selected.contains(id);
    }

    public void setListener(SearchableListAdapterListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }
}
