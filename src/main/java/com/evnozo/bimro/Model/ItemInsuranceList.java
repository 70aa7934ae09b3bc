/*
 * Carries one insurance record: an id, two name strings, a date string and a mobile string, each
 * read and written through plain getters and setters with no checks.
 */
package com.evnozo.bimro.Model;

public class ItemInsuranceList {
    int id;
    /**
     * The date and mobile number are kept as strings, so no format or range is enforced here.
     */
    String NameInsurance1, NameInsurance2,  DateInsurance, usermobile;

    public String getNameInsurance1() {
        return NameInsurance1;
    }

    public void setNameInsurance1(String nameInsurance1) {
        NameInsurance1 = nameInsurance1;
    }

    public String getNameInsurance2() {
        return NameInsurance2;
    }

    public void setNameInsurance2(String nameInsurance2) {
        NameInsurance2 = nameInsurance2;
    }

    public String getDateInsurance() {
        return DateInsurance;
    }

    public void setDateInsurance(String dateInsurance) {
        DateInsurance = dateInsurance;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getusermobile() {
        return usermobile;
    }

    public void setusermobile(String usermobile) {
        this.usermobile = usermobile;
    }

    /**
     * With this constructor declared, Java supplies no no-argument constructor, so callers must
     * pass all five values at creation.
     */
    public ItemInsuranceList(int id, String nameInsurance1, String nameInsurance2,  String dateInsurance, String usermobile) {
        this.id = id;
        NameInsurance1 = nameInsurance1;
        NameInsurance2 = nameInsurance2;
        DateInsurance = dateInsurance;
        this.usermobile = usermobile;
    }
}
