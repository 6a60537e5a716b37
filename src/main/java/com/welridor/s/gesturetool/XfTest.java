/*
 * Runs a background service that places a narrow, non-focusable overlay strip at the top-right
 * edge of the screen and turns swipes on it into actions. onCreate registers five broadcast
 * receivers, inflates the gesture layout, attaches it through WindowManager and then applies the
 * stored size, vertical offset and alpha from the "op" preferences. onStart attaches the touch
 * listener and posts an ongoing notification. Touches flow through GestureDetector to onFling,
 * which picks a direction slot; switchop maps that slot to a stored action code. The receivers and
 * methods share the view and the window params, changing the layout by mutating window and calling
 * updateViewLayout.
 */
package com.welridor.s.gesturetool;

import adrt.ADRTLogCatReader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v7.app.NotificationCompat;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welridor.s.HomeActivity;
import com.welridor.s.R;

/**
 * Implements OnGestureListener itself, so the detector built in onCreate reports straight to
 * onFling; the other callbacks return false or do nothing.
 */
public class XfTest extends Service implements GestureDetector.OnGestureListener {

    private int on = 1;

    private ImageView imageView;
    private LinearLayout linearLayout;
    private View view;
    /**
     * Default strip height, width and vertical offset in pixels; they are used in onCreate and as
     * fallbacks whenever a stored value equals the 3000 marker.
     */
    private int height = 980;
    private int width = 50;
    private int y = 540;
    GestureDetector detector;
    private MyBroadcastReceiver myBroadcastReceiver;
    private MyBroadcastReceiver1 myBroadcastReceiver1;
    private IntentFilter intentFilter;
    private IntentFilter intentFilter1;
    private HeightReceiver heightReceiver;
    private WidthReceiver widthReceiver;
    private StartServiceReceiver startServiceReceiver;
    private IntentFilter widthFilter;
    private IntentFilter heightFilter;
    private IntentFilter startServiceFilter;

    private WindowManager windowManager;
    /**
     * One LayoutParams instance, shared by onCreate and every receiver; later changes are made to
     * it in place and then pushed with updateViewLayout.
     */
    private WindowManager.LayoutParams window;

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        ADRTLogCatReader.onContext(this,"com.hide.ui");

        // All five receivers are registered together, and only while myBroadcastReceiver is still
        // null; onDestroy unregisters the same five.
        if (myBroadcastReceiver==null){
            intentFilter = new IntentFilter();
            intentFilter.addAction("com.welridor.s.Background");
            myBroadcastReceiver = new MyBroadcastReceiver();
            registerReceiver(myBroadcastReceiver, intentFilter);

            intentFilter1 = new IntentFilter();
            intentFilter1.addAction("com.welridor.s.ImageView");
            myBroadcastReceiver1 = new MyBroadcastReceiver1();
            registerReceiver(myBroadcastReceiver1, intentFilter1);

            heightFilter = new IntentFilter();
            heightFilter.addAction("com.welridor.s.Height");
            heightReceiver = new HeightReceiver();
            registerReceiver(heightReceiver, heightFilter);

            widthFilter = new IntentFilter();
            widthFilter.addAction("com.welridor.s.Width");
            widthReceiver = new WidthReceiver();
            registerReceiver(widthReceiver, widthFilter);

            startServiceFilter = new IntentFilter();
            startServiceFilter.addAction("com.welridor.s.StartService");
            startServiceReceiver = new StartServiceReceiver();
            registerReceiver(startServiceReceiver, startServiceFilter);
        }

        // 手势监听
        detector = new GestureDetector(this, this);

        // 布局加载
        view = LayoutInflater.from(this).inflate(R.layout.gesture, null);

        linearLayout = (LinearLayout) view.findViewById(R.id.gestureLinearLayout1);
        imageView = (ImageView) view.findViewById(R.id.gestureImageView1);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // 修改悬浮框的规则
        window = new WindowManager.LayoutParams();
        window.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR; // 系统错误窗口，可以显示到非应用界面
        window.format = PixelFormat.RGBA_8888;
        window.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;// 不能抢占聚焦点

        // With TOP|RIGHT gravity, x is measured from the right edge and y from the top, so x = 0
        // keeps the strip flush against the right edge.
        window.gravity = Gravity.TOP | Gravity.RIGHT;

        window.x = 0;
        window.y = y;
        window.width = width;// 设置宽
        window.height = height;


