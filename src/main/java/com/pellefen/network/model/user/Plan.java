/*
 * Subscription plan of a user, named "plan" through the inherited k_name. The type string is
 * matched against the PLAN_TYPE_ constants, and end_ts marks when the period ends. can() decides
 * whether a feature is allowed by reading the limits map and, for counted features, the usage map
 * under the same PLAN_LIMIT_ key.
 */
package com.pellefen.network.model.user;

import com.pellefen.network.model.Mapalize;

import java.io.Serializable;
import java.util.HashMap;

public class Plan extends Mapalize<Plan> implements Serializable {

    public static final String PLAN_TYPE_FREE = "free";
    public static final String PLAN_TYPE_STARTER = "starter";
    public static final String PLAN_TYPE_PRO_INDIVIDUAL = "pro_individual";
    public static final String PLAN_TYPE_PRO = "pro";


    /**
     * These keys index both limits and usage. Boolean-style keys hold a flag, and num_of keys hold
     * a count.
     */
    public static final String PLAN_LIMIT_SHOW_VERIFICATION_BADGE = "verification_badge";
    public static final String PLAN_LIMIT_USE_INSTANT_CONNECT = "instant_connect";
    public static final String PLAN_LIMIT_RECEIVE_BRIEF = "receive_brief";
    public static final String PLAN_LIMIT_SEND_BRIEF = "send_brief";
    public static final String PLAN_LIMIT_SEARCH_COMPLETE = "search_complete";
    public static final String PLAN_LIMIT_SEARCH_MORE = "search_more";
    public static final String PLAN_LIMIT_SEND_URGENT_MESSAGE = "send_urgent_message";
    public static final String PLAN_LIMIT_USE_PRO_FEATURES = "pro_features";
    public static final String PLAN_LIMIT_NUM_OF_SMS_MESSAGES = "num_of_sms_messages";
    public static final String PLAN_LIMIT_NUM_OF_CONNECTION_REQUESTS = "num_of_connection_requests";
    public static final String PLAN_LIMIT_NUM_OF_SEARCHES = "num_of_searches";
    public static final String PLAN_LIMIT_NUM_OF_SEARCH_RESULTS = "num_of_search_results";
    public static final String PLAN_LIMIT_NUM_OF_BRIEF_RECEIVERS = "num_of_brief_receivers";
    public static final String PLAN_LIMIT_SEND_URGENT_MESSAGE_SMS = "send_urgent_message_w_sms";
    public static final String PLAN_LIMIT_NUM_OF_BRIEFS_CREATED = "num_of_briefs_created";
    public static final String PLAN_LIMIT_NUM_OF_INSTANT_CONNECTIONS = "num_of_instant_connections";
    public static final String PLAN_LIMIT_NUM_OF_PORTFOLIO_ITEMS = "num_of_portfolio_items";


    public String id;
    public String name;
    public int quantity;
    public String type;
    public long end_ts;
    /**
     * Values may be Boolean, Integer, Double or null, and can() treats each kind differently.
     */
    public HashMap<String, Object> limits;
    /**
     * Per-feature usage counts, compared against numeric limits in can().
     */
    public HashMap<String, Integer> usage;

    public Plan() {
        super();
        k_name = "plan";
    }

    public Plan(String id, String name, int quantity, String type, long end_ts,
                HashMap<String, Object> limits, HashMap<String, Integer> usage) {
        super();
        k_name = "plan";
        this.id = id;
        this.name = name;
        this.quantity = quantity;
        this.type = type;
        this.end_ts = end_ts;
        this.limits = limits;
        this.usage = usage;
    }

    public boolean isPro() {
        // The pro_individual type counts as pro as well. The starter type is neither pro nor free.
        return (type.equals(PLAN_TYPE_PRO) || type.equals(PLAN_TYPE_PRO_INDIVIDUAL));
    }

    public boolean isFree() {
        return type.equals(PLAN_TYPE_FREE);
    }

    public boolean isPeriodFinished() {
        // end_ts is in seconds and currentTimeMillis is in milliseconds, hence the factor of 1000.
        // For example, end_ts 1000 is compared against 1,000,000 ms.
        return System.currentTimeMillis() > end_ts * 1000;
    }

    /**
     * Resolves a feature key to allowed or not by the kind of value stored under it in limits.
     */
    public boolean can(String feature) {
        if (limits == null) return false;
        // If limits is null, or the key is absent, the feature is not allowed.
        if (!limits.containsKey(feature)) return false;
        Object limitObj = limits.get(feature);
        // A key present with a null value means the feature is allowed without a count.
        if (limitObj == null) return true;
        if (limitObj instanceof Boolean) {
            return (boolean) limitObj;
        }
        // Numbers deserialized into an Object map can arrive as Double rather than Integer, so
        // both are accepted.
        if (limitObj instanceof Integer || limitObj instanceof Double) {
            //check for usage
            if (usage == null) return false;
            Integer usageCount = usage.get(feature);
            // A counted feature with no usage entry is not allowed.
            if (usageCount == null) return false;
            // A Double limit is truncated, so 3.9 becomes 3.
            int limitCount = (limitObj instanceof Integer) ? (int) limitObj : ((Double) limitObj).intValue();
            // Allowed while usage is below the limit. A limit of 5 with usage 4 gives true, and
            // usage 5 gives false.
            return limitCount > usageCount;
        }
        // Any other value type, such as a String, means not allowed.
        return false;
    }
}
