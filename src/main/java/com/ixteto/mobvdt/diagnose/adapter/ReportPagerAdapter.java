/*
 * Serves view-pager fragments from a PageProvider, asking it for both the page count and each
 * page; without a provider the pager gets zero pages and null fragments.
 */
package com.ixteto.mobvdt.diagnose.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class ReportPagerAdapter extends FragmentStatePagerAdapter {
   private PageProvider pageProvider = null;

    public ReportPagerAdapter(FragmentManager fm, PageProvider provider) {
        super(fm);
        this.pageProvider = provider;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment=null;
        if (pageProvider!=null){
            fragment=pageProvider.getPage(position);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        int count=0;
        if (pageProvider!=null){
            count=pageProvider.getPageCount();
        }
        return count;
    }

    /**
     * Supplies the pager's pages; getPage is called with positions from 0 up to getPageCount minus
     * one.
     */
    public interface PageProvider {
        Fragment getPage(int position);

        int getPageCount();
    }
}
