/*
 * Serializable record of a tracked person: id, names, timestamp, email, org and company.
 */
package com.pellefen.network.model.user;

import java.io.Serializable;

public class Trackee implements Serializable{
    public String id;
    public String fname;
    public String lname;
    public long ts;
    public String email;
    public String org;
    public String company;
}
