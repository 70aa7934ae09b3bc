/*
 * Binds ItemCatblogList records into rows that show only a title. Tapping a row's card opens
 * BlogsFragment in fragment_container with the category id under key IDCat. If an entry tagged
 * with BlogsFragment's class name is already on the back stack, the manager pops back to it
 * instead, and that earlier BlogsFragment keeps its previous category.
 */
package com.evnozo.bimro.Adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.evnozo.bimro.BlogsFragment;
import com.evnozo.bimro.Model.ItemCatblogList;
import com.evnozo.bimro.R;

import java.util.List;

public class AdapterCatblogList extends RecyclerView.Adapter<AdapterCatblogList.ViewHolder>{
    List<ItemCatblogList> items;
    Context context;
    FragmentManager fragmentManager;
    public AdapterCatblogList(List<ItemCatblogList> items, Context context,FragmentManager fragmentManager) {
        this.items = items;
        this.context=context;
        this.fragmentManager=fragmentManager;

    }


    @NonNull
    @Override
    public AdapterCatblogList.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_catblog_list,parent,false);
        return new AdapterCatblogList.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterCatblogList.ViewHolder holder, int position) {
        final ItemCatblogList modelItems = items.get(position);

        holder.textTitleCatBlog.setText(modelItems.getTitle());

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String backStackFragmentTag = BlogsFragment.class.getName();
                // Flags 0 keep the named entry and pop only the entries above it; the result is
                // false when no such entry exists.
                final boolean fragmentPopped = fragmentManager.popBackStackImmediate(backStackFragmentTag, 0);

                // Only attached in the branch below.
                Fragment fragment=new BlogsFragment();

                if (!fragmentPopped) { //fragment not in back stack, create it.
                    FragmentTransaction ft = fragmentManager.beginTransaction();

                    Bundle bundle=new Bundle();
                    String id_cat=modelItems.getId()+"";
                    // Stored under key IDCat, not the key ID that the other adapters here use;
                    // e.g. category id 3 becomes "3".
                    bundle.putString("IDCat",id_cat);
                    fragment.setArguments(bundle);

                    ft.replace(R.id.fragment_container, fragment);
                    // Uses the same tag as the lookup, so a later tap can find this entry.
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
     * Holds the title view and the card, found once for each row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView textTitleCatBlog;
        CardView cardView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            textTitleCatBlog= itemView.findViewById(R.id.textTitleCatBlog);
            cardView= itemView.findViewById(R.id.cardView);

        }
    }
}