        // The view has to be attached here, before any of the updateViewLayout calls below,
        // because they act on an already added view.
        windowManager.addView(view, window);// 添加 view 到添加到系统窗口

        //高度，宽度，位置，透明度
        SharedPreferences preferences1 = getSharedPreferences("op", Context.MODE_PRIVATE);
        // Each value is read as a long with 3000 as its default, so 3000 means "not set", and a
        // stored 3000 cannot be told apart from no value.
        long height12 = preferences1.getLong("height", 3000);
        long width12 = preferences1.getLong("width", 3000);
        long window1 = preferences1.getLong("wei", 3000);
        // Alpha uses 600 as its "unset" marker here, while HeightReceiver and applyLayout use 3000
        // for the same key.
        long al = preferences1.getLong("al", 600);
        // The long values are narrowed to int because the layout fields and setAlpha take ints.
        int height1 = (int) height12;
        int width1 = (int) width12;
        int window2 = (int) window1;
        int al2 = (int) al;
        if (height1 != 3000) {
            window.height = height1;
            windowManager.updateViewLayout(view, window);//更新 View 布局
        }

        // The "open" value decides the width: "open" or absent uses the stored width, "fc" shrinks
        // the strip to 1 pixel, and any other value keeps the default width of 50.
        if (width1 != 3000) {
            String open = getSharedPreferences("op", Context.MODE_PRIVATE).getString("open", "");
            if (open.equals("open")) {
                window.width = width1;
                windowManager.updateViewLayout(view, window);//更新 View 布局
            } else if (open.equals("")) {
                window.width = width1;
                windowManager.updateViewLayout(view, window);//更新 View 布局
            } else if (open.equals("fc")) {
                window.width = 1;
                windowManager.updateViewLayout(view, window);//更新 View 布局
            }
        }

        if (window2 != 3000) {
            window.y = window2;
            windowManager.updateViewLayout(view, window);//更新 View 布局
        }

        // With no stored alpha, the icon gets 50 on ImageView.setAlpha(int)'s 0–255 scale;
        // otherwise the stored number is passed through unchanged.
        if (al2 == 600) {
            imageView.setAlpha(50);
            windowManager.updateViewLayout(view, window);//更新 View 布局
        } else {
            imageView.setAlpha(al2);
            windowManager.updateViewLayout(view, window);//更新 View 布局
        }

