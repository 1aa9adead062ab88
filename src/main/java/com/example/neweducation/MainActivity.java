/*
 * Hosts the five main tabs: a BottomBar and a ViewPager of five fragments kept in step. Tab clicks
 * move the pager, and page changes highlight the tab and set the title. The icon arrays, the
 * content titles and pagerItemList share one index per tab. The activity also signs in the chat
 * layer through EMOperationUtil, reloads the current user into Data on each onStart and needs two
 * back presses within one second to exit.
 */
package com.example.neweducation;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.example.neweducation.adapter.MyFragmentAdapter;
import com.example.neweducation.config.ChitChatSQL;
import com.example.neweducation.config.EMOperationUtil;
import com.example.neweducation.data.Data;
import com.example.neweducation.fragment.HomeToSchoolFragment;
import com.example.neweducation.fragment.MainFragment;
import com.example.neweducation.fragment.MyFragment;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseAvatarOptions;
import com.sy.mobile.control.BottomBar;
import com.sy.mobile.control.Myviewf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity{
    /**
     * Unselected icons per tab; iocis holds the selected ones, and both go to bottomBar.init with
     * content in the same order.
     */
    int[] iocno = new int[]{R.mipmap.home_ioc, R.mipmap.home_school_ioc, R.mipmap.school_ioc, R.mipmap.study_ioc, R.mipmap.my_ioc};
    int[] iocis = new int[]{R.mipmap.home_ioc_sel, R.mipmap.home_school_ioc_sel, R.mipmap.school_ioc_sel, R.mipmap.study_ioc_sel, R.mipmap.my_ioc_sel};
    BottomBar bottomBar;
    private Myviewf mViewPager;
    private List<Fragment> pagerItemList = new ArrayList<>();
    Long exitTime = 0l;
    String[] content;
    EMOperationUtil emOperationUtil;
    ChitChatSQL sql = new ChitChatSQL(this);
    Map<String, String> map = new HashMap<>();
    @Override
    protected void setView() {
        setContentViewBase(R.layout.activity_main);
        mViewPager = (Myviewf) findViewByIdBase(R.id.id_viewpager);
        bottomBar = (BottomBar) findViewByIdBase(R.id.bottombar);
    }

    @Override
    protected void init() {
        setTitle(getString(R.string.main_home));
        content = new String[]{getString(R.string.main_home), getString(R.string.main_homeToSchool), getString(R.string.main_school), getString(R.string.main_study), getString(R.string.main_my)};
        bottomBar.setTextColor(getResources().getColor(R.color.colorPrimary),getResources().getColor(R.color.typeface));
        bottomBar.init(this, iocis, iocno, content);
        title_bar.setLeftLayoutVisibility(View.GONE);

        bottomBar.setViewOnclick(new BottomBar.ViewOnclick() {
            @Override
            public void viewOnclick(int page) {
                // false jumps straight to the page without a scroll animation.
                mViewPager.setCurrentItem(page,false);
            }
        });

        // Each MainFragment type equals its tab position: 0, 2 and 3.
        pagerItemList.add(new MainFragment().setType(0));
        pagerItemList.add(new HomeToSchoolFragment());
        pagerItemList.add(new MainFragment().setType(2));

        pagerItemList.add(new MainFragment().setType(3));
        pagerItemList.add(new MyFragment());

        MyFragmentAdapter mAdapter = new MyFragmentAdapter(getSupportFragmentManager(), pagerItemList);
        mViewPager.setAdapter(mAdapter);
        // A limit of 4 with five pages keeps every fragment alive from any position.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.addOnPageChangeListener(new OnPageChangeListener());

        emOperationUtil=new EMOperationUtil(this);
        emOperationUtil.loggedIn();
        EaseAvatarOptions avatarOptions = new EaseAvatarOptions();
        avatarOptions.setAvatarShape(2);
        EaseUI.getInstance().setAvatarOptions(avatarOptions);
    }

    @Override
    protected void onClickBase(int id) {

    }
    private void getData() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reads the stored user each time the activity starts, so Data.uid, name and type follow
        // what userInformation returns, e.g. right after Login has saved a user.
        map = sql.userInformation();
        Data.uid=map.get("id");
        Data.name=map.get("userName");
        Data.type=map.get("userType");
    }

    class OnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            bottomBar.shouButton(position);
            // content must hold a title for every page index.
            setTitle(content[position]);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Sets the red badge count on the given tab.
     */
    public void showBottomNumber(int page, int number){
        bottomBar.setRedNumber(page,number);
    }

    @Override
    public void onBackPressed() {
        // The first press shows a "press again to exit" toast and records the time. A second press
        // under 1000 ms later, e.g. at 600 ms, calls Data.exitActi. The start value 0 makes the
        // first press always take the toast branch.
        if (System.currentTimeMillis() - exitTime > 1000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            Data.exitActi();
        }
    }
}
