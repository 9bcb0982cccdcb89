/*
 * Turns a store-report response into feedback inside a fragment: warnings become one alert, errors
 * another, and a save without them shows a toast. When the response has no error,
 * handleInValidResponse falls back to handleValidResponse with isContinue true, so that path shows
 * warnings but no toast. Both methods do nothing when the fragment has no activity, since every
 * string is read through it.
 */
package at.infocom.infotemp.utils;

import android.widget.Toast;

import at.infocom.infotemp.R;
import at.infocom.infotemp.beans.StoreReportResponse;
import at.infocom.infotemp.enums.AlertDialogAction;
import at.infocom.infotemp.enums.AlertDialogType;
import at.infocom.infotemp.fragments.InfotempParentFragment;

public class ResponseHelper {

    /**
     * isContinue only suppresses the saved toast; the warnings dialog appears whenever hasWarnings
     * is true.
     */
    public static void handleValidResponse(StoreReportResponse storeReportResponse, InfotempParentFragment fragment, boolean isContinue) {
        if (fragment.getActivity() != null) {
            if (storeReportResponse.hasWarnings()) {
                // One line is appended per category, each ending in "\n", in the order: days
                // skipped, no working hours, overtime trimmed.
                String message = "";

                if (storeReportResponse.getWarnings().hasDaysSkipped()) {
                    // A count above 1 picks the plural text with #COUNT# replaced, e.g. 3 skipped
                    // days puts "3" into it. Otherwise the singular text has #DATE# replaced by
                    // daysSkippedToString.
                    if (storeReportResponse.getWarnings().daysSkippedCount() > 1) {
                        message += fragment.getActivity().getString(R.string.warnings_days_skipped)
                                .replaceAll("#COUNT#", storeReportResponse.getWarnings().daysSkippedCount()+"") + "\n";
                    }else {
                        message += fragment.getActivity().getString(R.string.warnings_day_skipped)
                                .replaceAll("#DATE#", storeReportResponse.getWarnings().daysSkippedToString()+"") + "\n";
                    }
                }

                if (storeReportResponse.getWarnings().hasNoWorkingHours()) {
                    if (storeReportResponse.getWarnings().noWorkingHoursCount() > 1) {
                        message += fragment.getActivity().getString(R.string.warnings_no_working_hours_more_days)
                                .replaceAll("#COUNT#", storeReportResponse.getWarnings().noWorkingHoursCount()+"") + "\n";
                    }else {
                        message += fragment.getActivity().getString(R.string.warnings_no_working_hours)
                                .replaceAll("#DATE#", storeReportResponse.getWarnings().noWorkingHoursToString()+"") + "\n";
                    }
                }

                if (storeReportResponse.getWarnings().hasOvertimeTrimmed()) {
                    if (storeReportResponse.getWarnings().overtimeTrimmedCount() > 1) {
                        message += fragment.getActivity().getString(R.string.warnings_overtimes_trimmed)
                                .replaceAll("#COUNT#", storeReportResponse.getWarnings().overtimeTrimmedCount()+"") + "\n";
                    }else {
                        message += fragment.getActivity().getString(R.string.warnings_overtime_trimmed)
                                .replaceAll("#DATE#", storeReportResponse.getWarnings().overtimeTrimmedToString()+"") + "\n";
                    }
                }

                // The dialog type follows reportSaved even when there are warnings: SUCCESS when
                // saved, FAIL otherwise.
                fragment.showAlertDialog(
                        fragment.getActivity().getString(R.string.warnings_title),
                        message,
                        AlertDialogAction.NOTHING,
                        (storeReportResponse.reportSaved() ? AlertDialogType.SUCCESS : AlertDialogType.FAIL));
            }
            // The toast is shown after any warnings dialog and is skipped only when isContinue is
            // true.
            if (!isContinue) {
                UIHelper.showToast(fragment.getActivity(), fragment.getActivity().getString(R.string.record_saved), Toast.LENGTH_LONG, true);
            }
        }
    }

    /**
     * When errors are present, this path shows only the error dialog, and warnings on the same
     * response are not shown.
     */
    public static void handleInValidResponse(StoreReportResponse storeReportResponse, InfotempParentFragment fragment) {
        if (fragment.getActivity() != null) {
            if (storeReportResponse.hasError()) {
                String message = "";

                if (storeReportResponse.getErrors().hasApprovedError()) {
                    // Approved and overtime errors use the same count rule as warnings: above 1
                    // picks a #COUNT# text, otherwise a #DATE# text.
                    if (storeReportResponse.getErrors().approvedErrorCount() > 1) {
                        message += fragment.getActivity().getString(R.string.error_approved_error_more)
                                .replaceAll("#COUNT#", storeReportResponse.getErrors().approvedErrorCount()+"") + "\n";
                    }else {
                        message += fragment.getActivity().getString(R.string.error_approved_error)
                                .replaceAll("#DATE#", storeReportResponse.getErrors().approvedErrorToString()+"") + "\n";
                    }
                }

                if (storeReportResponse.getErrors().hasOvertimeError()) {
                    if (storeReportResponse.getErrors().overtimeErrorCount() > 1) {
                        message += fragment.getActivity().getString(R.string.error_overtime_error_more)
                                .replaceAll("#COUNT#", storeReportResponse.getErrors().overtimeErrorCount()+"") + "\n";
                    }else {
                        message += fragment.getActivity().getString(R.string.error_overtime_error)
                                .replaceAll("#DATE#", storeReportResponse.getErrors().overtimeErrorToString()+"") + "\n";
                    }
                }

                // The remaining error flags each add a fixed text with no placeholder, one line
                // apiece.
                if (storeReportResponse.getErrors().hasDaysLimit()) {
                    message += fragment.getActivity().getString(R.string.error_days_limit) + "\n";
                }

                if (storeReportResponse.getErrors().hasPauseOverflow()) {
                    message += fragment.getActivity().getString(R.string.error_pause_overflow) + "\n";
                }

                if (storeReportResponse.getErrors().hasPauseError()) {
                    message += fragment.getActivity().getString(R.string.error_pause_error) + "\n";
                }

                if (storeReportResponse.getErrors().hasTimesRevert()) {
                    message += fragment.getActivity().getString(R.string.error_times_revert) + "\n";
                }

                if (storeReportResponse.getErrors().hasPastFlagError()) {
                    message += fragment.getActivity().getString(R.string.error_past_flag) + "\n";
                }

                if (storeReportResponse.getErrors().hasFutureFlagError()) {
                    message += fragment.getActivity().getString(R.string.error_future_flag) + "\n";
                }

                if (storeReportResponse.getErrors().hasNotEmployedError()) {
                    message += fragment.getActivity().getString(R.string.error_not_employed) + "\n";
                }

                // Title and type both depend on reportSaved, so an error response whose report was
                // still saved gets the warning title and SUCCESS type.
                fragment.showAlertDialog(
                        (storeReportResponse.reportSaved() ? fragment.getActivity().getString(R.string.error_warning_title) : fragment.getActivity().getString(R.string.error_title)),
                        message,
                        AlertDialogAction.NOTHING,
                        (storeReportResponse.reportSaved() ? AlertDialogType.SUCCESS : AlertDialogType.FAIL));
            } else {
                // Passing true here keeps the saved toast from appearing on this fallback path.
                ResponseHelper.handleValidResponse(storeReportResponse, fragment, true);
            }
        }
    }
}
