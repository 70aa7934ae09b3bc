/*
 * Binds a list of ItemAlertList records into RecyclerView rows that show a title and a date, and
 * wires two actions on each row. Tapping the card opens NoteFragment in fragment_container with
 * the row's id, or returns to a NoteFragment already on the back stack. The delete text opens a
 * confirmation dialog whose positive button calls GetDELAlert. GetDELAlert posts the id with
 * Volley and, when the reply carries an ID field, swaps the container to a fresh NotesFragment.
 * The context and fragmentManager given to the constructor serve all three paths.
 */
package com.evnozo.bimro.Adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.evnozo.bimro.Data.MyNumber;
import com.evnozo.bimro.Model.ItemAlertList;
import com.evnozo.bimro.NoteFragment;
import com.evnozo.bimro.NotesFragment;
import com.evnozo.bimro.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterAlertList extends RecyclerView.Adapter<AdapterAlertList.ViewHolder>{

    /**
     * Backing list read by position; the adapter keeps the caller's reference, so changes made to
     * it show only after the caller notifies the adapter.
     */
    List<ItemAlertList> items;
    /**
     * Used to build the confirmation dialog, the Volley queue and the toasts.
     */
    Context context;
    /**
     * Manager that owns fragment_container; both the open-note tap and the refresh after a delete
     * go through it.
     */
    FragmentManager fragmentManager;

    public AdapterAlertList(List<ItemAlertList> items, Context context, FragmentManager fragmentManager) {
        this.items = items;
        this.context=context;
        this.fragmentManager=fragmentManager;

    }

    @NonNull
    @Override
    public AdapterAlertList.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alert_list,parent,false);
        return new AdapterAlertList.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterAlertList.ViewHolder holder, int position) {
        // Final so that the listeners created below carry the item bound at this call; each rebind
        // installs new listeners.
        final ItemAlertList modelItems = items.get(position);

        holder.textTitleAlert.setText(modelItems.getTitle());
        holder.textDateAlert.setText(MyNumber.convertENtoFA(modelItems.getDate()));


        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String backStackFragmentTag = NoteFragment.class.getName();
                // With flags 0, this pops every entry above the last one tagged with
                // NoteFragment's class name and returns true if it found one; that earlier
                // NoteFragment then comes back with its own arguments, and this row's id is not
                // used.
                final boolean fragmentPopped = fragmentManager.popBackStackImmediate(backStackFragmentTag, 0);

                // Only used in the branch below; when the pop succeeded it is dropped.
                Fragment fragment=new NoteFragment();

                if (!fragmentPopped) { //fragment not in back stack, create it.
                    FragmentTransaction ft = fragmentManager.beginTransaction();

                    Bundle bundle=new Bundle();
                    // The id becomes a string by concatenation, e.g. id 42 becomes "42", and is
                    // stored under key ID.
                    String id_note=modelItems.getId()+"";
                    bundle.putString("ID",id_note);
                    fragment.setArguments(bundle);

                    ft.replace(R.id.fragment_container, fragment);
                    // Tagging the entry with the same name looked up above is what lets a later
                    // tap find it and pop back to it.
                    ft.addToBackStack(backStackFragmentTag);
                    ft.commit();
                }
            }
        });

        holder.btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is non-cancelable, so only one of its two buttons can close it; the
                // negative button does nothing beyond closing.
                final AlertDialog alertDialog=new AlertDialog.Builder(context)
                        .setTitle("اخطار!")
                        .setMessage("آیا می خواهید این یادآوری را حذف کنید؟")
                        .setIcon(R.drawable.logo)
                        .setCancelable(false)
                        .setPositiveButton("بله", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Only the positive button sends the delete request, passing the
                                // row id as a string.
                                GetDELAlert(modelItems.getId()+"");
                            }})
                        .setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }})
                        .create();

                alertDialog.show();

            }
        });
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Builds a new request queue on each call and stops it in whichever listener fires, so each
     * delete uses a queue of its own.
     */
    private void GetDELAlert(final String ID){
        RequestQueue queue = Volley.newRequestQueue(context);
        // These entries become the JSON body: key New with "3" and key ID with the row id.
        Map<String, String> params = new HashMap<String, String>();
        params.put("New","3");
        params.put("ID",ID);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, "http://insurance-app.example/api/alert",
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The queue is stopped before parsing, so it ends whether or not the parsing below
                // succeeds.
                queue.stop();
                try {
                    // The value is unused; the call only checks that the reply has an ID field,
                    // and a missing field throws JSONException, which skips the toast and the
                    // refresh.
                    response.getString("ID");
                    Toast.makeText(context, "یادآوری شما با موفقیت حذف شد", Toast.LENGTH_LONG).show();
                    // Replaces the container with a new NotesFragment without adding to the back
                    // stack.
                    fragmentManager.beginTransaction()
                            .replace(R.id.fragment_container,new NotesFragment())
                            .commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                // Shows the Volley error message followed by a fixed suffix; when the error has no
                // message, the text starts with "null".
                Toast.makeText(context, error.getMessage()+"خطا", Toast.LENGTH_LONG).show();
            }
        });
        queue.add(req);
    }

    /**
     * Looks up the row's views once at creation, so onBindViewHolder only sets text and listeners.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView textTitleAlert,textDateAlert,btnDel;
        CardView cardView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            textTitleAlert= itemView.findViewById(R.id.textTitleAlert);
            textDateAlert= itemView.findViewById(R.id.textDateAlert);
            cardView= itemView.findViewById(R.id.cardView);
            // The delete control is the view with id textDeleteAlert, held as a TextView.
            btnDel=itemView.findViewById(R.id.textDeleteAlert);

        }
    }

}
