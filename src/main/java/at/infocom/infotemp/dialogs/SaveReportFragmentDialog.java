/*
 * Shows a warning dialog with two buttons and reports the user's choice to the fragment shown in
 * the content container. onAttach finds that fragment and keeps it as the listener. Each button
 * click passes its own DialogInterface constant to onSaveReportSubmit: BUTTON_POSITIVE for the
 * send-again button and BUTTON_NEGATIVE for the save-request button.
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
 * DialogFragment that asks whether a report should be sent again or saved as a request.
 */
public class SaveReportFragmentDialog extends DialogFragment {

	public static final String TAG = SaveReportFragmentDialog.class.getSimpleName();

	/**
	 * Implemented by the fragment in R.id.content; choice is the DialogInterface button constant
	 * of the clicked button.
	 */
	public interface ISaveReportListener {
		public void onSaveReportSubmit(int choice);
	}

	private ISaveReportListener listener;

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		try {

			if (getFragmentManager() != null) {

				// The listener is the fragment currently in the R.id.content container, not the
				// hosting activity; if no fragment is found there, listener stays null.
				Fragment fragment = getFragmentManager().findFragmentById(R.id.content);

				if (fragment != null) {

					Log.d(TAG, fragment.toString());
					listener = (ISaveReportListener) fragment;

				} else
					Log.d(TAG, "Fragment not found.");
			}

		} catch (ClassCastException e) {
			// Rethrown with a message naming the interface that the content fragment must
			// implement.
			throw new ClassCastException("The fragment doesn't implement ISaveReportListener");
		}
	}

	/**
	 * Creates a new instance of this DialogFragment.
	 *
	 * @return The new instance of this DialogFragment.
	 */
	public static SaveReportFragmentDialog newInstance() {
		return new SaveReportFragmentDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Log.d(TAG, " onCreateDialog()");

		// Use the Builder class for convenient dialog construction
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		// Touching outside does not dismiss the dialog; the back key can still cancel it, and
		// cancelling sends no choice to the listener.
		alertDialog.setCanceledOnTouchOutside(false);

		alertDialog.setTitle(getString(R.string.warnings_title));

		alertDialog.setMessage(getString(R.string.no_internet_error_question));

		// Retry button.
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.send_again_button), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Send the report again.
				listener.onSaveReportSubmit(DialogInterface.BUTTON_POSITIVE);
			}
		});

		// Save button.
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.save_request_button), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onSaveReportSubmit(DialogInterface.BUTTON_NEGATIVE);
			}
		});

		return alertDialog;
	}
}
