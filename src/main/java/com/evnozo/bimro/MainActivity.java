/*
 * Hosts the app's screens as fragments in fragment_container, switched from drawer buttons and a
 * bottom navigation bar. The screens share one back stack, where each fragment class has at most
 * one named entry. On first run the device subscribes once to a Firebase Messaging topic, and the
 * header shows the stored name and phone. Intent extras can show a one-off message dialog in
 * onCreate. Notification extras are handled in onResume to open a blog fragment or a browser link.
 * Back on the last stack entry asks before exiting.
 */
package com.evnozo.bimro;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evnozo.bimro.Data.MyNumber;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Fields hold the bottom bar and the two SharedPreferences files read in onCreate.
 */
public class MainActivity extends AppCompatActivity {

    BottomNavigationView bottomNav;
    SharedPreferences shPref;
    SharedPreferences shNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Full-screen flags are set right after the layout is attached, hiding the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        shNotification = getSharedPreferences("MyNotification",MODE_PRIVATE);
        // The "ISNotification" flag makes the topic subscription happen only on the first launch.
        // After it is stored as "1", later launches skip this block.
        if (!shNotification.getString("ISNotification", "").equals("1"))
        {
            FirebaseMessaging.getInstance().subscribeToTopic("AllUserNotification");
            SharedPreferences.Editor Editor = shNotification.edit();
            Editor.putString("ISNotification", "1");
            Editor.apply();
        }

        // FontAwesome is used for the header buttons that display icon glyphs.
        Typeface Awesome = Typeface.createFromAsset(getAssets(), "fonts/FontAwesome.ttf");

        TextView Btn_Profile = findViewById(R.id.btn_profile);
        TextView Btn_NavigationDrawer = findViewById(R.id.btn_navigationdrawer);
        Btn_Profile.setTypeface(Awesome);
        Btn_NavigationDrawer.setTypeface(Awesome);

