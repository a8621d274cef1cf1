package com.pellefen.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.pellefen.R;
import com.pellefen.ui.BaseActivity;
import com.pellefen.ui.adapters.LabelsListAdapter;
import com.pellefen.ui.adapters.LanguagesListAdapter;
import com.pellefen.ui.adapters.RoleListAdapter;
import com.pellefen.ui.adapters.SearchableListAdapter;
import com.pellefen.util.Constants;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Picks the skills, labels and languages that narrow the contacts list; the filters come in and
 * go back as the extras_key Bundle.
 */
public class FiltersActivity extends BaseActivity {

    private SearchableListAdapter skills;
    private SearchableListAdapter labels;
    private SearchableListAdapter languages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.labels);
        Bundle filters = getIntent().getBundleExtra(Constants.EXTRAS);
        skills = attach(new RoleListAdapter(this), R.id.filters_skills, filters, Constants.SKILLS);
        labels = attach(new LabelsListAdapter(this), R.id.filters_labels, filters, Constants.LABELS);
        languages = attach(new LanguagesListAdapter(this), R.id.filters_languages, filters, Constants.LANGUAGES);
    }

    private SearchableListAdapter attach(SearchableListAdapter adapter, int listId, Bundle filters, String key) {
        if (filters != null && filters.getStringArrayList(key) != null) {
            adapter.setSelected(new HashSet<>(filters.getStringArrayList(key)));
        }
        ((ListView) findViewById(listId)).setAdapter(adapter);
        return adapter;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.accept_button_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_accept) {
            Bundle filters = getIntent().getBundleExtra(Constants.EXTRAS);
            if (filters == null) filters = new Bundle();
            filters.putStringArrayList(Constants.SKILLS, new ArrayList<>(skills.getSelected()));
            filters.putStringArrayList(Constants.LABELS, new ArrayList<>(labels.getSelected()));
            filters.putStringArrayList(Constants.LANGUAGES, new ArrayList<>(languages.getSelected()));
            setResult(RESULT_OK, new Intent().putExtra(Constants.EXTRAS, filters));
            finish();
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
