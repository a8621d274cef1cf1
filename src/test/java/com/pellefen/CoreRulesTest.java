/*
 * Checks, without a server, the rules the app's other classes lean on. It covers what the local
 * database returns after writes, how Plan answers limit questions, and how model objects read
 * values that Gson parsed. It also covers how the date, string, math and URL helpers format their
 * output. Two tests bind adapter rows through a small helper that can reuse a holder, so both a
 * first bind and a recycled bind are exercised. Every model is built from single-quoted JSON.
 */
package com.pellefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.pellefen.db.DBHelper;
import com.pellefen.network.model.BlinkColor;
import com.pellefen.network.model.Brief;
import com.pellefen.network.model.Country;
import com.pellefen.network.model.Language;
import com.pellefen.network.model.Notification;
import com.pellefen.network.model.conversation.Conversation;
import com.pellefen.network.model.conversation.Message;
import com.pellefen.network.model.org.Organization;
import com.pellefen.network.model.user.Plan;
import com.pellefen.network.model.user.Tag;
import com.pellefen.network.model.user.User;
import com.pellefen.network.model.user.UserLocation;
import com.pellefen.ui.adapters.BriefsAdapter;
import com.pellefen.ui.adapters.ChatAdapter;
import com.pellefen.util.DateUtils;
import com.pellefen.util.GridClusterAlgorithm;
import com.pellefen.util.MapCluster;
import com.pellefen.util.Preferences;
import com.pellefen.util.StringUtils;
import com.pellefen.util.UrlHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

