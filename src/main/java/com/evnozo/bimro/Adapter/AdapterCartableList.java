/*
 * Binds ItemCartableList records into rows that show a date, a subject and a title, and colors
 * each card from the item's color code. Tapping a card creates a CartableFragment with the item id
 * under key ID. The fragment is opened through its show method on the hosting activity's support
 * fragment manager, so the context passed in must be a FragmentActivity.
 */
package com.evnozo.bimro.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnozo.bimro.CartableFragment;
import com.evnozo.bimro.Data.MyNumber;
import com.evnozo.bimro.Model.ItemCartableList;
import com.evnozo.bimro.R;

import java.util.List;

public class AdapterCartableList extends RecyclerView.Adapter<AdapterCartableList.ViewHolder>{

    List<ItemCartableList> items;
    Context context;
    FragmentManager fragmentManager;

    /**
     * Takes no FragmentManager; the click path reaches one by casting the context to
     * FragmentActivity.
     */
    public AdapterCartableList(List<ItemCartableList> items, Context context) {
        this.items = items;
        this.context=context;

    }

    @NonNull
    @Override
    public AdapterCartableList.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cartable_list,parent,false);
        return new AdapterCartableList.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterCartableList.ViewHolder holder, int position) {
        final ItemCartableList modelItems = items.get(position);


        holder.textDateCartable.setText(MyNumber.convertENtoFA(modelItems.getDate()));
        holder.textSubjectCartable.setText(MyNumber.convertENtoFA(modelItems.getSubjectCartable()));
        holder.textTitleCartable.setText(modelItems.getTitleCartable());
        // White text as laid out; a recycled row may still have the black text of a yellow one
        holder.textTitleCartable.setTextColor(Color.WHITE);
        holder.textSubjectCartable.setTextColor(Color.WHITE);
        holder.textDateCartable.setTextColor(Color.WHITE);
        // Codes 0 and 1 give the same background with white text. Code 2 gives a different
        // background and switches all three texts to black. Any other code sets no background, so
        // the card keeps whatever color it already had.
        if (Integer.valueOf(modelItems.getColor())==0){
            holder.cardView.setBackgroundColor(Color.parseColor("#EC0C0C"));
        }else if (Integer.valueOf(modelItems.getColor())==1){
            holder.cardView.setBackgroundColor(Color.parseColor("#EC0C0C"));;
        }
        else if(Integer.valueOf(modelItems.getColor())==2){
            holder.cardView.setBackgroundColor(Color.parseColor("#ECCE0C"));
            holder.textTitleCartable.setTextColor(Color.parseColor("#000000"));
            holder.textSubjectCartable.setTextColor(Color.parseColor("#000000"));
            holder.textDateCartable.setTextColor(Color.parseColor("#000000"));

        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new instance is created on every tap with the row id, e.g. id 12 is stored as
                // "12" under key ID.
                CartableFragment fragment=new CartableFragment();
                Bundle bundle=new Bundle();
                String id_cartable=modelItems.getId()+"";
                bundle.putString("ID",id_cartable);
                fragment.setArguments(bundle);

                // The cast needs the context to be a FragmentActivity, or it throws
                // ClassCastException; the tag is read from the new fragment, which has no tag
                // before it is added.
                fragment.show(((FragmentActivity) context).getSupportFragmentManager(),fragment.getTag());

            }
        });
    }



    @Override
    public int getItemCount() {
        return items.size();
    }



    /**
     * Finds the three text views and the card once for each inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView textDateCartable,textTitleCartable,textSubjectCartable;
        CardView cardView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            textDateCartable= itemView.findViewById(R.id.textDateCartable);
            textTitleCartable= itemView.findViewById(R.id.textTitleCartable);
            textSubjectCartable= itemView.findViewById(R.id.textSubjectCartable);
            cardView= itemView.findViewById(R.id.cardView);

        }
    }

}
