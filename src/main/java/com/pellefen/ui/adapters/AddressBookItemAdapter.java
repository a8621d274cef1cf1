package com.pellefen.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellefen.R;
import com.pellefen.ui.views.CheckableItemView;
import com.pellefen.ui.views.CustomFontTextView;
import com.pellefen.util.AddressBookItem;

import java.util.ArrayList;

/**
 * Address book rows behind an "import all" row at position 0; a tap on a row selects it.
 */
public class AddressBookItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_IMPORT_ALL = 0;
    private static final int TYPE_ITEM = 1;

    public interface OnAddressBookChange {
        void changeAddressBook(int position, boolean selected);

        void importAll();
    }

    private final ArrayList<AddressBookItem> contacts;
    private final OnAddressBookChange listener;
    private String filter;

    public AddressBookItemAdapter(ArrayList<AddressBookItem> contacts, RecyclerView recyclerView, OnAddressBookChange listener) {
        this.contacts = contacts;
        this.listener = listener;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_IMPORT_ALL : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return contacts.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_IMPORT_ALL) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_import_all, parent, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.importAll();
                }
            });
        } else {
            view = new CheckableItemView(parent.getContext());
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            ((CustomFontTextView) holder.itemView.findViewById(R.id.import_all)).setText(
                    holder.itemView.getResources().getString(R.string.import_all, contacts.size()));
            return;
        }
        final AddressBookItem item = contacts.get(position - 1);
        CheckableItemView row = (CheckableItemView) holder.itemView;
        row.setData(item.getName() + " <" + item.getEmail() + ">", item.getEmail(), filter);
        row.setChecked(item.isSelected());
        row.setOnItemClickListener(new FastListAdapter.OnItemClickListener<String>() {
            @Override
            public void onItemClick(View clickedView, String id) {
                item.setSelected(!item.isSelected());
                listener.changeAddressBook(contacts.indexOf(item), item.isSelected());
            }
        });
    }
}
