package at.infocom.infotemp.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import at.infocom.infotemp.R;
import at.infocom.infotemp.activities.InfotempParentActivity;
import at.infocom.infotemp.enums.AlertDialogAction;
import at.infocom.infotemp.enums.AlertDialogType;
import at.infocom.infotemp.utils.Log;

/**
 * Utility DialogFragment used for showing errors, messages, etc.
 */
public class AlertFragmentDialog extends DialogFragment {


	/**
	 * Also used as the title when the dialog has no arguments.
	 */
	public static final String TAG = AlertFragmentDialog.class.getSimpleName();

	/**
	 * Key used for storing the AlertDialog title in the bundle.
	 */
	private static final String TITLE = "alertDialogTitle",
			/**
			 * Key used for storing the AlertDialog message in the bundle.
			 */
			MESSAGE = "alertDialogMessage",
			/**
			 * Key used for storing the AlertDialogAction in the bundle.
			 */
			ACTION = "alertDialogAction",
			/**
			 * Key used for storing the AlertDialogType in the bundle.
			 */
			TYPE = "alertDialogType",
			/**
			 * Key used for determining whether the AlertDialog is simple or not.
			 */
			SIMPLE = "alertDialogSimple";

	/**
	 * Creates a new instance of this DialogFragment for displaying success/error messages.
	 *
	 * @param title   The title of the AlertDialog.
	 * @param message The message of the AlertDialog.
	 * @return The new AlertFragmentDialog instance for displaying error messages.
	 */
	public static AlertFragmentDialog newInstance(String title, String message, AlertDialogAction action, AlertDialogType type) {

		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putString(MESSAGE, message);
		// Enums are stored by name and restored with valueOf in onCreateDialog. A null action or
		// type throws here.
		args.putString(ACTION, action.name());
		args.putString(TYPE, type.name());

		AlertFragmentDialog fragment = new AlertFragmentDialog();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Creates a new instance of this DialogFragment for displaying only messages.
	 *
	 * @param title   The title of the AlertDialog.
	 * @param message The message of the AlertDialog.
	 * @return The new AlertFragmentDialog instance for displaying error messages.
	 */
	public static AlertFragmentDialog newInstance(String title, String message) {

		Bundle args = new Bundle();
		args.putString(TITLE, title);
		args.putString(MESSAGE, message);
		// The simple variant stores no ACTION or TYPE. onCreateDialog must test SIMPLE first,
		// because valueOf(null) would throw.
		args.putBoolean(SIMPLE, true);

		AlertFragmentDialog fragment = new AlertFragmentDialog();
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Log.d(TAG, " onCreateDialog()");

		// Use the Builder class for convenient dialog construction
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		// An outside touch does not dismiss the dialog by default; only the simple variant turns
		// this back on.
		alertDialog.setCanceledOnTouchOutside(false);

		Bundle args = getArguments();

		if (args != null) {

			alertDialog.setTitle(args.getString(TITLE));
			alertDialog.setMessage(args.getString(MESSAGE));

			// Defaults to false, so dialogs built with the four-argument newInstance take the else
			// branch.
			if (args.getBoolean(SIMPLE, false)) {

				alertDialog.setCanceledOnTouchOutside(true);

			} else {

				// Every type other than SUCCESS gets the fail icon.
				if (AlertDialogType.valueOf(args.getString(TYPE)) == AlertDialogType.SUCCESS)
					alertDialog.setIcon(R.drawable.success);
				else
					alertDialog.setIcon(R.drawable.fail);

				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The host activity must be an InfotempParentActivity, otherwise this cast
						// throws ClassCastException.
						if (AlertDialogAction.valueOf(args.getString(ACTION)) == AlertDialogAction.START_LOGIN_ACTIVITY)
							((InfotempParentActivity) getActivity()).logoutUser();
					}
				});
			}

		} else {

			// If no arguments have been passed...
			alertDialog.setTitle(TAG);
			// Shown only when the fragment was created without arguments.
			alertDialog.setMessage(getString(R.string.no_bundle_arguments));
			// The empty handler lets OK simply dismiss the dialog.
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {


				}
			});
		}

		return alertDialog;
	}

	/**
	 * Cancelling with START_LOGIN_ACTIVITY also logs out, so the user cannot leave this dialog
	 * without logging out. (A DialogFragment owns its dialog's cancel listener.)
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		Bundle args = getArguments();
		if (args != null && !args.getBoolean(SIMPLE, false)
				&& AlertDialogAction.valueOf(args.getString(ACTION)) == AlertDialogAction.START_LOGIN_ACTIVITY)
			((InfotempParentActivity) getActivity()).logoutUser();
	}
}
