/*
 * Keeps a small overlay view on the right edge of the screen and turns flings on it into actions.
 * A leftward fling launches the package stored in the "yi" preferences, and an upward or downward
 * fling vibrates and broadcasts a Menu or Back action. onCreate builds the gesture detector and
 * adds the view. onStart attaches the touch listener that feeds touches to the detector and posts
 * a persistent notification. onDestroy removes the view. Flings reach onFling only after onStart
 * has attached the listener.
 */
package com.welridor.s;

import adrt.ADRTLogCatReader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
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
import android.widget.Toast;

//此类为悬浮窗口的服务功能，主要是处理悬浮窗口的手势功能，并发送广播
public class XfTest extends Service  implements GestureDetector.OnGestureListener {

	private View view;  //  悬浮窗口的显示界面对象

	private int enabled = 1;

	private WindowManager windowManager;  //  用来添加悬浮窗口

	private WindowManager.LayoutParams window;  //  窗口布局参数

	/**
	 * Created in onCreate and read by TouchListener, so touches delivered before onCreate finishes
	 * would find it null.
	 */
	GestureDetector detector;   //  系统提供的手势处理对象
	
	//  创建时会调用
	public void onCreate() {
		ADRTLogCatReader.onContext(this, "com.hide.ui");
		// The service is both the context and the listener, so the detector reports flings back to
		// onFling below.
		this.detector = new GestureDetector(this, this);  //  设置手势处理
		this.view = LayoutInflater.from(this).inflate(R.layout.gesture, null);  //  设置显示的布局内容
		
		this.windowManager = ((WindowManager)getSystemService(Context.WINDOW_SERVICE));  //  获取系统级别的窗口
		
		this.window = new WindowManager.LayoutParams();  //  窗口控制管理对象
		
		this.window.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;  //  设置为系统级别窗口
		
		this.window.format = PixelFormat.RGBA_8888;  
		
		this.window.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;  //  不获取焦点
		
		this.window.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;  //  窗口位置
		
		// With right and vertical-centre gravity, zero offsets keep the view flush against the
		// right edge at mid-height.
		this.window.x = 0;
		
		this.window.y = 0;
		
		this.window.width = WindowManager.LayoutParams.WRAP_CONTENT;
		
		this.window.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		// The view is added once per service instance, and onDestroy removes it again.
		this.windowManager.addView(this.view, this.window);
		super.onCreate();
	}

	//  服务启动时会调用
	public void onStart(Intent myintent, int startId) {
		// Set here rather than in onCreate, so gestures work only once the service has been
		// started.
		this.view.setOnTouchListener(new TouchListener());
		
		Intent notificationIntent = new Intent(this, MainActivity.class);
		
		//  点击通知时打开主界面
		PendingIntent pIntent = PendingIntent.getActivity(this, 0,  
				notificationIntent, 0);  
		
		NotificationManager manager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		
		//  常驻通知，使悬浮窗口服务保持运行
		Notification not  = new NotificationCompat.Builder(this)
		.setContentIntent(pIntent)  
		.setAutoCancel(false)
		.setDefaults(Notification.DEFAULT_ALL)  
		.setPriority(Notification.PRIORITY_MIN)  
		.setCategory(Notification.CATEGORY_MESSAGE)  
		.setContentText("正在运行……")  
		.setContentTitle("边缘任务切换")  
		.setSmallIcon(R.drawable.ic_launcher)    
		.setLargeIcon(BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher))       
		.setWhen(System.currentTimeMillis()).build();
		
		// Plain assignment replaces every flag the builder set, leaving only the no-clear flag.
		not.flags = Notification.FLAG_NO_CLEAR;  //  此通知不可清除
		
		// A fixed id of 1 means each repeated start replaces the same notification instead of
		// adding another.
		manager.notify(1, not);  
		super.onStart(myintent, startId);
	}

	//  服务销毁时移除悬浮窗口
	public void onDestroy() {
		// Pairs with the addView in onCreate, so the overlay does not outlive the service.
		this.windowManager.removeView(this.view);
		super.onDestroy();
	}

	//  下面是关于屏幕滑动事件的方法操作处理
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {     // 滑动事件
		
		// Distances are in pixels of the overlay's own coordinates; with a zero velocity minimum,
		// any fling longer than 100 px in a direction qualifies.
		float xMIN = 100;
		float vXMIN = 0;
	
		
		float yMIN = 100;
		float vYMIN = 0;
		

		float e1X = e1.getX();
		float e2X = e2.getX();
		
		float e1Y = e1.getY();
		float e2Y = e2.getY();
	
		 // Horizontal branches are tested first, so a diagonal fling from (300,400) to (150,250)
		 // moves 150 px on both axes and counts as a leftward fling, not an upward one.
		 if ((e1X - e2X) > xMIN && Math.abs(velocityX) > vXMIN) {  // 从右向左滑动
			  Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			  vibrator.vibrate(30);  //  震动
			  // Field 1 is the package to launch. Until the accessibility service has recorded an
			  // app, the default names home, so there is nothing to switch to.
			  String yici = getSharedPreferences("yi", MODE_PRIVATE).getString("yici", "home,home");
			  // For a stored value "x,com.example.app", index 1 gives the package to launch.
			  String yici1 = yici.split(",")[1];
			  String yici0 = yici.split(",")[0]; 
			  if (yici1.equals("home") | yici1.equals("launcher")) {
				
				 Toast.makeText(this, "无可切换任务进程……", Toast.LENGTH_SHORT).show();
			} else {
				try {
					
					PackageManager pm = getPackageManager();
					
					Intent intent = new Intent(Intent.ACTION_MAIN)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					  // Asks the package manager for the app's launcher entry; any failure here or
					  // in startActivity falls through to the failure toast.
					  Intent in=pm.getLaunchIntentForPackage(yici1);
					  startActivity(in);
				} catch (Exception e) {
					
					Toast.makeText(this, "任务切换失败……", Toast.LENGTH_SHORT).show();
					
				}
				
			  }
		 }
		 else if ((e2X - e1X) > xMIN && Math.abs(velocityX) > vXMIN) {  // 从左向右滑动，不做处理

		 }
		   else if ((e1Y - e2Y) > yMIN && Math.abs(velocityY) > vYMIN) {  // 向上滑动，发送菜单广播
			  Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			  vibrator.vibrate(30);
			  // An implicit broadcast with only an action set, so any receiver registered for
			  // "com.welridor.s.Menu" gets it.
			  Intent intent = new Intent();   
              intent.setAction("com.welridor.s.Menu");
              sendBroadcast(intent);
			 
		 }
		
		   else if ((e2Y - e1Y) > yMIN && Math.abs(velocityY) > vYMIN) {  // 向下滑动，发送返回广播
			    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			    vibrator.vibrate(30);
			  // Same pattern as the upward case, but with the Back action.
			  Intent intent = new Intent();   
              intent.setAction("com.welridor.s.Back");
              sendBroadcast(intent);
			 
		 }
		
	 // Every branch returns false, so the detector never reports the fling as consumed.
	 return false;
		  
	}

	@Override
	public boolean onDown(MotionEvent e) {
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

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	class TouchListener implements View.OnTouchListener {

		public boolean onTouch(View v, MotionEvent event) {
		
			// Every touch on the overlay goes through the detector, which calls onFling when it
			// recognises a fling.
			return detector.onTouchEvent(event);
		
		}
	}
}
