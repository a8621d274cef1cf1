/*
 * Supplies the rows of a contact popup menu, each with a label and an icon, and computes the popup
 * size by measuring every row. One click listener serves all rows, and each row carries its
 * position as a tag. The nested abstract pager adapter is the base for profile tab pagers that
 * take string resource ids as tab titles.
 */
package com.pellefen.ui.adapters;

import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellefen.BlinkApplication;
import com.pellefen.R;

import java.util.List;

public class ProfilePopupAdapter extends BaseAdapter {


    final private View.OnClickListener listener;

    public ProfilePopupAdapter(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Parallel to icons by index, so the two arrays must stay the same length. getCount uses this
     * array's length.
     */
    private final int[] titles=new int[]{
        R. string.share_contact,
        R. string.remove_contact};
    private final int[] icons=new int[]{
            R. drawable.vector_user,
            R. drawable.trash_can};

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        // Rows are identified by position and id, not by a data object.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids start at 1, so the two rows get ids 1 and 2.
        return position+1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, and convertView is never reused.
        LinearLayout rootView=(LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.view_popup_item,null);
        // The shared listener reads this tag to tell the rows apart: 0 is share and 1 is remove.
        rootView.setTag(position);
        TextView title=(TextView) rootView.findViewById(R.id.popup_item_text);
        ImageView icon= (ImageView) rootView.findViewById(R.id.popup_item_icon);
        title.setText(titles[position]);
        icon.setImageResource(icons[position]);
        rootView.setOnClickListener(listener);
        return rootView;
    }

    /**
     * Measures each row with no size limit, adds up the heights and keeps the widest width. For
     * example, rows 48 px high with widths 120 and 150 give a point of (150, 96).
     */
    public Point measureWidthAndHeight() {
        Point result=new Point();
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        int count = getCount();
        View itemView = null;
        int itemType = 0;
        ViewGroup parent = null;
        for (int i = 0; i < count; i++) {
            int positionType = getItemViewType(i);
            if (positionType != itemType) {
                // Recycle bin should not contain views of different item type
                itemView = null;
                itemType = positionType;
            }
            if (null == parent)
                parent = new FrameLayout(BlinkApplication.app());

            itemView = getView(i, itemView, parent);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);

            result.y += itemView.getMeasuredHeight();
            int w=itemView.getMeasuredWidth();
            if (w>result.x)
                result.x=w;

        }
        return result;
    }

    /**
     * The constructor calls setTitles, so subclasses must fill titles there and must not depend on
     * their own fields, which are still unassigned at that point.
     */
    public static abstract class ProfilePagerAdapter extends FragmentPagerAdapter {
        protected List<Integer> titles;

        public ProfilePagerAdapter(FragmentManager fm) {
            super(fm);
            setTitles();
        }
        protected abstract void setTitles();

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public abstract Fragment getItem(int position);

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles hold string resource ids, which are resolved through the application context.
            return BlinkApplication.app().getString(titles.get(position));
        }
    }
}
