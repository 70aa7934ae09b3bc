/*
 * Binds money-to-bank entries to cards showing title, date, price and status, with the last three
 * passed through MyNumber.convertENtoFA before display. Tapping a card only shows a toast with the
 * entry's id; no navigation or network work happens here.
 */
package com.evnozo.bimro.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.evnozo.bimro.Data.MyNumber;
import com.evnozo.bimro.Model.ItemMoneytobankList;
import com.evnozo.bimro.R;

import java.util.List;

public class AdapterMoneytobankList extends RecyclerView.Adapter<AdapterMoneytobankList.ViewHolder> {

    List<ItemMoneytobankList> items;
    Context context;

    /**
     * The list is stored by reference, so the owner must notify the adapter after changing it.
     */
    public AdapterMoneytobankList(List<ItemMoneytobankList> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moneytobank_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ItemMoneytobankList modelItems = items.get(position);

        // The title is set unconverted, unlike the other three fields.
        holder.textDescriptionMoneyToBank.setText(modelItems.getTitle());
        holder.textDateMoneyToBank.setText(MyNumber.convertENtoFA(modelItems.getDate()));
        holder.textPriceMoneyToBank.setText(MyNumber.convertENtoFA(modelItems.getPrice()));
        holder.textStatusMoneyToBank.setText(MyNumber.convertENtoFA(modelItems.getStatus()));

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prefixing an empty string turns the id, whatever its type, into text for the
                // toast.
                Toast.makeText(context, ""+modelItems.getId(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView textDescriptionMoneyToBank;
        TextView textDateMoneyToBank;
        TextView textPriceMoneyToBank;
        TextView textStatusMoneyToBank;
        CardView cardView;
        /**
         * Views are found once per inflated row and reused on every rebind.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textDescriptionMoneyToBank = itemView.findViewById(R.id.textDescriptionMoneyToBank);
            textDateMoneyToBank = itemView.findViewById(R.id.textDateMoneyToBank);
            textPriceMoneyToBank = itemView.findViewById(R.id.textPriceMoneyToBank);
            textStatusMoneyToBank = itemView.findViewById(R.id.textStatusMoneyToBank);
            cardView = itemView.findViewById(R.id.cardView);
        }
    }
}
