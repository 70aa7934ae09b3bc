/*
 * Holds one cartable entry as received: an int id and the title, date, subject, text and colour
 * values as strings.
 */
package com.evnozo.bimro.Model;

/**
 * Work item of the user's cartable, as the dashboard lists it.
 */
public class ItemCartableList {
    int id;
    String TitleCartable, DateCartable, SubjectCartable, TextCartable, Color;

    public int getId() {
        return id;
    }

    public String getTitleCartable() {
        return TitleCartable;
    }

    /**
     * Returns the cartable's date; this getter's name drops the Cartable suffix that the title and
     * subject getters keep.
     */
    public String getDate() {
        return DateCartable;
    }

    public String getSubjectCartable() {
        return SubjectCartable;
    }

    public String getColor() {
        return Color;
    }

    public ItemCartableList(int id, String titleCartable, String dateCartable, String subjectCartable, String textCartable, String color) {
        this.id = id;
        TitleCartable = titleCartable;
        DateCartable = dateCartable;
        SubjectCartable = subjectCartable;
        TextCartable = textCartable;
        Color = color;
    }
}
