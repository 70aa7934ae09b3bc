/*
 * Binds a list of ItemPackageList entries to item_package_list cards, showing name, title, a
 * struck-through original price and the current price, both prices with Persian digits. Tapping a
 * card opens PackageFragment for that entry in fragment_container, passes the entry's id as the
 * "ID" argument and pushes the change onto the back stack. The list and the fragment manager come
 * from the caller and are used as given.
 */
package com.evnozo.bimro.Adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnozo.bimro.Data.MyNumber;
import com.evnozo.bimro.Model.ItemPackageList;
import com.evnozo.bimro.PackageFragment;
import com.evnozo.bimro.R;

import java.util.List;

public class AdapterPackegeList extends RecyclerView.Adapter<AdapterPackegeList.ViewHolder> {

    List<ItemPackageList> items;
    Context context;
    FragmentManager fragmentManager;

    public AdapterPackegeList(List<ItemPackageList> items, Context context, FragmentManager fragmentManager) {
        this.items = items;
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_package_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ItemPackageList modelItems = items.get(position);
        holder.textNamePackage.setText(modelItems.getName());
        holder.textTitlePackage.setText(modelItems.getTitle());
        holder.textPriceOriginalPackage.setText(MyNumber.convertENtoFA(modelItems.getPriceOriginal()));
        // The strike-through flag is OR-ed into the existing paint flags so other flags survive,
        // and since every bind sets it, a recycled holder keeps it too.
        holder.textPriceOriginalPackage.setPaintFlags(holder.textPriceOriginalPackage.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.textPricePackage.setText(MyNumber.convertENtoFA(modelItems.getPrice()));

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new PackageFragment();
                Bundle bundle = new Bundle();
                // The int id is turned into a string by concatenation, e.g. id 7 is stored as "7".
                bundle.putString("ID", modelItems.getId() + "");
                fragment.setArguments(bundle);
                // replace swaps whatever fragment_container holds for the new page, and
                // addToBackStack(null) lets Back undo the swap and return to this list.
                fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the list given at construction; later changes to it show only once the adapter is
        // notified of them.
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textNamePackage, textTitlePackage, textPriceOriginalPackage, textPricePackage;
        CardView cardView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textNamePackage = itemView.findViewById(R.id.textNamePackage);
            textTitlePackage = itemView.findViewById(R.id.textTitlePackage);
            textPriceOriginalPackage = itemView.findViewById(R.id.textPriceOriginalPackage);
            textPricePackage = itemView.findViewById(R.id.textPricePackage);
            cardView = itemView.findViewById(R.id.cardView);
        }
    }
}
