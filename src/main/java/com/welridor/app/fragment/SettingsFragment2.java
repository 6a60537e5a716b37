/*
 * Backs a settings screen with the SharedPreferences file "op". onCreateView restores two switches
 * and four sliders from stored values and makes sure the XfTest1 service is running. It then
 * broadcasts the service on/off action. Restoring happens before the listeners are attached, so it
 * triggers no writes or broadcasts. After that, each slider or switch change is committed at once.
 * Slider changes also broadcast the action "com.welridor.s.Height1", and service changes broadcast
 * "com.welridor.s.StartService1", so receivers can reread the stored values. Tapping a gesture row
 * opens a six-item dialog and stores the chosen action under a key built from the row position.
 */
package com.welridor.app.fragment;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.welridor.s.R;
import com.welridor.s.gesturetool.XfTest1;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment2 extends Fragment {

	private SeekBar heightSeek, widthSeek, weightSeek, alphaSeek;
	private TextView heightText, widthText, weightText, alphaText;
	private Switch vibrationSwitch, serviceSwitch;
	private ListView gestureList;
	/**
	 * Kept as a field so the dialog callbacks can rebuild the list adapter after a choice.
	 */
	private List<String> gestureNames;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.d, container, false);

		heightSeek = (SeekBar) view.findViewById(R.id.bSeekBar1);
		widthSeek = (SeekBar) view.findViewById(R.id.bSeekBar2);
		weightSeek = (SeekBar) view.findViewById(R.id.bSeekBar3);
		alphaSeek = (SeekBar) view.findViewById(R.id.bSeekBar4);

		heightText = (TextView) view.findViewById(R.id.bTextView1);
		widthText = (TextView) view.findViewById(R.id.bTextView2);
		weightText = (TextView) view.findViewById(R.id.bTextView3);
		alphaText = (TextView) view.findViewById(R.id.bTextView4);
		
		vibrationSwitch = (Switch) view.findViewById(R.id.bSwitch1);
		serviceSwitch = (Switch)view.findViewById(R.id.bSwitch2);
		
		gestureList = (ListView) view.findViewById(R.id.bListView1);

		// Height and weight run 0 to 1920, width 0 to 100 and alpha 0 to 255. Stored values come
		// from these bars' progress, so they stay within these bounds.
		heightSeek.setMax(1920);
		widthSeek.setMax(100);
		weightSeek.setMax(1920);
		alphaSeek.setMax(255);

		ScrollView scroll = (ScrollView) view.findViewById(R.id.bScrollView);
		// Starts the settings scroll view at its top.
		scroll.scrollTo(0, 0);
		
		// An empty string means "swit1" was never written, so vibration defaults to on. "open"
		// also means on, and any other value means off ("fc" is what the listener writes).
		String switch1 = getActivity().getSharedPreferences("op", Context.MODE_PRIVATE).getString("swit1", "");
		if(switch1.equals("open")){
			vibrationSwitch.setChecked(true);
		}else if(switch1.equals("")){
			vibrationSwitch.setChecked(true);
		}else{
			vibrationSwitch.setChecked(false);
		}
		
		// Called before the state broadcast below, so XfTest1 is asked to start before any
		// receiver reacts to "open1".
		startse();

		//服务开启关闭状态
		String service1 = getActivity().getSharedPreferences("op", Context.MODE_PRIVATE).getString("open1", "");
		// Every branch sends the same StartService1 action, so the receiver has to read "open1" to
		// tell on from off. On first launch the empty value is saved as "open" (service on by
		// default); any other value is rewritten as "fc".
		if (service1.equals("open")) {
			serviceSwitch.setChecked(true);
			Intent intent = new Intent();
			intent.setAction("com.welridor.s.StartService1");
			getActivity().sendBroadcast(intent);
		} else if(service1.equals("")) {
			serviceSwitch.setChecked(true);
			getActivity().getSharedPreferences("op", Context.MODE_PRIVATE)
					.edit().putString("open1", "open").commit();
			Intent intent = new Intent();
			intent.setAction("com.welridor.s.StartService1");
			getActivity().sendBroadcast(intent);
		}else{
			serviceSwitch.setChecked(false);
			getActivity().getSharedPreferences("op", Context.MODE_PRIVATE)
					.edit().putString("open1", "fc").commit();
			Intent intent = new Intent();
			intent.setAction("com.welridor.s.StartService1");
			getActivity().sendBroadcast(intent);
		}

		// 从存储取值赋给调节条
		int miheight = (int) getActivity().getSharedPreferences("op", Context.MODE_PRIVATE)
				.getLong("height1", 3000);
		int miwidth = (int) getActivity().getSharedPreferences("op", Context.MODE_PRIVATE)
				.getLong("width1", 3000);
		int miweight = (int) getActivity().getSharedPreferences("op", Context.MODE_PRIVATE)
				.getLong("wei1", 3000);
		int mialpha = (int) getActivity().getSharedPreferences("op", Context.MODE_PRIVATE)
				.getLong("al1", 3000);
		// On a first launch the bars show height 980, width 50, weight 540 and alpha 50. These
		// defaults are not persisted until the user moves a bar.
		if (miheight == 3000) {
			heightSeek.setProgress(980);
			heightText.setText(980 + "");
		} else {
			heightSeek.setProgress(miheight);
			heightText.setText(miheight + "");
		}
		if (miwidth == 3000) {
			widthSeek.setProgress(50);
			widthText.setText(50 + "");
		} else {
			widthSeek.setProgress(miwidth);
			widthText.setText(miwidth + "");
		}
		if (miweight == 3000) {
			weightSeek.setProgress(540);
			weightText.setText(540 + "");
		} else {
			weightSeek.setProgress(miweight);
			weightText.setText(miweight + "");
		}
		if (mialpha == 3000) {
			alphaSeek.setProgress(50);
			alphaText.setText(50 + "");
		} else {
			alphaSeek.setProgress(mialpha);
			alphaText.setText(mialpha + "");
		}

		// 绑定监听器
		heightSeek.setOnSeekBarChangeListener(new HeightSeekListener());
		widthSeek.setOnSeekBarChangeListener(new WidthSeekListener());
		weightSeek.setOnSeekBarChangeListener(new WeightSeekListener());
		alphaSeek.setOnSeekBarChangeListener(new AlphaSeekListener());
		vibrationSwitch.setOnCheckedChangeListener(new VibrationSwitchListener());
		serviceSwitch.setOnCheckedChangeListener(new ServiceSwitchListener());

		// The row order sets the position passed to the dialog: 0 is 右划, 1 is 上划, 2 is 下划. Those
		// positions select keys "01", "11" and "21".
		gestureNames = new ArrayList<String>();
		gestureNames.add("右划");
		gestureNames.add("上划");
		gestureNames.add("下划");

		ListViewAdapter1 adapter = new ListViewAdapter1(gestureNames,
				getActivity());
		gestureList.setAdapter(adapter);
		gestureList.setOnItemClickListener(new GestureItemClickListener());

		return view;
	}

	// Seekbar内部类，一个seekbar对应一个监听器
	class HeightSeekListener implements SeekBar.OnSeekBarChangeListener {

		/**
		 * Runs for every progress step, whether from a drag or from code, so one drag produces
		 * many commits and broadcasts. Each value is committed before the broadcast, so a receiver
		 * reading "height1" sees the new value.
		 */
		@Override
		public void onProgressChanged(SeekBar hSeekBar, int progress,
				boolean fromUser) {
			heightText.setText(progress + "");
			getActivity().getSharedPreferences("op", Context.MODE_PRIVATE)
					.edit().putLong("height1", progress).commit();
			Intent intent = new Intent();
			intent.setAction("com.welridor.s.Height1");
			getActivity().sendBroadcast(intent);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

	}

	class WidthSeekListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar hSeekBar, int progress,
				boolean fromUser) {
			widthText.setText(progress + "");
			getActivity().getSharedPreferences("op", Context.MODE_PRIVATE)
					.edit().putLong("width1", progress).commit();
			Intent intent = new Intent();
			// Width, weight and alpha send the same Height1 action as height, so the intent does
			// not say which value changed; a receiver has to reread all four keys.
			intent.setAction("com.welridor.s.Height1");
			getActivity().sendBroadcast(intent);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

	}

	class WeightSeekListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar hSeekBar, int progress,
				boolean fromUser) {
			weightText.setText(progress + "");
			getActivity().getSharedPreferences("op", Context.MODE_PRIVATE)
					.edit().putLong("wei1", progress).commit();
			Intent intent = new Intent();
			intent.setAction("com.welridor.s.Height1");
			getActivity().sendBroadcast(intent);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

	}

	class AlphaSeekListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar hSeekBar, int progress,
				boolean fromUser) {
			alphaText.setText(progress + "");
			getActivity().getSharedPreferences("op", Context.MODE_PRIVATE)
					.edit().putLong("al1", progress).commit();
			Intent intent = new Intent();
			intent.setAction("com.welridor.s.Height1");
			getActivity().sendBroadcast(intent);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

	}
	
	class VibrationSwitchListener implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton hSwitch, boolean isChecked) {
			if(isChecked){
				getActivity().getSharedPreferences("op", Context.MODE_PRIVATE)
				.edit().putString("swit1", "open").commit();
			}else{
				getActivity().getSharedPreferences("op", Context.MODE_PRIVATE)
				.edit().putString("swit1", "fc").commit();
			}	
		}
		
	}
	
	class ServiceSwitchListener implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton hSwitch, boolean isChecked) {
			if (isChecked) {
				getActivity().getSharedPreferences("op", Context.MODE_PRIVATE)
						.edit().putString("open1", "open").commit();
				Intent intent = new Intent();
				intent.setAction("com.welridor.s.StartService1");
				getActivity().sendBroadcast(intent);
			} else {
				getActivity().getSharedPreferences("op", Context.MODE_PRIVATE)
						.edit().putString("open1", "fc").commit();
				Intent intent = new Intent();
				intent.setAction("com.welridor.s.StartService1");
				getActivity().sendBroadcast(intent);
			}
		}
		
	}

	class GestureItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Copied into a final local so the dialog listener created below can keep the tapped
			// row.
			final int listPosition = position;
			// The dialog index `which` runs from 0 to 5 and is stored as which + 1, giving "1" to
			// "6". For example, tapping row 1 and choosing 返回桌面 (which = 4) stores "5" under key
			// "11".
			String[] items = { "最近任务", "返回（Back）", "上一个应用（最近两个）",
					"展开通知栏", "返回桌面", "不设置" };
			AlertDialog.Builder iBuilder = new AlertDialog.Builder(
					getActivity());

			iBuilder.setTitle("手势选择");
			iBuilder.setItems(items, new GestureChoiceDialogListener(
					listPosition));
			iBuilder.show();
		}

		class GestureChoiceDialogListener implements
				DialogInterface.OnClickListener {
			private final int listPosition;

			GestureChoiceDialogListener(int p) {
				listPosition = p;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The key is the row position followed by "1". Any position above 4 falls into the
				// last branch and writes "51".
				if (listPosition == 0) {
					getActivity()
							.getSharedPreferences("op", Context.MODE_PRIVATE)
							.edit().putString("01", (which + 1) + "").commit();
				} else if (listPosition == 1) {
					getActivity()
							.getSharedPreferences("op", Context.MODE_PRIVATE)
							.edit().putString("11", (which + 1) + "").commit();
				} else if (listPosition == 2) {
					getActivity()
							.getSharedPreferences("op", Context.MODE_PRIVATE)
							.edit().putString("21", (which + 1) + "").commit();
				} else if (listPosition == 3) {
					getActivity()
							.getSharedPreferences("op", Context.MODE_PRIVATE)
							.edit().putString("31", (which + 1) + "").commit();
				} else if (listPosition == 4) {
					getActivity()
							.getSharedPreferences("op", Context.MODE_PRIVATE)
							.edit().putString("41", (which + 1) + "").commit();
				} else {
					getActivity()
							.getSharedPreferences("op", Context.MODE_PRIVATE)
							.edit().putString("51", (which + 1) + "").commit();
				}
				// Setting a fresh adapter forces the list to rebuild its rows after the new choice
				// has been committed.
				ListViewAdapter1 adapter = new ListViewAdapter1(gestureNames,
						getActivity());
				gestureList.setAdapter(adapter);
			}

		}
	}

	/**
	 * Shows the same six-item dialog and uses the same key mapping as GestureItemClickListener.
	 */
	class GestureChoiceItemListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			final int listPosition = position;
			String[] items = { "最近任务", "返回（Back）", "上一个应用（最近两个）",
					"展开通知栏", "返回桌面", "不设置" };
			AlertDialog.Builder iBuilder = new AlertDialog.Builder(
					getActivity());

			iBuilder.setTitle("手势选择");
			iBuilder.setItems(items, new GestureChoiceClickListener(listPosition));
			iBuilder.show();
		}

		class GestureChoiceClickListener implements
				DialogInterface.OnClickListener {
			private final int gestureIndex;
			GestureChoiceClickListener(int ii) {
				gestureIndex = ii;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (gestureIndex == 0) {
					getActivity()
							.getSharedPreferences("op", Context.MODE_PRIVATE)
							.edit().putString("01", (which + 1) + "").commit();
				} else if (gestureIndex == 1) {
					getActivity()
							.getSharedPreferences("op", Context.MODE_PRIVATE)
							.edit().putString("11", (which + 1) + "").commit();
				} else if (gestureIndex == 2) {
					getActivity()
							.getSharedPreferences("op", Context.MODE_PRIVATE)
							.edit().putString("21", (which + 1) + "").commit();
				} else if (gestureIndex == 3) {
					getActivity()
							.getSharedPreferences("op", Context.MODE_PRIVATE)
							.edit().putString("31", (which + 1) + "").commit();
				} else if (gestureIndex == 4) {
					getActivity()
							.getSharedPreferences("op", Context.MODE_PRIVATE)
							.edit().putString("41", (which + 1) + "").commit();
				} else {
					getActivity()
							.getSharedPreferences("op", Context.MODE_PRIVATE)
							.edit().putString("51", (which + 1) + "").commit();
				}
				ListViewAdapter1 adapter = new ListViewAdapter1(gestureNames,
						getActivity());
				gestureList.setAdapter(adapter);
			}

		}
	}

	/**
	 * Starts XfTest1 only when no running service has that class name.
	 */
	public void startse() {
		// Matches the fully qualified class name of the XfTest1 service, not its process or
		// package name.
		boolean serviceRunning = isServiceRunning("com.welridor.s.gesturetool.XfTest1");
		if (!serviceRunning) {
			// Uses an explicit intent, so only XfTest1 is started. If it is already running, no
			// start call is made.
			Intent i = new Intent(getActivity(), XfTest1.class);
			getActivity().startService(i);
		}
	}

	private boolean isServiceRunning(String serviceName) {
		boolean isRunning = false;
		ActivityManager am = (ActivityManager) getActivity()
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, so the check is not limited to the
		// first few entries. A null or empty list is treated as "not running".
		List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);
		if ((serviceList == null) || (serviceList.size() == 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			// Stops at the first entry whose class name matches. Only the class name is compared,
			// so a service of the same name in another app would also count as running.
			if (serviceName.equals(serviceList.get(i).service.getClassName())) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
