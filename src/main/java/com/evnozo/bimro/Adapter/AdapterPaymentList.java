/*
 * Binds ItemPaymentList entries to item_payment_list rows: the description, the date, and the
 * withdrawal, deposit and balance amounts, each amount labelled and followed by the toman unit.
 * The date and the amounts get Persian digits, and the amounts first lose ".0" so whole values
 * held as decimals show as integers.
 */
package com.evnozo.bimro.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evnozo.bimro.Data.MyNumber;
import com.evnozo.bimro.Model.ItemPaymentList;
import com.evnozo.bimro.R;

import java.util.List;

public class AdapterPaymentList extends RecyclerView.Adapter<AdapterPaymentList.ViewHolder> {

    List<ItemPaymentList> items;
    Context context;

    public AdapterPaymentList(List<ItemPaymentList> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ItemPaymentList modelItems = items.get(position);
        holder.textDescriptionPayment.setText(modelItems.getDescription());
        // The date is shown as the model gives it; only its digits are converted.
        holder.textDatePayment.setText(MyNumber.convertENtoFA(modelItems.getDate()));
        // replace removes every ".0" in the text, e.g. "25000.0" becomes "25000" and then gets
        // Persian digits, while a value with no ".0" passes unchanged. The getters must not return
        // null, or replace throws.
        holder.textDebtorPayment.setText(" برداشت : " + MyNumber.convertENtoFA(modelItems.getDebtor().replace(".0", "")) + " تومان ");
        holder.textCreditorPayment.setText(" واریز : " + MyNumber.convertENtoFA(modelItems.getCreditor().replace(".0", "")) + " تومان ");
        holder.textRemainingPayment.setText(" مانده : " + MyNumber.convertENtoFA(modelItems.getRemaining().replace(".0", "")) + " تومان ");
    }

    @Override
    public int getItemCount() {
        // Counts the list given at construction; later changes to it show only once the adapter is
        // notified of them.
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textDescriptionPayment, textDatePayment, textDebtorPayment, textCreditorPayment, textRemainingPayment;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textDescriptionPayment = itemView.findViewById(R.id.textDescriptionPayment);
            textDatePayment = itemView.findViewById(R.id.textDatePayment);
            textDebtorPayment = itemView.findViewById(R.id.textDebtorPayment);
            textCreditorPayment = itemView.findViewById(R.id.textCreditorPayment);
            textRemainingPayment = itemView.findViewById(R.id.textRemainingPayment);
        }
    }
}
