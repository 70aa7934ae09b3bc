/*
 * Binds ItemSMSList entries to item_sms_list rows, showing the message text as stored and the
 * user's number, the date and the part count with Persian digits.
 */
package com.evnozo.bimro.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnozo.bimro.Data.MyNumber;
import com.evnozo.bimro.Model.ItemSMSList;
import com.evnozo.bimro.R;

import java.util.List;

public class AdapterSMSList extends RecyclerView.Adapter<AdapterSMSList.ViewHolder> {

    List<ItemSMSList> items;
    Context context;
    FragmentManager fragmentManager;

    public AdapterSMSList(List<ItemSMSList> items, Context context, FragmentManager fragmentManager) {
        this.items = items;
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sms_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // items.get(position) expects the list not to shrink unless the adapter is notified, or it
        // throws for a stale position.
        final ItemSMSList modelItems = items.get(position);
        // The message text gets no digit conversion, so it displays exactly as stored.
        holder.textSms.setText(modelItems.getSMS());
        holder.textMobileSms.setText(MyNumber.convertENtoFA(modelItems.getUser()));
        holder.textDateSms.setText(MyNumber.convertENtoFA(modelItems.getDate()));
        // The part count comes as a string; its digits are converted and the SMS label appended,
        // e.g. "2" shows as the Persian two followed by that label.
        holder.textPartSms.setText(MyNumber.convertENtoFA(modelItems.getLength()) + " پیامک ");
    }

    @Override
    public int getItemCount() {
        // Counts the list given at construction.
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textSms, textMobileSms, textDateSms, textPartSms;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textSms = itemView.findViewById(R.id.textSms);
            textMobileSms = itemView.findViewById(R.id.textMobileSms);
            textDateSms = itemView.findViewById(R.id.textDateSms);
            textPartSms = itemView.findViewById(R.id.textPartSms);
        }
    }
}
