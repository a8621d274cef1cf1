/*
 * Returns the current user's groups whose member collection contains the given user, in the map's
 * key order. The list is empty when there is no groups map or no group matches.
 */
package com.pellefen.util;

import com.pellefen.BlinkApplication;
import com.pellefen.network.model.Group;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class LabelsHelper {
    public static ArrayList<Group> getLabelsFor(String user) {
        ArrayList<Group> labels = new ArrayList<>();
        Map<String, Group> groups = BlinkApplication.getCurrentUser().groups;
        if (groups != null) {
            Iterator it = groups.keySet().iterator();
            while (it.hasNext()) {
                Group g = groups.get(it.next());
                if (g.members.contains(user)) {
                    labels.add(g);
                }
            }
        }
        return labels;
    }
}
