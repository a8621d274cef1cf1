/*
 * A BaseFragment whose title and subtitle getters both return null.
 */
package com.pellefen.ui.views;

import com.pellefen.ui.BaseFragment;

public class UntitledFragment extends BaseFragment {

    @Override public String getTitle() {
        return null;
    }

    @Override public String getSubtitle() {
        return null;
    }
}
