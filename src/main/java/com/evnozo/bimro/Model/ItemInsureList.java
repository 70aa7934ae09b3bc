package com.evnozo.bimro.Model;

/**
 * Insured person of a user; insure tells which slot of the insurance form ("1" or "2") picks it.
 */
public class ItemInsureList {
    int id;
    String Name, Mobile, Insure, usermobile;

    public int getId() {
        return id;
    }

    public String getName() {
        return Name;
    }

    public String getMobile() {
        return Mobile;
    }

    public String getInsure() {
        return Insure;
    }

    public String getusermobile() {
        return usermobile;
    }

    public ItemInsureList(int id, String name, String mobile, String insure, String usermobile) {
        this.id = id;
        Name = name;
        Mobile = mobile;
        Insure = insure;
        this.usermobile = usermobile;
    }
}
