/*
 * Drives the blog section from the bottom bar: blogs waits for a BlogsFragment of the wanted Cat
 * and returns a laid-out list from it. The test starts on category 2, then taps the first category
 * to reach all posts. It expects 10 posts, then 16 after scrolling, then picks another category
 * and opens a post.
 */
package com.evnozo.bimro;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

/** Job 19: the blog: categories and posts, the next page on scrolling, a category, a post. */
public class BlogTest extends AppTest {

    /**
     * Position is the child index among laid-out rows, not the adapter position, so after
     * scrolling child 0 can be a later item.
     */
    private static String field(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    /** The list of the blog screen of that category, once that screen shows. */
    private static RecyclerView blogs(MainActivity main, int category, int list) {
        // Checking Cat as well as the class tells the screen after a tap apart from the one before
        // it, since both are BlogsFragment.
        waitFor(() -> shown(main) instanceof BlogsFragment && ((BlogsFragment) shown(main)).Cat == category);
        // Searching in the shown screen's view, not the activity's, ties the list to that screen.
        RecyclerView found = shown(main).getView().findViewById(list);
        waitFor(() -> found.getChildCount() > 0);
        return found;
    }

    @Test
    public void categoriesFilterPostsAndAPostOpens() throws Exception {
        MainActivity main = section(R.id.item_3, BlogsFragment.class);
        RecyclerView categories = blogs(main, 2, R.id.catblog_recyclerview);
        waitFor(() -> categories.getChildCount() == 3);
        assertEquals("همه", field(categories, 0, R.id.textTitleCatBlog));

        categories.getChildAt(0).findViewById(R.id.cardView).performClick();
        RecyclerView all = blogs(main, 0, R.id.blog_recyclerview);
        // The first page holds 10 posts; scrolling far down should load the next, 6 more for 16 in
        // all.
        waitFor(() -> all.getAdapter().getItemCount() == 10);
        all.scrollBy(0, 100000);
        waitFor(() -> all.getAdapter().getItemCount() == 16);

        RecyclerView strip = blogs(main, 0, R.id.catblog_recyclerview);
        waitFor(() -> strip.getChildCount() == 3);
        String life = field(strip, 1, R.id.textTitleCatBlog);
        strip.getChildAt(1).findViewById(R.id.cardView).performClick();
        RecyclerView posts = blogs(main, 1, R.id.blog_recyclerview);
        assertEquals(life, field(posts, 0, R.id.textCatBlogs));

        String title = field(posts, 0, R.id.textTitleBlogs);
        posts.getChildAt(0).findViewById(R.id.cardView).performClick();
        waitFor(() -> shown(main) instanceof BlogFragment && text(main, R.id.txt_blogtitle).equals(title));
    }
}
