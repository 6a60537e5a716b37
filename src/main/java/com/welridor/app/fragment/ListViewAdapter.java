/*
 * Fills a list whose rows each show a label from the supplied list next to the name of the action
 * stored for that row's position. The action code is read from the private "op" preferences under
 * the position number as text, and codes "1" to "6" map to recent tasks, back, previous app,
 * expand notification shade, go to home screen and not set. When no known code is stored, position
 * 0 shows previous app, position 1 shows recent tasks and any later position shows back.
 */
package com.welridor.app.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welridor.s.R;

import java.util.List;

public class ListViewAdapter extends BaseAdapter {
    private List<String> items;
    private Context context;
    public ListViewAdapter(List<String> items,Context context)
    {
        this.items=items;
        this.context=context;
    }
    @Override
    public int getCount() {
        // The row count is the size of the list passed to the constructor.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new down_item row without a parent.
        View v= LayoutInflater.from(context).inflate(R.layout.down_item,null);
        final TextView tv1=(TextView)v.findViewById(R.id.downitemTextView1);
        TextView tv2=(TextView)v.findViewById(R.id.downitemTextView2);
        tv1.setText(items.get(position));
        SharedPreferences shafen = context.getSharedPreferences("op",Context.MODE_PRIVATE);
        // The key is the bare position, so position 2 reads key "2". A missing key returns "",
        // which matches no code and falls through to the position defaults.
        String str=shafen.getString(position+"","");
        if(str.equals("1")){
            tv2.setText("最近任务");
        }else if(str.equals("2")){
            tv2.setText("返回");

        }else if(str.equals("3")){
            tv2.setText("上一个应用");

        }else if(str.equals("4")){
            tv2.setText("展开通知栏");

        }else if(str.equals("5")){
            tv2.setText("返回桌面");

        }else if(str.equals("6")){
            tv2.setText("不设置");

        }
        else if(position==0){
            tv2.setText("上一个应用");

        }else if(position==1){
            tv2.setText("最近任务");

        }else{
            tv2.setText("返回");

        }


        return v;
    }


}
