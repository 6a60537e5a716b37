/*
 * Inflates a permissions page with two buttons. One opens the system accessibility settings and
 * shows a long toast telling the user which service to tick. The other opens this app's details
 * page in system settings. Both hand off to other screens through the fragment's startActivity.
 */
package com.welridor.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.welridor.s.R;

/**
 * 权限 page: where the user switches on the bars' accessibility service and allows this app's
 * floating windows.
 */
public class MainFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.permission, container, false);
        view.findViewById(R.id.permissionButton1).setOnClickListener(new AccessibilityClickListener());
        view.findViewById(R.id.permissionButton2).setOnClickListener(new AppSettingsClickListener());
        return view;
    }

    class AccessibilityClickListener implements View.OnClickListener {
        public void onClick(View view) {
            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            // The toast is queued just after the settings screen is launched, so it acts as a hint
            // over that screen.
            Toast.makeText(getActivity(), "请找到边缘任务切换，勾选服务……", Toast.LENGTH_LONG).show();
        }
    }

    class AppSettingsClickListener implements View.OnClickListener {
        public void onClick(View view) {
            // The package URI built from this app's own package name selects which details page
            // opens.
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getActivity().getPackageName(), null)));
        }
    }
}
