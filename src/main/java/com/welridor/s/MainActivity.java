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
    private volatile boolean destroyed;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.hide.ui");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        Window window = getWindow();
        window.setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        tv1 = (TextView) findViewById(R.id.bTextView1);
        accessibilityButton = (Button) findViewById(R.id.bSwitch2);
        appSettingsButton = (Button) findViewById(R.id.bSeekBar1);
        onFor();

        Class serv = null;
        try {
            serv = Class.forName("com.welridor.s.XfTest");
        } catch (ClassNotFoundException e) {
            final String message = e.getMessage();
            throw new NoClassDefFoundError(message);
        }
        startService(new Intent(MainActivity.this, serv));

        accessibilityButton.setOnClickListener(new AccessibilityClickListener());
        appSettingsButton.setOnClickListener(new AppSettingsClickListener());
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    private void getAppDetailSettingIntent(Context context) {
        Intent intent = null;

        if ((intent = context.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure")) != null) {
            context.startActivity(intent);
        } else if ((intent = context.getPackageManager().getLaunchIntentForPackage("com.oppo.safe")) != null) {
            context.startActivity(intent);
        } else {
            intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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

    public void onFor() {
        new PollThread().start();
    }

    private void openAccessibility(Context context) {
        if (!isAccessibilitySettingsOn(context)) {
            Intent accessibleIntent = new Intent(
                    Settings.ACTION_ACCESSIBILITY_SETTINGS);
            startActivity(accessibleIntent);
            Toast.makeText(this, "请找到边缘任务切换，勾选服务……", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "已开启无障碍服务", Toast.LENGTH_LONG).show();
        }

    }

    private boolean isAccessibilitySettingsOn(Context context) {
        int accessibilityEnabled = 0;
        String service = new StringBuffer()
                .append(new StringBuffer().append(getPackageName()).append("/").toString()).toString() + ToastRecorder.class.getCanonicalName();
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    context.getApplicationContext().getContentResolver(),
                    android.provider.Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v(TAG, "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG,  new StringBuffer().append("Error finding setting, default accessibility to not found: ").append(e.getMessage()).toString());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    Log.v(TAG, new StringBuffer()
                            .append(new StringBuffer()
                                    .append(new StringBuffer().append("-------------- > accessibilityService :: ")
                                            .append(accessibilityService).toString()).append(" ").toString()).append(service).toString());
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
        private final MainActivity mainActivity = MainActivity.this;

        public void onClick(View view) {
            mainActivity.openAccessibility(mainActivity);
        }
    }

    class AppSettingsClickListener implements View.OnClickListener {
        private final MainActivity mainActivity = MainActivity.this;

        public void onClick(View view) {
            mainActivity.getAppDetailSettingIntent(mainActivity);
        }
    }

    // Shows the last recorded packages and reschedules itself until the activity is destroyed
    class PollThread extends Thread {
        private final MainActivity mainActivity = MainActivity.this;

        public void run() {
            SharedPreferences sp = getSharedPreferences("yi", MODE_PRIVATE);
            String yici = sp.getString("yici", "");
            mainActivity.runOnUiThread(new UpdateTextRunnable(yici));
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            if (!mainActivity.destroyed) {
                mainActivity.onFor();
            }
        }

        class UpdateTextRunnable implements Runnable {
            private final String text;
            private final PollThread pollThread = PollThread.this;

            public void run() {
                pollThread.mainActivity.tv1.setText(text);
            }


            UpdateTextRunnable(String text) {
                this.text = text;
            }
        }

    }
}
