/*
 * Builds the settings screen from the private preferences file "op" and writes each later change
 * back to it. onCreateView restores a vibration switch, a service switch and four seek bars, and
 * makes sure the XfTest service runs. It then sends a StartService broadcast, and only after all
 * values are restored does it attach the listeners. Seek bars store their progress and send a
 * "Height" broadcast; the switches store "open" or "fc". Tapping a gesture row opens a six-item
 * action dialog whose choice is stored 1-based under a key equal to the row position.
 */
package com.welridor.app.fragment;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Switch;
import android.widget.TextView;

import com.welridor.s.R;
import com.welridor.s.gesturetool.XfTest;

import java.util.ArrayList;
import java.util.List;

/**
 * Every listener below reaches getActivity(), which returns null once the fragment is detached, so
 * each write assumes an attached fragment.
 */
public class SettingsFragment extends Fragment {

	/**
	 * Each text view shows the matching seek bar's progress as a plain number.
	 */
	private TextView heightText, widthText, weightText, alphaText;

	private SeekBar heightSeek, widthSeek, weightSeek, alphaSeek;

	private Switch vibrationSwitch, serviceSwitch;

	private ListView listView;

	/**
	 * The dialog listeners reuse this list to rebuild the adapter after a choice is saved.
	 */
	private List<String> gestureNames;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment's host adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.b, container, false);
		heightSeek = (SeekBar) rootView.findViewById(R.id.bSeekBar1);
		widthSeek = (SeekBar) rootView.findViewById(R.id.bSeekBar2);
		weightSeek = (SeekBar) rootView.findViewById(R.id.bSeekBar3);
		alphaSeek = (SeekBar) rootView.findViewById(R.id.bSeekBar4);
		heightText = (TextView) rootView.findViewById(R.id.bTextView1);
		widthText = (TextView) rootView.findViewById(R.id.bTextView2);
		weightText = (TextView) rootView.findViewById(R.id.bTextView3);
		alphaText = (TextView) rootView.findViewById(R.id.bTextView4);

		vibrationSwitch = (Switch) rootView.findViewById(R.id.bSwitch1);
		serviceSwitch = (Switch) rootView.findViewById(R.id.bSwitch2);

		listView = (ListView) rootView.findViewById(R.id.bListView1);

		// Progress runs from 0 to these maxima: 1920, 100, 1920 and 255.
		heightSeek.setMax(1920);
		widthSeek.setMax(100);
		weightSeek.setMax(1920);
		alphaSeek.setMax(255);

		// An empty "swit" means nothing has been saved yet, and that case shows the vibration
		// switch on, the same as "open".
		String vibration = getActivity().getSharedPreferences("op", Context.MODE_PRIVATE).getString(
				"swit", "");

		// Any stored value other than "open" or the empty string, such as "fc", leaves the switch
		// off.
		if (vibration.equals("open")) {

			vibrationSwitch.setChecked(true);

		} else if (vibration.equals("")) {

			vibrationSwitch.setChecked(true);

		} else {

			vibrationSwitch.setChecked(false);

		}

		// XfTest is started, if it is not already running, before the StartService broadcast below
		// is sent.
		startse();

		String service = getActivity().getSharedPreferences("op", Context.MODE_PRIVATE).getString(
				"open", "");

		// All three branches send the same StartService broadcast, which carries no extras, so the
		// on or off choice lies only in the stored "open" value.
		if (service.equals("open")) {

			serviceSwitch.setChecked(true);

			Intent it = new Intent();
			it.setAction("com.welridor.s.StartService");
			getActivity().sendBroadcast(it);

		} else if (service.equals("")) {

			serviceSwitch.setChecked(true);

			// On first run nothing is stored, so "open" is saved here to keep later reads off the
			// empty-string path.
			Editor et = getActivity().getSharedPreferences("op",
					Context.MODE_PRIVATE).edit();
			et.putString("open", "open");
			et.commit();

			Intent it = new Intent();
			it.setAction("com.welridor.s.StartService");
			getActivity().sendBroadcast(it);

		} else {

			serviceSwitch.setChecked(false);

			Editor et = getActivity().getSharedPreferences("op",
					Context.MODE_PRIVATE).edit();
			// Any unexpected stored value is rewritten as "fc", so the switch and the stored value
			// agree.
			et.putString("open", "fc");
			et.commit();

			Intent it = new Intent();
			it.setAction("com.welridor.s.StartService");
			getActivity().sendBroadcast(it);

		}

