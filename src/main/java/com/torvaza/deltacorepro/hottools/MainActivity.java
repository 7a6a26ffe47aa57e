/*
 * Builds the junk cleaner screen: it adds a "Phone Booster" tab, gives the pager an adapter sized
 * by the tab count, and then links the pager and the tabs in both directions.
 */
package com.torvaza.deltacorepro.hottools;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torvaza.deltacorepro.R;
import com.torvaza.deltacorepro.hottools.PagerAdapter.MyPagerAdapter;

/**
 * The junk cleaner: one tab per page of MyPagerAdapter, kept in step with the pager.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hottools);
        setTitle("Junk Cleaner");

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // Tabs must be added before the adapter is built, because the adapter is given the tab
        // count as read at that moment.
        tabLayout.addTab(tabLayout.newTab().setText("Phone Booster"));
        final ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount()));
        // This listener moves the tab indicator when the pager is swiped; the tab listener below
        // moves the pager when a tab is tapped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }
}
