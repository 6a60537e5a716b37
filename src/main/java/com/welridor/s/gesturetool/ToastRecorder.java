/*
 * Accessibility service that turns app broadcasts into system global actions and keeps a history
 * of foreground apps. On connect it sends two start broadcasts. On the first accessibility event
 * it registers three receivers for recents, back and the notification shade, each guarded by the
 * GLOBAL_ACTION permission. On each window-state change, system, launcher and similar packages
 * trigger an ImageView broadcast, and the app's own packages trigger Background. Any other package
 * also triggers ImageView and is pushed onto packageHistory, and the top two entries are saved as
 * "yici" in the "yi" preferences.
 */
package com.welridor.s.gesturetool;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;
import java.util.List;

public class ToastRecorder extends AccessibilityService {
    private MyBroadcastReceiver myBroadcastReceiver;
    private IntentFilter intentFilter;
    private MyBroadcastReceiver1 myBroadcastReceiver1;
    private IntentFilter intentFilter1;
    private MyBroadcastReceiver2 myBroadcastReceiver2;
    private IntentFilter notificationFilter;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // The two actions go out as two separate broadcasts.
        Intent the = new Intent();
        the.setAction("com.welridor.s.StartService");
        sendBroadcast(the);
        Intent the1 = new Intent();
        the1.setAction("com.welridor.s.StartService1");
        sendBroadcast(the1);


    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        processAccessibilityEvent(event);
        // The receivers are registered lazily, on the first event. The null check on the first
        // receiver stops a second registration, and onDestroy relies on the same check.
        if(myBroadcastReceiver==null){
            intentFilter =new IntentFilter();
            intentFilter.addAction("com.welridor.s.Menu");
            myBroadcastReceiver =new MyBroadcastReceiver();
            // Only senders holding the GLOBAL_ACTION permission can deliver this action. The null
            // handler makes onReceive run on the main thread.
            registerReceiver(myBroadcastReceiver, intentFilter, "com.welridor.s.permission.GLOBAL_ACTION", null);
            intentFilter1 =new IntentFilter();
            intentFilter1.addAction("com.welridor.s.Back");
            myBroadcastReceiver1 =new MyBroadcastReceiver1();
            registerReceiver(myBroadcastReceiver1, intentFilter1, "com.welridor.s.permission.GLOBAL_ACTION", null);
            notificationFilter =new IntentFilter();
            notificationFilter.addAction("com.welridor.s.Notificatio");
            myBroadcastReceiver2 =new MyBroadcastReceiver2();
            registerReceiver(myBroadcastReceiver2, notificationFilter, "com.welridor.s.permission.GLOBAL_ACTION", null);
        }
        if(event.getEventType()==AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED){
            // The non-short-circuit | evaluates every test. Any match counts, for example
            // "com.android.systemui" ending in ".systemui" or a package ending in "launcher".
            if(   event.getPackageName().toString().endsWith(".packageinstaller")
                    |event.getPackageName().toString().endsWith(".keyguard")
                    |event.getPackageName().toString().endsWith(".systemui")
                    |event.getPackageName().toString().endsWith(".quicksearchbox")
                    |event.getPackageName().toString().startsWith("android")
                    |event.getPackageName().toString().startsWith("com.vivo.upslide")
                    |event.getPackageName().toString().startsWith("com.fonelay.screenrecord")
                    |event.getPackageName().toString().endsWith("launcher2")
                    |event.getPackageName().toString().endsWith("launcher")
                    |event.getPackageName().toString().endsWith("miui.home"))
            {
                Intent  thed= new Intent();
                thed.setAction("com.welridor.s.ImageView");
                sendBroadcast(thed);
            }
            else if(event.getPackageName().toString().startsWith("com.welridor.s")) {
                // Windows from the app's own package prefix send Background instead, and they are
                // not recorded in the history.
                Intent  thed= new Intent();
                thed.setAction("com.welridor.s.Background");
                sendBroadcast(thed);
            }else{
                Intent  thed= new Intent();
                thed.setAction("com.welridor.s.ImageView");
                sendBroadcast(thed);
                try{
                    // The package is inserted at the front unless it equals the current front
                    // entry. Example: with history [b, a], a new package c gives [c, b, a]. On an
                    // empty list get(0) throws, and the catch adds the package as the first entry.
                    if(!packageHistory.get(0).equals(event.getPackageName())){
                        packageHistory.add(0,event.getPackageName().toString());
                    }
                }
                catch(Exception e){
                    packageHistory.add(0,event.getPackageName().toString());
                }
                try{
                    String a=packageHistory.get(0);

                }
                catch(Exception e){
                    packageHistory.add(0,"home");
                }
                // With only one entry, "home" is appended as the second, so [c] becomes [c, home]
                // and get(1) below has a value.
                try{
                    String a=packageHistory.get(1);
                }
                catch(Exception e){
                    packageHistory.add("home");
                }

                // Store the two most recent foreground packages
                SharedPreferences.Editor editor =  getSharedPreferences("yi",Context.MODE_PRIVATE).edit();
                // The value is stored as "newest,previous", for example "c,b". commit writes it
                // synchronously.
                editor.putString ("yici", packageHistory.get(0)+","+packageHistory.get(1));
                editor.commit();

            }
        }
    }
    private void processAccessibilityEvent(AccessibilityEvent event){
        processKillApplication(event);

    }
    private void processKillApplication(AccessibilityEvent event){

    }


    @Override
    public void onInterrupt() {

    }

    @Override
    public void onDestroy() {
        // All three receivers are registered together, so checking the first one covers the other
        // two.
        if(myBroadcastReceiver!=null){
            unregisterReceiver(myBroadcastReceiver);
            unregisterReceiver(myBroadcastReceiver1);
            unregisterReceiver(myBroadcastReceiver2);
        }
        super.onDestroy();
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            performGlobalAction(AccessibilityService. GLOBAL_ACTION_RECENTS);
            // abortBroadcast only affects ordered broadcasts, where it stops lower-priority
            // receivers from getting the intent.
            abortBroadcast();
        }
    }
    public class MyBroadcastReceiver1 extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {


            // This performs the system back action.
            performGlobalAction(AccessibilityService. GLOBAL_ACTION_BACK);
            abortBroadcast();
        }
    }
    public class MyBroadcastReceiver2 extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            // This opens the notification shade.
            performGlobalAction(AccessibilityService. GLOBAL_ACTION_NOTIFICATIONS);
            abortBroadcast();
        }
    }

    /**
     * Key events reach this method only when the service requests key-event filtering. Returning
     * true reports each of them as handled.
     */
    protected boolean onKeyEvent(KeyEvent event) {
        return true;
    }
    /**
     * Foreground packages, newest first. Entries are only added, never removed, in this class.
     */
    List<String> packageHistory = new ArrayList<String>();



}