		// 3000 marks a value that was never saved
		int height = (int) getActivity().getSharedPreferences("op", Context.MODE_PRIVATE).getLong(
				"height", 3000);
		// 3000 is above every maximum (1920, 100, 255), so a stored progress can never equal it.
		int width = (int) getActivity().getSharedPreferences("op", Context.MODE_PRIVATE).getLong(
				"width", 3000);
		int weight = (int) getActivity().getSharedPreferences("op", Context.MODE_PRIVATE).getLong(
				"wei", 3000);
		int alpha = (int) getActivity().getSharedPreferences("op", Context.MODE_PRIVATE).getLong(
				"al", 3000);

		// Unsaved values fall back to height 980, width 50, weight 540 and alpha 50; for example,
		// a fresh install shows the first bar at 980.
		if (height == 3000) {
			heightSeek.setProgress(980);
			heightText.setText(980 + "");
		} else {
			heightSeek.setProgress(height);
			heightText.setText(height + "");
		}
		if (width == 3000) {
			widthSeek.setProgress(50);
			widthText.setText(50 + "");
		} else {
			widthSeek.setProgress(width);
			widthText.setText(width + "");
		}
		if (weight == 3000) {
			weightSeek.setProgress(540);
			weightText.setText(540 + "");
		} else {
			weightSeek.setProgress(weight);
			weightText.setText(weight + "");
		}
		if (alpha == 3000) {
			alphaSeek.setProgress(50);
			alphaText.setText(50 + "");
		} else {
			alphaSeek.setProgress(alpha);
			alphaText.setText(alpha + "");
		}

		// Listeners are attached only after the restore above, so those setProgress calls trigger
		// no writes or broadcasts.
		heightSeek.setOnSeekBarChangeListener(new HeightSeekListener());
		widthSeek.setOnSeekBarChangeListener(new WidthSeekListener());
		weightSeek.setOnSeekBarChangeListener(new WeightSeekListener());
		alphaSeek.setOnSeekBarChangeListener(new AlphaSeekListener());

		// As with the seek bars, setChecked above ran before these listeners existed, so restoring
		// the switches writes nothing through them.
		vibrationSwitch.setOnCheckedChangeListener(new VibrationSwitchListener());
		serviceSwitch.setOnCheckedChangeListener(new ServiceSwitchListener());

