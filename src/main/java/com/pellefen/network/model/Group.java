/*
 * Serializable group holding a label, a color string and a set of member strings.
 */
package com.pellefen.network.model;

import java.io.Serializable;
import java.util.Set;

public class Group implements Serializable{

    public String label;
    public String color;
    public Set<String> members;

}
