/*
 * Response body holding the list of Organization records.
 */
package com.pellefen.network.model.response;

import com.pellefen.network.model.org.Organization;

import java.util.List;

public class OrganizationsResponse {
    public List<Organization> organizations;
}