        Btn_Profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new ProfileFragment();
                loadFragment(fragment);
            }
        });

        TextView txtusername = findViewById(R.id.txtusername);
        TextView txt_usermobile = findViewById(R.id.txtusermobile);
        // Name and phone come from "MyPref", and both default to "" when absent.
        shPref = getSharedPreferences("MyPref", MODE_PRIVATE);
        String Name = shPref.getString("Name", "");
        String Mobile = shPref.getString("Phone", "");

        txtusername.setText(Name);
        // The phone is shown with Persian digits. Fragments such as InsureFragment read this
        // TextView and convert the digits back before calling the server.
        txt_usermobile.setText(MyNumber.convertENtoFA(Mobile));


        Bundle bundle = getIntent().getExtras();
        if(bundle !=null)
        {
            // getBoolean returns false when the key is missing, so the dialog only appears for
            // intents that set IsMessage to true.
            boolean IsMessage= bundle.getBoolean("IsMessage");
            String Message= bundle.getString("Message");
            if (IsMessage == true){
                // Non-cancelable, so it can be closed only with OK, whose handler does nothing
                // beyond the default dismiss.
                new AlertDialog.Builder(this)
                        .setTitle("پیام")
                        .setMessage(Message)
                        .setIcon(R.drawable.logo)
                        .setCancelable(false)
                        .setPositiveButton("OK" , new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).create().show();
            }

        }

        TextView Btn_Contact= findViewById(R.id.btn_contact);
        Btn_Contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new ContactFragment();
                loadFragment(fragment);
            }
        });

        TextView Btn_About= findViewById(R.id.btn_about);
        Btn_About.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new AboutFragment();
                loadFragment(fragment);
            }
        });

        TextView Btn_Notes= findViewById(R.id.btn_notes);
        Btn_Notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new NotesFragment();
                loadFragment(fragment);
            }
        });

        TextView Btn_Setting= findViewById(R.id.btn_setting);
        Btn_Setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new SettingFragment();
                loadFragment(fragment);
            }
        });

        // The alerts button opens the same NotesFragment as the notes button.
        TextView Btn_Alerts= findViewById(R.id.btn_alerts);
        Btn_Alerts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new NotesFragment();
                loadFragment(fragment);
            }
        });

        // The ticket button opens the same ContactFragment as the contact button.
        TextView Btn_Tiket= findViewById(R.id.btn_tiket);
        Btn_Tiket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new ContactFragment();
                loadFragment(fragment);
            }
        });

        TextView Btn_Cashmony= findViewById(R.id.btn_cashmony);
        Btn_Cashmony.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new TakemoneyFragment();
                loadFragment(fragment);
            }
        });





        bottomNav = findViewById(R.id.bottom_nav);
        // The dashboard becomes the first back-stack entry. onBackPressed relies on this to detect
        // the last screen.
        loadFragment(new DashboardFragment());

        Btn_NavigationDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DrawerLayout drawer = findViewById(R.id.drawer);
                // The drawer is anchored on the right side, so it is opened and closed with
                // Gravity.RIGHT.
                if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                    drawer.closeDrawer(Gravity.RIGHT);
                } else {
                    drawer.openDrawer(Gravity.RIGHT);
                }
            }
        });

        bottomNav.setOnNavigationItemSelectedListener
                (new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {

                        Fragment fragment = null;
                        // An unknown item id leaves fragment null, and loadFragment then returns
                        // false, so the bar does not select that item.
                        switch (item.getItemId()) {
                            case R.id.item_1:
                                fragment = new DashboardFragment();
                                break;

                            case R.id.item_2:
                                fragment = new InsurancesFragment();
                                break;

                            case R.id.item_3:
                                fragment = new BlogsFragment();
                                break;

                            case R.id.item_4:
                                fragment = new ShopFragment();
                                break;

                            case R.id.item_5:
                                fragment = new FinancialFragment();
                                break;
                        }

                        // The returned value tells BottomNavigationView whether to mark the item
                        // as selected.
                        return loadFragment(fragment);
                    }
                });


    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // With exactly one entry left, popping would leave the container empty, so the user is
        // asked instead. "Yes" finishes the activity, and "No" just closes the dialog.
        if (fragmentManager.getBackStackEntryCount() == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("آیا می خواهید از برنامه خارج شوید");


            builder.setPositiveButton("بله" ,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });

            builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });


            AlertDialog alert = builder.create();
            alert.setIcon(R.mipmap.ic_launcher);
            alert.show();

        } else {
            // With two or more entries, the default pops the top one. With zero entries it leaves
            // the activity.
            super.onBackPressed();
        }
    }

    /**
     * Uses the fragment's class name as its back-stack name. popBackStackImmediate(name, 0) pops
     * everything above the newest entry with that name and keeps that entry. When it succeeds, the
     * new instance passed in is discarded and the existing one is shown. For example, with
     * Dashboard, Profile, About on the stack, loading a ProfileFragment pops About and leaves two
     * entries. With no match, the fragment replaces the container and is pushed under its name.
     */
    private boolean loadFragment(Fragment fragment) {

        if (fragment != null) {
            String backStateName = fragment.getClass().getName();
            FragmentManager manager = getSupportFragmentManager();
            boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);

            if (!fragmentPopped) {
                FragmentTransaction ft = manager.beginTransaction();
                ft.replace(R.id.fragment_container, fragment);
                ft.addToBackStack(backStateName);
                ft.commit();
            }
            // True for any non-null fragment, whether it was reused or newly added.
            return true;
        }
        return false;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump wraps the base context so that view inflation in this activity goes through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));

    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // Replacing the stored intent lets the onResume that follows read the extras of the newly
        // delivered intent.
        setIntent(intent);

    }

    @Override
    protected void onResume() {

        super.onResume();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null)
        {
            boolean isNotification = bundle.getBoolean("IsNotification");

            if (isNotification) {
                intent.removeExtra("IsNotification");
                String NotificationMessage = bundle.getString("NotificationMessage"); //Url OR ID

                int NotificationType = bundle.getInt("NotificationType");
                // Types 1 and 2 both open BlogFragment with the message as its "ID" argument. If a
                // BlogFragment is already on the stack, the stack is popped to it, and the new ID
                // is not applied.
                if (NotificationType == 1) {
                    Fragment fragment = new BlogFragment();
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    String backStateName = fragment.getClass().getName();
                    boolean fragmentPopped = fragmentManager.popBackStackImmediate(backStateName, 0);
                    if (!fragmentPopped) {
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        Bundle fragmentBundle = new Bundle();
                        fragmentBundle.putString("ID", NotificationMessage);
                        fragment.setArguments(fragmentBundle);
                        fragmentTransaction.replace(R.id.fragment_container, fragment);
                        fragmentTransaction.addToBackStack(backStateName);
                        fragmentTransaction.commit();
                    }
                } else if (NotificationType == 2) {
                    Fragment fragment = new BlogFragment();
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    String backStateName = fragment.getClass().getName();
                    boolean fragmentPopped = fragmentManager.popBackStackImmediate(backStateName, 0);
                    if (!fragmentPopped) {
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        Bundle fragmentBundle = new Bundle();
                        fragmentBundle.putString("ID", NotificationMessage);
                        fragment.setArguments(fragmentBundle);
                        fragmentTransaction.replace(R.id.fragment_container, fragment);
                        fragmentTransaction.addToBackStack(backStateName);
                        fragmentTransaction.commit();
                    }
                } else if (NotificationType == 3) {
                    // Type 3 treats the message as a URI and opens it with ACTION_VIEW. Other
                    // types only clear the flag.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(NotificationMessage));
                    startActivity(browserIntent);
                }
            }
        }

    }
}
