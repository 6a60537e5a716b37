/*
 * These Robolectric tests cover the two edge bars, XfTest on the right and XfTest1 on the left,
 * together with their settings pages and the ToastRecorder accessibility service. pageDrivesItsBar
 * runs one full scenario for either bar: it checks the page's defaults, starts the bar from the
 * intent the app sent, changes settings on the page and watches the overlay and the op preferences
 * follow. The other tests seed op directly, start a bar from a plain intent, and check how stored
 * values, swipes and broadcasts turn into overlay layout, toasts, vibration, started activities
 * and global actions.
 */
package com.welridor.s.gesturetool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.welridor.s.HomeActivity;
import com.welridor.s.Phone;
import com.welridor.s.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EdgeBarTest {

    /**
     * The settings pages write these preferences and the bars read them; bar-specific keys carry a
     * suffix, empty for the right bar and 1 for the left.
     */
    static SharedPreferences op() {
        return Phone.app().getSharedPreferences("op", Context.MODE_PRIVATE);
    }

    static WindowManager.LayoutParams params(View overlay) {
        return (WindowManager.LayoutParams) overlay.getLayoutParams();
    }

    static int alpha(View overlay) {
        return ((ImageView) overlay.findViewById(R.id.gestureImageView1)).getImageAlpha();
    }

    static String row(View page, int position) {
        ListView list = (ListView) page.findViewById(R.id.bListView1);
        // This asks the adapter for a fresh row view, so the label reflects the current stored
        // choice without laying out the list.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.downitemTextView2)).getText().toString();
    }

    static long vibrated() {
        return shadowOf((Vibrator) Phone.app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    /** Runs one settings page with the bar that it starts, through the user's and the bar's steps. */
    static void pageDrivesItsBar(int pageNumber, Class<? extends android.app.Service> barClass, String suffix,
                                 float swipeFromX, float swipeToX) {
        HomeActivity activity = Phone.launch();
        View page = Phone.page(activity, pageNumber);
        SeekBar height = (SeekBar) page.findViewById(R.id.bSeekBar1);
        // Defaults on a fresh install are height 980, position text 540 and the first switch on,
        // and the overlay checked below must match them.
        assertEquals(980, height.getProgress());
        assertEquals("540", ((TextView) page.findViewById(R.id.bTextView3)).getText().toString());
        assertEquals(true, ((Switch) page.findViewById(R.id.bSwitch1)).isChecked());

        // Starting from the intent the app sent checks that opening the page started this bar.
        android.app.Service bar = Phone.start(barClass, Phone.startedService(barClass));
        View overlay = Phone.overlay(bar);
        assertEquals(980, params(overlay).height);
        assertEquals(50, params(overlay).width);
        assertEquals(540, params(overlay).y);
        assertEquals(50, alpha(overlay));
        Notification notification = shadowOf((NotificationManager) bar.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("边缘任务切换", notification.extras.getString(Notification.EXTRA_TITLE));

        // Moving the height and fourth seek bars both saves the height and resizes and re-fades
        // the live overlay, which shows after idling.
        height.setProgress(700);
        ((SeekBar) page.findViewById(R.id.bSeekBar4)).setProgress(200);
        Phone.idle();
        assertEquals(700, op().getLong("height" + suffix, 0));
        assertEquals(700, params(overlay).height);
        assertEquals(200, alpha(overlay));

        ListView list = (ListView) page.findViewById(R.id.bListView1);
        list.performItemClick(null, 0, 0);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing item 4 for row 0 stores 5 under 0 plus the suffix, and the swipe below then
        // starts a home intent.
        shadowOf(chooser).clickOnItem(4);
        assertEquals("5", op().getString("0" + suffix, ""));
        assertEquals("返回桌面", row(page, 0));

        // The right bar is swiped leftward and the left bar rightward; the swipe vibrates for 30
        // ms and runs the stored action.
        Phone.swipe(overlay, swipeFromX, 300, swipeToX, 300);
        assertEquals(30, vibrated());
        Intent home = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(true, home.hasCategory(Intent.CATEGORY_HOME));

        ((Switch) page.findViewById(R.id.bSwitch2)).setChecked(false);
        Phone.idle();
        assertEquals("fc", op().getString("open" + suffix, ""));
        assertEquals(true, params(overlay).width <= 1);

        // onDestroy must take the overlay out of the window manager and leave no receiver
        // registered with the app.
        bar.onDestroy();
        assertEquals(false, ((ShadowWindowManagerImpl) Shadow.extract(bar.getSystemService(Context.WINDOW_SERVICE)))
                .getViews().contains(overlay));
        assertEquals(true, shadowOf(Phone.app()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void rightPageDrivesTheRightBar() {
        // Page 2 pairs with XfTest and unsuffixed keys, while page 1 pairs with XfTest1 and the 1
        // suffix.
        pageDrivesItsBar(2, XfTest.class, "", 300, 0);
    }

    @Test
    public void leftPageDrivesTheLeftBar() {
        pageDrivesItsBar(1, XfTest1.class, "1", 0, 300);
    }

    static int tint(View overlay) {
        return ((ColorDrawable) overlay.findViewById(R.id.gestureLinearLayout1).getBackground()).getColor();
    }

    @Test
    public void accessibilityServiceStartsRecordsTintsAndActs() throws Exception {
        XfTest bar = Phone.start(XfTest.class, new Intent(Phone.app(), XfTest.class));
        ToastRecorder service = Robolectric.buildService(ToastRecorder.class).create().bind().get();
        service.onServiceConnected();
        List<String> sent = new ArrayList<String>();
        for (Intent intent : shadowOf(Phone.app()).getBroadcastIntents()) {
            sent.add(intent.getAction());
        }
        // onServiceConnected broadcasts StartService and then StartService1, and nothing else has
        // been broadcast since the bar started.
        assertEquals(Arrays.asList("com.welridor.s.StartService", "com.welridor.s.StartService1"), sent);

        Phone.event(service, "com.example.one");
        // With only one app seen, home fills the second slot.
        assertEquals("com.example.one,home", Phone.recorded());
        Phone.event(service, "com.example.two");
        Phone.event(service, "com.android.systemui");
        assertEquals("com.example.two,com.example.one", Phone.recorded());
        // The system UI event leaves the tint at its idle colour; an event for this app's own
        // package changes the tint but not the record.
        assertEquals(0x00F5F5F5, tint(Phone.overlay(bar)));
        Phone.event(service, "com.welridor.s");
        assertEquals(0xcc1976D2, tint(Phone.overlay(bar)));
        assertEquals("com.example.two,com.example.one", Phone.recorded());

        for (String action : new String[]{"Menu", "Back", "Notificatio"}) {
            // Sent from this app, Menu, Back and Notificatio map in order to recents, back and
            // notifications.
            Phone.app().sendBroadcast(new Intent("com.welridor.s." + action));
        }
        Phone.idle();
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_RECENTS, AccessibilityService.GLOBAL_ACTION_BACK,
                AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS), shadowOf(service).getGlobalActionsPerformed());

        for (String action : new String[]{"Menu", "Back", "Notificatio"}) {
            Phone.broadcastFromAnotherApp("com.welridor.s." + action);
        }
        // The same three actions sent from another installed app perform nothing more.
        assertEquals(3, shadowOf(service).getGlobalActionsPerformed().size());
    }

    @Test
    public void neverStoredValuesTakeTheirDefaults() {
        // Only width is stored, so after a Height broadcast the other values still show their
        // defaults.
        op().edit().putLong("width", 30).commit();
        XfTest bar = Phone.start(XfTest.class, new Intent(Phone.app(), XfTest.class));
        Phone.app().sendBroadcast(new Intent("com.welridor.s.Height"));
        Phone.idle();
        View overlay = Phone.overlay(bar);
        assertEquals(30, params(overlay).width);
        assertEquals(980, params(overlay).height);
        assertEquals(540, params(overlay).y);
        assertEquals(50, alpha(overlay));
    }

    @Test
    public void barsStoredAsOffStayCollapsed() {
        // fc under open and open1 starts each bar collapsed to 1 px; a StartService broadcast then
        // takes the right bar to 0 px wide, while the left bar stays 1 by 1.
        op().edit().putLong("width", 30).putString("open", "fc").putLong("width1", 30).putString("open1", "fc").commit();
        View right = Phone.overlay(Phone.start(XfTest.class, new Intent(Phone.app(), XfTest.class)));
        assertEquals(1, params(right).width);
        Phone.app().sendBroadcast(new Intent("com.welridor.s.StartService"));
        Phone.idle();
        assertEquals(0, params(right).width);

        View left = Phone.overlay(Phone.start(XfTest1.class, new Intent(Phone.app(), XfTest1.class)));
        assertEquals(1, params(left).width);
        assertEquals(1, params(left).height);
    }

    @Test
    public void sixRunsNothingAndVibrationCanBeOff() {
        // Key 1 holds 6, key 2 holds 4 and swit holds fc; across the two vertical swipes exactly
        // one broadcast, Notificatio, goes out and nothing vibrates.
        op().edit().putString("1", "6").putString("swit", "fc").putString("2", "4").commit();
        View overlay = Phone.overlay(Phone.start(XfTest.class, new Intent(Phone.app(), XfTest.class)));
        Phone.swipe(overlay, 10, 400, 10, 0);
        Phone.swipe(overlay, 10, 0, 10, 400);
        List<Intent> sent = shadowOf(Phone.app()).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("com.welridor.s.Notificatio", sent.get(0).getAction());
        assertEquals(0, vibrated());
    }

    @Test
    public void previousAppNeedsARecordedApp() {
        View overlay = Phone.overlay(Phone.start(XfTest1.class, new Intent(Phone.app(), XfTest1.class)));
        // With no record, the left bar's rightward swipe only shows a toast.
        Phone.swipe(overlay, 0, 300, 300, 300);
        assertEquals("无可切换任务进程……", ShadowToast.getTextOfLatestToast());

        Phone.record("com.example.one,home");
        ShadowToast.reset();
        // A record with home in the second slot gives the same toast.
        Phone.swipe(overlay, 0, 300, 300, 300);
        assertEquals("无可切换任务进程……", ShadowToast.getTextOfLatestToast());

        // When the second entry is this app's own package, the swipe opens HomeActivity instead.
        Phone.record("com.example.one,com.welridor.s");
        Phone.swipe(overlay, 0, 300, 300, 300);
        assertEquals(HomeActivity.class.getName(), shadowOf(Phone.app()).getNextStartedActivity().getComponent().getClassName());
    }
}
