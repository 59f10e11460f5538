/*
 * Mutable picker choice; the setters let code build one of any of the four kinds.
 */
package com.drateno.chat.data.model;

/**
 * One choice of the organisation attribute picker: a department, sub-department, office or blood
 * group (type 1 to 4).
 */
public class OrgAttribute {

    private int id;
    private String name;
    /**
     * Nothing checks the range; a type outside 1 to 4 is kept as given.
     */
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
