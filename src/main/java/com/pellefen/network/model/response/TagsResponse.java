/*
 * Response body holding the list of Tag entries.
 */
package com.pellefen.network.model.response;

import com.pellefen.network.model.user.Tag;

import java.util.List;

public class TagsResponse {
    public List<Tag> tags;
}
