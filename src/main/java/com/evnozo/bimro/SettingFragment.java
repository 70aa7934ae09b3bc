/*
 * Builds a tabbed settings screen: view creation finds the ViewPager and TabLayout in
 * fragment_setting and gives the pager a MyTab.ViewPagerAdapter. That adapter holds one page,
 * PassloginFragment, with a Persian title, and setupWithViewPager links the tab strip to the
 * pager.
 */
package com.evnozo.bimro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evnozo.bimro.Data.MyTab;
import com.google.android.material.tabs.TabLayout;

public class SettingFragment extends Fragment {
    private ViewPager viewPager;
    TabLayout tabLayout;

    public SettingFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        viewPager = view.findViewById(R.id.viewpagesetting);
        tabLayout = view.findViewById(R.id.tabsetting);
        setupViewPager(viewPager );
        tabLayout.setupWithViewPager(viewPager );
        return  view;
    }

    private void setupViewPager(ViewPager viewPager)
    {
        // The pages are nested in this fragment, so the adapter gets the child fragment manager,
        // which ties the pages to this fragment's lifecycle.
        MyTab.ViewPagerAdapter adapter = new MyTab.ViewPagerAdapter(getChildFragmentManager());

        adapter.addFragment(new PassloginFragment(), "رمز ورود به برنامه");

        // The pager has its adapter before setupWithViewPager runs in onCreateView.
        viewPager.setAdapter(adapter);
    }
}