		// Three rows give item positions 0 to 2, which become the preference keys "0" to "2".
		gestureNames = new ArrayList<String>();
		gestureNames.add("左划");
		gestureNames.add("上划");
		gestureNames.add("下划");
		ListViewAdapter adapter = new ListViewAdapter(gestureNames,
				getActivity());
		listView.setAdapter(adapter);
		// Row taps open the action dialog through ListMenuClickListener.
		listView.setOnItemClickListener(new ListMenuClickListener());
		return rootView;
	}

	/**
	 * Starts XfTest only when no running service has its class name. Calling it again while the
	 * service runs does nothing.
	 */
	public void startse() {
		boolean isServiceRuning = isServiceRunning("com.welridor.s.gesturetool.XfTest");
		if (!isServiceRuning) {
			Intent i = new Intent(getActivity(), XfTest.class);
			getActivity().startService(i);
		}
	}

	/**
	 * Returns true only if the exact fully qualified class name appears among the running
	 * services; a null or empty list gives false.
	 */
	private boolean isServiceRunning(String serviceName) {
		ActivityManager am = (ActivityManager) getActivity()
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for the whole list, so the target is not missed because of a cap.
		List<RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);
		if (serviceList == null || serviceList.size() == 0) {
			return false;
		}
		for (RunningServiceInfo rsi : serviceList) {
			// The match is on the string, so it must stay equal to XfTest's full class name or the
			// check never succeeds.
			if (serviceName.equals(rsi.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Saves the first bar's progress under "height" and announces it.
	 */
	class HeightSeekListener implements OnSeekBarChangeListener{

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			heightText.setText(progress+"");
			
			// onProgressChanged fires on each step of a drag, so every step is committed
			// synchronously, not just the final value.
			Editor et=getActivity().getSharedPreferences("op",Context.MODE_PRIVATE).edit();
			et.putLong("height", progress);
			et.commit();
			
			// All four seek listeners send this same "Height" action; only the preference key
			// differs.
			Intent ir=new Intent();
			ir.setAction("com.welridor.s.Height");
			getActivity().sendBroadcast(ir);		
			
		}


		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {		
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		
	}
	
	class WidthSeekListener implements OnSeekBarChangeListener{

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			widthText.setText(progress+"");
			
			// Width is stored under "width", with a range of 0 to 100.
			Editor et=getActivity().getSharedPreferences("op",Context.MODE_PRIVATE).edit();
			et.putLong("width", progress);
			et.commit();
			
			Intent ir=new Intent();
			ir.setAction("com.welridor.s.Height");
			getActivity().sendBroadcast(ir);		
			
		}


		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {		
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		
	}
	
	class WeightSeekListener implements OnSeekBarChangeListener{

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			weightText.setText(progress+"");
			
			// This bar's value goes under the short key "wei".
			Editor et=getActivity().getSharedPreferences("op",Context.MODE_PRIVATE).edit();
			et.putLong("wei", progress);
			et.commit();
			
			Intent ir=new Intent();
			ir.setAction("com.welridor.s.Height");
			getActivity().sendBroadcast(ir);		
			
		}


		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {		
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		
	}
	
	class AlphaSeekListener implements OnSeekBarChangeListener{

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			alphaText.setText(progress+"");
			
			// Alpha progress, 0 to 255, is stored under "al".
			Editor et=getActivity().getSharedPreferences("op",Context.MODE_PRIVATE).edit();
			et.putLong("al", progress);
			et.commit();
			
			Intent ir=new Intent();
			ir.setAction("com.welridor.s.Height");
			getActivity().sendBroadcast(ir);
		}


		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {		
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		
	}
	
	/**
	 * Stores "open" when checked and "fc" when unchecked. Unlike the service switch, it sends no
	 * broadcast.
	 */
	class VibrationSwitchListener implements OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
					
				Editor et=getActivity().getSharedPreferences("op",Context.MODE_PRIVATE).edit();
				et.putString("swit", "open");
				et.commit(); 
				
			} else {
					
				Editor et=getActivity().getSharedPreferences("op",Context.MODE_PRIVATE).edit();
				et.putString("swit", "fc");
				et.commit(); 	
				
			}

		}
		/**
		 * Saves a dialog choice for one list row. The key is the row position and the value is the
		 * 1-based item index.
		 */
		class GestureActionDialogListener implements DialogInterface.OnClickListener {

			private final int position;

			GestureActionDialogListener(int position) {
				super();
				this.position = position;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (position == 0) {
					Editor et=getActivity().getSharedPreferences("op",Context.MODE_PRIVATE).edit();
					// For example, which 2 on row 0 stores "3" under key "0".
					et.putString("0", (which + 1) + "");
					et.commit();
				}else if(position==1){
					Editor et=getActivity().getSharedPreferences("op",Context.MODE_PRIVATE).edit();
					et.putString("1", (which + 1) + "");
					et.commit();
				}else if(position==2){
					Editor et=getActivity().getSharedPreferences("op",Context.MODE_PRIVATE).edit();
					et.putString("2", (which + 1) + "");
					et.commit();
				}else if(position==3){
					Editor et=getActivity().getSharedPreferences("op",Context.MODE_PRIVATE).edit();
					et.putString("3", (which + 1) + "");
					et.commit();
				}else if(position==4){
					Editor et=getActivity().getSharedPreferences("op",Context.MODE_PRIVATE).edit();
					et.putString("4", (which + 1) + "");
					et.commit();
				}else{
					// Any position above 4, or a negative one, falls through to key "5".
					Editor et=getActivity().getSharedPreferences("op",Context.MODE_PRIVATE).edit();
					et.putString("5", (which + 1) + "");
					et.commit();
				}
				
				// Setting a new adapter on the same list makes the rows rebuild after the choice
				// is saved.
				ListViewAdapter b = new ListViewAdapter(gestureNames,getActivity());
				listView.setAdapter(b);
			}

		}
	}

	/**
	 * Both branches persist the new state under "open" before broadcasting, so the stored value is
	 * already updated when the broadcast goes out.
	 */
	class ServiceSwitchListener implements OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				
				Editor et=getActivity().getSharedPreferences("op",Context.MODE_PRIVATE).edit();
				et.putString("open", "open");
				et.commit(); 
				
				Intent it=new Intent();
				it.setAction("com.welridor.s.StartService");
				getActivity().sendBroadcast(it);				
				
			} else {
				
				Editor et=getActivity().getSharedPreferences("op",Context.MODE_PRIVATE).edit();
				et.putString("open", "fc");
				et.commit(); 
				
				Intent it=new Intent();
				it.setAction("com.welridor.s.StartService");
				getActivity().sendBroadcast(it);				
				
			}
		}
		
		/**
		 * Uses the same position-to-key and which+1 mapping as the other dialog listeners.
		 */
		class ServiceActionDialogListener implements DialogInterface.OnClickListener {

			private final int position;

			ServiceActionDialogListener(int position) {
				super();
				this.position = position;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (position == 0) {
					Editor et=getActivity().getSharedPreferences("op",Context.MODE_PRIVATE).edit();
					et.putString("0", (which + 1) + "");
					et.commit();
				}else if(position==1){
					Editor et=getActivity().getSharedPreferences("op",Context.MODE_PRIVATE).edit();
					et.putString("1", (which + 1) + "");
					et.commit();
				}else if(position==2){
					Editor et=getActivity().getSharedPreferences("op",Context.MODE_PRIVATE).edit();
					et.putString("2", (which + 1) + "");
					et.commit();
				}else if(position==3){
					Editor et=getActivity().getSharedPreferences("op",Context.MODE_PRIVATE).edit();
					et.putString("3", (which + 1) + "");
					et.commit();
				}else if(position==4){
					Editor et=getActivity().getSharedPreferences("op",Context.MODE_PRIVATE).edit();
					et.putString("4", (which + 1) + "");
					et.commit();
				}else{
					Editor et=getActivity().getSharedPreferences("op",Context.MODE_PRIVATE).edit();
					et.putString("5", (which + 1) + "");
					et.commit();
				}
				
				ListViewAdapter b = new ListViewAdapter(gestureNames,getActivity());
				listView.setAdapter(b);
			}

		}
	}

	/**
	 * Shows the six-action dialog for the tapped row, with the same items and mapping as
	 * ListMenuClickListener.
	 */
	class GestureMenuClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// Six items give which 0 to 5, stored as "1" to "6"; the last item, "不设置", stores "6".
			final String[] items = { "最近任务", "返回（Back）", "上一个应用（最近两个）",
					"展开通知栏", "返回桌面", "不设置" };

			Builder builder = new Builder(getActivity());
			builder.setTitle("手势选择");
			// The row position is handed to the dialog listener, since the dialog's callback only
			// receives the item index.
			builder.setItems(items, new GestureMenuDialogListener(position));
			builder.show();
		}

		class GestureMenuDialogListener implements
				DialogInterface.OnClickListener {

			private final int position;

			GestureMenuDialogListener(int position) {
				super();
				this.position = position;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (position == 0) {
					Editor et=getActivity().getSharedPreferences("op",Context.MODE_PRIVATE).edit();
					et.putString("0", (which + 1) + "");
					et.commit();
				}else if(position==1){
					Editor et=getActivity().getSharedPreferences("op",Context.MODE_PRIVATE).edit();
					et.putString("1", (which + 1) + "");
					et.commit();
				}else if(position==2){
					Editor et=getActivity().getSharedPreferences("op",Context.MODE_PRIVATE).edit();
					et.putString("2", (which + 1) + "");
					et.commit();
				}else if(position==3){
					Editor et=getActivity().getSharedPreferences("op",Context.MODE_PRIVATE).edit();
					et.putString("3", (which + 1) + "");
					et.commit();
				}else if(position==4){
					Editor et=getActivity().getSharedPreferences("op",Context.MODE_PRIVATE).edit();
					et.putString("4", (which + 1) + "");
					et.commit();
				}else{
					Editor et=getActivity().getSharedPreferences("op",Context.MODE_PRIVATE).edit();
					et.putString("5", (which + 1) + "");
					et.commit();
				}
				
				ListViewAdapter b = new ListViewAdapter(gestureNames,getActivity());
				listView.setAdapter(b);
			}

		}
	}

	/**
	 * This is the row click listener attached in onCreateView.
	 */
	class ListMenuClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			final String[] items = { "最近任务", "返回（Back）", "上一个应用（最近两个）",
					"展开通知栏", "返回桌面", "不设置" };

			Builder builder = new Builder(getActivity());
			builder.setTitle("手势选择");
			// The dialog closes once an item is picked, and the tapped row's position travels with
			// the new listener.
			builder.setItems(items, new ListMenuDialogListener(position));
			builder.show();
		}

		/**
		 * Writes the chosen action for one row, then refreshes the list.
		 */
		class ListMenuDialogListener implements DialogInterface.OnClickListener {

			private final int position;

			ListMenuDialogListener(int position) {
				super();
				this.position = position;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// the chosen action is stored 1-based under the list position
				if (position == 0) {
					Editor et=getActivity().getSharedPreferences("op",Context.MODE_PRIVATE).edit();
					et.putString("0", (which + 1) + "");
					et.commit();
				}else if(position==1){
					Editor et=getActivity().getSharedPreferences("op",Context.MODE_PRIVATE).edit();
					et.putString("1", (which + 1) + "");
					et.commit();
				}else if(position==2){
					Editor et=getActivity().getSharedPreferences("op",Context.MODE_PRIVATE).edit();
					et.putString("2", (which + 1) + "");
					et.commit();
				}else if(position==3){
					Editor et=getActivity().getSharedPreferences("op",Context.MODE_PRIVATE).edit();
					et.putString("3", (which + 1) + "");
					et.commit();
				}else if(position==4){
					Editor et=getActivity().getSharedPreferences("op",Context.MODE_PRIVATE).edit();
					et.putString("4", (which + 1) + "");
					et.commit();
				}else{
					// Positions outside 0 to 4 share key "5".
					Editor et=getActivity().getSharedPreferences("op",Context.MODE_PRIVATE).edit();
					et.putString("5", (which + 1) + "");
					et.commit();
				}
				
				// A new adapter over the unchanged gestureNames makes the list redraw its rows
				// once the choice is saved.
				ListViewAdapter b = new ListViewAdapter(gestureNames,getActivity());
				listView.setAdapter(b);
			}

		}
	}
}
