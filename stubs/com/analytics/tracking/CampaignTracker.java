/* Stand-in for an analytics service (no analytics server here): keeps the campaigns it is told of. */
package com.analytics.tracking;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class CampaignTracker {
    private static final CampaignTracker INSTANCE = new CampaignTracker();
    private final List<String> campaigns = new ArrayList<>();

    public static CampaignTracker getInstance() {
        return INSTANCE;
    }

    public void trackCampaign(String name) {
        campaigns.add(name);
    }

    public void trackCampaign(String name, JSONObject info) {
        campaigns.add(name + " " + info);
    }

    public List<String> getCampaigns() {
        return campaigns;
    }
}
