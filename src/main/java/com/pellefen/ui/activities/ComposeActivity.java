/*
 * Lets the user pick message recipients from a searchable, paged contact list and shows the picks
 * as chips inside the search bar. Typing restarts a one-second debounce; when it fires,
 * getContacts either restores the cached full list or requests a fresh first page, and onLoadMore
 * later fetches further users in groups of up to nine location ids. Tapping a row or deleting a
 * chip updates the pro flag on the row's user and on the cached user, changes selContacts and
 * shows or hides the accept button. doRefresh then redraws every chip on a worker thread. The
 * refreshing flag keeps that redraw from being read as the user deleting chips.
 */
package com.pellefen.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.MetricAffectingSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import com.pellefen.BlinkApplication;
import com.pellefen.R;
import com.pellefen.interfaces.IOnLoadMoreListener;
import com.pellefen.network.api.APIManager;
import com.pellefen.network.api.BlinkError;
import com.pellefen.network.model.response.UsersResponse;
import com.pellefen.network.model.user.User;
import com.pellefen.network.model.user.UserLocation;
import com.pellefen.ui.BaseActivity;
import com.pellefen.ui.adapters.ComposeListAdapter;
import com.pellefen.ui.views.CircularTransform;
import com.pellefen.ui.views.CustomFontEditText;
import com.pellefen.util.Constants;
import com.pellefen.util.UrlHelper;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the creation of a Message
 */

public class ComposeActivity extends BaseActivity implements IOnLoadMoreListener, ComposeListAdapter.OnComposeChange{

