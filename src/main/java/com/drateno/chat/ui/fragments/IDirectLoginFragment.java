package com.drateno.chat.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.digit.ping.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the two login tabs in a pager. Index 0 is the OTP fragment and index 1 is the email login
 * fragment, and the tab icons depend on that order.
 */
public class IDirectLoginFragment extends Fragment{
  private static final String TAG = IDirectLoginFragment.class.getSimpleName();
  private Unbinder unbinder;
  @BindView(R.id.loginVP)
  ViewPager loginVP;
  @BindView(R.id.loginTL)
  TabLayout loginTL;
  private LoginPagerAdapter pagerAdapter;

  private IDirectOtpFragment otpFragment;
  private IDirectEmailLoginFragment emailLoginFragment;


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_idirect_login, parent, false);
    // The unbinder is kept so onDestroyView() can clear the bound views. loginVP and loginTL are null until
    // this call.
    unbinder = ButterKnife.bind(this, view);
    setupViewPager();
    return view;
  }

  /**
   * Setting up the View pager and its adapters and titles
   */
  private void setupViewPager() {
    pagerAdapter = new LoginPagerAdapter(getChildFragmentManager());
    otpFragment=new IDirectOtpFragment();
    // The order of these addFragment calls fixes the tab positions. createTabView picks icons by
    // position 0 and 1, so reordering the calls swaps the icons.
    pagerAdapter.addFragment(otpFragment, getResources().getString(R.string.tab_login_title_customer));
    emailLoginFragment=new IDirectEmailLoginFragment();
    pagerAdapter.addFragment(emailLoginFragment, getResources().getString(R.string.tab_login_title_employee));
    loginVP.setAdapter(pagerAdapter);
    loginVP.setCurrentItem(0, false);
    // getCount() returns the number of added fragments, here 2, so neither login page is dropped while
    // the other tab is shown.
    loginVP.setOffscreenPageLimit(pagerAdapter.getCount());
    // The tabs are created from the adapter here, so custom tab views can only be set after this
    // line.
    loginTL.setupWithViewPager(loginVP);
    setupTabIcons();
  }

  /**
   * Creating the Tab View with image and text
   */
  private View createTabView(final int position) {
    View tabView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tab_item_login, null, false);
    ImageView imageView = (ImageView) tabView.findViewById(R.id.tabImage);
    TextView textView = (TextView) tabView.findViewById(R.id.tabText);
    textView.setText(pagerAdapter.getPageTitle(position));
    // Positions other than 0 and 1 get the title text but no image.
    if (0 == position) {
      imageView.setImageResource(R.drawable.ic_customer_login);
    } else if (1 == position) {
      imageView.setImageResource(R.drawable.ic_emp_login);
    }
    return tabView;
  }

  /**
   * Setting the View with the Tab Layout
   */
  private void setupTabIcons() {
    // Only two tabs get a custom view. A third page added to the adapter would keep its plain tab.
    loginTL.getTabAt(0).setCustomView(createTabView(0));
    loginTL.getTabAt(1).setCustomView(createTabView(1));
  }
  public class LoginPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    LoginPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      return fragments.get(position);
    }

    public void addFragment(Fragment fragment, String title) {
      fragments.add(fragment);
      titles.add(title);
    }

    @Override
    public int getCount() {
      return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return titles.get(position);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // This is null when the view was never created. The binding's unbind() throws if it is called a
    // second time.
    if (unbinder != null) {
      unbinder.unbind();
    }
  }

}
