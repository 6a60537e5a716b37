/*
 * Keeps a thin overlay strip on screen and turns fling gestures on it into system actions.
 * onCreate registers five broadcast receivers, adds the inflated layout through WindowManager at
 * default size and position, then overrides those values from the "op" preferences. onStart hooks
 * touches on the strip to the GestureDetector and posts an ongoing notification. onFling picks a
 * direction, and switchop runs the action stored for it. The receivers recolour the strip or
 * re-read the layout preferences, and all of them change the one shared window params object and
 * then push it with updateViewLayout.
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
 * The service is its own gesture listener, so the detector built in onCreate calls the callbacks
 * below.
 */
public class XfTest1 extends Service implements GestureDetector.OnGestureListener {
	GestureDetector detector;
	private IntentFilter intentFilter;
	private MyBroadcastReceiver myBroadcastReceiver;
	private IntentFilter heightFilter, widthFilter, startServiceFilter;
	private HeightReceiver heightReceiver;
	private IntentFilter intentFilter1;
	private MyBroadcastReceiver1 myBroadcastReceiver1;
	private WidthReceiver widthReceiver;
	private StartServiceReceiver startServiceReceiver;
	// views
	private View view;
	private ImageView iv;
	private WindowManager.LayoutParams window;
	private WindowManager windowManager;
	private LinearLayout ll;
	/**
	 * height, width and wei are the default window height, width and y offset, used wherever a
	 * preference holds the 3000 value that means unset.
	 */
	private int on = 1, height = 980, width = 50, wei = 540;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service only runs when started.
		return null;
	}

	@Override
	public void onCreate() {
		ADRTLogCatReader.onContext(this, "com.hide.ui");
		// All five receivers must be registered here, because onDestroy unregisters each one, and
		// unregistering a receiver that was never registered throws.
		if (myBroadcastReceiver == null) {
			intentFilter = new IntentFilter();
			intentFilter.addAction("com.welridor.s.Background");
			myBroadcastReceiver = new MyBroadcastReceiver();
			this.registerReceiver(myBroadcastReceiver, intentFilter);
			intentFilter1 = new IntentFilter();
			intentFilter1.addAction("com.welridor.s.ImageView");
			myBroadcastReceiver1 = new MyBroadcastReceiver1();
			this.registerReceiver(myBroadcastReceiver1, intentFilter1);
			heightFilter = new IntentFilter();
			heightFilter.addAction("com.welridor.s.Height1");
			heightReceiver = new HeightReceiver();
			this.registerReceiver(heightReceiver, heightFilter);
			widthFilter = new IntentFilter();
			widthFilter.addAction("com.welridor.s.Width1");
			widthReceiver = new WidthReceiver();
			this.registerReceiver(widthReceiver, widthFilter);
			startServiceFilter = new IntentFilter();
			startServiceFilter.addAction("com.welridor.s.StartService1");
			startServiceReceiver = new StartServiceReceiver();
			this.registerReceiver(startServiceReceiver, startServiceFilter);

		}
		detector = new GestureDetector(this, this);
		LayoutInflater inflater = LayoutInflater.from(this);
		view = inflater.inflate(R.layout.gesture1, null);
		ll = (LinearLayout) view.findViewById(R.id.gestureLinearLayout1);
		iv = (ImageView) view.findViewById(R.id.gestureImageView1);
		windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		window = new WindowManager.LayoutParams();
		// A system-level window type lets the strip appear above other apps' windows.
		window.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		window.format = PixelFormat.RGBA_8888;
		// ############这里是窗口特性，一定要加上FLAG_NOT_FOCUSABLE，否则其他控件无法获取焦点#########################
		window.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// ############小窗口位置的调整根据重力的方向###########
		window.gravity = Gravity.TOP + Gravity.LEFT;
		// With top-left gravity, x and y are offsets from the top-left corner, so the strip hugs
		// the left edge at y 540.
		window.x = 0;
		window.y = wei;
		// ############窗口大小#############
		window.width = width;
		window.height = height;
		// The view is added first with the defaults (50 wide, 980 tall, y 540) and only then
		// adjusted, since updateViewLayout needs a view that is already attached.
		windowManager.addView(view, window);
		SharedPreferences s7 = this.getSharedPreferences("op", this.MODE_PRIVATE);
		// Any stored value equal to 3000 is treated as unset and leaves the default in place. The
		// longs are cast straight to int.
		long layout_height_argument = s7.getLong("height1", 3000);
		long layout_width_argument = s7.getLong("width1", 3000);
		long layout_y_position_argument = s7.getLong("wei1", 3000);
		long area_aug = s7.getLong("al1", 600);
		final int h = (int) layout_height_argument;
		final int w = (int) layout_width_argument;
		final int y = (int) layout_y_position_argument;
		final int untitled_alpha = (int) area_aug;

		if (h != 3000) {
			window.height = h;
			windowManager.updateViewLayout(view, window);
		}
		// A stored width is applied only when "open1" is "open" or unset. Any other value shrinks
		// the window to 1x1, which also overrides the height set above. The y offset below still
		// applies.
		if (w != 3000) {
			SharedPreferences sw = this.getSharedPreferences("op", this.MODE_PRIVATE);
			final String is = sw.getString("open1", "");
			if (is.equals("open")) {
				window.width = w;
				windowManager.updateViewLayout(view, window);
			}
			else if(is.equals("")) {
				window.width = w;
				windowManager.updateViewLayout(view, window);				
			}
			else {
				window.width = 1;
				window.height = 1;
				windowManager.updateViewLayout(view, window);
			}
		}
		if (y != 3000) {
			window.y = y;
			windowManager.updateViewLayout(view, window);
		}
		// For "al1" the unset sentinel here and in applyLayout is 600, while HeightReceiver uses
		// 3000. ImageView alpha runs from 0 to 255, so the default 50 is about 20% opaque.
		if (untitled_alpha == 600) {
			iv.setAlpha(50);
			windowManager.updateViewLayout(view, window);
		} else {
			iv.setAlpha(untitled_alpha);
			windowManager.updateViewLayout(view, window);
		}
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		view.setOnTouchListener(new TouchListener());
		// Tapping the notification opens HomeActivity.
		PendingIntent p = PendingIntent.getActivity(this, 0, new Intent(this,
				HomeActivity.class), 0);

		NotificationManager nm = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		Notification n = new NotificationCompat.Builder(this)
				.setContentIntent(p).setAutoCancel(false).setPriority(Notification.PRIORITY_MIN)
				.setCategory("msg").setContentText("正在运行……")
				.setContentTitle("边缘任务切换")
				.setSmallIcon(R.drawable.ic_launcher)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher))
				.setWhen(System.currentTimeMillis()).build();
		// FLAG_NO_CLEAR keeps the notification from being swiped away. The fixed id 1 makes each
		// later onStart replace it rather than add another.
		n.flags = Notification.FLAG_NO_CLEAR;
		nm.notify(1, n);
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		this.unregisterReceiver(myBroadcastReceiver);
		this.unregisterReceiver(myBroadcastReceiver1);
		this.unregisterReceiver(heightReceiver);
		this.unregisterReceiver(widthReceiver);
		this.unregisterReceiver(startServiceReceiver);
		// Receivers are unregistered before the view is removed, so no broadcast can touch a
		// detached view.
		windowManager.removeView(view);
		super.onDestroy();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Distances are start minus end, so a positive x means the finger moved left and a
		// positive y means it moved up.
		final float xDistance = e1.getX() - e2.getX();
		final float yDistance = e1.getY() - e2.getY();
		float minDistance = 100;
		float mh = 0;
		// Horizontal checks come first, so a diagonal fling counts as horizontal whenever its x
		// travel exceeds 100. Example: x from 10 to 200 gives xDistance -190, and -190 + 100 < 0,
		// so it runs switchop(0). The velocity tests only require a nonzero speed. A fling shorter
		// than 100 pixels on both axes does nothing.
		if (xDistance - minDistance > mh && Math.abs(velocityX) > mh) {
			// a leftward fling triggers no action
		} else if (xDistance + minDistance < mh && Math.abs(velocityX) > mh) {
			vibrate();
			switchop(0);
		} else if (yDistance - minDistance > mh && Math.abs(velocityY) > mh) {
			vibrate();
			switchop(1);
		} else if (yDistance + minDistance < mh && (Math.abs(velocityY) > mh)) {
			vibrate();
			switchop(2);
		}
		// Returning false leaves the event unconsumed. The action has already run by this point.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * The preference key is the direction digit followed by "1": direction 2 reads "21". Stored
	 * values "1" to "5" choose menu, back, previous app, notification or home.
	 */
	public void switchop(int s) {
		SharedPreferences set = this.getSharedPreferences("op",
				this.MODE_PRIVATE);
		String op = set.getString(s + "1", "");
		if (op.equals("1")) {
			menu();
		} else if (op.equals("2")) {
			back();
		} else if (op.equals("3")) {
			switchToPreviousApp();
		} else if (op.equals("4")) {
			notification();
		} else if (op.equals("5")) {
			home();
		} else if (op.equals("6")) {
			// "6" means no action
		} else {
			// An unset or unknown value falls back to a fixed default per direction: 0 runs
			// switchToPreviousApp, 1 runs menu and 2 runs back.
			if (s == 0) {
				switchToPreviousApp();
			} else if (s == 1) {
				menu();
			} else if (s == 2) {
				back();
			}
		}
	}

	/**
	 * "yici" holds a comma-separated list, and the target is its second entry. An empty string
	 * splits to one element, so it gets the "nothing to switch" toast.
	 */
	public void switchToPreviousApp() {
		SharedPreferences sp = this.getSharedPreferences("yi",
				this.MODE_PRIVATE);
		String sppg = sp.getString("yici", "");
		String[] s = sppg.split(",");
		if (s.length < 2) {
			Toast.makeText(this, "无可切换任务进程……", Toast.LENGTH_SHORT).show();
			return;
		}
		String sp2 = s[1];
		boolean b = true;
		// Entries "home" and "launcher" mark the launcher and are never started.
		b = b & (!sp2.equals("home"));
		b = b & (!sp2.equals("launcher"));
		if (b) {
			try {
				PackageManager pm = getPackageManager();
				Intent intent = new Intent(Intent.ACTION_MAIN)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent = pm.getLaunchIntentForPackage(sp2);
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(this, "任务切换失败……", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "无可切换任务进程……", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * menu, back and notification only send a broadcast with a custom action. No receiver in this
	 * class is registered for those actions.
	 */
	public void menu() {
		Intent intent = new Intent();
		intent.setAction("com.welridor.s.Menu");
		sendBroadcast(intent);
	}

	public void back() {
		Intent intent = new Intent();
		intent.setAction("com.welridor.s.Back");
		sendBroadcast(intent);
	}

	public void notification() {
		Intent intent = new Intent();
		intent.setAction("com.welridor.s.Notificatio");
		sendBroadcast(intent);
	}

	public void home() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// NEW_TASK is required when a Service starts an activity, because it has no task of its
		// own.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	/**
	 * Forwards every touch on the strip to the detector. The detector's return value tells the
	 * view whether the event was consumed.
	 */
	class TouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			return detector.onTouchEvent(event);
		}
	}

	public class MyBroadcastReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// The leading cc is the alpha byte, 204 of 255, so the strip turns about 80% opaque
			// teal. abortBroadcast stops an ordered broadcast from reaching lower-priority
			// receivers.
			ll.setBackgroundColor(Color.parseColor("#cc00796B"));
			abortBroadcast();
		}
	}

	public class MyBroadcastReceiver1 extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// Alpha byte 00 makes the strip fully transparent again.
			ll.setBackgroundColor(Color.parseColor("#00F5F5F5"));// 默认background色
			abortBroadcast();
		}
	}

	/**
	 * Re-reads all four layout preferences and falls back to the default fields when one is unset.
	 * Width goes into the local w and is applied only when "open1" is "open" or unset. Otherwise
	 * the window collapses to 1x1.
	 */
	public class HeightReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			SharedPreferences s7 = XfTest1.this.getSharedPreferences("op",
					XfTest1.this.MODE_PRIVATE);
			long layout_height_argument = s7.getLong("height1", 3000);
			long layout_width_argument1 = s7.getLong("width1", 3000);
			long layout_y_position_argument1 = s7.getLong("wei1", 3000);
			long area_aug1 = s7.getLong("al1", 3000);
			final int h = (int) layout_height_argument;
			int w = (int) layout_width_argument1;
			final int y = (int) layout_y_position_argument1;
			final int untitled_alpha1 = (int) area_aug1;
			if (h == 3000) {
				window.height = height;
			} else {
				window.height = h;
			}
			if (w == 3000) {
				w = width;
			}
			if (y == 3000) {
				window.y = wei;
			} else {
				window.y = y;
			}
			if (untitled_alpha1 == 3000) {
				iv.setAlpha(50);
			} else {
				iv.setAlpha(untitled_alpha1);
			}
			SharedPreferences sw = XfTest1.this.getSharedPreferences("op",
					MODE_PRIVATE);
			String is = sw.getString("open1", "");
			if (is.equals("open")) {
				window.width = w;
			}
			else if(is.equals("")) {
				window.width = w;
			}
			else {
				window.width = 1;
				window.height = 1;
				windowManager.updateViewLayout(view, window);
			}
			// The final updateViewLayout pushes whichever width and height branch ran. In the
			// collapse branch this is a second identical update.
			windowManager.updateViewLayout(view, window);
			abortBroadcast();
		}
	}

	/**
	 * Only consumes its broadcast and changes nothing.
	 */
	public class WidthReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			abortBroadcast();
		}
	}

	/**
	 * Unlike onCreate, an unset preference here resets the value to its default, so clearing a
	 * preference restores the default size. It does not check "open1"; StartServiceReceiver checks
	 * it before calling.
	 */
	public void applyLayout() {
		SharedPreferences s7 = XfTest1.this.getSharedPreferences("op",
				XfTest1.this.MODE_PRIVATE);
		long layout_height_argument1 = s7.getLong("height1", 3000);
		long layout_width_argument1 = s7.getLong("width1", 3000);
		long layout_y_position_argument1 = s7.getLong("wei1", 3000);
		// "al1" uses 600 as its unset value here, so a stored 600 also gives the default alpha of
		// 50.
		long area_aug1 = s7.getLong("al1", 600);
		final int h = (int) layout_height_argument1;
		final int w = (int) layout_width_argument1;
		final int y = (int) layout_y_position_argument1;
		final int untitled_alpha1 = (int) area_aug1;
		if (h == 3000) {
			window.height = height;
			windowManager.updateViewLayout(view, window);
		} else {
			window.height = h;
			windowManager.updateViewLayout(view, window);
		}
		if (w == 3000) {
			window.width = width;
			windowManager.updateViewLayout(view, window);
		} else {
			window.width = w;
			windowManager.updateViewLayout(view, window);
		}
		if (y == 3000) {
			window.y = wei;
			windowManager.updateViewLayout(view, window);
		} else {
			window.y = y;
			windowManager.updateViewLayout(view, window);
		}
		if (untitled_alpha1 == 600) {
			iv.setAlpha(50);
			windowManager.updateViewLayout(view, window);
		} else {
			iv.setAlpha(untitled_alpha1);
			windowManager.updateViewLayout(view, window);
		}
	}

	public class StartServiceReceiver extends BroadcastReceiver {
		@SuppressWarnings("static-access")
		@Override
		public void onReceive(Context context, Intent intent) {
			SharedPreferences sw = XfTest1.this.getSharedPreferences("op",
					MODE_PRIVATE);
			final String is = sw.getString("open1", "");
			// "open" or an unset "open1" re-applies the stored layout. Any other value hides the
			// strip by shrinking it to 1x1.
			if (is.equals("open")) {
				XfTest1.this.applyLayout();
			}
			else if(is.equals("")) {
				XfTest1.this.applyLayout();
			}
			else {
				XfTest1.this.window.width = 1;
				XfTest1.this.window.height = 1;
				XfTest1.this.windowManager.updateViewLayout(view, window);
			}
			abortBroadcast();
		}
	}

	/**
	 * Vibrates for 30 ms when "swit1" is "open" or unset. Any other stored value turns the
	 * feedback off.
	 */
	public void vibrate() {
		SharedPreferences s7 = this.getSharedPreferences("op", this.MODE_PRIVATE);
		String vib1 = s7.getString("swit1", "");
		if (vib1.equals("open")) {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(30);
		}
		else if(vib1.equals("")) {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(30);
		}
	}
}
