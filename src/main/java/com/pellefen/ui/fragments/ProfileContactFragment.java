/*
 * Builds the contact tab from a User passed in as a Serializable argument. newInstance stores the
 * user in the arguments bundle, and onCreateView reads it back. onCreateView then appends one
 * TitledTextView row per field through add. add drops any field whose value is null or empty, so
 * the tab shows only rows with content. Language ids are turned into names through the
 * application's database, and label names come from LabelsHelper for the user's id.
 */
package com.pellefen.ui.fragments;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pellefen.BlinkApplication;
import com.pellefen.R;
import com.pellefen.network.model.Group;
import com.pellefen.network.model.Language;
import com.pellefen.network.model.user.User;
import com.pellefen.ui.BaseFragment;
import com.pellefen.ui.views.TitledTextView;
import com.pellefen.util.Constants;
import com.pellefen.util.LabelsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact tab of a user's profile: e-mail, phone, website, skills, languages and labels.
 */
public class ProfileContactFragment extends BaseFragment {

    public static ProfileContactFragment newInstance(User user) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(Constants.USER, user);
        ProfileContactFragment fragment = new ProfileContactFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NestedScrollView layout = (NestedScrollView) inflater.inflate(R.layout.fragment_profile_contact, container, false);
        LinearLayout details = (LinearLayout) layout.findViewById(R.id.contact_details);
        User user = (User) getArguments().getSerializable(Constants.USER);

        // E-mail and phone are added whatever the profile holds. Website and languages need
        // user.profile, which is checked for null first.
        add(details, R.string.email, user.email);
        add(details, R.string.phone, user.getPhone());
        if (user.profile != null) {
            add(details, R.string.website, user.profile.website);
            List<String> languages = new ArrayList<>();
            for (String id : user.profile.getLanguagesList()) {
                Language language = BlinkApplication.getDB().getLanguage(id);
                // A language whose name is null falls back to its raw id, so it still shows. For
                // example, ids a and b where only b has the name Basque join to "a, Basque".
                languages.add(language.name != null ? language.name : id);
            }
            // An empty language list joins to "", which add then skips.
            add(details, R.string.languages, TextUtils.join(", ", languages));
        }
        add(details, R.string.skills, TextUtils.join(", ", user.getSkills()));
        List<String> labels = new ArrayList<>();
        for (Group group : LabelsHelper.getLabelsFor(user.id)) {
            labels.add(group.label);
        }
        add(details, R.string.labels, TextUtils.join(", ", labels));
        return layout;
    }

    private void add(LinearLayout details, int title, String value) {
        // TextUtils.isEmpty treats null and "" alike, so an absent field adds no row and leaves no
        // gap.
        if (!TextUtils.isEmpty(value)) {
            details.addView(new TitledTextView(null, getString(title), value, getContext()));
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSubtitle() {
        return null;
    }
}
