/*
 * Builds a single text view that shows the app name followed by the installed version name. If the
 * package lookup fails, the version is left blank.
 */
package com.welridor.app.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welridor.s.R;

/**
 * 关于 page: the app's name and version.
 */
public class DonateFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = (TextView) inflater.inflate(R.layout.about, container, false);
        String version;
        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // On this fallback the text still ends with the space added below, e.g. "name ".
            version = "";
        }
        view.setText(getString(R.string.app_name) + " " + version);
        return view;
    }
}
