/*
 * Pages a list of recommendations as card views in a ViewPager. instantiateItem returns the added
 * view itself as the page key, so isViewFromObject can compare by identity. Null list entries
 * produce a page with no view. The click listener is attached when each page is built.
 */
package com.pellefen.ui.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.pellefen.network.model.Recommendation;
import com.pellefen.ui.views.RecommendationView;

import java.util.List;

public class RecommendationsAdapter extends PagerAdapter {

    private List<Recommendation> recommendations;
    private Context context;
    private View.OnClickListener listener;

    public RecommendationsAdapter(List<Recommendation> recommendations, Context context, View.OnClickListener listener) {
        this.recommendations = recommendations;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RecommendationView view = null;
        // A null list, or a null entry at this position, returns null and adds nothing to the
        // container.
        if (haveCardView(position)) {
            Recommendation recommendation = recommendations.get(position);
            view = new RecommendationView(recommendation, context);
            view.setOnClickListener(listener);
            container.addView(view);
        }

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // A null entry has no view; removeView ignores it.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return recommendations == null ? 0 : recommendations.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the view returned by instantiateItem, so the two are compared by
        // identity.
        return object == view;
    }


    /**
     * Only pages built after this call get the new listener. Existing pages keep the old one.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    private boolean haveCardView(int position) {
        if (recommendations == null) return false;
        return recommendations.get(position) != null;
    }

}
