package com.evnozo.bimro.Model;

/**
 * Blog category; id 0 stands for all categories.
 */
public class ItemCatblogList {
    int id;
    String Title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return Title;
    }

    public ItemCatblogList(int id, String title) {
        this.id = id;
        Title = title;
    }
}