/** The local cache and the model and format rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    private static final String ANA = AppTest.ANA;
    private final Gson gson = new Gson();

    /**
     * Gson reads a String leniently, which is why the single-quoted keys and values in these tests
     * parse.
     */
    private <T> T json(String s, Class<T> type) {
        return gson.fromJson(s, type);
    }

    @Test
    public void cacheKeepsWhatIsWritten() {
        DBHelper db = BlinkApplication.getDB();
        // Three tags go in, two of them of role type. Asking for roles with "weight DESC" must
        // return 2 rows, with the weight-9 photographer ahead of the weight-1 producer, so both
        // the type filter and the ordering text reach the query.
        db.addTags(Arrays.asList(json("{'id':'r:producer','label':'producer','type':'role','plural':'producers','weight':1}", Tag.class),
                json("{'id':'r:photographer','label':'photographer','type':'role','plural':'photographers','weight':9}", Tag.class),
                json("{'id':'s:drone','label':'drone','type':'skill','plural':'drones','weight':5}", Tag.class)));
        ArrayList<Tag> roles = db.getTagsByType(Tag.ROLE, "weight DESC");
        assertEquals(2, roles.size());
        assertEquals("r:photographer", roles.get(0).id);
        assertEquals("drones", db.getTag("s:drone").plural);
        // An unknown tag id comes back as a Tag whose id is null, not as null itself.
        assertNull(db.getTag("s:none").id);

        db.addOrganizations(Arrays.asList(json("{'id':'o1','name':'Northlight','members':['u1']}", Organization.class)));
        assertEquals("Northlight", db.getOrganization("o1").name);
        // The JSON key "nm" has to land in Country.name.
        db.addCountries(Arrays.asList(json("{'id':'ES','nm':'Spain'}", Country.class)));
        assertEquals("Spain", db.getCountry("ES").name);
        db.addLanguages(Arrays.asList(json("{'id':'es','name':'Spanish'}", Language.class)));
        assertEquals("Spanish", db.getLanguages().get(0).name);
        db.addColors(Arrays.asList(json("{'id':'c1','rgb':'#2A7FD4'}", BlinkColor.class)));
        // An "#RRGGBB" string becomes an int with full alpha: "#2A7FD4" gives 0xFF2A7FD4.
        assertEquals(0xFF2A7FD4, db.getColor("c1").getHexValue());

        Conversation c = json("{'id':'c1','subscribers':['u2'],'new_messages':[],'first_msg':'m1','updated':'m9','multi':false,'active':true,'ts':5}", Conversation.class);
        // Unlike getTag, getConversation answers an unknown id with null.
        assertTrue(db.addConversation(c));
        assertEquals("m1", db.getConversation("c1").first_msg);
        assertNull(db.getConversation("c2"));
        // This conversation has no first_msg, and storing a row without that field must still
        // succeed.
        assertTrue(db.addConversation(json("{'id':'c2','subscribers':['u3'],'new_messages':[],'updated':'m4','multi':false,'active':true,'ts':6}", Conversation.class)));
        // Writing c1 again after changing updated replaces its stored row while c2 keeps "m4", so
        // the write is keyed by id and touches only that row.
        c.updated = "m10";
        assertTrue(db.addConversation(c));
        assertEquals("m10", db.getConversation("c1").updated);
        assertEquals("m4", db.getConversation("c2").updated);
    }

    @Test
    public void planLimits() {
        // A false limit forbids and a null limit allows without a cap. A number caps the matching
        // usage count: with limit 3 and usage 3 the answer is false, and with usage 2 it is true.
        HashMap<String, Object> limits = new HashMap<>();
        limits.put("instant_connect", false);
        limits.put("send_brief", null);
        limits.put("num_of_searches", 3);
        HashMap<String, Integer> usage = new HashMap<>();
        usage.put("num_of_searches", 3);
        // The period end is one second in the past, counted in seconds rather than milliseconds,
        // so isPeriodFinished must be true.
        Plan plan = new Plan("p", "Free", 1, Plan.PLAN_TYPE_FREE, System.currentTimeMillis() / 1000 - 1, limits, usage);
        assertFalse(plan.can("instant_connect"));
        assertTrue(plan.can("send_brief"));
        assertFalse(plan.can("num_of_searches"));
        // The usage map changes after the Plan was built and the next answer follows it, so Plan
        // reads that map at each call.
        usage.put("num_of_searches", 2);
        assertTrue(plan.can("num_of_searches"));
        // A key with no entry in the limits is refused.
        assertFalse(plan.can("pro_features"));
        assertTrue(plan.isPeriodFinished());
        assertTrue(plan.isFree());
        assertFalse(plan.isPro());
    }

    @Test
    public void briefDeadlines() {
        // Deadlines arrive as yyyyMMdd integers. getDeadLineFromField splits out the digits, so
        // the month comes back as 3, while the Date from getDeadLineFrom, read through Calendar,
        // gives the zero-based Calendar.MARCH.
        Brief brief = json("{'deadlineFrom':20270315,'deadlineTo':20270402}", Brief.class);
        assertEquals(2027, brief.getDeadLineFromField(Calendar.YEAR));
        assertEquals(3, brief.getDeadLineFromField(Calendar.MONTH));
        assertEquals(2, brief.getDeadLineToField(11));
        Calendar from = Calendar.getInstance();
        from.setTime(brief.getDeadLineFrom());
        assertEquals(Calendar.MARCH, from.get(Calendar.MONTH));
        assertEquals(15, from.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void notificationLinksAndTime() {
        // The link "/Requests/42" is read as link type 1 and reduced to the lower-cased
        // "/requests" without its trailing id. The image URL is passed through from info
        // unchanged.
        Notification n = json("{'evt':'6b3a4e40-0000-1000-8000-000000000000','type':'blink_notification','info':{'link':'/Requests/42','image':'https://x/a.png'}}", Notification.class);
        assertEquals(1, n.getLinkType());
        assertEquals("/requests", n.getLinkURL());
        assertEquals("https://x/a.png", n.getImageUrl());
        // The expected value reads the leading hex group of the time-based UUID in evt as
        // 100-nanosecond ticks and divides by 10000 to get milliseconds. It then adds the UUID
        // epoch expressed in Unix milliseconds, and the last argument allows 1 ms of rounding.
        assertEquals(-12219292800000L + 0x0000_06b3a4e40L / 10000, n.getTimestamp(), 1);
        // An absolute link on a "blink" notification gives -1, and with no info object getLinkURL
        // returns null instead of failing.
        assertEquals(-1, json("{'type':'blink','info':{'link':'https://example.com'}}", Notification.class).getLinkType());
        assertNull(json("{'type':'blink_notification'}", Notification.class).getLinkURL());
    }

    @Test
    public void userRoles() {
        // Role labels are looked up in the tag cache, so they are stored before the user is
        // parsed.
        BlinkApplication.getDB().addTags(Arrays.asList(json("{'id':'r:photoedit','label':'photo editor','type':'role'}", Tag.class),
                json("{'id':'r:producer','label':'producer','type':'role'}", Tag.class),
                json("{'id':'r:writer','label':'writer','type':'role'}", Tag.class)));
        // Of four tags, the skill "s:drone" is skipped and the three roles are joined as "A, B and
        // C". The first label, "photo editor", appears as "Photo Editor", while the later ones
        // keep their lower case.
        User user = json("{'tags':['r:photoedit','s:drone','r:producer','r:writer']}", User.class);
        assertEquals("Photo Editor, producer and writer", user.getThreeRoles());
        // isEditor is true for this tag list and false for a lone "r:producer2". A user parsed
        // from {} has no tag list at all and gets false rather than an error.
        assertTrue(user.isEditor());
        assertFalse(json("{'tags':['r:producer2']}", User.class).isEditor());
        assertFalse(json("{}", User.class).isEditor());
    }

    @Test
    public void formats() {
        long now = System.currentTimeMillis();
        // timeSince measures against the current clock, so the inputs are offsets from now: five
        // minutes and two hours back.
        assertEquals("5 minutes ago", DateUtils.timeSince(now - 5 * 60_000L));
        assertEquals("2 hours ago", DateUtils.timeSince(now - 2 * 3600_000L));
        // Suffixes follow English ordinals, where 11 to 13 take "th" although they end in 1 to 3;
        // 12 checks that case.
        assertEquals("st", DateUtils.getDayOfMonthSuffix(1));
        assertEquals("th", DateUtils.getDayOfMonthSuffix(12));
        assertEquals("rd", DateUtils.getDayOfMonthSuffix(23));
        // The search form lower-cases, drops the accent and the comma, and joins the words with
        // hyphens.
        assertEquals("san-jose-ca", StringUtils.transformLocationForSearch("San José, CA"));
        // capitalize upper-cases the first letter of each word and keeps every space, leading and
        // doubled ones included. An empty string comes back empty.
        assertEquals(" Sound  Mixer", StringUtils.capitalize(" sound  mixer"));
        assertEquals("", StringUtils.capitalize(""));
        assertEquals("A", StringUtils.initials("A"));
        // initials takes the first letter of each word, upper-cased and separated by a single
        // space, even when two spaces stood between the words.
        assertEquals("A L", StringUtils.initials("ada  lovelace"));
        // With the flag set, lerp clamps the fraction: 0.5 gives 10 + 0.5 × 10 = 15, and 2 is held
        // at 20. Without the flag, 2 runs on to 10 + 2 × 10 = 30.
        assertEquals(15f, com.pellefen.util.MathUtil.lerp(0.5f, 10, 20, true), 0);
        assertEquals(20f, com.pellefen.util.MathUtil.lerp(2f, 10, 20, true), 0);
        assertEquals(30f, com.pellefen.util.MathUtil.lerp(2f, 10, 20, false), 0);
        // Bounds are written as the south-west corner, then the north-east corner. Each corner is
        // lat,lng with three decimals, and the two are joined by a semicolon.
        assertEquals("40.310,-3.890;40.560,-3.520", StringUtils.getLatLongFromBounds(new LatLngBounds(new LatLng(40.31, -3.89), new LatLng(40.56, -3.52))));
        // The thumbnail path puts the id's first two characters as a folder before the id and
        // turns "p.jpg" into "p-thumb.jpeg". With no file name the result is an empty string.
        assertTrue(UrlHelper.getThumbnail("abc123", "p.jpg").endsWith("usr/ab/abc123/p-thumb.jpeg"));
        assertEquals("", UrlHelper.getThumbnail("abc123", null));

        // A place without a city or country shows its coordinates, whatever the decimal separator.
        java.util.Locale locale = java.util.Locale.getDefault();
        // The German locale uses a comma as its decimal separator. The longitude's 0.3522 degrees
        // are 21.132 minutes, giving 21' and 0.132 × 60 = 7.92 seconds, shown as 7,9, and the
        // negative sign reads as W.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            UserLocation paris = new UserLocation();
            paris.lat = 48.8566;
            paris.lng = -2.3522;
            assertEquals("N 48\u00B051'24\" W 2\u00B021'7,9\"", paris.getLocationName());
        } finally {
            // The default locale is process-wide, so it is restored even when the assertion fails,
            // leaving later tests with their usual formatting.
            java.util.Locale.setDefault(locale);
        }
    }

    /** Binds a row of the adapter, in a holder that may have shown another row. */
    private static android.support.v7.widget.RecyclerView.ViewHolder bind(android.support.v7.widget.RecyclerView.Adapter adapter,
            android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
        // With no holder, a throwaway RecyclerView is made as the parent. It needs a
        // LinearLayoutManager because RecyclerView.generateLayoutParams throws without one, which
        // would break inflating the row. The holder is created for the view type of the row about
        // to be bound.
        if (holder == null) {
            android.support.v7.widget.RecyclerView list = new android.support.v7.widget.RecyclerView(RuntimeEnvironment.getApplication());
            list.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(RuntimeEnvironment.getApplication()));
            holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        }
        // Binding a holder passed in reproduces recycling: anything the previous row set on the
        // view stays unless the adapter resets it.
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void chatDayHeadersGoByCalendarDay() {
        // Today's message sits 30 seconds after midnight and yesterday's two minutes earlier, only
        // 2.5 minutes apart. The headers must therefore follow calendar days rather than 24-hour
        // spans. The third message is one more day back and gets a full "MMMM d, yyyy" date.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 30);
        Message today = json("{'id':'m2','sender':'u2','content':'Morning'}", Message.class);
        today.ts = day.getTimeInMillis();
        day.add(Calendar.MINUTE, -2);
        Message yesterday = json("{'id':'m1','sender':'u2','content':'Night'}", Message.class);
        yesterday.ts = day.getTimeInMillis();
        day.add(Calendar.DATE, -1);
        Message before = json("{'id':'m0','sender':'u2','content':'Earlier'}", Message.class);
        before.ts = day.getTimeInMillis();
        ChatAdapter adapter = new ChatAdapter(new ArrayList<>(Arrays.asList(before, yesterday, today)), new ArrayList<User>(), new ArrayList<String>(),
                false, RuntimeEnvironment.getApplication(), null, null);
        String[] headers = new String[3];
        // Each row is bound in its own fresh holder, so each header is read from its own view.
        for (int i = 0; i < 3; i++) headers[i] = ((TextView) bind(adapter, null, i).itemView.findViewById(R.id.chat_date)).getText().toString();
        // The expected text uses the default locale and the day held in day after its last change,
        // two days back.
        assertEquals(new java.text.SimpleDateFormat("MMMM d, yyyy").format(day.getTime()), headers[0]);
        assertEquals("Yesterday", headers[1]);
        assertEquals("Today", headers[2]);
    }

    @Test
    public void recycledBriefRowsKeepOnlyTheirOwnMargins() {
        ArrayList<Brief> briefs = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // The ids differ only in their last digit, which keeps the three briefs distinct.
            briefs.add(json("{'id':'4bf37000-edd8-11f1-8000-00000000000" + i + "','owner':'11111111-1111-1111-1111-111111111111','title':'Brief " + i
                    + "','sta':0,'sources':[],'receivers':{}}", Brief.class));
        }
        // A user id is stored before the adapter is built.
        Preferences.storeUserId(ANA);
        android.support.v7.widget.RecyclerView list = new android.support.v7.widget.RecyclerView(RuntimeEnvironment.getApplication());
        BriefsAdapter adapter = new BriefsAdapter(briefs, new ArrayList<User>(), false, RuntimeEnvironment.getApplication(), null, list);
        // The first and last rows are bound first, then their holders are rebound to the middle
        // row. The middle row must end with zero top and bottom margins, so nothing an end row
        // gave the view may carry over.
        android.support.v7.widget.RecyclerView.ViewHolder first = bind(adapter, null, 0), last = bind(adapter, null, 2);
        bind(adapter, first, 1);
        bind(adapter, last, 1);
        for (android.support.v7.widget.RecyclerView.ViewHolder h : new android.support.v7.widget.RecyclerView.ViewHolder[]{first, last}) {
            android.view.ViewGroup.MarginLayoutParams margins = (android.view.ViewGroup.MarginLayoutParams) h.itemView.getLayoutParams();
            assertEquals(0, margins.topMargin);
            assertEquals(0, margins.bottomMargin);
        }
    }

    @Test
    public void clustersMergeOnlyUpToZoom15() {
        GridClusterAlgorithm<MapCluster> algorithm = new GridClusterAlgorithm<>();
        // The two close points differ by 0.00001 degrees of longitude, under a metre, and the
        // third point is far away. At zoom 15 the close pair forms one cluster, for 2 in total; at
        // zoom 16 every point stands alone, giving 3.
        for (double lng : new double[]{-3.70380, -3.70381}) {
            UserLocation l = new UserLocation();
            l.lat = 40.4168;
            l.lng = lng;
            algorithm.addItem(new MapCluster(l));
        }
        UserLocation far = new UserLocation();
        far.lat = 52.52;
        far.lng = 13.40;
        algorithm.addItem(new MapCluster(far));
        assertEquals(2, algorithm.getClusters(15).size());
        assertEquals(3, algorithm.getClusters(16).size());
    }
}
