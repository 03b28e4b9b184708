/*
 * Screen where the user turns PIN locking on or off and sets a four-character PIN. The checkbox
 * starts from PinStore.isPinLocked and enables or disables the two entry fields. Nothing is stored
 * until OK, which either validates and saves the PIN through savePin or turns locking off. A
 * successful save, OK with the box unchecked, and Cancel all end by calling onPinComplete on the
 * host activity, so that activity must implement PinListener.
 */
package com.rallenor.callrec;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.rallenor.common.util.KeyboardUtils;

/**
 *
 * Fragment that can be used to configure a PIN for locking.
 */
public class PinCodeFragment extends Fragment implements FragmentMatcher {

	/**
	 * Interface to be called when a user completes PIN entry.
	 */
	public static interface PinListener {
		void onPinComplete();
	}


	EditText pinField;
	EditText pinConfirmField;

	CheckBox pinEnableCheck;

	Button   cancelButton;
	Button   okButton;


	private final PinListener completionListener = null;


	ParentListener parentListener = null;


	public PinCodeFragment() {
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
		View view = inflater.inflate(R.layout.enter_pin_layout, container, false);

        ((RelativeLayout)view.findViewById(R.id.ll_title)).setOnClickListener(backClickListener);


		pinEnableCheck = (CheckBox) view.findViewById(R.id.pin_enable_check);

		boolean isPinLocked = PinStore.isPinLocked(getActivity().getApplicationContext());

		pinEnableCheck.setChecked(isPinLocked);

		pinEnableCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				setPinFieldsEnabled(isChecked); // OK saves the choice, Cancel leaves the PIN as it was
			}
		});


		cancelButton = (Button) view.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(buttonClickListener);

		okButton = (Button) view.findViewById(R.id.ok_button);
		okButton.setOnClickListener(buttonClickListener);


		pinField = (EditText) view.findViewById(R.id.pin);
		pinConfirmField = (EditText) view.findViewById(R.id.pin_confirmation);

		pinConfirmField.setImeOptions(EditorInfo.IME_ACTION_DONE);
		pinConfirmField.setOnEditorActionListener(imeActionListener);

		// The fields start editable only when a PIN is already saved and enabled, which matches
		// the checkbox's starting state.
		pinField.setEnabled(isPinLocked);
		pinConfirmField.setEnabled(isPinLocked);

		return view;
	}

	private void setPinFieldsEnabled(boolean enabled){
		pinField.setEnabled(enabled);
		pinConfirmField.setEnabled(enabled);
	}

	@Override
	public void onResume() {
		super.onResume();

		// pinField is null until onCreateView has run, so this guard avoids touching views that do
		// not exist yet.
		if (this.pinField != null) {
			this.pinField.clearFocus();
			KeyboardUtils.hideKeyboard(getActivity(), this.pinField);
		}
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}


	@Override
	public void onDetach() {
		super.onDetach();
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);



	}


	@Override
	public void setMenuVisibility(final boolean visible) {
		super.setMenuVisibility(visible);

	}


	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Popping with a null name and POP_BACK_STACK_INCLUSIVE clears the whole back stack,
			// not just this fragment.
			getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	};


	TextView.OnEditorActionListener imeActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean stateChanged = false;

			// Only the Done action returns true; every other action returns false, so the
			// framework's default handling still runs.
			switch (actionId) {
				// done action has been hit, consume it
				case EditorInfo.IME_ACTION_DONE:
					stateChanged = true;
					getActivity();
					break;
			}


			// Swallow the done action by returning true
			return stateChanged;
		}
	};


	/**
	 * Validates both fields and, only if they pass, stores the PIN as enabled, notifies the host
	 * and hides the keyboard. It returns false before the view exists, and on any validation
	 * error, with an error set on the field that failed.
	 */
	public boolean savePin() {
		if (pinField == null || pinConfirmField == null) return false;

		Context context = CallRecorderApp.getInstance();


		EditText focusView = null;

		String pin             = pinField.getText().toString();
		String pinConfirmation = pinConfirmField.getText().toString();

		// Together the two length checks require exactly 4 characters, so "123" and "12345" both
		// fail here.
		if (TextUtils.isEmpty(pin) || !(pin.length() >= 4) || !(pin.length() <= 4)) {
			focusView = pinField;
			focusView.setError(context.getString(R.string.pin_warning));
			focusView.requestFocus();
			return false;
		}

		// On either confirmation failure the confirmation is cleared so the user types it again,
		// while the first PIN is kept.
		if (TextUtils.isEmpty(pinConfirmation)) {
			focusView = pinConfirmField;
			focusView.setError(context.getString(R.string.pin_confirmation_warning));

			// Clear the confirmation field
			pinConfirmField.setText("");
			pinConfirmField.requestFocus();
			return false;
		} else if (! TextUtils.equals(pin, pinConfirmation)) {
			focusView = pinConfirmField;
			focusView.setError(context.getString(R.string.pin_match_warning));

			// Clear the confirmation field
			pinConfirmField.setText("");
			pinConfirmField.requestFocus();
			return false;
		}

		PinStore.savePin(context, true, pin);
		finishPinEntry();
		KeyboardUtils.hideKeyboard(getActivity().getApplicationContext(), pinConfirmField);
		return true;
	}


	/**
	 * Casts the host activity, so this throws ClassCastException when the activity does not
	 * implement PinListener.
	 */
	private void finishPinEntry() {
		((PinListener)getActivity()).onPinComplete();
	}


	View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();

			switch (id) {
				case R.id.ok_button:
                    // Unchecked turns locking off without touching the stored PIN string;
                    // isPinLocked then reports false because the enabled flag is off.
                    if(pinEnableCheck.isChecked())
                        savePin();
					else {
						PinStore.setPinEnabled(getActivity().getApplicationContext(), false);
						finishPinEntry();
					}
					break;

				// Cancel stores nothing, so any change to the checkbox or the fields is discarded.
				case R.id.cancel_button:
					finishPinEntry();
					break;
			}
		}
	};


	@Override
	public boolean matches(Fragment otherFragment) {
		// Any PinCodeFragment matches any other, whatever its field values. Null fails instanceof
		// and gives false.
		return (otherFragment instanceof PinCodeFragment);
	}

}
