/*
 * Models a user profile that is serialized whole and turns tag lists, profile fields and database
 * lookups into display text. Tags starting with "r:" are roles and tags starting with "s:" are
 * skills, and each is resolved to a label through the database. getThreeRoles and getOrgName feed
 * both getPositionOrg and getPosition, which combine roles and the organization name with a string
 * resource. The trackee methods read and edit the trackees and pendingTrackees maps in place, so
 * those maps must already be set.
 */
package com.pellefen.network.model.user;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.pellefen.BlinkApplication;
import com.pellefen.R;
import com.pellefen.network.model.Group;
import com.pellefen.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class User implements Serializable {
    /**
     * Tag prefixes kept in the stored strings; the full prefixed string, not the bare name, is the
     * key used for the database lookup.
     */
    private static final String SKILL = "s:";
    private static final String ROLE = "r:";
    public Integer type;
    public String id, fname, lname, phone, email, pic, gender, cover; // avatar, cover pictures
    public String org, orgrole; // organziation slug and position
    public Map<String,Group> groups;
    public List<String> tags;
    public Map<String,Affiliation> orgaffils;
    // Connections
    public Map<String,Trackee> trackees;
    public Map<String,PendingTrackee> pendingTrackees;
    // Profile data
    public Profile profile;
    public String biography, slug; // summary & slug
    public List<Portfolio> portfolio;
    public List<TitleWithRange> education, experience, awards;
    public Integer qualif;
    public Boolean show_badge, show_instant_connect, verified, pro;


    /**
     * Returns the first role tag still carrying its "r:" prefix, or "" when there is none.
     */
    public String getFirstRole() {
        for (String tag : tags) {
            if (tag.startsWith(ROLE)) {
                return tag;
            }
        }
        return "";
    }

    /**
     * Builds a phrase from at most the first three role labels: the first is capitalized and the
     * rest keep their case. The third role, or the last one when there are fewer, is joined with "
     * and ", and a middle one goes through StringUtils.separateWithCommas. For example, roles A,
     * B, C, D give A, then A with b, then " and c", and D is never read. Returns null when tags is
     * null or holds no role.
     */
    public String getThreeRoles() {

        if (tags != null) {

            List<String> roles = new ArrayList<>();
            for (String tag : tags) {
                if (tag.startsWith(ROLE)) {
                    roles.add(tag);
                }
            }

            int i = 0;
            String threeRoles = null;
            for (String role : roles) {
                if (i < 3) {
                    if (threeRoles == null) {
                        // A role missing from the database gives "", so threeRoles becomes
                        // non-null and the next role is appended to an empty string.
                        threeRoles = getTagName(role);
                    }
                    else if (i == 2 || i == roles.size() - 1) {
                        threeRoles += " and " + getTagName(role, false);
                    }
                    else {
                        threeRoles = StringUtils.separateWithCommas(threeRoles, getTagName(role, false));
                    }
                }
                else {
                    break;
                }
                i++;
            }

            return threeRoles;

        }

        return null;

    }

    public boolean hasOrgPosition() {
        return !TextUtils.isEmpty(this.org) && this.profile != null && !TextUtils.isEmpty(this.profile.position);
    }

    public String getFullName() {
        return String.format(BlinkApplication.app().getString(R.string.format_with_spaces), fname, lname);
    }

    /**
     * Keeps only the digits and puts "+" in front, so "(555) 123-4567" becomes "+5551234567".
     */
    public String getPhoneIntl() {
        String phone = getPhone();
        return phone != null ? "+" + phone.replaceAll("[^0-9]+", "") : null;
    }

    /**
     * Fallback order is the top-level phone, then the profile's mobile, agency and work numbers;
     * an empty string counts as absent.
     */
    public String getPhone() {
        if (!TextUtils.isEmpty(this.phone)) {
            return this.phone;
        }
        if (this.profile != null) {
            if (!TextUtils.isEmpty(this.profile.phoneMobile)) {
                return this.profile.phoneMobile;
            }
            else if (!TextUtils.isEmpty(this.profile.phoneAgency)) {
                return this.profile.phoneAgency;
            }
            else if (!TextUtils.isEmpty(this.profile.phoneWork)) {
                return this.profile.phoneWork;
            }
            else {
                return null;
            }
        }
        return null;
    }

    public SpannableString getPosition() {
        return this.getPosition(null);
    }

    /**
     * An organization member gets the name of the organization record looked up by the org slug;
     * anyone else gets the free-text profile org_name, or "".
     */
    public String getOrgName() {
        String orgname = "";
        if (isInOrganization()) {
            orgname = BlinkApplication.getDB().getOrganization(this.org).name;
        }
        else if (this.profile != null && !TextUtils.isEmpty(this.profile.org_name)) {
            orgname = this.profile.org_name;
        }
        return orgname;
    }

    /**
     * Without an organization name this returns the roles alone, which may be null.
     */
    public String getPositionOrg() {
        return TextUtils.isEmpty(getOrgName()) ? getThreeRoles() :
              String.format(BlinkApplication.app().getString(R.string.company_role_format), getThreeRoles(), getOrgName());
    }

    /**
     * Returns null when there is neither an organization name nor a role. Only organization
     * members with a listener get a clickable, grey-coloured organization name.
     */
    public SpannableString getPosition(final View.OnClickListener listener) {
        String role = getThreeRoles();
        String orgname = getOrgName();
        SpannableString spannableString = null;

        if (!TextUtils.isEmpty(orgname)) {
            if (isInOrganization() && listener != null) {
                String position = String.format(BlinkApplication.app().getString(R.string.company_role_format), role, orgname);
                spannableString = new SpannableString(position);
                ClickableSpan span = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        listener.onClick(widget);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(BlinkApplication.app().getResources().getColor(R.color.grey));
                    }
                };
                // The span covers the final orgname.length() characters, so 20 characters of text
                // with a 4-character name give a span from 16 to 20.
                spannableString.setSpan(span, position.length() - orgname.length(), position.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            else {
                spannableString = new SpannableString(String.format(BlinkApplication.app().getString(R.string.company_role_format), role, orgname));
            }
        }
        else if (role != null) {
            spannableString = new SpannableString(role);
        }
        return spannableString;
    }

    public boolean isInOrganization() {
        return !TextUtils.isEmpty(this.org);
    }

    public boolean isEditor() {
        return tags != null && Tag.hasEditorRoles(tags);
    }

    /**
     * Returns an empty list when tags is null; skills missing from the database are added as "".
     */
    public ArrayList<String> getSkills() {
        ArrayList<String> skills = new ArrayList<>();
        if (tags != null) {
            for (String tag : tags) {
                if (tag.startsWith(SKILL)) {
                    skills.add(getTagName(tag));
                }
            }
        }
        return skills;
    }

    private String getTagName(String item) {
        return getTagName(item, true);
    }

    private String getTagName(String item, boolean capitalize) {
        Tag tag = BlinkApplication.getDB().getTag(item);
        if (tag != null) {
            return capitalize ? StringUtils.capitalize(tag.label) : tag.label;
        }
        return "";
    }

    public boolean hasTrackee(String userId) {
        return this.trackees.containsKey(userId);
    }

    public void removeTrackee(String userId) {
        this.trackees.remove(userId);
    }

    public void addTrackee(String userId, Trackee trackee) {
        this.trackees.put(userId, trackee);
    }

    /**
     * Copies only id, names, email and org into a new Trackee stamped with the current time in
     * milliseconds, replacing any entry under the same key.
     */
    public void addTrackee(String userId, User trackee) {
        Trackee t = new Trackee();

        t.id = trackee.id;
        t.fname = trackee.fname;
        t.lname = trackee.lname;
        t.email = trackee.email;
        t.ts = System.currentTimeMillis();
        t.org = trackee.org;

        this.trackees.put(userId, t);
    }

    public PendingTrackee getPendingTrackee(String userId) {
        return this.pendingTrackees.get(userId);
    }

    /**
     * frm is stored as given, and the entry replaces any pending entry for the same user.
     */
    public void addPendingTrackee(String userId, boolean frm) {
        PendingTrackee trackee = new PendingTrackee();

        trackee.frm = frm;
        trackee.ts = System.currentTimeMillis();

        this.pendingTrackees.put(userId, trackee);
    }

    public void removePendingTrackee(String userId) {
        this.pendingTrackees.remove(userId);
    }
}
