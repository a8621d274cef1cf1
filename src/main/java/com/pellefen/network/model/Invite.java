/*
 * Invite result model whose constructor sets k_name, so mapalize() wraps it as {"invite": this}.
 */
package com.pellefen.network.model;

import java.util.ArrayList;

public class Invite extends Mapalize<Invite> {

    public Invite() {
        k_name = "invite";
    }

    public int invites;
    public String existingrcp;
    public ArrayList<String> existing = new ArrayList<>();
    public String successmsg;

}
