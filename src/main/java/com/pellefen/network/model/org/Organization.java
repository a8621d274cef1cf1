/*
 * Serializable record of an organization, filled from response fields. It covers names, founding
 * year, staff size, contacts, social links and member ids. The nested OrgType is the type object
 * read from the JSON key typeObj.
 */
package com.pellefen.network.model.org;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class Organization implements Serializable {

    public String id;
    public String name;
    public String legalname;
    public Integer founded;
    public String type;
    /**
     * The JSON key typeObj fills this object, while the plain type string above is read from its
     * own key.
     */
    @SerializedName("typeObj")
    public OrgType orgType;
    public Integer staff;
    public String staffStr;
    public boolean disabled;
    public String address;
    public ArrayList<String> phones;
    public Map<String, String> emails;
    public String description;
    public String website;
    public SocialNetworks socnets;
    public ArrayList<String> members;
    public boolean pro;

    public class OrgType implements Serializable {
        public String id;
        public String label;
        public String position;
        /**
         * The type object's "staff" value is read as a String title, unlike the outer Integer
         * staff count.
         */
        @SerializedName("staff")
        public String staffTitle;

    }
}
