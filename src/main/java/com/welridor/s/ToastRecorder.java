/*
 * Accessibility service that keeps a newest-first list of foreground app packages and publishes
 * the two most recent. It writes them as "first,second" to the "yi" preferences file that
 * MainActivity polls. On its first event it also registers two receivers guarded by a permission:
 * a "com.welridor.s.Back" broadcast triggers the global Back action, and "com.welridor.s.Menu"
 * opens Recents. onDestroy unregisters whichever receivers were created.
 */
package com.welridor.s;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;
import java.util.List;

public class ToastRecorder extends AccessibilityService {
    /**
     * Index 0 is the most recent package; the same package is not added twice in a row.
     */
    List<String> recentPackages = new ArrayList<>();
    private MyBroadcastReceiver1 backReceiver;
    private MyBroadcastReceiver menuReceiver;
    private IntentFilter backFilter;
    private IntentFilter menuFilter;

    @Override
    public void onAccessibilityEvent(final AccessibilityEvent event) {
        processAccessibilityEvent(event);
        // Registration is lazy and happens once per service instance; the null checks stop repeat
        // events from registering again. Only senders holding the named permission can reach these
        // receivers.
        if (menuReceiver == null) {
            menuFilter = new IntentFilter();
            menuFilter.addAction("com.welridor.s.Menu");
            menuReceiver = new MyBroadcastReceiver();
            registerReceiver(menuReceiver, menuFilter, "com.welridor.s.permission.GLOBAL_ACTION", null);
        }
        if (backReceiver == null) {
            backFilter = new IntentFilter();
            backFilter.addAction("com.welridor.s.Back");
            backReceiver = new MyBroadcastReceiver1();
            registerReceiver(backReceiver, backFilter, "com.welridor.s.permission.GLOBAL_ACTION", null);
        }
         // Only window-state changes update the recent list; other event types just ensure the
         // receivers exist.
         if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {

            final String cla =
                    event.getClassName().toString();

            ComponentName cn = new ComponentName(event.getPackageName().toString(), cla);
            // Only record apps that are not system UI, launchers or this app itself
            boolean issys = (!(event.getPackageName().toString().endsWith(".keyguard") |
                    event.getPackageName().toString().endsWith(".systemui") |
                    event.getPackageName().toString().endsWith(".quicksearchbox") |
                    event.getPackageName().toString().startsWith("com.welridor.s") |
                    event.getPackageName().toString().startsWith("android") |
                    event.getPackageName().toString().startsWith("com.vivo.upslide") |
                    event.getPackageName().toString().startsWith("com.fonelay.screenrecord") |
                    event.getPackageName().toString().endsWith("launcher2")) && !(
                    event.getPackageName().toString().endsWith("launcher") |
                            event.getPackageName().toString().endsWith("miui.home")));
            if (issys) {
                try {
                    // On an empty list get(0) throws, and the catch below inserts the package as
                    // the first entry.
                    if (!(recentPackages.get(0).equals(event.getPackageName()))) {
                        recentPackages.add(0, event.getPackageName().toString());
                    }
                } catch (Exception ee) {
                    recentPackages.add(0, event.getPackageName().toString());
                }

            }

            // Padding: an empty list gets "home" at index 0 and a one-entry list gets "home"
            // appended, so get(1) below cannot throw. The first recorded app "x" yields
            // ["x","home"], stored as "x,home".
            try {
                String eve =recentPackages.get(0);
            } catch (Exception ee){
                recentPackages.add(0,"home");
            }
            try {
                String eve1=recentPackages.get(1);
            } catch (Exception ee){
                recentPackages.add("home");
            }
            SharedPreferences.Editor editor = getSharedPreferences("yi", MODE_PRIVATE).edit();
            editor.putString("yici", recentPackages.get(0) + "," + recentPackages.get(1));
            // commit writes synchronously, so MainActivity's next poll sees the new pair.
            editor.commit();

        }
    }

    private void processAccessibilityEvent(AccessibilityEvent event) {
        processKillApplication(event);
    }

    private void processKillApplication(AccessibilityEvent event) {

    }

    /**
     * When key events are delivered to this service, returning true consumes each one.
     */
    protected boolean onKeyEvent(KeyEvent event) {
        return true;
    }

    /**
     * Removes only the first entry equal to para and reports whether one was found; later
     * duplicates stay.
     */
    public boolean isa(String para) {
        for (int i = 0; i < recentPackages.size(); i++) {
            if (recentPackages.get(i).equals(para)) {
                recentPackages.remove(i);
                return true;
            }
        }

        return false;
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        // Either receiver may still be null if no event arrived before destruction, and
        // unregistering one that was never registered would throw.
        if (menuReceiver != null) {
            unregisterReceiver(menuReceiver);
        }
        if (backReceiver != null) {
            unregisterReceiver(backReceiver);
        }
        super.onDestroy();
    }

    public class MyBroadcastReceiver1 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // abortBroadcast only has an effect for ordered broadcasts, where it stops
            // lower-priority receivers from getting the same intent.
            performGlobalAction(GLOBAL_ACTION_BACK);
            abortBroadcast();
        }
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            performGlobalAction(GLOBAL_ACTION_RECENTS);
            abortBroadcast();

        }
    }
}
