/*
 * Response body holding the user's single Plan.
 */
package com.pellefen.network.model.response;

import com.pellefen.network.model.user.Plan;

public class PlansResponse {
    public Plan plan;
}
