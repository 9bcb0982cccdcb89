/*
 * Shows a dialog offering send, delete or continue for the running timer and reports the choice to
 * the fragment shown in the content container. onAttach finds that fragment and keeps it as the
 * listener. Each button passes its own DialogInterface constant to onSubmit. Cancelling the dialog
 * reports BUTTON_NEUTRAL, the same value as the continue button.
 */
package at.infocom.infotemp.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import at.infocom.infotemp.R;
import at.infocom.infotemp.utils.Log;

/**
 * DialogFragment that lets the user choose whether to send, delete or continue the running timer.
 */
public class TimerOptionsFragmentDialog extends DialogFragment {

	public static final String TAG = TimerOptionsFragmentDialog.class.getSimpleName();

	/**
	 * Implemented by the fragment in R.id.content; choice is BUTTON_POSITIVE for send,
	 * BUTTON_NEGATIVE for delete or BUTTON_NEUTRAL for continue.
	 */
	public interface ITimerOptionListener {
		void onSubmit(int choice);
	}

	private ITimerOptionListener listener;

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		Log.d(TAG, "onAttach()");

		try {

			if (getFragmentManager() != null) {

				// Looks up the fragment in the R.id.content container rather than the activity;
				// when no fragment is there, listener stays null.
				Fragment fragment = getFragmentManager().findFragmentById(R.id.content);

				if (fragment != null) {

					Log.d(TAG, fragment.toString());
					listener = (ITimerOptionListener) fragment;

				} else
					Log.d(TAG, "Fragment not found.");
			}

		} catch (ClassCastException e) {
			// Rethrown with a message naming the interface that the content fragment must
			// implement.
			throw new ClassCastException("The fragment doesn't implement the interface, ITimerOptionListener");
		}
	}

	/**
	 * Creates a new instance of this DialogFragment.
	 *
	 * @return The new instance of this DialogFragment.
	 */
	public static TimerOptionsFragmentDialog newInstance() {
		return new TimerOptionsFragmentDialog();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);

		// A cancel, such as from the back key, counts as continue, so the listener gets a choice
		// even when no button is pressed.
		listener.onSubmit(DialogInterface.BUTTON_NEUTRAL);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Log.d(TAG, " onCreateDialog()");

		// Use the Builder class for convenient dialog construction
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		// Touching outside will not cancel the dialog; the back key still does, and that path
		// reaches onCancel.
		alertDialog.setCanceledOnTouchOutside(false);

		alertDialog.setTitle(getString(R.string.timer_options_title));

		alertDialog.setMessage(getString(R.string.timer_options_message));

		// Send.
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.timer_options_send_button), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onSubmit(DialogInterface.BUTTON_POSITIVE);
			}
		});

		// Delete.
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.timer_options_delete_button), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onSubmit(DialogInterface.BUTTON_NEGATIVE);
			}
		});

		// Continue.
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.timer_options_continue_button), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onSubmit(DialogInterface.BUTTON_NEUTRAL);
			}
		});

		return alertDialog;
	}
}
