/*
 * Lets the user pick contacts from a list passed in by intent and returns their e-mail addresses
 * as the activity result. Selected contacts appear in the search bar as drawn chip images, and any
 * other text typed there filters the list. filterChanged rebuilds the shown list from the full
 * one, and searchChanged drops a chip that the user deletes. changeAddressBook, called back from
 * the adapter, updates the selection and redraws the chips through doRefresh. The refreshing flag
 * marks doRefresh's own text rewrites so they are not taken as user deletions.
 */
package com.pellefen.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import com.pellefen.R;
import com.pellefen.ui.BaseActivity;
import com.pellefen.ui.adapters.AddressBookItemAdapter;
import com.pellefen.ui.views.CustomFontEditText;
import com.pellefen.util.AddressBookItem;

import java.util.ArrayList;

public class ImportContactsActivity extends BaseActivity implements AddressBookItemAdapter.OnAddressBookChange {
    public static final String CONTACTS_DATA = "CONTACTS_DATA";
    public static final String CONTACTS_LENGTH = "CONTACTS_LENGTH";
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.search_bar)
    CustomFontEditText search_bar;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    /**
     * The list given to the adapter. filterChanged clears and refills this same instance, then
     * notifies the adapter.
     */
    private ArrayList<AddressBookItem> contacts;
    private ArrayList<AddressBookItem> selContacts;
    /**
     * The full list from the intent. It is not modified here, and filtering always starts from it.
     */
    private ArrayList<AddressBookItem> allcontacts;
    private AddressBookItemAdapter adapter;
    private boolean refreshing;
    private String filter;
    private MenuItem acceptBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_contacts);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");
        // The CONTACTS_DATA extra must hold the list, because the copy on the next line needs a
        // non-null source.
        allcontacts = (ArrayList<AddressBookItem>) getIntent().getSerializableExtra(CONTACTS_DATA);
        contacts = new ArrayList<>(allcontacts);
        selContacts = new ArrayList<>();
        adapter = new AddressBookItemAdapter(contacts, recyclerView, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        refreshing = false;
        filter = "";
    }

    /**
     * Rebuilds the search bar text: each selected contact becomes a rounded "chip" image span
     * followed by a grey placeholder character.
     */
    public void doRefresh() {
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float scale = getResources().getDisplayMetrics().density;
        mPaint.setTextSize(14 * scale);
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        mPaint.setStyle(Paint.Style.FILL);
        refreshing = true;
        if (selContacts.size() > 0) {
            // Two characters per selected contact: n null chars each become "**". Three contacts
            // therefore give a 6-char string in which contact i owns chars 2i and 2i+1.
            SpannableString ss = new SpannableString(new String(new char[selContacts.size()]).replace("\0", "**"));
            for (int i = 0; i < selContacts.size(); i++) {
                String name = selContacts.get(i).getName();
                Rect bound = new Rect();
                mPaint.getTextBounds(name, 0, name.length(), bound);
                // Chip size in pixels is the text width plus 15dp padding on each side, 40dp high,
                // with a 35dp rounded fill. At density 2, a name 100px wide gives a 160 by 80
                // bitmap.
                Bitmap bmp = Bitmap.createBitmap((int) (bound.width() + 30 * scale), (int) (40 * scale), conf);
                Canvas canvas = new Canvas(bmp);
                RectF fillRect = new RectF();
                fillRect.set(0, 0, bound.width() + 30 * scale, 35 * scale);
                mPaint.setColor(getResources().getColor(R.color.buttonColor));
                canvas.drawRoundRect(fillRect, 20 * scale, 20 * scale, mPaint);
                mPaint.setColor(Color.WHITE);

                canvas.drawText(name, 15 * scale, 22 * scale, mPaint);
                ImageSpanContact ics = new ImageSpanContact(this, bmp);
                ics.abi = selContacts.get(i);
                // Char 2i is covered by the chip image and char 2i+1 is tinted light grey. The
                // image span carries its contact so that a later deletion can find it.
                ss.setSpan(ics, i * 2, i * 2 + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_light)), i * 2 + 1, (i + 1) * 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // setText fires both text callbacks. refreshing is still true, so searchChanged
            // ignores this rewrite, while filterChanged sees only asterisks and strips them to an
            // empty filter.
            search_bar.setText(ss);
            // The cursor goes after the last chip so that typed text follows the chips.
            search_bar.setSelection(search_bar.getText().length());
        } else {
            search_bar.setText("");
        }
        refreshing = false;
    }

    @OnTextChanged(R.id.search_bar)
    public void filterChanged() {
        // Asterisks are removed so the chip placeholder characters never count as search text.
        // What remains is matched case-insensitively as a substring of each name.
        String nfilter = search_bar.getText().toString().replaceAll("\\*", "");
        if (filter != nfilter) {
            contacts.clear();
            if (nfilter.length() > 0) {
                for (AddressBookItem abi : allcontacts) {
                    if (abi.getName().toLowerCase().contains(nfilter.toLowerCase())) {
                        contacts.add(abi);
                    }
                }
            } else {
                // An empty filter shows every contact.
                contacts.addAll(allcontacts);
            }
            filter = nfilter;
            adapter.setFilter(filter);
            adapter.notifyDataSetChanged();
        }
    }

    @OnTextChanged(value = R.id.search_bar, callback = OnTextChanged.Callback.BEFORE_TEXT_CHANGED)
    public void searchChanged(CharSequence s, int start, int count, int after) {
        if (!refreshing) {
            // Runs before an edit: start and count describe the characters about to be replaced. A
            // chip counts as deleted only when that range begins exactly at its image character.
            // The casts require the text to be a SpannableStringBuilder.
            for (ImageSpanContact ics : ((SpannableStringBuilder) s).getSpans(start, start + count, ImageSpanContact.class)) {
                if (start == ((SpannableStringBuilder) s).getSpanStart(ics)) {
                    ics.abi.setSelected(false);
                    if (contacts.indexOf(ics.abi) > -1) {
                        adapter.notifyItemChanged(contacts.indexOf(ics.abi) + 1);
                    }
                    selContacts.remove(ics.abi);
                    // acceptBtn is assigned in onCreateOptionsMenu, which must have run before any
                    // selection change.
                    acceptBtn.setVisible(selContacts.size() > 0);
                }
            }
        }
    }

    @Override
    public void changeAddressBook(int position, boolean selected) {
        // Decides between add and remove from the item's own selected state, not from the selected
        // argument.
        AddressBookItem abi = contacts.get(position);
        if (abi.isSelected()) {
            selContacts.add(abi);
        } else {
            selContacts.remove(abi);
        }
        acceptBtn.setVisible(selContacts.size() > 0);
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getWindow().getDecorView().getRootView().getWindowToken(), 0);
        // After the keyboard is hidden, the chips are redrawn from the new selection.
        doRefresh();
    }

    @Override
    public void importAll() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getWindow().getDecorView().getRootView().getWindowToken(), 0);
        // Each address is followed by one space, so two contacts give two addresses and a trailing
        // space, with CONTACTS_LENGTH 2.
        String res = "";
        for (AddressBookItem abi : allcontacts) {
            res += abi.getEmail() + " ";
        }
        Intent returnIntent = new Intent();
        returnIntent.putExtra(CONTACTS_DATA, res);
        returnIntent.putExtra(CONTACTS_LENGTH, allcontacts.size());
        setResult(AppCompatActivity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.accept_button_menu, menu);
        acceptBtn = menu.findItem(R.id.action_accept);
        acceptBtn.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_accept) {
            String res = "";
            for (AddressBookItem abi : selContacts) {
                res += abi.getEmail() + " ";
            }
            Intent returnIntent = new Intent();
            returnIntent.putExtra(CONTACTS_DATA, res);
            returnIntent.putExtra(CONTACTS_LENGTH, selContacts.size());
            setResult(AppCompatActivity.RESULT_OK, returnIntent);
        } else {
            // Any other item, such as the toolbar's up arrow, cancels.
            setResult(AppCompatActivity.RESULT_CANCELED);
        }
        finish();
        return true;
    }

    /**
     * A chip image span tagged with the contact it stands for, which searchChanged reads back.
     */
    public class ImageSpanContact extends ImageSpan {
        public AddressBookItem abi;

        public ImageSpanContact(Context context, Bitmap b) {
            super(context, b);
        }
    }
}
