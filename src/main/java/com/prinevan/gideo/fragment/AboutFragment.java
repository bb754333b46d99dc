/*
 * Shows the about screen and fills its title with the app name followed by the version string from
 * the string resources.
 */
package com.prinevan.gideo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinevan.gideo.R;
import com.prinevan.gideo.interfaces.StandardEventListener;
import com.prinevan.gideo.interfaces.StandardProcessStructure;

public class AboutFragment extends Fragment implements StandardProcessStructure, StandardEventListener {

	private View contextView;
	private TextView txtTitle;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view must be stored before preProcess, which looks up the title view in it.
		// inProcess then uses that view, so the three calls must stay in this order.
		contextView = inflater.inflate(R.layout.fragment_about, container, false);
		
		preProcess();
		inProcess();
		postProcess();
		
		return contextView;
	}
	
	@Override
	public void preProcess() {
		txtTitle = (TextView) contextView.findViewById(R.id.txt_title);
		
	}
	
	@Override
	public void inProcess() {
		String version = getString(R.string.app_version);
		txtTitle.setText("Gideo v" + version);
		
	}
	
	@Override
	public void postProcess() {
		
	}
	
	/**
	 * Required by StandardEventListener; this screen does nothing with the events it receives.
	 */
	@Override
	public void waterfall(String eventType, Object... params) {
		
	}
	
	private void setViewOnClickListener(View view) {
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				view.getId();
			}
		});
	}

}
