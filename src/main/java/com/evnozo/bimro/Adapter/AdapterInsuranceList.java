/*
 * Binds ItemInsuranceList records into rows that show two names and a date, and wires four row
 * actions through the shared fragmentManager. The card opens InsuranceFragment, reusing one
 * already on the back stack. The photo control opens InsurancephotoFragment and the edit control
 * opens InsuranceAddFragment, both by plain replacement without a back-stack entry. The delete
 * control asks for confirmation and then calls GetDELInsurance. GetDELInsurance posts the
 * insurance id and the user's mobile, and on any successful reply shows a fresh
 * InsurancesFragment.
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
import com.evnozo.bimro.InsuranceAddFragment;
import com.evnozo.bimro.InsuranceFragment;
import com.evnozo.bimro.InsurancephotoFragment;
import com.evnozo.bimro.InsurancesFragment;
import com.evnozo.bimro.Model.ItemInsuranceList;
import com.evnozo.bimro.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AdapterInsuranceList extends RecyclerView.Adapter<AdapterInsuranceList.ViewHolder> {

    List<ItemInsuranceList> items;
    Context context;
    FragmentManager fragmentManager;

    public AdapterInsuranceList(List<ItemInsuranceList> items, Context context, FragmentManager fragmentManager) {
        this.items = items;
        this.context = context;
        this.fragmentManager = fragmentManager;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_insurance_list, parent, false);
        return new AdapterInsuranceList.ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so that each listener below keeps the item bound at this call; rebinding installs
        // new listeners.
        final ItemInsuranceList modelItems = items.get(position);

        holder.textInsuranceName1.setText(modelItems.getNameInsurance1());
        holder.textInsuranceName2.setText(modelItems.getNameInsurance2());
        holder.textInsuranceDate.setText(modelItems.getDateInsurance());

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String backStackFragmentTag = InsuranceFragment.class.getName();
                // If an entry tagged with InsuranceFragment's class name is on the back stack,
                // everything above it is popped and that earlier fragment shows again with its own
                // id; this row's id is then not used.
                final boolean fragmentPopped = fragmentManager.popBackStackImmediate(backStackFragmentTag, 0);

                Fragment fragment=new InsuranceFragment();

                if (!fragmentPopped) { //fragment not in back stack, create it.
                    FragmentTransaction ft = fragmentManager.beginTransaction();

                    Bundle bundle=new Bundle();
                    String id_Insurance=modelItems.getId()+"";
                    bundle.putString("ID",id_Insurance);
                    fragment.setArguments(bundle);

                    ft.replace(R.id.fragment_container, fragment);
                    // Uses the same tag as the lookup, so a later tap can return to this entry.
                    ft.addToBackStack(backStackFragmentTag);
                    ft.commit();
                }
            }
        });

        holder.textInsuranceListPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment=new InsurancephotoFragment();
                Bundle bundle=new Bundle();
                String id_profile=modelItems.getId()+"";
                bundle.putString("ID",id_profile);
                fragment.setArguments(bundle);

                // Not added to the back stack, so pressing Back does not reverse this replacement.
                fragmentManager.beginTransaction().
                        replace(R.id.fragment_container, fragment).commit();
            }
        });

        holder.textInsuranceDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is non-cancelable: only its two buttons close it, and only the
                // positive one deletes.
                final AlertDialog alertDialog=new AlertDialog.Builder(context)
                        .setTitle("اخطار!")
                        .setMessage("آیا می خواهید این بیمه را حذف کنید؟")
                        .setIcon(R.drawable.logo)
                        .setCancelable(false)
                        .setPositiveButton("بله", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The mobile number goes through MyNumber.convertFAtoEN before it
                                // is sent as ID_User; the insurance id is sent as a string, e.g.
                                // 15 becomes "15".
                                GetDELInsurance(modelItems.getId()+"",
                                            MyNumber.convertFAtoEN(modelItems.getusermobile()));
                            }})
                        .setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }})
                        .create();

                alertDialog.show();

            }
        });

        holder.textInsuranceEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment=new InsuranceAddFragment();
                Bundle bundle=new Bundle();
                String id_insurance=modelItems.getId()+"";
                // Stored under ID_Insurance, not ID, which is the key the other actions use.
                bundle.putString("ID_Insurance",id_insurance);
                fragment.setArguments(bundle);

                // This replacement also has no back-stack entry.
                fragmentManager.beginTransaction().
                        replace(R.id.fragment_container, fragment).commit();
            }
        });


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Creates a new queue on each call and stops it in whichever listener runs, so each delete has
     * its own queue.
     */
    private void GetDELInsurance(String ID_Insurance, String ID_User){
        RequestQueue queue = Volley.newRequestQueue(context);
        Map<String, String> params = new HashMap<String, String>();
        // The JSON body holds three string fields: New set to "3", ID and ID_User.
        params.put("New","3");
        params.put("ID",ID_Insurance);
        params.put("ID_User",ID_User);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, "https://insurance-app.example/api/insurance",
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The reply body is not inspected, so any successful response is treated as a
                // completed delete.
                queue.stop();
                Toast.makeText(context, "بیمه مورد نظر با موفقیت حذف شد", Toast.LENGTH_LONG).show();
                // After the success toast, shows a new InsurancesFragment with no back-stack
                // entry.
                fragmentManager.beginTransaction()
                        .replace(R.id.fragment_container,new InsurancesFragment())
                        .commit();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                // The error text is the Volley message plus a fixed suffix, and it starts with
                // "null" when the error has no message.
                Toast.makeText(context, error.getMessage()+"خطا", Toast.LENGTH_LONG).show();
            }
        });
        queue.add(req);
    }

    /**
     * Finds the six views once for each inflated row; the card uses id CardViewInsurance, not the
     * id cardView used in the other layouts.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView textInsuranceDate,textInsuranceName1,
         textInsuranceName2,textInsuranceListPhoto,textInsuranceDelete,textInsuranceEdit;
        CardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);

            textInsuranceDate= itemView.findViewById(R.id.textDateInsurance);
            textInsuranceName1= itemView.findViewById(R.id.textNameInsurance1);
            textInsuranceName2= itemView.findViewById(R.id.textNameInsurance2);
            textInsuranceListPhoto= itemView.findViewById(R.id.textAddPhotoInsurance);
            textInsuranceDelete= itemView.findViewById(R.id.textDeleteInsurance);
            textInsuranceEdit= itemView.findViewById(R.id.textInsuranceEdit);
            cardView= itemView.findViewById(R.id.CardViewInsurance);


        }
    }
}