        super.onCreate();
    }

    /**
     * Runs on every start request, so the touch listener is set again and the notification with id
     * 1 is re-posted, replacing the previous one rather than adding another.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onStart(Intent intent, int startId) {

        // 添加手势监听
        view.setOnTouchListener(new GestureTouchListener());

        // Tapping the notification opens HomeActivity.
        PendingIntent p = PendingIntent.getActivity(this, 0, new Intent(this, HomeActivity.class), 0);
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Notification notification = new NotificationCompat.Builder(this).setContentIntent(p).setAutoCancel(false)//FALSE 不删除，TURE 删除
                .setPriority(Notification.PRIORITY_MIN).setCategory("msg").setContentText("正在运行……").setContentTitle("边缘任务切换").setSmallIcon(R.drawable.ic_launcher).setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher)).setWhen(System.currentTimeMillis()).build();


        // This assignment replaces all flags the builder set, leaving only FLAG_NO_CLEAR, so the
        // user cannot swipe the notification away.
        notification.flags = Notification.FLAG_NO_CLEAR;// 不能删除


        nm.notify(1, notification);

        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        // Undoes everything from onCreate: the five receivers and the overlay view.
        unregisterReceiver(myBroadcastReceiver);
        unregisterReceiver(myBroadcastReceiver1);
        unregisterReceiver(heightReceiver);
        unregisterReceiver(widthReceiver);
        unregisterReceiver(startServiceReceiver);
        windowManager.removeView(view);
        super.onDestroy();
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    /**
     * Horizontal movement is tested before vertical movement, so a diagonal swipe that passes 100
     * pixels on both axes counts as horizontal. Example: e1.x = 40 and e2.x = -100 give moveWidth
     * = 140 > 100, so the swipe is leftward and selects slot 0.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float minDistance = 100;// 触摸事件判断范围
        // 滑动的距离
        float moveWidth = e1.getX() - e2.getX();
        float moveWidth1 = e2.getX() - e1.getX();
        // Screen y grows downward, so a positive moveHeight1 means an upward swipe (slot 1) and a
        // positive moveHeight2 means a downward swipe (slot 2).
        float moveHeight1 = e1.getY() - e2.getY();
        float moveHeight2 = e2.getY() - e1.getY();

        // The velocity checks only require a nonzero speed on that axis; distance alone decides
        // the direction.
        if (moveWidth > minDistance && Math.abs(velocityX) > 0) {
            vibrate();// 手势震动
            switchop(0);
        } else if (moveWidth1 > minDistance && Math.abs(velocityX) > 0) {
            // 向右滑动不做处理
        } else if (moveHeight1 > minDistance && Math.abs(velocityY) > 0) {
            vibrate();// 手势震动
            switchop(1);
        } else if (moveHeight2 > minDistance && Math.abs(velocityY) > 0) {
            vibrate();// 手势震动
            switchop(2);
        }
        // Returns false in every branch.
        return false;
    }


    @Override
    public void onLongPress(MotionEvent arg0) {
    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
                            float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    /**
     * 设置边缘栏背景色
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // parseColor reads the eight-digit string as alpha followed by RGB, so this gives a
            // tinted, partly opaque strip background.
            linearLayout.setBackgroundColor(Color.parseColor("#cc1976D2"));
            // abortBroadcast only stops lower-priority receivers when the broadcast was sent as
            // ordered.
            abortBroadcast();
        }
    }

    public class MyBroadcastReceiver1 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The alpha byte of 00 makes the background fully transparent, which removes the tint
            // set by MyBroadcastReceiver.
            linearLayout.setBackgroundColor(Color.parseColor("#00F5F5F5"));
            abortBroadcast();
        }
    }

    /**
     * Looks up the slot number as a string key ("0", "1" or "2") in "op". Codes 1–5 choose menu,
     * back, previous app, notification broadcast and home, and code 6 does nothing. Any other
     * value, including a missing key, falls back to the slot default: 0 switches to the previous
     * app, 1 opens the menu, 2 goes back. Example: with key "1" unset, an upward swipe calls
     * menu().
     */
    public void switchop(int on) {
        SharedPreferences preferences1 = getSharedPreferences("op", Context.MODE_PRIVATE);
        String ops = preferences1.getString(on + "", "");
        if (ops.equals("1")) {
            menu();
        } else if (ops.equals("2")) {
            back();
        } else if (ops.equals("3")) {
            switchToPreviousApp();
        } else if (ops.equals("4")) {
            notification();
        } else if (ops.equals("5")) {
            home();
        } else if (ops.equals("6")) {
            // 不执行任何操作
        }else {
            if (on == 0) {
                switchToPreviousApp();
            } else if (on == 1) {
                menu();
            } else if (on == 2) {
                back();
            }
        }
    }

    /**
     * Rereads all four stored values on each broadcast, swaps the 3000 marker for the field
     * defaults and applies the result to the live overlay. Example: with only "height" stored as
     * 800, the strip gets height 800, width 50, y 540 and alpha 50.
     */
    public class HeightReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences preferences = getSharedPreferences("op", Context.MODE_PRIVATE);
            long height12 = preferences.getLong("height", 3000);
            long width12 = preferences.getLong("width", 3000);
            long wei12 = preferences.getLong("wei", 3000);
            long al = preferences.getLong("al", 3000);
            int height1 = (int) height12;
            int width1 = (int) width12;
            int window2 = (int) wei12;
            int al2 = (int) al;
            if (height1 == 3000) {
                height1 = height;
            }
            if (width1 == 3000) {
                width1 = width;
            }
            if (window2 == 3000) {
                window2 = y;
            }
            if (al2 == 3000) {
                al2 = 50;
            }
            imageView.setAlpha(al2);
            window.y = window2;
            window.height = height1;

            String open = getSharedPreferences("op", Context.MODE_PRIVATE).getString("open", "");
            if (open.equals("open")) {
                window.width = width1;
            } else if (open.equals("")) {
                window.width = width1;
            } else {
                window.width = 1;
                windowManager.updateViewLayout(view, window);//更新 View 布局
            }
            windowManager.updateViewLayout(view, window);//更新 View 布局
            abortBroadcast();
        }
    }

    /**
     * Consumes the Width broadcast without touching the layout; width is applied through
     * HeightReceiver and applyLayout.
     */
    public class WidthReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            abortBroadcast();
        }
    }

    /**
     * menu, back and notification only send an action broadcast; the actual effect depends on
     * whichever receiver handles that action.
     */
    public void menu() {
        Intent back = new Intent();
        back.setAction("com.welridor.s.Menu");
        sendBroadcast(back);
    }

    public void back() {
        Intent back = new Intent();
        back.setAction("com.welridor.s.Back");
        sendBroadcast(back);
    }

    public void notification() {
        Intent back = new Intent();
        back.setAction("com.welridor.s.Notificatio");
        sendBroadcast(back);
    }
    public void home(){
        Intent intent = new Intent(Intent.ACTION_MAIN);

        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }
    class GestureTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Passes every touch on the strip to the detector, which dispatches to onFling and the
            // other callbacks.
            return detector.onTouchEvent(event);
        }
    }

    /**
     * Reads the comma-separated "yici" string from "yi" and treats its second entry as the package
     * to bring forward. Example: "a.b,c.d" splits into two parts, so c.d is launched. A string
     * with no comma gives a single part and shows the "no task to switch" toast.
     */
    public void switchToPreviousApp() {
        SharedPreferences preferences1 = getSharedPreferences("yi", Context.MODE_PRIVATE);
        String yici = preferences1.getString("yici", "");
        String[] split = yici.split(",");
        if (split.length < 2) {
            Toast.makeText(this, "无可切换任务进程……", Toast.LENGTH_SHORT).show();
            return;
        }
        String packagename = split[1];
        boolean b = packagename.equals("home");
        boolean b1 = packagename.equals("launcher");

        int on = b ? 0 : 1;
        // t is 1 only when the package is neither "home" nor "launcher"; either name means there
        // is nothing to switch to.
        int t = on & (b1 ? 0 : 1);
        if (t != 0) {
            try {
                PackageManager packageManager = getPackageManager();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // getLaunchIntentForPackage returns null for packages with no launcher entry, and
                // a failure while starting that intent is caught below and shown as a toast.
                intent = packageManager.getLaunchIntentForPackage(packagename);
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this, "任务切换失败……", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(this, "无可切换任务进程……", Toast.LENGTH_SHORT).show();
        }
    }

    public void vibrate() {
        // A "swit" value of "open", or no value at all, gives a 30 ms vibration; any other value
        // leaves gestures silent.
        SharedPreferences preferences1 = getSharedPreferences("op", Context.MODE_PRIVATE);
        String shakee = preferences1.getString("swit", "");
        if (shakee.equals("open")) {
            final Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(30);
        } else if (shakee.equals("")) {
            final Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(30);
        }
    }

    public class StartServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "open" or absent reapplies the full stored layout, "fc" hides the strip with width
            // 0, and any other value leaves the layout as it is.
            String open = getSharedPreferences("op", Context.MODE_PRIVATE).getString("open", "");
            if (open.equals("open")) {
                applyLayout();
            } else if (open.equals("")) {
                applyLayout();
            } else if (open.equals("fc")) {
                window.width = 0;
                windowManager.updateViewLayout(view, window);//更新 View 布局
            }

            abortBroadcast();
        }
    }

    /**
     * Same as HeightReceiver except an unrecognised "open" value collapses the width to 0 instead
     * of 1.
     */
    public void applyLayout(){
        //高度，宽度，位置，透明度
        SharedPreferences preferences1 = getSharedPreferences("op", Context.MODE_PRIVATE);
        // Unlike onCreate, alpha defaults to 3000 here, so the same 3000 check covers all four
        // values.
        long height12 = preferences1.getLong("height", 3000);
        long width12 = preferences1.getLong("width", 3000);
        long window1 = preferences1.getLong("wei", 3000);
        long al = preferences1.getLong("al", 3000);
        int height1 = (int) height12;
        int width1 = (int) width12;
        int window2 = (int) window1;
        int al2 = (int) al;
        if (height1 == 3000) {
            height1 = height;
        }
        if (width1 == 3000) {
            width1 = width;
        }
        if (window2 == 3000) {
            window2 = y;
        }
        if (al2 == 3000) {
            al2 = 50;
        }
        imageView.setAlpha(al2);
        window.y = window2;
        window.height = height1;

        String open = getSharedPreferences("op", Context.MODE_PRIVATE).getString("open", "");
        if (open.equals("open")) {
            window.width = width1;
        } else if (open.equals("")) {
            window.width = width1;
        } else {
            // The width is set to 0 rather than restored, so the strip is hidden until "open" is
            // set back to "open" or cleared and a layout broadcast arrives.
            window.width = 0;
            windowManager.updateViewLayout(view, window);//更新 View 布局
        }
        windowManager.updateViewLayout(view, window);//更新 View 布局
    }

}
