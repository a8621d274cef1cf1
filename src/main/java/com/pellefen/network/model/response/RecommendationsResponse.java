/*
 * Response body holding a recommendation list.
 */
package com.pellefen.network.model.response;

import com.pellefen.network.model.Recommendation;

import java.util.List;

public class RecommendationsResponse {
    public List<Recommendation> recommendations;

    public boolean isEmpty() {
        // A missing (null) list and an empty list both count as empty.
        return recommendations == null || recommendations.size() < 1;
    }
}
