/*
 * Shows a list of insured people with their name and mobile, and lets each row open, edit or
 * delete that person's record on a remote insurance endpoint. A card tap records the row's
 * insurance type in the InsureItem field and in SharedPreferences, then swaps in
 * InsuranceAddFragment. The edit button opens a dialog whose form fields are kept in adapter
 * fields, so the asynchronous detail lookup can fill them. GetInsureDetails, SendDataInsure and
 * GetDELInsure each post JSON to the same URL and tell the action apart by the New value 1, 2 or
 * 3. After a save or delete, InsureFragment is shown again with the type held in InsureItem, so
 * the result depends on the last card tapped.
 */
package com.evnozo.bimro.Adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.evnozo.bimro.Data.MyNumber;
import com.evnozo.bimro.InsuranceAddFragment;
import com.evnozo.bimro.InsureFragment;
import com.evnozo.bimro.Model.ItemInsureList;
import com.evnozo.bimro.R;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterInsureList extends RecyclerView.Adapter<AdapterInsureList.ViewHolder> {

    List<ItemInsureList> items;
    FragmentManager fragmentManager;
    /**
     * These are the form fields of the most recently opened edit dialog. One set is shared by all
     * rows, so opening another dialog redirects later lookups to its fields.
     */
    EditText NameInsure,MobileInsure,DateBirthInsure;
    Spinner SexInsure;
    String ID = "0";
    SharedPreferences shInsure;
    /**
     * Holds the insurance type of the last tapped card, 1 or 2 where the code acts on it. It stays
     * 0 until a card is tapped, and in that case the refreshed InsureFragment gets no Insure
     * argument.
     */
    int InsureItem = 0;

    Context context;

    public AdapterInsureList(List<ItemInsureList> items, Context context, FragmentManager fragmentManager) {
        this.items = items;
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_insure_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The font is loaded from assets on every bind and is applied to the delete and edit
        // buttons below.
        final Typeface Awesome = Typeface.createFromAsset(context.getAssets(),"fonts/FontAwesome.ttf");
        final ItemInsureList modelItems = items.get(position);
        holder.textNameInsure.setText(modelItems.getName());
        holder.textMobileInsure.setText(MyNumber.convertENtoFA(modelItems.getMobile()));
        ID = String.valueOf(modelItems.getId());
        shInsure = context.getSharedPreferences("MyInsure",Context.MODE_PRIVATE);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment fragment = new InsuranceAddFragment();
                Bundle bundle = new Bundle();
                bundle.putString("ID", ""+modelItems.getInsure());
               // The value is parsed before anything is stored, so a non-numeric insurance value
               // throws NumberFormatException here and ends the handler.
               InsureItem = Integer.parseInt(modelItems.getInsure());
               SharedPreferences.Editor edit = shInsure.edit();
               // Only types 1 and 2 have preference slots. Any other value still opens the
               // fragment but leaves the stored names and ids untouched.
               if("1".equals(modelItems.getInsure())){
                    edit.putString("Insure_Name1",""+modelItems.getName());
                    edit.putString("Insure_ID1",""+modelItems.getId());
               }else if ("2".equals(modelItems.getInsure())){
                   edit.putString("Insure_Name2",""+modelItems.getName());
                   edit.putString("Insure_ID2",""+modelItems.getId());
               }
                edit.apply();
                fragment.setArguments(bundle);
                // The fragment is replaced without being added to the back stack, so this
                // transaction leaves no entry to pop back to.
                fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit();
            }
        });

        holder.btnDelInsure.setTypeface(Awesome);
        holder.btnDelInsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("اخطار!")
                        .setMessage("آیا می خواهید اطلاعات را حذف کنید؟")
                        .setIcon(R.drawable.logo)
                        .setCancelable(false)
                        .setPositiveButton("بله", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The row's user mobile passes through MyNumber.convertFAtoEN
                                // before it is sent as ID_User.
                                GetDELInsure(""+modelItems.getId(), MyNumber.convertFAtoEN(modelItems.getusermobile()));
                            }
                        }).setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
            }
        });
        holder.btnEditInsure.setTypeface(Awesome);
        holder.btnEditInsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lookup starts before the dialog exists. Volley delivers its response on the
                // main thread after this handler returns, and by then the field assignments below
                // have run.
                GetInsureDetails(""+modelItems.getId());
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.fragment_insureadd);
                dialog.setCancelable(true);
                final TextView dateEX = dialog.findViewById(R.id.icon_dateEX);
                dateEX.setTypeface(Awesome);
                DateBirthInsure = dialog.findViewById(R.id.txt_DateBirthInsure);
                dateEX.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PersianCalendar now = new PersianCalendar();
                        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                        // monthOfYear is zero-based, so one is added, and month
                                        // and day are padded to two digits. For example,
                                        // monthOfYear 2 and dayOfMonth 5 give 03 and 05.
                                        String MOY= String.valueOf((monthOfYear+1));
                                        String DOM= String.valueOf(dayOfMonth);
                                        if(MOY.length()<2){MOY="0"+MOY;}
                                        if(DOM.length()<2){DOM="0"+DOM;}
                                        DateBirthInsure.setText(year+"/"+MOY+"/"+DOM);
                                    }
                                }, now.getPersianYear(), now.getPersianMonth(), now.getPersianDay());
                        datePickerDialog.setThemeDark(false);
                        datePickerDialog.setTypeface("IRANSans");
                        // The picker is shown through the platform fragment manager, which needs
                        // context to be a FragmentActivity; any other context throws
                        // ClassCastException.
                        datePickerDialog.show(((FragmentActivity) context).getFragmentManager(), "tpd");
                    }
                });
                SexInsure = dialog.findViewById(R.id.SexInsure);
                // Order matters: position 0 is sent as Sex 1 and position 1 as Sex 2, which
                // matches the Sex minus one used when details load.
                final ArrayList<String> list = new ArrayList<String>();
                list.add("آقا");
                list.add("خانم");
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,android.R.layout.simple_dropdown_item_1line,list);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                SexInsure.setAdapter(adapter);
                // This reads the user mobile view from the hosting activity's layout, not from the
                // dialog, so context must be an Activity.
                final TextView txt_mobile = ((Activity) context).findViewById(R.id.txtusermobile);
                MobileInsure = dialog.findViewById(R.id.txt_MobileInsure);
                NameInsure = dialog.findViewById(R.id.txt_NameInsure);
                final TextView Btn_Save = dialog.findViewById(R.id.btn_SeveInsure);
                Btn_Save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // All three text fields must be non-empty. The sex spinner always has a
                        // selection, so it is not checked.
                        if(!DateBirthInsure.getText().toString().equals("") && !MobileInsure.getText().toString().equals("") && !NameInsure.getText().toString().equals("")) {
                            int Sex =  (int) SexInsure.getSelectedItemId()+1;
                            // Disabling and greying the button blocks repeat taps while the
                            // request is sent.
                            Btn_Save.setEnabled(false);
                            Btn_Save.setBackgroundColor(Color.parseColor("#A6A4A4"));
                            Btn_Save.setText("در حال ذخیره سازی اطلاعات");
                            SendDataInsure(MyNumber.convertFAtoEN(txt_mobile.getText().toString()), NameInsure.getText().toString(), Sex+"", MobileInsure.getText().toString(), DateBirthInsure.getText().toString(),String.valueOf(modelItems.getId()));
                            // The dialog closes at once; success or failure is reported later by
                            // the toasts in SendDataInsure.
                            dialog.dismiss();
                        }else{
                            Toast.makeText(context, "فرم را بصورت کامل پر کنید", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView textNameInsure;
        TextView textMobileInsure;
        TextView btnDelInsure;
        TextView btnEditInsure;
        CardView cardView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textNameInsure = itemView.findViewById(R.id.textNameInsure);
            textMobileInsure = itemView.findViewById(R.id.textMobileInsure);
            cardView = itemView.findViewById(R.id.cardView);
            btnDelInsure = itemView.findViewById(R.id.textDeleteInsure);
            btnEditInsure = itemView.findViewById(R.id.textEditInsure);
        }
    }

    /**
     * Fetches one record with New 1 and fills the shared dialog fields. Sex from the response is
     * shifted down by one to a spinner position, so Sex 1 selects the first entry. A missing key
     * throws JSONException, which is only printed, and fields set before it keep their new values.
     */
    private void GetInsureDetails(final String id){
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        String url = "https://insure-app.example/api/insure";
        Map<String, String> params = new HashMap();
        params.put("New", "1");
        params.put("ID", id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Each call builds its own queue, and stopping it once a reply arrives ends that
                // queue's dispatch threads.
                requestQueue.stop();
                try {
                    MobileInsure.setText(response.getString("Mobile"));
                    NameInsure.setText(response.getString("Name"));
                    DateBirthInsure.setText(response.getString("DateBirth"));
                    SexInsure.setSelection(response.getInt("Sex")-1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Toast.makeText(context, error.getMessage()+"00", Toast.LENGTH_LONG).show();
            }
        });
        // Sets an initial timeout of 0 ms, one retry and a backoff multiplier of 1, the same
        // policy used by SendDataInsure.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Saves an edited record with New 2 and Status fixed to 1. ID is the row's record id and
     * ID_User is the mobile read from the activity. On success it reopens InsureFragment as a
     * dialog for the type in InsureItem.
     */
    private void SendDataInsure(final String ID_User, final String Name, final String Sex, final String Mobile, final String DateBirth, final String ID){
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        String url = "https://insure-app.example/api/insure";
        Map<String, String> params = new HashMap<>();
        params.put("New", "2");
        params.put("ID", ID);
        params.put("ID_User", ID_User);
        params.put("Name", Name);
        params.put("Sex", Sex);
        params.put("DateBirth", DateBirth);
        params.put("Mobile", Mobile);
        params.put("Status", "1");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                requestQueue.stop();
                try {
                    // The value is unused, but a reply without ID throws JSONException, which
                    // skips the success toast and the refresh.
                    response.getString("ID");
                    Toast.makeText(context, "اطلاعات با موفقیت ثبت شد", Toast.LENGTH_LONG).show();
                    InsureFragment insureFragment = new InsureFragment();
                        Bundle bundle = new Bundle();
                        if(InsureItem == 1){
                           bundle.putString("Insure","1");
                        }else if (InsureItem == 2){
                            bundle.putString("Insure","2");
                        }
                    insureFragment.setArguments(bundle);
                    // Shown through the support fragment manager, so context must be a
                    // FragmentActivity.
                    insureFragment.show(((FragmentActivity)context).getSupportFragmentManager(),insureFragment.getTag());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Toast.makeText(context, error.getMessage()+"خطای شماره یک", Toast.LENGTH_LONG).show();
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Deletes a record with New 3 for the given id and user mobile. Any JSON reply counts as
     * success and refreshes InsureFragment before the toast. No retry policy is set here, so
     * Volley's default applies.
     */
    private void GetDELInsure(String id, String mobile){

        RequestQueue requestQueue = Volley.newRequestQueue(context);
        String url = "https://insure-app.example/api/insure";
        Map<String, String> params = new HashMap<>();
        params.put("New", "3");
        params.put("ID", id);
        params.put("ID_User", mobile);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(params), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        requestQueue.stop();
                        InsureFragment insureFragment = new InsureFragment();
                        Bundle bundle = new Bundle();
                        if(InsureItem == 1){
                            bundle.putString("Insure","1");
                        }else if (InsureItem == 2){
                            bundle.putString("Insure","2");
                        }
                        insureFragment.setArguments(bundle);
                        insureFragment.show(((FragmentActivity)context).getSupportFragmentManager(),insureFragment.getTag());
                        Toast.makeText(context, "اطلاعات شما با موفقیت حذف شد", Toast.LENGTH_LONG).show();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                        Toast.makeText(context, error.getMessage()+"خظا", Toast.LENGTH_LONG).show();
                    }
                });
        requestQueue.add(jsonObjectRequest);
    }

}
