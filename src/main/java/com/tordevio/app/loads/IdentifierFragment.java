/*
 * Fragment that shows one label and value pair. create stores both strings in the arguments,
 * onCreate reads them back, and onCreateView writes them into the inflated layout through
 * Presenter's setText.
 */
package com.tordevio.app.loads;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordevio.app.Presenter;
import com.tordevio.app.R;

public class IdentifierFragment extends Fragment {
	
	private static final String ARG_IDENTIFIER_LABEL = "identifier-label";
	private static final String ARG_IDENTIFIER_VALUE = "identifier-value";

	private String mIdentifierLabel;
	private String mIdentifierValue;
	
	public static IdentifierFragment create(
			final String idLabel,
			final String idValue) {
		final IdentifierFragment fragment = new IdentifierFragment();
		
		final Bundle args = new Bundle();
		args.putString(ARG_IDENTIFIER_LABEL, idLabel);
		args.putString(ARG_IDENTIFIER_VALUE, idValue);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * The framework recreates the fragment through this constructor, and the values come back from
	 * the arguments.
	 */
	public IdentifierFragment() {
		// Stub
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments, both strings stay null and are passed to the Presenter as null.
		if (getArguments() != null) {
			mIdentifierLabel = getArguments().getString(ARG_IDENTIFIER_LABEL);
			mIdentifierValue = getArguments().getString(ARG_IDENTIFIER_VALUE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_load_identifier, container, false);
		
		final Presenter p = new Presenter(view);
		p.setText(R.id.label_identifier, mIdentifierLabel);
		p.setText(R.id.value_identifier, mIdentifierValue);
		
		return view;
	}
	
}
