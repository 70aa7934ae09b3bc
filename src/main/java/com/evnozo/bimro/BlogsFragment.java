/*
 * Shows a paged list of blog posts for one category, with a horizontal strip of categories above
 * it, both filled from the same server response. onCreateView reads the category from the
 * arguments, asks for page 1 and adds a scroll listener that asks for the next page when the user
 * scrolls down to the last fully visible item. GetBlogs rebuilds the category strip on every
 * response, starts a new post list on page 1 and appends to it on later pages. The fields page and
 * canLoadMore are shared by the listener and the response callbacks, so a new page is not asked
 * for while one is pending.
 */
package com.evnozo.bimro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.evnozo.bimro.Adapter.AdapterBlogList;
import com.evnozo.bimro.Adapter.AdapterCatblogList;
import com.evnozo.bimro.Data.MyNumber;
import com.evnozo.bimro.Data.SSLSocketFactory;
import com.evnozo.bimro.Model.ItemBlogList;
import com.evnozo.bimro.Model.ItemCatblogList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogsFragment extends Fragment {

    private RecyclerView myRecycler;
    private AdapterBlogList adapter;

    private RecyclerView myRecyclerCat;
    private AdapterCatblogList adaptercat;
    /**
     * Created in onCreateView with a HurlStack built on the app's SSLSocketFactory, and stopped in
     * onDestroyView.
     */
    RequestQueue requestQueue;
    String URI_SHOW_BLOG = "https://shop.example/api/blog";
    private ArrayList<ItemBlogList> items = new ArrayList<>();
    private ArrayList<ItemCatblogList> Catitems = new ArrayList<>();
    /**
     * Number of the last page asked for: raised by the scroll listener and set back by one when a
     * request fails.
     */
    int page = 1;
    /** True once a page has come with posts, until the next page is asked for. */
    boolean canLoadMore = false;
    /**
     * Category id sent as the cat query value; 2 unless an IDCat argument is given.
     */
    int Cat = 2;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_blogs, container, false);

        if (getActivity() != null) {

            myRecycler = view.findViewById(R.id.blog_recyclerview);
            myRecyclerCat = view.findViewById(R.id.catblog_recyclerview);

            requestQueue = Volley.newRequestQueue(getContext(), new HurlStack(null, SSLSocketFactory.createSslSocketFactory()));

            Bundle mArgs = getArguments();
            if (mArgs != null) {
                String IDString = mArgs.getString("IDCat");
                // The argument arrives as a string and is parsed to an int, e.g. "5" gives 5.
                Cat = Integer.valueOf(IDString);
            }

            // The first page is requested here. The page field is set back to 1, so the first
            // scroll-triggered load asks for page 2.
            page = 1;
            GetBlogs(1, Cat);

            // Load the next page once the list is scrolled down to its last item
            myRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // dy > 0 limits this to downward scrolls, so scrolling back up while the last
                    // item is visible sends no request. Nor does a scroll while a page is on its
                    // way or after an empty page.
                    if (dy > 0 && canLoadMore && isLastItemDisplaying(recyclerView)) {
                        // Cleared before the request is sent, so later scroll events fail the
                        // check above until a response arrives. Example: with page 2 shown,
                        // reaching the end makes page 3 and sends GetBlogs(3, Cat).
                        canLoadMore = false;
                        page++;
                        GetBlogs(page, Cat);
                    }
                }
            });

        }

        return view;
    }

    private void GetBlogs(int Page, int Cat) {

        // Page and category go in the query string, e.g. Page 3 and Cat 2 give ?Page=3&cat=2; the
        // POST has no body.
        JsonObjectRequest MyRequest = new JsonObjectRequest(Request.Method.POST, URI_SHOW_BLOG + "?Page=" + Page + "&cat=" + Cat, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    JSONArray jsonArraycat = response.getJSONArray("CatBlog");
                    // The category strip is rebuilt from scratch on every page's response, with a
                    // fixed first entry of id 0 ahead of the server's categories.
                    Catitems = new ArrayList<>();
                    adaptercat = new AdapterCatblogList(Catitems, getContext(), getFragmentManager());
                    Catitems.add(new ItemCatblogList(0, "همه"));
                    for (int i = 0; i < jsonArraycat.length(); i++) {
                        JSONObject catdata = jsonArraycat.getJSONObject(i);
                        // ID arrives as a string and is parsed to an int; a missing key throws
                        // JSONException, which skips the rest of this response.
                        Catitems.add(new ItemCatblogList(Integer.valueOf(catdata.getString("ID")),
                                catdata.getString("Name")));
                    }
                    myRecyclerCat.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
                    myRecyclerCat.setAdapter(adaptercat);

                    JSONArray jsonArray = response.getJSONArray("Blog");
                    // The first page builds a new list and adapter. Each next page is added to
                    // them, so the list keeps the earlier posts and its place.
                    if (Page == 1) {
                        items = new ArrayList<>();
                        adapter = new AdapterBlogList(items, getContext(), getFragmentManager());
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject data = jsonArray.getJSONObject(i);
                        items.add(new ItemBlogList(Integer.valueOf(data.getString("ID")),
                                data.getString("Title"),
                                data.getString("cattext"),
                                MyNumber.convertENtoFA(data.getString("Text_date")),
                                data.getString("Image")));
                    }
                    // An empty page stops further loading, e.g. if page 4 returns 0 posts,
                    // scrolling asks for no page 5.
                    canLoadMore = jsonArray.length() > 0;
                    if (Page == 1) {
                        myRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
                        myRecycler.setAdapter(adapter);
                    } else {
                        // Later pages reuse the adapter already set on the list, so a refresh is
                        // all it needs.
                        adapter.notifyDataSetChanged();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The page can be asked for again
                page = Page - 1;
                // Example: if page 3 fails, page goes back to 2 and the next downward scroll at
                // the end asks for page 3 again.
                canLoadMore = true;
                if (getContext() == null) return;
                Toast.makeText(getContext(), error.getMessage() + "خطای شماره یک", Toast.LENGTH_LONG).show();
            }
        });

        // A timeout of 0 ms, which HttpURLConnection treats as no time limit, with one retry
        // allowed.
        MyRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(MyRequest);

    }


    /**
     * True when the last adapter position is completely visible; an empty adapter or NO_POSITION
     * (no item fully visible) gives false. With 20 items, position 19 must be fully shown. The
     * cast relies on the LinearLayoutManager that GetBlogs sets.
     */
    private boolean isLastItemDisplaying(RecyclerView recyclerView) {
        if (recyclerView.getAdapter().getItemCount() != 0) {
            int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1)
                return true;
        }
        return false;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue's dispatch threads when the view goes away; a new queue is made if the
        // view is created again.
        requestQueue.stop();
    }
}
