/*
 * Feeds a ViewPager a page count fixed at construction and a freshly created PhoneBooster fragment
 * for each of the first four positions.
 */
package com.torvaza.deltacorepro.hottools.PagerAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.torvaza.deltacorepro.hottools.Fragments.PhoneBooster;

public class MyPagerAdapter extends FragmentStatePagerAdapter {

  int mNumOfTabs;

  public MyPagerAdapter(FragmentManager fm, int numOfTabs) {
    super(fm);
    this.mNumOfTabs = numOfTabs;
  }

  @Override
  public Fragment getItem(int position) {

    switch (position) {
      case 0:
        return new PhoneBooster();
      case 1:
        return new PhoneBooster();
      case 2:
        return new PhoneBooster();
      case 3:
        return new PhoneBooster();
      // Positions 4 and above return null, so a numOfTabs above 4 yields pages with no fragment.
      default:
        return null;
    }
  }

  @Override
  public int getCount() {
    // The count comes from the constructor argument, not from how many cases the switch handles.
    return mNumOfTabs;
  }
}
