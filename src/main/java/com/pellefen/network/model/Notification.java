/*
 * Models one notification whose type string decides how it is shown and what tapping it does. The
 * title, summary and image getters each switch on type and build their result from the
 * NotificationInfo payload and app resources. goToLink first records campaign tracking, then
 * navigates through the static BaseDrawerActivity.this_instance or the application's URL routing.
 * getLinkType and getLinkURL share the WELL_KNOWN_LINKS prefix list. getTimestamp takes its time
 * from the evt UUID, not from dt.
 */
package com.pellefen.network.model;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.analytics.tracking.CampaignTracker;
import com.pellefen.BlinkApplication;
import com.pellefen.R;
import com.pellefen.network.model.user.User;
import com.pellefen.ui.activities.BaseDrawerActivity;
import com.pellefen.ui.fragments.BriefDetailFragment;
import com.pellefen.util.Hosts;
import com.pellefen.util.UrlHelper;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification {
	

	private static final String BLINK_NOTIFICATION = "blink_notification";
	private static final String REQUEST_ACCEPTED = "request_accepted";
	private static final String INSTANT_CONNECTED = "user_instant_connected";
	private static final String BRIEF_SHARED = "brief_was_shared";
	private static final String BRIEF_APPROVED_DENIED = "brief_was_approved_denied";

	/**
	 * Order matters: the index of the matched prefix is reused as an index into
	 * WELL_KNOWN_LINKS_IDS, so both lists must keep the same length and order; "/search" at index
	 * 2 maps to R.id.menu_search.
	 */
	private static final List<String> WELL_KNOWN_LINKS = Arrays.asList("/conversations", "/requests", "/search", "/contacts", "/notifications", "/invite", "/briefs", "/update-location");
	/**
	 * Matched by position against WELL_KNOWN_LINKS_APP_CONV, so "membership.perks.list" is routed
	 * to "/my-benefits" in goToLink.
	 */
	private static final List<String> WELL_KNOWN_LINKS_APP = Arrays.asList("membership.perks.list");
	private static final List<String> WELL_KNOWN_LINKS_APP_CONV = Arrays.asList("/my-benefits");
	private static final List<Integer> WELL_KNOWN_LINKS_IDS = Arrays.asList(R.id.menu_conversations, R.id.menu_requests, R.id.menu_search, R.id.menu_contacts, R.id.menu_feed, R.id.menu_invite, R.id.menu_briefs, R.id.menu_location);

	/**
	 * getTimestamp reads the time embedded in this UUID, so it must be time-based;
	 * UUID.timestamp() throws UnsupportedOperationException for other versions.
	 */
	public UUID evt;
	public String type;
	public NotificationInfo info;
	public long dt;

	/**
	 * These checks ignore case, but the switch statements in the getters match type exactly, so a
	 * differently cased type passes here yet falls to their default branches.
	 */
	public boolean isBlinkNotification() {
		return type.equalsIgnoreCase(BLINK_NOTIFICATION);
	}

	public boolean isRequestAccepted() {
		return type.equalsIgnoreCase(REQUEST_ACCEPTED);
	}

	public boolean isInstantConnected() {
		return type.equalsIgnoreCase(INSTANT_CONNECTED);
	}

	public boolean isSharedBrief() {
		return type.equalsIgnoreCase(BRIEF_SHARED);
	}

	public boolean isApprovedDeniedBrief() { return type.equalsIgnoreCase(BRIEF_APPROVED_DENIED); }

	public String getTitle() {
		// Stays brief_approved unless sta parses to 1 or 3.
		int stringId = R.string.brief_approved;
		String substitute;

		switch (type) {
			case REQUEST_ACCEPTED:
			case INSTANT_CONNECTED:
			case BRIEF_SHARED:
				// info.other must be present for these three types.
				substitute = info.other.getFullName();

				break;
			case BLINK_NOTIFICATION:
				// An empty title falls back to the generic blink_notification resource string.
				substitute = TextUtils.isEmpty(info.title) ? BlinkApplication.app().getResources().getString(R.string.blink_notification) : info.title;

				break;
			case BRIEF_APPROVED_DENIED:
				String brief;

				if (info != null) {
					if (info.sta != null) {
						// sta 1 selects needs-review and 3 selects denied; any other number, such
						// as 2, keeps the approved text, and non-numeric text throws
						// NumberFormatException.
						switch (Integer.parseInt(info.sta)) {
							case 1:
								stringId = R.string.brief_needs_review;

								break;
							case 3:
								stringId = R.string.brief_denied;

								break;
						}
					}

					if (info.title != null) {
						brief = info.title;
					} else {
						brief = "";
					}
				} else {
					brief = "";
				}

				// The brief title, or an empty string when info or its title is missing, is
				// inserted into the chosen resource string.
				substitute = String.format(BlinkApplication.app().getResources().getString(stringId), brief);

				break;
			default:
				substitute = "";

				break;
		}

		return substitute;
	}

	/**
	 * Builds the same text as getSummary, then parses it as HTML into styled text, so the two
	 * switches must be changed together.
	 */
	public Spanned getSummaryHtml() {
		String html;
		int stringId = R.string.brief_approved_desc;

		switch (type) {
			case INSTANT_CONNECTED:
				html = BlinkApplication.app().getResources().getString(R.string.instant_contact);

				break;
			case BRIEF_SHARED:
				html = BlinkApplication.app().getResources().getString(R.string.shared_brief);

				break;
			case REQUEST_ACCEPTED:
				html = BlinkApplication.app().getResources().getString(R.string.new_contact);

				break;
			case BLINK_NOTIFICATION:
				// Blink notifications carry their own HTML body instead of a resource string.
				html = TextUtils.isEmpty(info.html) ? "" : info.html;

				break;
			case BRIEF_APPROVED_DENIED:
				String brief;

				if (info != null) {
					if (info.sta != null) {
						switch (Integer.parseInt(info.sta)) {
							case 1:
								stringId = R.string.brief_review_desc;

								break;
							case 3:
								stringId = R.string.brief_denied_desc;

								break;
						}
					}

					if (info.title != null) {
						brief = info.title;
					} else {
						brief = "";
					}
				} else {
					brief = "";
				}

				html = String.format(BlinkApplication.app().getResources().getString(stringId), brief);

				break;
			default:
				html = "";

				break;
		}

		return Html.fromHtml(html);
	}

	/**
	 * Returns the summary text with its markup left unparsed.
	 */
	public String getSummary() {
		String html;
		int stringId = R.string.brief_approved_desc;

		switch (type) {
			case INSTANT_CONNECTED:
				html = BlinkApplication.app().getResources().getString(R.string.instant_contact);

				break;
			case BRIEF_SHARED:
				html = BlinkApplication.app().getResources().getString(R.string.shared_brief);

				break;
			case REQUEST_ACCEPTED:
				html = BlinkApplication.app().getResources().getString(R.string.new_contact);

				break;
			case BLINK_NOTIFICATION:
				html = TextUtils.isEmpty(info.html) ? "" : info.html;

				break;
			case BRIEF_APPROVED_DENIED:
				String brief;

				if (info != null) {
					if (info.sta != null) {
						switch (Integer.parseInt(info.sta)) {
							case 1:
								stringId = R.string.brief_review_desc;

								break;
							case 3:
								stringId = R.string.brief_denied_desc;

								break;
						}
					}

					if (info.title != null) {
						brief = info.title;
					} else {
						brief = "";
					}
				} else {
					brief = "";
				}

				html = String.format(BlinkApplication.app().getResources().getString(stringId), brief);

				break;
			default:
				html = "";

				break;
		}

		return html;
	}

	/**
	 * Returns null for approved or denied briefs, for unknown types, and for blink images that
	 * start with neither "/" nor "http".
	 */
	public String getImageUrl() {
		String url = null;

		switch (type) {
			case INSTANT_CONNECTED:
			case REQUEST_ACCEPTED:
			case BRIEF_SHARED:
				url = UrlHelper.getThumbnail(info.other.id, info.other.pic);

				break;
			case BLINK_NOTIFICATION:
				if (!TextUtils.isEmpty(info.image)) {
					if (info.image.startsWith("/")) {
						// A leading slash is dropped and the rest is joined to the fixed base
						// address before Hosts.at is applied.
						url = Hosts.at("https://blink.la/" + info.image.substring(1));
					} else if (info.image.startsWith("http")) {
						url = info.image;
					}
				}
		}

		return url;
	}

	public int getImageDefault() {
		int resource;

		switch (type) {
			case INSTANT_CONNECTED:
			case REQUEST_ACCEPTED:
			case BRIEF_SHARED:
				resource = R.drawable.vector_user_placeholder;

				break;
			case BLINK_NOTIFICATION:
				// A non-path image is treated as a drawable name: a ".svg" or ".png" suffix is
				// removed and hyphens become underscores, so "star-badge.png" looks up
				// "star_badge". Any other ending leaves the name empty, the lookup returns 0, and
				// the launcher icon is used.
				if (!TextUtils.isEmpty(info.image) && !info.image.startsWith("/")) {
					String name = "";

					if (info.image.endsWith(".svg") || info.image.endsWith(".png")) {
						name = info.image.substring(0, info.image.length() - 4);
					}

					Resources resources = BlinkApplication.app().getResources();
					resource = resources.getIdentifier(name.replace("-", "_"), "drawable", BlinkApplication.app().getPackageName());

					if (resource <= 0) {
						resource = R.mipmap.ic_launcher;
					}

					// This break sits inside the if, so an empty image or one starting with "/"
					// falls through to the launcher icon.
					break;
				}
			case BRIEF_APPROVED_DENIED:
			default:
				resource = R.mipmap.ic_launcher;
		}

		return resource;
	}

	public long getTimestamp() {
		// The base is the UUID epoch in UTC; Calendar months are zero-based, so 9 is the tenth
		// month.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// clear() zeroes the milliseconds and other fields so the base instant is exact.
		cal.clear();
		cal.set(1582, 9, 15, 0, 0, 0); // this is the zero time of UUID

		// UUID timestamps count 100-nanosecond intervals, so dividing by 10000 gives milliseconds
		// to add to the epoch base.
		return cal.getTime().getTime() + (evt.timestamp() / 10000L);
	}

	/**
	 * Returns the position of the first prefix in WELL_KNOWN_LINKS that the lowercased link starts
	 * with, or -1; for example, "/Briefs/42" matches "/briefs" and gives 6.
	 */
	public int getLinkType() {
		if ((info != null) && !TextUtils.isEmpty(info.link)) {
			String lower = info.link.toLowerCase();

			int index = -1;

			for (String str : WELL_KNOWN_LINKS) {
				index++;

				if (lower.startsWith(str)) {
					return index;
				}
			}
		}

		return -1;
	}

	/**
	 * A matched link is cut down to its known prefix; otherwise the raw link comes back, or null
	 * when there is no info.
	 */
	public String getLinkURL() {
		if ((info != null) && !TextUtils.isEmpty(info.link)) {
			String lower = info.link.toLowerCase();

			int index = -1;

			for (String str : WELL_KNOWN_LINKS) {
				index++;

				if (lower.startsWith(str)) {
					return WELL_KNOWN_LINKS.get(index);
				}
			}
		}

		// When no prefix matches, the link is returned in its original case.
		return info != null ? info.link : null;
	}
	
	/**
	 * Relies on BaseDrawerActivity.this_instance being set whenever a brief or blink notification
	 * is opened.
	 */
	public void goToLink(Context context) {
		switch (type) {
			case INSTANT_CONNECTED:
			case REQUEST_ACCEPTED:
				// Nothing to do for this notifications
				break;
			case BRIEF_SHARED:
			case BRIEF_APPROVED_DENIED:
				if ((info != null) && !TextUtils.isEmpty(info.id)) {
					// The flag tells the fragment whether the brief arrived by sharing (true) or
					// through an approval notice (false).
					BaseDrawerActivity.this_instance.addFragment(BriefDetailFragment.newInstance(BRIEF_SHARED.equals(type), info.id));
				} else {
					BaseDrawerActivity.this_instance.goTo(R.id.menu_briefs);
				}

				break;
			case BLINK_NOTIFICATION:
				// Tracking runs before navigation. The Gson campaign_info is converted to org.json
				// through its JSON text, and if that parse fails the campaign is tracked without
				// the extra data.
				if ((info != null) && !TextUtils.isEmpty(info.campaign_name)) {
					JsonObject campaign_info = info.campaign_info;

					if (campaign_info == null) {
						CampaignTracker.getInstance().trackCampaign(info.campaign_name);
					} else {
						try {
							CampaignTracker.getInstance().trackCampaign(info.campaign_name, new JSONObject(campaign_info.toString()));
						} catch (JSONException e) {
							CampaignTracker.getInstance().trackCampaign(info.campaign_name);
						}
					}
				}

				// A known prefix opens its drawer item. Otherwise the full link decides: "http"
				// opens a website, "/" goes to in-app routing, and any other string must exactly
				// equal an entry of WELL_KNOWN_LINKS_APP, or nothing happens.
				int number = getLinkType();

				if (number != -1) {
					BaseDrawerActivity.this_instance.goTo(WELL_KNOWN_LINKS_IDS.get(number));
				} else {
					final String url = getLinkURL();

					if (!TextUtils.isEmpty(url)) {
						if (url.startsWith("http")) {
							UrlHelper.openWebsite(url, context);
						} else if (url.startsWith("/")) {
							BlinkApplication.app().goToAppUrl(context, url, null, null);
						} else {
							int index = WELL_KNOWN_LINKS_APP.indexOf(url);

							if (index != -1) {
								BlinkApplication.app().goToAppUrl(context, WELL_KNOWN_LINKS_APP_CONV.get(index), null, null);
							}
						}

					}
				}

				break;
		}
	}
	

	/**
	 * Payload of a notification: sta holds a numeric status as text, link drives navigation, and
	 * campaign_name with campaign_info feed tracking.
	 */
	public class NotificationInfo {
		public User other;
		public String title;
		public String html;
		public String image;
		public long ts;
		public String location;
		public String campaign_name;
		public JsonObject campaign_info;
		public String link;
		public String id;
		public String sta;
	}

}
