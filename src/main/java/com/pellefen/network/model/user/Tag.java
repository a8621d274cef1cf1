/*
 * Tag with id, label, type, plural form and weight. The type is one of the role, type and skill
 * constants. A static helper checks a list of role ids against a fixed set of editor roles.
 */
package com.pellefen.network.model.user;

import java.util.Arrays;
import java.util.List;

public class Tag {

    public static final String ROLE = "role";
    public static final String TYPE = "type";
    public static final String SKILL = "skill";

    public String id;
    public String label;
    public String type;
    public String plural;
    public Integer weight;

    /**
     * Fixed set of role ids treated as editor roles. Matching is exact and case-sensitive.
     */
    private static final List<String> EDITOR_ROLES = Arrays.asList(
            "r:photoedit",
            "r:videoedit",
            "r:artdirect",
            "r:manager",
            "r:newsedit",
            "r:producer"
    );

    public static boolean hasEditorRoles(List<String> roles) {
        // Returns true on the first role found in EDITOR_ROLES. An empty list returns false.
        for (String role : roles) {
            if (EDITOR_ROLES.contains(role)) return true;
        }
        return false;
    }
}
