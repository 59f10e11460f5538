/*
 * Hosts the three release-info screens in a swipeable pager with a matching tab bar, keeping the
 * two in step in both directions. Swiping updates the selected tab through
 * TabLayoutOnPageChangeListener, and selecting a tab moves the pager to that position. The tab
 * order must match the positions in ReleasePagerAdapter.getItem.
 */
package com.drateno.chat.releaseinfo;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.digit.ping.R;
import com.drateno.common.BaseActivity;

public class ReleaseDetails extends BaseActivity {

    ViewPager mPager;
    ReleasePagerAdapter tabsAdapter;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_details);
        tabsAdapter = new ReleasePagerAdapter( getSupportFragmentManager() );

        mPager = (ViewPager) findViewById( R.id.pager);
        mPager.setAdapter( tabsAdapter);

        TabLayout mTabLayout = (TabLayout) findViewById(R.id.releaseInfoTabs);
        // Tabs are added by hand rather than from the adapter, so their order and count must stay
        // aligned with getItem and getCount.
        mTabLayout.addTab( mTabLayout.newTab().setText( "Build Info" ) );
        mTabLayout.addTab( mTabLayout.newTab().setText( "Environment" ) );
        mTabLayout.addTab( mTabLayout.newTab().setText( "Other" ) );

        mPager.addOnPageChangeListener( new TabLayout.TabLayoutOnPageChangeListener( mTabLayout ) );
        mTabLayout.addOnTabSelectedListener( new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mPager.setCurrentItem( tab.getPosition() );
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        } );

        ((ImageView)findViewById( R.id.buildDetailsBackIV )).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * FragmentStatePagerAdapter asks for a fragment only when a page is needed and may later
     * discard and rebuild it, so each call returns a new instance.
     */
    public class ReleasePagerAdapter extends FragmentStatePagerAdapter {

        public ReleasePagerAdapter(FragmentManager fm ) {
            super( fm );
        }

        @Override
        public Fragment getItem(int position ) {
            // Stays null for a position outside 0 to 2, which getCount keeps the pager from asking
            // for.
            Fragment fragment = null;
            switch ( position) {
                case 0:
                    fragment = new BuildInfoFragment();
                    break;

                case 1:
                    fragment = new EnvironmentFragment();
                    break;

                case 2:
                    fragment = new OtherDetailsFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must equal the number of tabs and of getItem cases.
            return 3;
        }
    }
}
