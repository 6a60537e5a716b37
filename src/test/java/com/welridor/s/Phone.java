package com.welridor.s;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.welridor.app.fragment.ViewPagerAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** What the tests do as the phone and its user: launch, swipe, deliver, look at overlays. */
public class Phone {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the launcher activity as Android does, from the package's launch intent. */
    public static HomeActivity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage("com.welridor.s");
        HomeActivity activity = (HomeActivity) Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** The view of the launcher activity's page at that position. */
    public static View page(HomeActivity activity, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        return ((ViewPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    /** The next intent that started the given service, the others passed over; there must be one. */
    public static Intent startedService(Class<?> service) {
        Intent intent;
        do {
            intent = shadowOf(app()).getNextStartedService();
            assertNotNull(service.getName() + " was not started", intent);
        } while (!intent.getComponent().getClassName().equals(service.getName()));
        return intent;
    }

    /** Starts the service from the intent that the app sent for it, as Android would. */
    public static <T extends Service> T start(Class<T> service, Intent intent) {
        T started = Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
        idle();
        return started;
    }

    /** The latest window that the service floats. */
    public static View overlay(Service service) {
        ShadowWindowManagerImpl windowManager = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windowManager.getViews();
        return views.get(views.size() - 1);
    }

    /** The accessibility service hears that the app came to the front. */
    public static void event(AccessibilityService service, String packageName) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        event.setClassName(packageName + ".Main");
        service.onAccessibilityEvent(event);
        idle();
    }

    /** The two latest foreground apps as recorded. */
    public static String recorded() {
        return app().getSharedPreferences("yi", Context.MODE_PRIVATE).getString("yici", "");
    }

    public static void record(String yici) {
        app().getSharedPreferences("yi", Context.MODE_PRIVATE).edit().putString("yici", yici).commit();
    }

    /** Another installed app, one without this app's signature, sends the broadcast. */
    public static void broadcastFromAnotherApp(String action) throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app().getPackageManager()).installPackage(other);
        app().createPackageContext("com.example.other", 0).sendBroadcast(new Intent(action));
        idle();
    }

    public static void swipe(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 5, fromY + (toY - fromY) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }
}
