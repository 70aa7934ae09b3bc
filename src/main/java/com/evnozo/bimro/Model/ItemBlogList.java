/*
 * Holds one blog entry's id, title, category, date and image as plain values, with a getter and
 * setter for each and nothing validated or derived.
 */
package com.evnozo.bimro.Model;

public class ItemBlogList {
    /**
     * These fields are package-private, so classes in this package can read or change them without
     * going through the setters.
     */
    String image;
    int id ;
    String TitleBlog ,CatBlog,DateBlog ;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitleBlog() {
        return TitleBlog;
    }

    public void setTitleBlog(String titleBlog) {
        TitleBlog = titleBlog;
    }

    public String getCatBlog() {
        return CatBlog;
    }

    public void setCatBlog(String catBlog) {
        CatBlog = catBlog;
    }

    public String getDateBlog() {
        return DateBlog;
    }

    public void setDateBlog(String dateBlog) {
        DateBlog = dateBlog;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * This is the only constructor, so every instance needs all five values; the arguments run id,
     * title, category, date, image, which differs from the field order.
     */
    public ItemBlogList(int id, String titleBlog, String catBlog, String dateBlog, String image) {
        this.image = image;
        this.id = id;
        TitleBlog = titleBlog;
        CatBlog = catBlog;
        DateBlog = dateBlog;
    }
}
