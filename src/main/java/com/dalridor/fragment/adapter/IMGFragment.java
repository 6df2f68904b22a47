/*
 * Shows one page as a bare ImageView filled with a background drawable; tapping it opens
 * NewsContent with no extras and a slide-in-from-right transition.
 */
package com.dalridor.fragment.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalridor.NewsContent;
import com.dalridor.R;

public class IMGFragment extends Fragment{
	Drawable background;
	
	/** For the fragment manager, which recreates the page with no arguments. */
	public IMGFragment() {
	}
	
	public IMGFragment(Drawable background) {
		this.background = background;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Runs before onCreateView, so this fixed default drawable replaces whatever the
		// constructor stored and is the background every page shows.
		background = getActivity().getResources().getDrawable(R.drawable.deftopitembg);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView iv = new ImageView(getActivity());
		iv.setBackgroundDrawable(background);
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(),NewsContent.class));
				// Must follow startActivity so the slide animation applies to that launch.
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
			}
		});
		return iv;
	}
}
