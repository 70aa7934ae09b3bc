/*
 * Binds ItemBlogList records into RecyclerView rows that show a title, a category, a date and a
 * picture loaded through PicassoTrustAll. Tapping a row's card opens BlogFragment in
 * fragment_container with the post id under key ID. If a BlogFragment is already on the back stack
 * under the same tag, the tap returns to it instead. The context serves image loading and the
 * fragmentManager serves navigation.
 */
package com.evnozo.bimro.Adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.evnozo.bimro.BlogFragment;
import com.evnozo.bimro.Data.PicassoTrustAll;
import com.evnozo.bimro.Model.ItemBlogList;
import com.evnozo.bimro.R;

import java.util.List;

public class AdapterBlogList extends RecyclerView.Adapter<AdapterBlogList.ViewHolder>{
    List<ItemBlogList> items;
    Context context;
    FragmentManager fragmentManager;
    public AdapterBlogList(List<ItemBlogList> items, Context context,FragmentManager fragmentManager) {
        this.items = items;
        this.context=context;
        this.fragmentManager=fragmentManager;

    }


    @NonNull
    @Override
    public AdapterBlogList.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blog_list,parent,false);
        return new AdapterBlogList.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterBlogList.ViewHolder holder, int position) {
        final ItemBlogList modelItems = items.get(position);

        holder.textTitleBlogs.setText(modelItems.getTitleBlog());
        holder.textCatBlogs.setText(modelItems.getCatBlog());
        holder.textDateBlogs.setText(modelItems.getDateBlog());

        // The image address is a fixed base path with the item's image name appended; loading into
        // the holder's ImageView lets Picasso replace any request still pending for that view when
        // the holder is recycled.
        PicassoTrustAll.getInstance(context).load("https://insurance-app.example/files/post/"+modelItems.getImage())
                .into(holder.imageBlogs);


        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String backStackFragmentTag = BlogFragment.class.getName();
                // Returns true when an entry tagged with BlogFragment's class name exists;
                // everything above that entry is popped and the earlier BlogFragment shows with
                // its old id, so this row's id is not used.
                final boolean fragmentPopped = fragmentManager.popBackStackImmediate(backStackFragmentTag, 0);

                Fragment fragment=new BlogFragment();

                if (!fragmentPopped) { //fragment not in back stack, create it.
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    Bundle bundle=new Bundle();
                    // The id is stored as a string, e.g. id 7 becomes "7" under key ID.
                    String id_Blog=modelItems.getId()+"";
                    bundle.putString("ID",id_Blog);
                    fragment.setArguments(bundle);
                    ft.replace(R.id.fragment_container, fragment);
                    // Uses the same tag as the pop above, so a later tap can find this entry.
                    ft.addToBackStack(backStackFragmentTag);
                    ft.commit();
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Holds the five views found once for each inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        ImageView imageBlogs;
        TextView textTitleBlogs,textCatBlogs,textDateBlogs;
        CardView cardView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            imageBlogs= itemView.findViewById(R.id.imageblogs);
            textTitleBlogs=itemView.findViewById(R.id.textTitleBlogs);
            textCatBlogs=itemView.findViewById(R.id.textCatBlogs);
            textDateBlogs=itemView.findViewById(R.id.textDateBlogs);
            cardView=itemView.findViewById(R.id.cardView);


        }
    }

}