    /**
     * Passed as the first argument of both user-list requests.
     */
    private static final String CONTACTS_MODE = "contacts";

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.search_bar)
    CustomFontEditText search_bar;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.empty_results)
    LinearLayout emptyResults;

    private MenuItem acceptBtn;
    private ComposeListAdapter adapter;
    /**
     * Search text currently applied, with chip asterisks stripped; it decides whether getContacts
     * asks for users by name or for the full list.
     */
    private String filter;

    private Runnable filterRun;
    private Handler handler = new Handler();

    /**
     * How many entries of locationsList have been turned into rows; paging asks for the ids from
     * this position on.
     */
    private int index;
    /**
     * Largest number of location ids sent in one follow-up request.
     */
    private final static int PAGE = 9;

    /**
     * Rows shown by the adapter; it can end with one null entry as a placeholder while onLoadMore
     * waits for a page.
     */
    private ArrayList<User> contacts = new ArrayList<>();
    /**
     * Users from unfiltered loads, keyed by id, so a short or cleared search can refill the list
     * without a request.
     */
    private HashMap<String, User> allContacts = new HashMap<>();
    private ArrayList<User> selContacts = new ArrayList<>();
    /**
     * Locations from the last unfiltered first page, copied back into locationsList when the
     * search is cleared.
     */
    private ArrayList<UserLocation> allLocationsList = new ArrayList<>();
    private ArrayList<UserLocation> locationsList = new ArrayList<>();
    /**
     * Set after an unfiltered first page arrives; until then, clearing the search sends a new
     * request instead of using the caches.
     */
    private boolean loadedAllContacts;
    /**
     * The one request in flight; a new request cancels the old one, so a late reply can't
     * overwrite a newer search.
     */
    private Call<UsersResponse> call;
    /**
     * True while doRefresh rewrites the search bar, so searchChanged ignores the chip spans that
     * setText removes.
     */
    private boolean refreshing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_message);
        ButterKnife.bind(this);
        loading = findViewById(R.id.progress_overlay);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");
        showLoading();
        BlinkApplication.handlerLifeCycle.setCurrentActivity(this);
        // Must be set before getContacts, which reads its length to choose between the two
        // requests.
        this.filter = "";

        this.getContacts();
        refreshing = false;
        this.filterRun = new Runnable() {
            @Override
            public void run() {
                // Chip placeholders are asterisks, so they are removed to leave only typed text;
                // for example, two chips plus "an" become "an".
                final String text = search_bar.getText().toString().replaceAll("\\*", "");
                // Nothing is done if the stripped text matches the filter already applied, for
                // example when only chips changed.
                if (!filter.equals(text)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // One character or none, once the full list is cached, puts the full
                            // list back locally without a request.
                            if (text.length() <= 1 && loadedAllContacts) {
                                filter = "";
                                if (adapter != null) {
                                    adapter.setFilter(filter);
                                }
                                locationsList.clear();
                                contacts.clear();
                                contacts.addAll(allContacts.values());
                                locationsList.addAll(allLocationsList);
                                adapter.notifyDataSetChanged();
                                // Paging continues after the restored rows, counted as positions
                                // in locationsList.
                                index = contacts.size();
                                if (contacts.size() == 0) {
                                    emptyResults.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                } else {
                                    emptyResults.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                }
                                InputMethodManager imm = (InputMethodManager) getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
                            }
                            else {
                                // The list stays hidden until getFirstResponse shows the new
                                // result.
                                recyclerView.setVisibility(View.GONE);
                                filter = text;
                                if (adapter != null)
                                    adapter.setFilter(filter);
                                // Index 0 makes getContacts send a first-page request instead of a
                                // paging request.
                                index = 0;
                                getContacts();
                            }
                        }
                    });
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (call != null) {
            call.cancel();
            call = null;
        }
    }

    /**
     * Index 0 means a new first page, by name if a filter is set; a positive index below
     * locationsList's size requests the next group of users. If index has reached the end, nothing
     * is sent.
     */
    private void getContacts() {
        // Any older request is cancelled first; its callback then sees isCanceled() and leaves the
        // new request's state alone.
        if (call != null) {
            call.cancel();
            call = null;
        }
        if (index == 0) {
            if (filter.length() > 0) {
                call = api.usersByName(CONTACTS_MODE, filter, new ArrayList<String>(), new ArrayList<String>(),
                        new ArrayList<String>(), "", "","", "");
            } else {
                call = api.users(CONTACTS_MODE, "", "", "", new ArrayList(), new ArrayList(),  new ArrayList(),
                        "","", "", "");
            }
            emptyResults.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            showLoading();
            call.enqueue(getFirstResponse(filter));
        }
        else if (index < locationsList.size()){
            // Collects up to PAGE user ids from index on; for example, with 20 locations and index
            // 18 only positions 18 and 19 are sent.
            ArrayList<String> locIds = new ArrayList<>();
            for (int i = 0; i < PAGE; i++) {
                if (index + i < locationsList.size())
                    locIds.add(locationsList.get(index + i).usr);
                else
                    break;
            }
            call = api.users(locIds);
            call.enqueue(getMoreUsers());
        }
    }

    /**
     * Matches by id rather than by instance, because each response brings new User objects for the
     * same people.
     */
    public boolean isSelected(String userid) {
        for(User selectedUser : selContacts) {
            if (selectedUser.id.equals(userid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles a first page. filterDone is the filter the request was sent with, and it decides
     * whether the reply also refills the unfiltered caches.
     */
    public Callback<UsersResponse> getFirstResponse(final String filterDone) {
        final ComposeActivity self = this;
        return new Callback<UsersResponse>() {

            @Override
            public void onResponse(Call<UsersResponse> call, Response<UsersResponse> response) {
                hideLoading();
                if (response.isSuccessful()) {
                    switch (response.code()) {
                        case 200:
                            recyclerView.setVisibility(View.VISIBLE);
                            UsersResponse users = response.body();
                            // Only an unfiltered reply replaces the master caches; a name search
                            // must not shrink them.
                            if (filterDone.length() == 0) {
                                allLocationsList.clear();
                                allLocationsList.addAll(users.locations);
                                allContacts.clear();
                            }
                            contacts.clear();
                            locationsList.clear();
                            // Marks users picked earlier so their rows show as selected in the new
                            // list.
                            for(User u : users.users) {
                                u.pro = isSelected(u.id);
                            }
                            if (filterDone.length() == 0) {
                                loadedAllContacts = true;
                                for (User u : users.users)
                                    allContacts.put(u.id, u);
                            }
                            contacts.addAll(users.users);
                            locationsList.addAll(users.locations);
                            // The adapter is made once and then refreshed, because it holds the
                            // same contacts list that is cleared and refilled above.
                            if (adapter == null) {
                                adapter = new ComposeListAdapter(contacts, recyclerView, self);
                                adapter.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The tapped row's view carries its User as a tag; the
                                        // match is by id so the user instance held in contacts is
                                        // the one changed.
                                        User u = (User) v.getTag();
                                        for (int i = 0; i < contacts.size(); i++) {
                                            if (contacts.get(i).id.equals(u.id)) {
                                                contacts.get(i).pro = !contacts.get(i).pro;
                                                changeContact(i, contacts.get(i).pro);
                                                adapter.notifyItemChanged(i);
                                                break;
                                            }
                                        }
                                    }
                                });
                                adapter.setOnLoadMoreListener(self);
                                recyclerView.setAdapter(adapter);
                                recyclerView.setHasFixedSize(true);
                                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(self);
                                recyclerView.setLayoutManager(layoutManager);
                            } else
                                adapter.notifyDataSetChanged();
                            adapter.setFilter(filterDone);

                            // Paging assumes the first page's users match the first positions of
                            // locationsList; for example, 9 users give index 9, and the next
                            // request starts at location 9.
                            index = contacts.size();
                            if (contacts.size() == 0) {
                                emptyResults.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                emptyResults.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                            InputMethodManager imm = (InputMethodManager)getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
                            break;
                        default:
                            Log.d("LOG", "Error code: " + response.code());
                            break;
                    }
                } else {
                    BlinkError err = APIManager.getLastError();
                    Log.d("LOG", "error: " + ((err != null) ? err.getDescr() : ""));
                }
                // Clears the handle so onDestroy and the next getContacts have nothing left to
                // cancel.
                ComposeActivity.this.call = null;
            }

            @Override
            public void onFailure(Call<UsersResponse> call, Throwable t) {
                // A call cancelled by a newer search leaves that search's loading and call alone.
                if (call.isCanceled()) return;
                Log.d("LOG", "ERROR: " + t.getMessage());
                hideLoading();
                ComposeActivity.this.call = null;
            }
        };
    }

    /**
     * Handles a follow-up page: the placeholder row goes, each returned user is appended and
     * cached by id, and index moves on by one per user.
     */
    public Callback<UsersResponse> getMoreUsers() {
        return new Callback<UsersResponse>() {

            @Override
            public void onResponse(Call<UsersResponse> call, Response<UsersResponse> response) {
                if (response.isSuccessful()) {
                    switch (response.code()) {
                        case 200:
                            UsersResponse users = response.body();

                            //remove null value from contacts
                            int idx = contacts.indexOf(null);
                            if (idx > -1) {
                                contacts.remove(idx);
                                adapter.notifyItemRemoved(idx);
                            }
                            for (User u : users.users) {
                                u.pro = isSelected(u.id);
                                contacts.add(u);
                                allContacts.put(u.id, u);
                                adapter.notifyItemInserted(contacts.size() - 1);
                                // Counting returned users, not ids sent, means a short reply
                                // leaves some locations to be asked for again by the next page.
                                index++;
                            }

                            // Paging is re-enabled so the adapter can call onLoadMore again.
                            adapter.setFinishedLoading();
                            break;
                        default:
                            Log.d("LOG", "Error code: " + response.code());
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<UsersResponse> call, Throwable t) {
                // The loading row goes and paging can start again; a call cancelled by a new
                // search is no error.
                int idx = contacts.indexOf(null);
                if (idx > -1) {
                    contacts.remove(idx);
                    adapter.notifyItemRemoved(idx);
                }
                adapter.setFinishedLoading();
                if (!call.isCanceled())
                    showConnectionError();
            }
        };
    }

    /**
     * Rebuilds the search bar text from selContacts: each chip is two characters, an image span
     * drawn as a rounded label and an asterisk coloured grey. The bitmaps are drawn on a worker
     * thread because Picasso's get() loads synchronously, and only setText runs back on the UI
     * thread.
     */
    public void doRefresh() {
        refreshing = true;
        if (selContacts.size() > 0) {
            final ComposeActivity self = this;
            // The thread works on a copy, since the UI thread changes the selection meanwhile.
            final ArrayList<User> chips = new ArrayList<>(selContacts);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    float density = getResources().getDisplayMetrics().density;
                    paint.setTextSize(14 * density);
                    Bitmap.Config conf = Bitmap.Config.ARGB_8888;
                    paint.setStyle(Paint.Style.FILL);

                    final SpannableString spannableString;
                    // A char array starts as zero chars, so this gives two asterisks per chip;
                    // three chips give "******".
                    spannableString = new SpannableString(new String(new char[chips.size()]).replace("\0", "**"));
                    for(int i = 0; i < chips.size(); i++) {
                        String name = chips.get(i).getFullName();
                        Bitmap bitmap = null;
                        String thumbnail = UrlHelper.getThumbnail(chips.get(i));
                        if (!TextUtils.isEmpty(thumbnail)) {
                            try {
                                // The avatar is cropped to a circle and sized 35dp square; if
                                // loading fails, the chip is drawn without an image.
                                bitmap = Picasso.with(self)
                                        .load(thumbnail)
                                        .transform(new CircularTransform())
                                        .resize((int) (35 * density), (int) (35 * density))
                                        .get();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                        else {
                            // Without a thumbnail the placeholder drawable is drawn at its own
                            // size, or on one pixel if it has none, and then scaled to 35dp.
                            Drawable drawable = android.support.v4.content.ContextCompat.getDrawable(self, R.drawable.vector_user_placeholder);
                            if(drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                            } else {
                                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                            }

                            Canvas canvas = new Canvas(bitmap);
                            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                            drawable.draw(canvas);
                            bitmap = Bitmap.createScaledBitmap(bitmap, (int)(35 * density), (int)(35 * density), false);
                        }
                        Rect textBounds = new Rect();
                        paint.getTextBounds(name, 0, name.length(), textBounds);
                        // The chip is as wide as the name plus 60dp and 40dp high; with density 2
                        // and a 100px name this is 220 by 80 pixels.
                        Bitmap myBitmap = Bitmap.createBitmap((int)(textBounds.width() + 60 * density), (int)(40 * density), conf);
                        Canvas canvas = new Canvas(myBitmap);
                        // text rect & color
                        RectF textBack = new RectF();
                        textBack.set(0, 0, textBounds.width() + 60 * density, 35 * density);
                        paint.setColor(getResources().getColor(R.color.buttonColor));
                        canvas.drawRoundRect(textBack, 20 * density, 20  * density, paint); // Round Rect
                        paint.setColor(Color.WHITE);
                        // The name starts at 45dp, clear of the 35dp avatar drawn at the left
                        // edge.
                        canvas.drawText(name, 45 * density, 22  * density, paint);
                        if (bitmap != null) {
                            canvas.drawBitmap(bitmap, 0, 0, null);
                        }

                        ImageSpanUser imageSpan = new ImageSpanUser(self, myBitmap);
                        imageSpan.usr = chips.get(i);
                        // The image covers character 2i and the grey asterisk 2i+1; for chip 1
                        // these are characters 2 and 3.
                        spannableString.setSpan(imageSpan, i * 2, i * 2 + 1 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.grey_light)),
                                i * 2 + 1, (i + 1) * 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // Raises the last asterisk, which follows the last chip, by 60 percent of the
                    // font ascent.
                    spannableString.setSpan(new SuperscriptSpanAdjuster(0.6), spannableString.length()-1, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    self.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // setText replaces all old spans, and the refreshing flag keeps
                            // searchChanged from deselecting every chip during it.
                            search_bar.setText(spannableString);
                            // Cursor moves to the end so typing goes after the chips.
                            search_bar.setSelection(search_bar.getText().length());
                            refreshing = false;
                        }
                    });
                }
            }).start();
        }
        else {
            // With nothing selected the bar is emptied, which also clears any typed search and
            // sets off the filter timer.
            search_bar.setText("");
            refreshing = false;
        }
    }

    @OnTextChanged(R.id.search_bar)
    public void filterChanged() {
        // Debounce: each edit cancels the pending search and waits one more second, so the request
        // is sent only after typing stops.
        handler.removeCallbacks(filterRun);
        handler.postDelayed(filterRun, 1000);
    }

    @OnTextChanged(value = R.id.search_bar, callback = OnTextChanged.Callback.BEFORE_TEXT_CHANGED)
    public void searchChanged(CharSequence s, int start, int count, int after) {
        if (!refreshing) {
            // The search bar's Editable is cast to SpannableStringBuilder to read the spans that
            // are about to be removed.
            ImageSpanUser spans[] = ((SpannableStringBuilder) s).getSpans(start, start + count, ImageSpanUser.class);
            for (ImageSpanUser span : spans) {
                if (start == ((SpannableStringBuilder) s).getSpanStart(span)) {
                    span.usr.pro = false;
                    // The row may hold another instance of the user, loaded by a later search.
                    for (User u : contacts) {
                        if (u != null && u.id.equals(span.usr.id)) {
                            u.pro = false;
                            adapter.notifyItemChanged(contacts.indexOf(u));
                            break;
                        }
                    }
                    for (User u : allContacts.values()) {
                        if (u.id.equals(span.usr.id)) {
                            u.pro = false;
                            break;
                        }
                    }
                    // Removes by instance, which works because each chip holds the same User that
                    // was put in selContacts.
                    selContacts.remove(span.usr);
                    acceptBtn.setVisible(selContacts.size() > 0);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.accept_button_menu, menu);
        // Kept so selection changes can show the button; it starts hidden because no one is
        // selected yet.
        acceptBtn = menu.findItem(R.id.action_accept);
        acceptBtn.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_accept) {
            Intent intent = new Intent();
            // Accept returns the picked users to the caller; any other item, such as home,
            // cancels. Both cases then finish the activity.
            intent.putExtra(Constants.USERS, selContacts);
            setResult(Activity.RESULT_OK, intent);
        }
        else
            setResult(Activity.RESULT_CANCELED);
        finish();
        return true;
    }


    /**
     * Called after a row's pro flag has been toggled. It copies the flag to the cached user, adds
     * the row's instance to selContacts or removes the entry with the same id, and then redraws
     * the chips.
     */
    @Override
    public void changeContact(int position, boolean checked) {
        User u = contacts.get(position);

        for (User user : allContacts.values()) {
            if (user.id.equals(u.id)) {
                user.pro = u.pro;
                break;
            }
        }

        if (!u.pro) {
            for (User user : selContacts) {
                if (user.id.equals(u.id)) {
                    selContacts.remove(user);
                    break;
                }
            }
        }
        else {
            selContacts.add(u);
        }
        acceptBtn.setVisible(selContacts.size() > 0);
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
        doRefresh();
    }

    @Override
    public void onLoadMore() {
        // When every location has been turned into a row there is nothing more to request, so
        // paging only stops.
        if (locationsList.size() <= index)
            adapter.setFinishedLoading();
        else {
            // The null entry holds the list's last position until getMoreUsers removes it on
            // success or failure.
            contacts.add(null);
            adapter.notifyItemInserted(contacts.size() - 1);
            getContacts();
        }
    }

    /**
     * New class to adjust the User to the text span
     */
    public class ImageSpanUser extends ImageSpan {

        public User usr;

        public ImageSpanUser(Context context, Bitmap b) {
            super(context, b);
        }
    }

    /**
     * Shifts text by a share of the font ascent. Ascent is negative, so text moves up; an ascent
     * of -20 with ratio 0.6 moves it 12 pixels higher.
     */
    public class SuperscriptSpanAdjuster extends MetricAffectingSpan {
        double ratio = 0.5;

        public SuperscriptSpanAdjuster() {
        }

        public SuperscriptSpanAdjuster(double ratio) {
            this.ratio = ratio;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            // Applied both when drawing and when measuring, so the line's layout makes room for
            // the raised glyph.
            paint.baselineShift += (int) (paint.ascent() * ratio);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.baselineShift += (int) (paint.ascent() * ratio);
        }
    }
}
