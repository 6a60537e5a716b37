/*
 * Status screen for the app's accessibility service. A chain of background threads rereads the
 * "yici" value from the "yi" preferences file every 500 ms and shows it in a TextView, and
 * ToastRecorder writes that value. The volatile destroyed flag, set in onDestroy, ends the chain.
 * One button sends the user to the accessibility settings unless ToastRecorder is already enabled.
 * The other opens a vendor security app if one is installed, or else this app's system details
 * page.
 */
package com.welridor.s;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity {
    private TextView tv1;
    private Button accessibilityButton;
    private Button appSettingsButton;
    private String TAG = "我的我的应用";
    /**
     * volatile, because PollThread reads this on its own thread while onDestroy writes it on the
     * main thread; without it a poller might never see the change.
     */
    private volatile boolean destroyed;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.hide.ui");
        super.onCreate(savedInstanceState);
        // As in any activity, the no-title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        Window window = getWindow();
        window.setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        tv1 = (TextView) findViewById(R.id.bTextView1);
        accessibilityButton = (Button) findViewById(R.id.bSwitch2);
        appSettingsButton = (Button) findViewById(R.id.bSeekBar1);
        // Polling starts before the buttons are wired, so the text updates even if the user never
        // taps anything.
        onFor();

        startService(new Intent(MainActivity.this, XfTest.class));

        accessibilityButton.setOnClickListener(new AccessibilityClickListener());
        appSettingsButton.setOnClickListener(new AppSettingsClickListener());
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so the next PollThread check stops the chain. At most one
        // poll that is already running can still post its text afterwards.
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Checks two vendor security-app packages in order, and the first one with a launch intent is
     * opened. getLaunchIntentForPackage returns null when a package isn't installed or can't be
     * launched. If neither applies, it falls back to the platform's per-app details screen for
     * this package.
     */
    private void getAppDetailSettingIntent(Context context) {
        Intent intent = null;

        if ((intent = context.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure")) != null) {
            context.startActivity(intent);
        } else if ((intent = context.getPackageManager().getLaunchIntentForPackage("com.oppo.safe")) != null) {
            context.startActivity(intent);
        } else {
            intent = new Intent();
            // NEW_TASK is needed when the intent might be started from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The two branches together cover every SDK level, so the intent always gets an
            // action. From API 9 the data is a URI such as "package:com.welridor.s"; older systems
            // instead name the settings class and pass the package as an extra.
            if (Build.VERSION.SDK_INT >= 9) {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= 8) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
            }
            startActivity(intent);
        }
    }

    /**
     * Each call starts a fresh PollThread, and that thread calls onFor again when it finishes. The
     * result is a relay of short-lived threads, one after another, rather than one looping thread.
     */
    public void onFor() {
        new PollThread().start();
    }

    private void openAccessibility(Context context) {
        // If the service is already enabled, the user only gets a toast and stays on this screen.
        if (!isAccessibilitySettingsOn(context)) {
            Intent accessibleIntent = new Intent(
                    Settings.ACTION_ACCESSIBILITY_SETTINGS);
            startActivity(accessibleIntent);
            Toast.makeText(this, "请找到边缘任务切换，勾选服务……", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "已开启无障碍服务", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds the component id "package/fully.qualified.ToastRecorder", for example
     * "com.welridor.s/com.welridor.s.ToastRecorder". It returns true only when accessibility is
     * globally on and that id is in the enabled-services list.
     */
    private boolean isAccessibilitySettingsOn(Context context) {
        int accessibilityEnabled = 0;
        String service = getPackageName() + "/" + ToastRecorder.class.getCanonicalName();
        try {
            // If the setting is missing, the exception is logged and accessibilityEnabled stays 0,
            // which leads to false.
            accessibilityEnabled = Settings.Secure.getInt(
                    context.getApplicationContext().getContentResolver(),
                    android.provider.Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v(TAG, "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "Error finding setting, default accessibility to not found: " + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        // Only the value 1 counts as enabled; any other value skips the list and returns false.
        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            // The list is null when no services are enabled, which also ends in false.
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    Log.v(TAG, "-------------- > accessibilityService :: " + accessibilityService + " " + service);
                    // The setting is colon-separated. For
                    // "a/b.X:com.welridor.s/com.welridor.s.ToastRecorder" the second entry
                    // matches, and case is ignored.
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        Log.v(TAG, "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.v(TAG, "***ACCESSIBILITY IS DISABLED***");
        }
        return false;
    }

    class AccessibilityClickListener implements View.OnClickListener {
        public void onClick(View view) {
            openAccessibility(MainActivity.this);
        }
    }

    class AppSettingsClickListener implements View.OnClickListener {
        public void onClick(View view) {
            getAppDetailSettingIntent(MainActivity.this);
        }
    }

    // Shows the last recorded packages and reschedules itself until the activity is destroyed
    class PollThread extends Thread {
        public void run() {
            // Preferences are read off the main thread. The TextView, however, may only be touched
            // on the UI thread, so the value is posted there.
            SharedPreferences sp = getSharedPreferences("yi", MODE_PRIVATE);
            // Empty until ToastRecorder has handled at least one window change, which shows as
            // blank text.
            String yici = sp.getString("yici", "");
            runOnUiThread(new UpdateTextRunnable(yici));
            try {
                // An interrupt only cuts the pause short; the destroyed check still decides
                // whether to continue.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            if (!destroyed) {
                onFor();
            }
        }

        /**
         * Holds the text read by this poll, so the UI shows exactly that snapshot even if the
         * preference changes before the post runs.
         */
        class UpdateTextRunnable implements Runnable {
            private final String text;

            public void run() {
                tv1.setText(text);
            }


            UpdateTextRunnable(String text) {
                this.text = text;
            }
        }

    }
}
