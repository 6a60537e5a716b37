/*
 * Hosts the app's main four-page tabbed screen, unless it was only brought to the front, in which
 * case it closes at once. Otherwise four fragments go into a ViewPager, and a
 * NavitationScrollLayout is bound to that pager with a parallel array of titles, so tab index i
 * labels fragment i. On the first launch only, it shows a changelog dialog. It then stores a flag
 * in the "one" preferences file so the dialog does not appear again.
 */
package com.welridor.s;

import adrt.ADRTLogCatReader;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welridor.s.bar.NavitationScrollLayout;
import com.welridor.app.fragment.DonateFragment;
import com.welridor.app.fragment.MainFragment;
import com.welridor.app.fragment.SettingsFragment;
import com.welridor.app.fragment.SettingsFragment2;
import com.welridor.app.fragment.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
    private NavitationScrollLayout navitationScrollLayout;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * Order must match the fragments list built in onCreate, since the navigation bar labels page
     * i with titles[i]; four titles for four pages.
     */
    private String[] titles = {"权限", "左栏", "右栏", "关于"};

    public HomeActivity() {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.hide.ui");

        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; Android throws if a feature is
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home);
        Window window = getWindow();
        // A translucent status bar lets the home layout draw underneath the status bar area.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        Intent intent = getIntent();
        // A non-zero bitwise AND means the system reused an existing task and brought it forward,
        // so this new instance finishes without building its UI.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            navitationScrollLayout = (NavitationScrollLayout) findViewById(R.id.bar);
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            // Insertion order fixes each page's index, and the titles array follows the same
            // order.
            fragments = new ArrayList<>();
            fragments.add(new MainFragment());
            fragments.add(new SettingsFragment2());
            fragments.add(new SettingsFragment());
            fragments.add(new DonateFragment());
            viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
            viewPager.setAdapter(viewPagerAdapter);
            viewPager.setOnPageChangeListener(this);
            // With four pages, a limit of 4 (three would already do) keeps every fragment alive,
            // so switching tabs never recreates a page.
            viewPager.setOffscreenPageLimit(4);
            // The titles and pager are handed to the bar together so its tabs can follow page
            // changes; the numeric arguments are passed as they stand.
            navitationScrollLayout.setViewPager(this, titles, viewPager, R.color.color_333333, R.color.color_2581ff, 14, 16, 12, true, R.color.color_333333, 0.0F, 15.0F, 15.0F, 100);
            navitationScrollLayout.setBgLine(this, 1, R.color.colorAccent);
            navitationScrollLayout.setNavLine(this, 2, R.color.colorPrimary);
            navitationScrollLayout.setOnTitleClickListener(new NavTitleClickListener());
            navitationScrollLayout.setOnNaPageChangeListener(new NavPageChangeListener());
            SharedPreferences sp= getSharedPreferences("one",MODE_PRIVATE);
            // An empty default marks a first launch, because the key is absent until the dialog
            // below stores "g".
            String isone = sp.getString("is", "");
            // Show the changelog only on first launch
            if (isone.equals("")) {
                StringBuffer sb = new StringBuffer();
                sb.append("待加入：点击、双击控制，侧栏白名单，隐藏后台任务\n\n\n");

                sb.append("1.8.4：修复透明度Bug，加入左侧手势控制，加入手势侧栏开关\n\n\n");
                sb.append("1.8.2：加入振动控制，加入透明度控制，删除无用代码，更换APP图标（开发者情怀手绘）,细化UI（认真脸）\n\n\n");
                sb.append("1.6.9：修改主页逻辑与一个小BUG\n\n\n");
                sb.append("1.6.8：应用内可视侧栏以便修改，加入返回桌面与与展开通知栏\n\n\n");

                sb.append("1.2.6：第一个版本，上划下划左划手势支持\n\n");
                new AlertDialog.Builder(this).setTitle("更新日志").setMessage(sb.toString()).show();
                SharedPreferences.Editor editor=  getSharedPreferences("one",MODE_PRIVATE).edit();
                editor.putString("is", "g");
                // commit writes the flag synchronously, so the dialog stays suppressed even if the
                // process dies straight after this launch.
                editor.commit();
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    class NavTitleClickListener implements NavitationScrollLayout.OnTitleClickListener {
        public void onTitleClick(View view) {

        }
    }

    class NavPageChangeListener implements NavitationScrollLayout.OnNaPageChangeListener {
        public void onPageScrolled(int i, float v, int i11) {

        }

        public void onPageSelected(int i) {

        }

        public void onPageScrollStateChanged(int i) {

        }

    }
}
