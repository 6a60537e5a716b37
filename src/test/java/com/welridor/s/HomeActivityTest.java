/*
 * These Robolectric tests cover the launcher activity reached through Phone.launch. They check the
 * pager's four pages and their order, and that the changelog dialog appears only on a first
 * launch. They also check that the tab strip follows taps and swipes, that the permission page's
 * two buttons work, and the about page text.
 */
package com.welridor.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welridor.app.fragment.DonateFragment;
import com.welridor.app.fragment.MainFragment;
import com.welridor.app.fragment.SettingsFragment;
import com.welridor.app.fragment.SettingsFragment2;
import com.welridor.app.fragment.ViewPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void launchShowsFourPagesAndTheChangelogOnce() {
        HomeActivity activity = Phone.launch();
        ViewPagerAdapter adapter = (ViewPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter();
        assertEquals(4, adapter.getCount());
        // Adapter order is page order, so these checks fix which fragment sits on each tab.
        assertEquals(MainFragment.class, adapter.getItem(0).getClass());
        assertEquals(SettingsFragment2.class, adapter.getItem(1).getClass());
        assertEquals(SettingsFragment.class, adapter.getItem(2).getClass());
        assertEquals(DonateFragment.class, adapter.getItem(3).getClass());
        for (int i = 0; i < 4; i++) {
            assertNotNull(Phone.page(activity, i));
        }
        assertEquals("更新日志", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // Resetting the dialog shadow and launching again shows the changelog is not shown twice;
        // whatever marks it as seen survives into the second activity.
        ShadowAlertDialog.reset();
        Phone.launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void tabStripFollowsTapsAndSwipes() {
        HomeActivity activity = Phone.launch();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // The bar's first child is the title row, with one TextView per page in page order.
        LinearLayout titles = (LinearLayout) ((ViewGroup) activity.findViewById(R.id.bar)).getChildAt(0);
        int selected = activity.getResources().getColor(R.color.color_2581ff);
        int unselected = activity.getResources().getColor(R.color.color_333333);
        assertEquals(4, titles.getChildCount());
        TextView right = (TextView) titles.getChildAt(2);
        assertEquals("右栏", right.getText().toString());
        assertEquals(selected, ((TextView) titles.getChildAt(0)).getCurrentTextColor());

        // A drag from near the right edge to near the left moves the pager one page forward, which
        // the strip shows by recolouring the titles.
        Phone.swipe(pager, pager.getWidth() - 10, 200, 10, 200);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(selected, ((TextView) titles.getChildAt(1)).getCurrentTextColor());
        assertEquals(unselected, ((TextView) titles.getChildAt(0)).getCurrentTextColor());

        // Tapping the third title jumps the pager straight to page 2 and recolours the titles as a
        // swipe would.
        right.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(selected, right.getCurrentTextColor());
        assertEquals(unselected, ((TextView) titles.getChildAt(1)).getCurrentTextColor());
    }

    @Test
    public void permissionPageOpensAccessibilityAndAppDetails() {
        HomeActivity activity = Phone.launch();
        View page = Phone.page(activity, 0);

        // Both buttons start system settings screens; the first also shows a toast, and the second
        // targets this package's details.
        page.findViewById(R.id.permissionButton1).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("请找到边缘任务切换，勾选服务……", ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.permissionButton2).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.welridor.s", details.getDataString());
    }

    @Test
    public void aboutPageShowsNameAndVersion() {
        HomeActivity activity = Phone.launch();
        // Page 3's view is itself the TextView that holds the name and version.
        assertEquals("边缘任务切换 1.8.4", ((TextView) Phone.page(activity, 3)).getText().toString());
    }
}
