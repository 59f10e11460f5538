package com.drateno.chat.releaseinfo;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.r;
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
        // Page indices 0, 1 and 2 map to the build, environment and other fragments in the switch
        // below.
        tabsAdapter = new ReleasePagerAdapter( f() );

        mPager = (ViewPager) findViewById( R.id.pager);
        mPager.setAdapter( tabsAdapter);

        TabLayout mTabLayout = (TabLayout) findViewById(R.id.releaseInfoTabs);
        // Tabs are added in the same order as the switch cases 0, 1 and 2, so tab position and
        // page index line up.
        mTabLayout.a( mTabLayout.a().a( "Build Info" ) );
        mTabLayout.a( mTabLayout.a().a( "Environment" ) );
        mTabLayout.a( mTabLayout.a().a( "Other" ) );

        // This library listener keeps the selected tab in step when the user swipes between pages.
        // The listener below covers the other direction, from a tab tap to a page.
        mPager.a( new TabLayout.TabLayoutOnPageChangeListener( mTabLayout ) );
        mTabLayout.a( new TabLayout.c() {
            @Override
            public void a(TabLayout.Tab tab) {
                mPager.setCurrentItem( tab.c() );
            }

            @Override
            public void b(TabLayout.Tab tab) {

            }

            @Override
            public void c(TabLayout.Tab tab) {

            }
        } );

        ((ImageView)findViewById( R.id.buildDetailsBackIV )).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon takes the same path as the system back button.
                onBackPressed();
            }
        });

    }

    public class ReleasePagerAdapter extends r {

        public ReleasePagerAdapter(FragmentManager fm ) {
            super( fm );
        }

        @Override
        public Fragment a(int i ) {
            // Any index other than 0, 1 or 2 returns null.
            Fragment fragment = null;
            switch ( i) {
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
        public int b() {
            // 3 matches the three switch cases and the three tabs added in onCreate, so change all
            // of them together.
            return 3;
        }
    }
}
