/*
 * Shows an indeterminate ProgressDialog whose title, message and cancelability come from the
 * arguments set by newInstance, so they survive re-creation of the fragment.
 */
package com.rallenor.callrec;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 *
 * Simple progress dialog that just shows an indeterminate progress
 * bar and a message, optionally cancelable.
 */
public class ProgressDialogFragment extends DialogFragment {


	public static ProgressDialogFragment newInstance(int title, int message, boolean cancelable) {
		ProgressDialogFragment fragment = new ProgressDialogFragment();
		Bundle args = new Bundle();
		args.putInt("title", title);
		args.putInt("message", message);
		args.putBoolean("cancelable", cancelable);
		fragment.setArguments(args);
		return fragment;
	}

	public ProgressDialogFragment() {
		// Required empty public constructor
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		int title = getArguments().getInt("title");
		int message = getArguments().getInt("message");
		boolean cancelable = getArguments().getBoolean("cancelable");

		ProgressDialog dialog = new ProgressDialog(getActivity());
		// A title id of 0 or less means the dialog has no title. The message id is always
		// resolved, so it must name a string resource.
		if(title > 0)
			dialog.setTitle(title);

		dialog.setMessage(getString(message));
		dialog.setIndeterminate(true);
		dialog.setCancelable(cancelable);

		// DialogFragment applies its own flag to the dialog, so it must match the dialog's
		// setting.
		this.setCancelable(cancelable);


		return dialog;
	}


}
