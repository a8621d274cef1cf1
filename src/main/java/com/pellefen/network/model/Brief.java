/*
 * Models a brief sent to receivers. The brief's status code sta indexes parallel resource lists
 * for its label and colors, and each receiver's own status indexes a second pair of lists.
 * Deadlines, budget and reasons are decoded into display values. Receiver and Source are inner
 * classes, and Source writes its fields by hand so that the JSON element recvrs survives Java
 * serialization as text. Extending Mapalize with k_name "brief" lets mapalize() wrap an instance
 * as a one-entry map under that key.
 */
package com.pellefen.network.model;

import com.pellefen.BlinkApplication;
import com.pellefen.R;
import com.pellefen.util.Preferences;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class Brief extends Mapalize<Brief> implements Serializable {

    public static final int RECEIVED = 1;
    public static final int SENT = 2;
    public static final int ALL = 3;

    public static final int STATUS_PENDING = 0;
    public static final int STATUS_TOREVIEW = 1;
    public static final int STATUS_APPROVED = 2;
    public static final int STATUS_DENIED = 3;
    public static final int STATUS_CLOSED = 4;

    /**
     * The three STATUSES_ lists are parallel and indexed by sta, so their order must stay
     * STATUS_PENDING through STATUS_CLOSED (0 to 4). A sta outside that range makes the getters
     * throw IndexOutOfBoundsException.
     */
    private static final List<Integer> STATUSES_TEXT = Arrays.asList(
            R.string.status_pending,
            R.string.status_toreview,
            R.string.status_approved,
            R.string.status_denied,
            R.string.status_closed);

    private static final List<Integer> STATUSES_COLORS = Arrays.asList(
            R.color.grey,
            R.color.white,
            R.color.white,
            R.color.white,
            R.color.white);

    private static final List<Integer> STATUSES_BACK_COLORS = Arrays.asList(
            R.color.grey_white,
            R.color.orange,
            R.color.green_accept,
            R.color.red_button,
            R.color.backgroundDark);

    public String title, description;
    public String org;
    public String otherInformation, duration, regions, usage;
    public UUID id, owner;
    public HashMap<UUID, Receiver> receivers;
    public HashMap<Integer, String> reasons;
    public Integer deadlineFrom, deadlineTo;
    public Float budgetAmount, budgetAmountMin, budgetAmountMax;
    public String budgetCurrency;

    public int sta; // Brief status, see the STATUS_ constants
    public boolean sent;

    public List<Source> sources;

    /**
     * k_name is the key that mapalize() uses, so a brief is wrapped as {"brief": this}.
     */
    public Brief() {
        k_name = "brief";
    }

    public boolean isPendingOrReviewing() { return sta == STATUS_PENDING || sta == STATUS_TOREVIEW;}

    public boolean isPending() { return sta == STATUS_PENDING;}

    public boolean isApproved() { return sta == STATUS_APPROVED;}

    public boolean isToReview() { return sta == STATUS_TOREVIEW;}

    public boolean isDenied() { return sta == STATUS_DENIED;}

    public int getStatusText() { return STATUSES_TEXT.get(sta);}

    public int getStatusColor() { return STATUSES_COLORS.get(sta);}

    /**
     * Indexed by Receiver.sta, so the order must match the Receiver STATUS_ constants 0 to 3.
     */
    private static final List<Integer> RECEIVED_STATUSES_TEXT = Arrays.asList(
            R.string.new_brief,
            R.string.pending,
            R.string.interested,
            R.string.not_interested);

    private static final List<Integer> RECEIVED_STATUSES_COLORS = Arrays.asList(
            R.color.buttonColor,
            R.color.grey,
            R.color.green_accept,
            R.color.backgroundDark);

    /**
     * Looks up the receiver by UUID. recipient must be a valid UUID string or UUID.fromString
     * throws, and receivers must be non-null. A recipient not in the map gets the new-brief label.
     */
    public int getReceivedStatusText(String recipient) {
        Receiver receiver = receivers.get(UUID.fromString(recipient));
        if (receiver == null) // not among the receivers
            return RECEIVED_STATUSES_TEXT.get(Receiver.STATUS_NEW);

        return RECEIVED_STATUSES_TEXT.get(receiver.sta);
    }

    /**
     * Uses the same lookup as getReceivedStatusText, but a recipient not in the map gets the color
     * at STATUS_VIEWED (grey).
     */
    public int getReceivedStatusColor(String recipient) {
        Receiver receiver = receivers.get(UUID.fromString(recipient));
        if (receiver == null) // not among the receivers
            return RECEIVED_STATUSES_COLORS.get(Receiver.STATUS_VIEWED);

        return RECEIVED_STATUSES_COLORS.get(receiver.sta);
    }

    public int getStatusBackColor() { return STATUSES_BACK_COLORS.get(sta);}

    /**
     * Returns null when the id is not one of the receivers.
     */
    public Receiver getReceiver(String id) { return receivers.get(UUID.fromString(id));}

    public class Receiver implements Serializable {
        public String fname;
        public String lname;
        public String email;
        /**
         * sta holds one of the STATUS_ constants below. The is... checks unbox it, so it must be
         * non-null when they are called.
         */
        public Integer src, sta;
        public long ts;

        /**
         * A pending receiver is one that has viewed the brief but not answered it.
         */
        public boolean isPendingOrNew() { return sta == STATUS_NEW || sta == STATUS_VIEWED;}

        public boolean isPending() { return sta == STATUS_VIEWED;}

        public boolean isNew() { return sta == STATUS_NEW;}

        public boolean isInterested() { return sta == STATUS_INTERESTED;}

        public static final int STATUS_NEW            = 0;
        public static final int STATUS_VIEWED         = 1;
        public static final int STATUS_INTERESTED     = 2;
        public static final int STATUS_NOT_INTERESTED = 3;
    }

    public class Source implements Serializable {
        public Boolean freelancer;
        public List<String> labels, languages;
        public String location;
        public List<String> skills;
        public String organization;
        public JsonElement recvrs;
        public List<String> roles;
        public String sender;
        public Boolean updatedLoc, withPortfolio;
        public Integer limit;

        /**
         * recvrs is a Gson JsonElement, so it is written as its JSON text and readObject parses it
         * back with Gson. Both methods must keep the same field order.
         */
        private void writeObject(java.io.ObjectOutputStream stream) throws IOException {
            stream.writeObject(freelancer);
            stream.writeObject(labels);
            stream.writeObject(languages);
            stream.writeObject(location);
            stream.writeObject(skills);
            stream.writeObject(organization);
            stream.writeObject(recvrs.toString());
            stream.writeObject(roles);
            stream.writeObject(sender);
            stream.writeObject(updatedLoc);
            stream.writeObject(withPortfolio);
            stream.writeObject(limit);
        }
        private void readObject(java.io.ObjectInputStream stream) throws IOException, ClassNotFoundException{
            freelancer = (Boolean) stream.readObject();
            labels = (List<String>) stream.readObject();
            languages = (List<String>) stream.readObject();
            location = (String) stream.readObject();
            skills = (List<String>) stream.readObject();
            organization = (String) stream.readObject();
            recvrs = new Gson().fromJson((String) stream.readObject(), JsonElement.class);
            roles = (List<String>) stream.readObject();
            sender = (String) stream.readObject();
            updatedLoc = (Boolean) stream.readObject();
            withPortfolio = (Boolean) stream.readObject();
            limit = (Integer) stream.readObject();
        }
    }

    /**
     * deadlineFrom packs a date as year*10000 + month*100 + day, with a 1-based month. For
     * example, 10203 gives YEAR 10203/10000 = 1, MONTH (10203 - 10000)/100 = 2 and day 10203 % 100
     * = 3. Any other type returns 0, and a null deadlineFrom throws on unboxing.
     */
    public int getDeadLineFromField(int type) {
        switch (type) {
            case Calendar.YEAR:
            case Calendar.MONTH:
                int year = (int) Math.floor(deadlineFrom / 10000);
                return type == Calendar.YEAR?
                        year :
                        (int) Math.floor((deadlineFrom - year * 10000) / 100);
            // Callers pass 11 to get the day, which is the last two digits.
            case 11: // day of month
                return (int) Math.floor(deadlineFrom % 100);
        }
        return 0;
    }

    /**
     * Decodes deadlineTo the same way getDeadLineFromField decodes deadlineFrom.
     */
    public int getDeadLineToField(int type) {
        switch (type) {
            case Calendar.YEAR:
            case Calendar.MONTH:
                int year = (int) Math.floor(deadlineTo / 10000);
                return type == Calendar.YEAR?
                        year :
                        (int) Math.floor((deadlineTo - year * 10000) / 100);
            case 11: // day of month
                return (int) Math.floor(deadlineTo % 100);
        }
        return 0;
    }

    /**
     * Calendar months are 0-based, so the decoded month is reduced by one. Hours, minutes and
     * seconds keep their values from the moment of the call. Returns null when no deadline is set.
     */
    public Date getDeadLineFrom() {
        if (deadlineFrom != null) {
            Calendar c = Calendar.getInstance();
            int year = (int) Math.floor(deadlineFrom / 10000);
            c.set(year,
                    (int) Math.floor((deadlineFrom - year * 10000) / 100) - 1,
                    (int) Math.floor(deadlineFrom % 100));
            return c.getTime();
        }
        return null;
    }

    /**
     * Works like getDeadLineFrom, applied to deadlineTo.
     */
    public Date getDeadLineTo() {
        if (deadlineTo != null) {
            Calendar c = Calendar.getInstance();
            int year = (int) Math.floor(deadlineTo / 10000);
            c.set(year,
                    (int) Math.floor((deadlineTo - year * 10000) / 100) - 1,
                    (int) Math.floor(deadlineTo % 100));
            return c.getTime();
        }
        return null;
    }

    /**
     * reasons maps an integer timestamp to its text, and the loop keeps the text under the largest
     * key. For example, {100: "a", 250: "b"} gives "b". A null or empty map, or one with only keys
     * of 0 or below, yields the empty string.
     */
    public String getLastReason() {
        String reason = "";
        if (reasons != null) {
            int timestamp = 0;
            for (Integer t : reasons.keySet()) {
                if (t > timestamp) {
                    timestamp = t;
                    reason = reasons.get(t);
                }
            }
        }
        return reason;
    }

    /**
     * Uses only the first source's location. An empty list gives the empty string.
     */
    public String getWhere() {
        Iterator<Source> iterator = sources.iterator();
        return iterator.hasNext() ? iterator.next().location : "";
    }

    /* If neither min nor max is set, we show the fixed amount preceded by symbol,
    * otherwise, we show symbol & the min-max range of what is set. */
    public String getBudgetString() {
        // Min 10 and max 20.5 in EUR give "€ 10 - € 20.5", and only a max of 20 in USD gives "$
        // 20". With no amounts set, the no_budget string is returned.
        String result = "";
        // Shows at most two decimals and drops trailing zeros, so 12.50 prints as 12.5.
        DecimalFormat df = new DecimalFormat("#.##");
        if (budgetAmountMin == null && budgetAmountMax == null) {
            if (budgetAmount != null)
                result = getCurrencySymbol() + " " + df.format(budgetAmount);
            else
                result = BlinkApplication.app()
                                        .getResources()
                                        .getString(R.string.no_budget);
        }
        else {
            if (budgetAmountMin != null)
                result = getCurrencySymbol() + " " + df.format(budgetAmountMin);
            if (budgetAmountMax != null) {
                if (result.length() > 0)
                    result += " - ";
                result += getCurrencySymbol() + " " + df.format(budgetAmountMax);
            }
        }
        return result;
    }

    private static final HashMap<String, String> CURRENCY_SYMBOLS = new HashMap<>();
    static {
        CURRENCY_SYMBOLS.put("USD", "$");
        CURRENCY_SYMBOLS.put("GBP", "£");
        CURRENCY_SYMBOLS.put("EUR", "€");
    }

    /**
     * An unknown or null currency code falls back to "$".
     */
    public String getCurrencySymbol() {
        if (!CURRENCY_SYMBOLS.containsKey(budgetCurrency))
            return CURRENCY_SYMBOLS.get("USD");
        else
            return CURRENCY_SYMBOLS.get(budgetCurrency);
    }

    /* Filters by receiver statuses. -1 means no filtering */
    public ArrayList<String> getReceivers(int filter_sta) {
        // The order of the ids follows HashMap iteration, so callers should not rely on it.
        ArrayList<String> result = new ArrayList<>();
        for (UUID recvr : receivers.keySet()) {
            if (filter_sta == -1)
                result.add(recvr.toString());
            else if (filter_sta == receivers.get(recvr).sta)
                result.add(recvr.toString());
        }
        return result;
    }

    /**
     * Changes only this local object. The current user's receiver entry, found through the stored
     * user id, is marked interested or not interested. Returns false when there are no receivers
     * or the user is not one of them.
     */
    public boolean answer(boolean yes) {
        if (receivers != null) {
            Receiver me = receivers.get(UUID.fromString(Preferences.getUserId()));
            if (me != null) {
                me.sta = yes ?
                        Receiver.STATUS_INTERESTED :
                        Receiver.STATUS_NOT_INTERESTED;
                return true;
            }
        }
        return false;
    }

}
