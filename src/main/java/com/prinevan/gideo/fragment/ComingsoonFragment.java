/*
 * Shows a placeholder screen, the one DrawerMenu returns for ids it has no case for, and styles
 * its icon text with the FontAwesome font through the shared Util instance.
 */
package com.prinevan.gideo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinevan.gideo.R;
import com.prinevan.gideo.util.Util;

public class ComingsoonFragment extends Fragment {

	private View contextView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contextView = inflater.inflate(R.layout.fragment_coming_soon, container, false);
		TextView txtFaComingSoon = (TextView) contextView.findViewById(R.id.txt_fa_comingsoon);
		// The font is applied again on every onCreateView call because a new view is inflated each
		// time.
		Util.getInstance(getActivity()).setFontAwesome(txtFaComingSoon);
		return contextView;
	}
	
}
