/*
 * Binds a list of insurance photo items to cards that show each title and load its image from a
 * fixed server path through PicassoTrustAll. Tapping a card opens an ImageFragment in the fragment
 * container and passes it the image file name. The fragment manager given to the constructor
 * carries this navigation. The back stack entry is named after the ImageFragment class, so a later
 * tap returns to an existing entry instead of stacking another one.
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

import com.evnozo.bimro.Data.PicassoTrustAll;
import com.evnozo.bimro.ImageFragment;
import com.evnozo.bimro.Model.ItemInsurancePhotoList;
import com.evnozo.bimro.R;

import java.util.List;

public class AdapterInsurancePhotoList extends RecyclerView.Adapter<AdapterInsurancePhotoList.ViewHolder> {

    /**
     * The list is held by reference, not copied, so the owner must call a notify method after
     * changing it.
     */
    List<ItemInsurancePhotoList> items;
    FragmentManager fragmentManager;
    Context context;

    public AdapterInsurancePhotoList(List<ItemInsurancePhotoList> items, Context context, FragmentManager fragmentManager) {
        this.items = items;
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_insurancephoto_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ItemInsurancePhotoList modelItems = items.get(position);
        holder.textTitlePhotoInsurance.setText(modelItems.getTitlePhoto());
        // The item's image value is appended to a fixed base path; a null value would become the
        // text null in the URL.
        PicassoTrustAll.getInstance(context).load("https://insure-app.example/files/insurance/"+modelItems.getImage()).into(holder.imageinsurance);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String backStateName =  ImageFragment.class.getName();
                // Pops back to the most recent ImageFragment entry if one is on the back stack,
                // and flag 0 leaves that entry on top. A true result means nothing more is done,
                // so that fragment keeps the arguments it was first given.
                boolean fragmentPopped = fragmentManager.popBackStackImmediate (backStateName, 0);
                Fragment fragment = new ImageFragment();
                if (!fragmentPopped){ //fragment not in back stack, create it.
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putString("Name", "" + modelItems.getImage());
                    fragment.setArguments(bundle);
                    ft.replace(R.id.fragment_container, fragment);
                    // Using the class name as the back stack name is what lets the pop above find
                    // this entry on the next tap.
                    ft.addToBackStack(backStateName);
                    ft.commit();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView textTitlePhotoInsurance;
        ImageView imageinsurance;
        CardView cardView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Views are looked up once per inflated row and reused on each rebind.
            imageinsurance = itemView.findViewById(R.id.imageinsurance);
            textTitlePhotoInsurance = itemView.findViewById(R.id.textTitlePhotoInsurance);
            cardView = itemView.findViewById(R.id.cardView);
        }
    }
}
