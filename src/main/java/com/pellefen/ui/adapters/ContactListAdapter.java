/*
 * Feeds a RecyclerView with contact rows, loading rows and at most one closing "no more results"
 * row, and asks for the next page when scrolling nears the end. A null entry in contacts stands
 * for a loading row. getItemViewType picks the row type from the entry and from nomoreresults, and
 * onBindItemViewHolder fills a contact row from the user, the locations map, the current plan, the
 * current user and the user's labels. Every clickable view gets the one listener set by
 * setOnClickListener; the caller tells the views apart by view and by the USER, ID, PHONE and
 * EMAIL tags. The caller keeps loading and nomoreresults current through setLoading and
 * setNoMoreResults.
 */
package com.pellefen.ui.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.pellefen.BlinkApplication;
import com.pellefen.R;
import com.pellefen.interfaces.IOnLoadMoreListener;
import com.pellefen.network.model.user.PendingTrackee;
import com.pellefen.network.model.user.Plan;
import com.pellefen.network.model.user.User;
import com.pellefen.network.model.user.UserLocation;
import com.pellefen.ui.views.ButtonWithLoading;
import com.pellefen.ui.views.CircularTransform;
import com.pellefen.ui.views.CustomFontButton;
import com.pellefen.util.DateUtils;
import com.pellefen.util.LabelsHelper;
import com.pellefen.util.Preferences;
import com.pellefen.util.UrlHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_LOADING = 1;
	/**
	 * Set only through setLoading. While it is true, the scroll listener calls no onLoadMore, so
	 * one fetch does not trigger more.
	 */
	private boolean loading;
	/**
	 * Keyed by user id. A contact with no entry has its location views hidden.
	 */
	private HashMap<String, UserLocation> locations;
	private IOnLoadMoreListener onLoadMoreListener;
	private View.OnClickListener onClickListener;
	/**
	 * The scroll listener is the only code that writes totalItems and lastVisibleItem.
	 */
	private int totalItems;
	private int lastVisibleItem;
	/**
	 * Example: with 20 items and last visible position 17, 20 <= 17 + 3, so a load fires. At
	 * position 16, 20 > 19, so none does.
	 */
	private final int visibleThreshold = 3;
	private ArrayList<User> contacts = new ArrayList<>();
	private boolean readOnlyMode;
	private Context context;
	/**
	 * When true and there are more than six contacts, one extra row of TYPE_NO_MORE_RESULTS
	 * follows the contacts.
	 */
	private boolean nomoreresults;
	private static final int TYPE_NO_MORE_RESULTS = 2;


	public ContactListAdapter(ArrayList<User> contacts, RecyclerView recyclerView) {
		this.locations = new HashMap<>();
		// The caller's list object is kept, not copied, so refreshItems(List) clears and refills
		// that same list.
		this.contacts = contacts;
		this.nomoreresults = false;
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// The cast requires a LinearLayoutManager; any other layout manager throws
				// ClassCastException on the first scroll.
				LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
				totalItems = linearLayoutManager.getItemCount();
				lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
				if (!loading && totalItems <= (lastVisibleItem + visibleThreshold)
						&& onLoadMoreListener != null) {
					onLoadMoreListener.onLoadMore();
				}
			}
		});
	}

	public void setContactReadOnlyMode(boolean enable) {
		readOnlyMode = enable;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder;
		// The context is saved here because binding reads resources and drawables and starts
		// Picasso loads with it. A holder is always created before it is bound.
		context = parent.getContext();
		if (viewType == TYPE_ITEM) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_contact, parent, false);
			viewHolder = new ContactViewHolder(v);
		} else if (viewType == TYPE_LOADING) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_progress_list_item, parent, false);
			viewHolder = new ProgressViewHolder(v);
		} else {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_no_more_results, parent, false);
			viewHolder = new NoMoreResultsViewHolder(v);
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Loading rows need no binding, because ProgressViewHolder makes its overlay visible when
		// it is created.
		if (getItemViewType(position) == TYPE_ITEM) {
			onBindItemViewHolder(holder, position);
		} else if (getItemViewType(position) == TYPE_NO_MORE_RESULTS) {
			((NoMoreResultsViewHolder)holder).upgrButton.setOnClickListener(onClickListener);
		}
	}

	/**
	 * Holders are recycled, so each branch below sets visibility both ways. Otherwise a row would
	 * keep what the previous contact showed.
	 */
	public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		ContactViewHolder contactViewHolder = (ContactViewHolder) viewHolder;
		User user = contacts.get(position);
		UserLocation userLocation = locations.get(user.id);

		contactViewHolder.contactDetails.setOnClickListener(onClickListener);
		// A missing or empty location hides the icon, the place and the time. INVISIBLE keeps
		// their space, so those rows keep the same height as rows with a location.
		if (userLocation != null) {
			if (userLocation.isEmpty()) {
				contactViewHolder.location_icon.setVisibility(View.INVISIBLE);
				contactViewHolder.location.setVisibility(View.INVISIBLE);
				contactViewHolder.timestamp.setVisibility(View.INVISIBLE);
			} else {
				contactViewHolder.location_icon.setVisibility(View.VISIBLE);
				contactViewHolder.location.setVisibility(View.VISIBLE);
				contactViewHolder.timestamp.setVisibility(View.VISIBLE);
				contactViewHolder.location.setText(userLocation.getLocationName());
				// The location time is shown relative to now, as produced by DateUtils.timeSince.
				contactViewHolder.timestamp.setText(DateUtils.timeSince(userLocation.ts));
			}
		} else {
			contactViewHolder.location_icon.setVisibility(View.INVISIBLE);
			contactViewHolder.location.setVisibility(View.INVISIBLE);
			contactViewHolder.timestamp.setVisibility(View.INVISIBLE);
		}
		contactViewHolder.pictureBadge.setVisibility(
				user.show_badge ? View.VISIBLE : View.GONE
		);
		contactViewHolder.name.setText(user.getFullName());
		contactViewHolder.description.setText(user.getPosition());
		contactViewHolder.contactDetails.setTag(R.id.USER, user);

		// For the signed-in user's own row, or in read-only mode, both action bars are hidden.
		if (readOnlyMode || user.id.equals(Preferences.getUserId())) {
			contactViewHolder.contactBar.setVisibility(View.GONE);
			contactViewHolder.connectBar.setVisibility(View.GONE);
		} else {
			// A contact with no email gets the connect bar instead of the contact bar.
			if (user.email == null) {
				contactViewHolder.contactBar.setVisibility(View.GONE);
				contactViewHolder.connectBar.setVisibility(View.VISIBLE);
				// The instant connect button needs both the plan permission and the contact's
				// show_instant_connect flag. If either is missing, the normal connect button is
				// shown instead.
				if (BlinkApplication.getPlan().can(Plan.PLAN_LIMIT_USE_INSTANT_CONNECT) && user.show_instant_connect) {
					contactViewHolder.instantConnectButton.setOnClickListener(onClickListener);
					contactViewHolder.instantConnectButton.setTag(R.id.USER, user);

					contactViewHolder.instantConnectButton.setVisibility(View.VISIBLE);
					contactViewHolder.connectButton.setVisibility(View.GONE);
				} else {
					// An existing pending request greys the button. pending.frm chooses between
					// the "received" and "sent" label.
					PendingTrackee pending = BlinkApplication.getCurrentUser().getPendingTrackee(user.id);
					if (pending == null) {
						contactViewHolder.connectButton.setOnClickListener(onClickListener);
						contactViewHolder.connectButton.setTag(R.id.USER, user);
						contactViewHolder.connectButton.setText(R.string.connect);
						contactViewHolder.connectButton.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.colorAccent)));
					} else {
						// A recycled row's listener would connect the contact that it showed before.
						contactViewHolder.connectButton.setOnClickListener(null);
						contactViewHolder.connectButton.setText(pending.frm ? R.string.request_received : R.string.request_sent);
						contactViewHolder.connectButton.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.grey)));
					}

					contactViewHolder.instantConnectButton.setVisibility(View.GONE);
					contactViewHolder.connectButton.setVisibility(View.VISIBLE);
				}
			} else {
				contactViewHolder.contactBar.setVisibility(View.VISIBLE);
				contactViewHolder.connectBar.setVisibility(View.GONE);
				contactViewHolder.urgentMessageButton.setOnClickListener(onClickListener);
				contactViewHolder.urgentMessageButton.setTag(R.id.USER, user);
				contactViewHolder.chatButton.setOnClickListener(onClickListener);
				contactViewHolder.chatButton.setTag(R.id.ID, user.id);
				contactViewHolder.chatButton.setTag(R.id.USER, user);
			}
			// shouldEnableButton also sets clickability. Only a non-empty phone gets the listener,
			// the international number tag and the active icon.
			if (shouldEnableButton(contactViewHolder.phoneButton, user.getPhone())) {
				contactViewHolder.phoneButton.setOnClickListener(onClickListener);
				contactViewHolder.phoneButton.setTag(R.id.PHONE, user.getPhoneIntl());
				contactViewHolder.phoneButton.setImageDrawable(context.getDrawable(R.drawable.vector_phone));
			} else {
				contactViewHolder.phoneButton.setImageDrawable(context.getDrawable(R.drawable.vector_phone_disabled));
			}
			if (shouldEnableButton(contactViewHolder.emailButton, user.email)) {
				contactViewHolder.emailButton.setOnClickListener(onClickListener);
				contactViewHolder.emailButton.setTag(R.id.EMAIL, user.email);
			}
		}

		// The label count is shown as text, for example "3". The ID tag lets the listener find
		// which contact's labels were tapped.
		ArrayList<?> labels = LabelsHelper.getLabelsFor(user.id);
		if (!labels.isEmpty()) {
			contactViewHolder.labels.setText(labels.size() + "");
			contactViewHolder.labels.setVisibility(View.VISIBLE);
			contactViewHolder.labels.setOnClickListener(onClickListener);
			contactViewHolder.labels.setTag(R.id.ID, user.id);
		} else {
			contactViewHolder.labels.setVisibility(View.GONE);
		}

		String picturePermalink = UrlHelper.getThumbnail(user.id, user.pic);
		// Cancel any load still running into this recycled ImageView, so a slow image of the
		// previous contact cannot land here afterwards.
		Picasso.with(context).cancelRequest(contactViewHolder.picture);
		if (!TextUtils.isEmpty(picturePermalink)) {
			Picasso.with(context)
					.load(picturePermalink)
					.fit()
					.transform(new CircularTransform())
					.placeholder(R.drawable.vector_user_placeholder)
					.into(contactViewHolder.picture);
		} else {
			contactViewHolder.picture.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.vector_user_placeholder));
		}

	}

	/**
	 * A null or empty value makes the button non-clickable and returns false. Callers add the
	 * listener and tags only when this returns true.
	 */
	private boolean shouldEnableButton(ImageView button, String value) {
		boolean enable = !TextUtils.isEmpty(value);
		button.setClickable(enable);
		return enable;
	}

	@Override
	public int getItemCount() {
		// Example: 7 contacts with nomoreresults set gives 8 rows; 6 contacts gives 6 rows,
		// because the closing row needs more than six. A null list gives 0.
		return contacts == null ? 0 : contacts.size() + (nomoreresults && contacts.size() > 6 ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position) {
		// Position contacts.size() is the extra closing row's index. Any other position is a
		// loading row if its entry is null.
		if (nomoreresults && contacts.size() > 6 && position == contacts.size()) {
			return TYPE_NO_MORE_RESULTS;
		} else {
			return contacts.get(position) != null ? TYPE_ITEM : TYPE_LOADING;
		}
	}

	/**
	 * The content is replaced in place, then the whole list is redrawn.
	 */
	public void refreshItems(List<User> contacts) {
		this.contacts.clear();
		this.contacts.addAll(contacts);
		notifyDataSetChanged();
	}

	public void refreshItems(List<User> contacts, HashMap<String, UserLocation> locations) {
		this.locations.clear();
		this.locations.putAll(locations);
		notifyDataSetChanged();
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}

	/**
	 * This does not notify, so the closing row appears or disappears only after the next
	 * notifyDataSetChanged.
	 */
	public void setNoMoreResults(boolean noMoreResults) {
		this.nomoreresults = noMoreResults;
	}

	/**
	 * The fields are package-private so that the binder in this package can assign and clear them.
	 */
	public static class ContactViewHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.contact_picture)
		ImageView picture;
		@BindView(R.id.contact_picture_badge)
		ImageView pictureBadge;
		@BindView(R.id.contact_name)
		TextView name;
		@BindView(R.id.contact_description)
		TextView description;
		@BindView(R.id.location_icon)
		ImageView location_icon;
		@BindView(R.id.contact_location)
		TextView location;
		@BindView(R.id.contact_timestamp)
		TextView timestamp;
		@BindView(R.id.contact_labels)
		TextView labels;
		@BindView(R.id.button_send_urgent_message)
		ImageView urgentMessageButton;
		@BindView(R.id.button_phone)
		ImageView phoneButton;
		@BindView(R.id.button_email)
		ImageView emailButton;
		@BindView(R.id.button_chat)
		ImageView chatButton;
		@BindView(R.id.contact_details_view)
		LinearLayout contactDetails;
		@BindView(R.id.button_connect)
		CustomFontButton connectButton;
		@BindView(R.id.button_instant_connect)
		ButtonWithLoading instantConnectButton;
		@BindView(R.id.contact_bar)
		LinearLayout contactBar;
		@BindView(R.id.connect_bar)
		LinearLayout connectBar;

		public ContactViewHolder(View view) {
			super(view);
			ButterKnife.bind(this, view);
		}
	}

	public static class ProgressViewHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.progress_overlay)
		RelativeLayout loading;

		public ProgressViewHolder(View view) {
			super(view);
			ButterKnife.bind(this, view);
			loading.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * This is the closing row shown after more than six contacts when nomoreresults is set. Its
	 * upgrade button gets the shared click listener when bound.
	 */
	public static class NoMoreResultsViewHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.button_upgrade)
		ButtonWithLoading upgrButton;

		public NoMoreResultsViewHolder(View view) {
			super(view);
			ButterKnife.bind(this, view);
		}
	}
	public void setOnLoadMoreListener(IOnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	/**
	 * Rows bound before this call keep their old listener until they are bound again.
	 */
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	/**
	 * This replaces the map reference. A later refreshItems(List, HashMap) then clears and refills
	 * the caller's map.
	 */
	public void setLocations(HashMap<String, UserLocation> locations) {
		this.locations = locations;
	}

	private void addUser(User user) {
		contacts.add(user);
	}

	private boolean removeUser(User user) {
		return contacts.remove(null);
	}
}
