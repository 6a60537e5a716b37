/*
 * Fragment whose inflated layout has one title button, and each tap on it shows a long toast over
 * the hosting activity.
 */
package com.welridor.s;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

public class TitleBarFragment extends Fragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.a, container, false);
        ((Button) view.findViewById(R.id.action_bar_title)).setOnClickListener(new TitleBarClickListener());
        return view;
    }

    class TitleBarClickListener implements View.OnClickListener {
        public void onClick(View view) {
            // getActivity() supplies the context here; it is only non-null while the fragment is
            // attached.
            Toast.makeText(getActivity(), "", Toast.LENGTH_LONG).show();
        }
    }
}
