/*
 * These Robolectric tests cover the classic screen, the edge overlay and the accessibility
 * service. They seed the stored record of recent apps through Phone and drive MainActivity, the
 * XfTest overlay, ToastRecorder and the fragment-package HomeActivity. The assertions check
 * started intents, toasts, global actions and the record itself. installLauncherApp makes a
 * package resolvable as a launchable app, and awaitText polls a text view until it shows the
 * wanted string.
 */
package com.welridor.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ClassicTest {

    /**
     * This registers a MAIN/LAUNCHER activity for the package so that the package manager can
     * resolve a launch intent for it; each test that expects an app to open calls it first.
     */
    static void installLauncherApp(String packageName) throws Exception {
        ShadowPackageManager packageManager = shadowOf(Phone.app().getPackageManager());
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, filter);
    }

    /** Waits for MainActivity's poll to show the text. */
    static void awaitText(TextView view, String text) throws InterruptedException {
        // This polls up to 60 rounds of 50 ms, about three seconds, idling the main looper each
        // time so posted work runs; on timeout the final assert reports the last text seen.
        for (int i = 0; i < 60 && !text.equals(view.getText().toString()); i++) {
            Thread.sleep(50);
            Phone.idle();
        }
        assertEquals(text, view.getText().toString());
    }

    @Test
    public void mainActivityShowsTheRecordAndOpensSettings() throws Exception {
        Phone.record("com.example.one,com.example.two");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TextView apps = (TextView) activity.findViewById(R.id.bTextView1);
        awaitText(apps, "com.example.one,com.example.two");
        // Changing the record while the activity runs shows that the text follows later writes,
        // not only the value present at start.
        Phone.record("com.example.three,com.example.one");
        awaitText(apps, "com.example.three,com.example.one");

        activity.findViewById(R.id.bSwitch2).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("请找到边缘任务切换，勾选服务……", ShadowToast.getTextOfLatestToast());

        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // The app's service is listed second, after another one, so the enabled check is shown to
        // look past the first entry.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.example.other/.Service:com.welridor.s/com.welridor.s.ToastRecorder");
        activity.findViewById(R.id.bSwitch2).performClick();
        assertEquals("已开启无障碍服务", ShadowToast.getTextOfLatestToast());
        // Once the service counts as enabled, the click only toasts and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.bSeekBar1).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.welridor.s", details.getDataString());

        // With a launchable activity installed for that package, the same button opens it instead
        // of the app details screen.
        installLauncherApp("com.iqoo.secure");
        activity.findViewById(R.id.bSeekBar1).performClick();
        assertEquals("com.iqoo.secure", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        // After destroy, the test waits, changes the record and waits again; the text keeps the
        // earlier value, so the poll no longer updates the view.
        controller.pause().stop().destroy();
        Thread.sleep(1200);
        Phone.idle();
        Phone.record("com.example.four,com.example.three");
        Thread.sleep(700);
        Phone.idle();
        assertEquals("com.example.three,com.example.one", apps.getText().toString());
    }

    @Test
    public void classicWindowSwipesRunThroughItsAccessibilityService() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        XfTest window = Phone.start(XfTest.class, Phone.startedService(XfTest.class));
        View overlay = Phone.overlay(window);
        assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, ((WindowManager.LayoutParams) overlay.getLayoutParams()).gravity);
        // The overlay must be a narrow strip: wider than zero, under a quarter of its own height
        // and under a tenth of the screen width.
        assertTrue(overlay.getWidth() > 0 && overlay.getWidth() * 4 < overlay.getHeight());
        assertTrue(overlay.getWidth() * 10 < overlay.getRootView().getResources().getDisplayMetrics().widthPixels);
        Notification notification = shadowOf((NotificationManager) window.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        ToastRecorder service = Robolectric.buildService(ToastRecorder.class).create().bind().get();
        // Of these five events, only the two example apps change the record; the system UI, the
        // launcher package and this app's own package leave it alone, and the newest app comes
        // first.
        for (String app : new String[]{"com.example.one", "com.android.systemui", "com.miui.home", "com.welridor.s", "com.example.two"}) {
            Phone.event(service, app);
        }
        assertEquals("com.example.two,com.example.one", Phone.recorded());

        installLauncherApp("com.example.one");
        // A leftward swipe starts the second recorded app, the one before the newest, which needs
        // its launcher activity installed.
        Phone.swipe(overlay, 300, 100, 0, 100);
        assertEquals("com.example.one", shadowOf(Phone.app()).getNextStartedActivity().getComponent().getPackageName());
        // Swiping up and then down maps to recents and then back, both performed through the
        // accessibility service.
        Phone.swipe(overlay, 5, 400, 5, 0);
        Phone.swipe(overlay, 5, 0, 5, 400);
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_RECENTS, AccessibilityService.GLOBAL_ACTION_BACK),
                shadowOf(service).getGlobalActionsPerformed());
        Phone.broadcastFromAnotherApp("com.welridor.s.Menu");
        Phone.broadcastFromAnotherApp("com.welridor.s.Back");
        // Broadcasts of the same actions sent from another app add no global action.
        assertEquals(2, shadowOf(service).getGlobalActionsPerformed().size());
    }

    @Test
    public void classicAccessibilityServicePadsAShortRecordWithHome() {
        ToastRecorder service = Robolectric.buildService(ToastRecorder.class).create().bind().get();
        Phone.event(service, "com.example.one");
        // A launcher event after a single recorded app leaves home as the second entry.
        Phone.event(service, "com.sec.android.app.launcher");
        assertEquals("com.example.one,home", Phone.recorded());
    }

    @Test
    public void classicLeftSwipeNeverOpensHome() {
        View overlay = Phone.overlay(Phone.start(XfTest.class, new Intent(Phone.app(), XfTest.class)));
        Phone.swipe(overlay, 300, 100, 0, 100);
        assertEquals("无可切换任务进程……", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // With home as the second entry, the swipe shows the same toast as an empty record and
        // starts no activity.
        Phone.record("com.example.one,home");
        Phone.swipe(overlay, 300, 100, 0, 100);
        assertEquals("无可切换任务进程……", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(Phone.app()).getNextStartedActivity());
    }

    @Test
    public void fragmentPagerButtonsShowTheirToasts() {
        com.welridor.app.fragment.HomeActivity activity =
                Robolectric.buildActivity(com.welridor.app.fragment.HomeActivity.class).setup().get();
        Phone.idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.bScrollView);
        assertEquals(4, pager.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            // Moving to each page without animation and then idling gives that page's fragment a
            // created view to click.
            pager.setCurrentItem(i, false);
            Phone.idle();
            ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView()
                    .findViewById(R.id.action_bar_title).performClick();
            // Each click adds exactly one toast, so the count equals the number of pages tried so
            // far.
            assertEquals(i + 1, ShadowToast.shownToastCount());
        }
    }
}
