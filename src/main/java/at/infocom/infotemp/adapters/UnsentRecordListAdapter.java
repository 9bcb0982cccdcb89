/*
 * Shows each unsent Record as a list row and handles the row's send, delete and edit actions.
 * getView fills in the row, and along the way it rewrites the date and project fields on the
 * Record itself. Send asks for confirmation and then passes the record to the fragment found in
 * the content container. Delete removes the record from the local database and from the backing
 * list, then redraws the list. Edit is offered only when the session allows manual reports, and it
 * opens RecordActivity for a result through the fragment. The Context must be an
 * UnsentRecordListActivity, because both the constructor and getView cast it to that type.
 */
package at.infocom.infotemp.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.infocom.infotemp.R;
import at.infocom.infotemp.activities.RecordActivity;
import at.infocom.infotemp.activities.UnsentRecordListActivity;
import at.infocom.infotemp.beans.Record;
import at.infocom.infotemp.database.InfotempDBHelper;
import at.infocom.infotemp.enums.RecordType;
import at.infocom.infotemp.fragments.UnsentRecordListFragment;
import at.infocom.infotemp.utils.DateTimeHelper;
import at.infocom.infotemp.utils.Log;
import at.infocom.infotemp.utils.UIHelper;

import java.util.List;

public class UnsentRecordListAdapter extends ArrayAdapter {

    private final String TAG = UnsentRecordListAdapter.class.getSimpleName();
    private final UnsentRecordListFragment fragment;

    private List<Record> unsentRecordList;
    private Context context;
    private int resource;
    private LayoutInflater inflater;

    /**
     * The objects list is passed to super and also kept as unsentRecordList; deleteRecord removes
     * entries from this same reference and then calls notifyDataSetChanged.
     */
    public UnsentRecordListAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);

        this.resource = resource;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.unsentRecordList = objects;

        // Casting here means building the adapter with any other Context throws a
        // ClassCastException at once.
        fragment = ((UnsentRecordListActivity) context).getUnsentRecordListFragment();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused and no parent is given.
        View v = inflater.inflate(resource, null);

        final Record record = (Record) getItem(position);

        UnsentRecordListActivity unsentRecordListActivity = (UnsentRecordListActivity) context;

        // A "-" in the start date is taken to mean the raw API form. Both dates are converted in
        // place on the Record, so the converted values also travel with the record when it is sent
        // or edited.
        if (record.getFromDate().contains("-")) {
            record.setFromDate(DateTimeHelper.getDateString(DateTimeHelper.getDateAPI(record.getFromDate())));
            record.setToDate(DateTimeHelper.getDateString(DateTimeHelper.getDateAPI(record.getToDate())));
        }

        // An empty project id is stored back on the record as "0".
        if (record.getProjectId().equals(""))
            record.setProjectId("0");

        // The four absence types show a localized menu label, and every other type shows the
        // project name.
        String projectLabel =
                record.getType() == RecordType.HOLIDAY ? (String) this.context.getText(R.string.menu_holiday) :
                        record.getType() == RecordType.ILLNESS ? (String) this.context.getText(R.string.menu_illness) :
                                record.getType() == RecordType.UNPAID_HOLIDAY ? (String) this.context.getText(R.string.menu_unpaid_holiday) :
                                        record.getType() == RecordType.OVERTIMES ? (String) this.context.getText(R.string.menu_overtimes) :
                                                record.getProjectName();

        String pause = record.getPause();

        if (!pause.equals("00:00"))
            pause = record.getPause();

        // The test is contains, not equals. A start of "A" and an end of "A" shows "A"; a start of
        // "A" and an end of "B" shows "A - B".
        String dateInfo = record.getFromDate().contains(record.getToDate()) ? record.getToDate() : record.getFromDate() + " - " + record.getToDate();

        TextView tvFromToTime = (TextView) v.findViewById(R.id.unsent_records_time);

        TextView typeTv = (TextView) v.findViewById(R.id.projectLabel);
        typeTv.setText(projectLabel);

        ((TextView) v.findViewById(R.id.unsent_records_date)).setText(dateInfo);

        // Builds "from - to / pause" and puts the working-model text in place of an empty time.
        // For example, from "", to "17:00" and pause "00:30" give "<working model> - 17:00 /
        // 00:30".
        String description = "";

        if (record.getFromTime().equals(""))
            description += getContext().getText(R.string.working_model);
        else
            description += record.getFromTime();

        if (record.getToTime().equals(""))
            description += " - " + getContext().getText(R.string.working_model);
        else
            description += " - " + record.getToTime();

        // A pause of exactly "00:00" is left out of the text.
        if (!pause.equals("00:00"))
            description += " / " + record.getPause();

        tvFromToTime.setText(description);

        // An empty comment hides the description view, so the row takes no space for it.
        if (record.getComment().equals("")) {
            ((TextView) v.findViewById(R.id.description)).setVisibility(View.GONE);
        } else {
            ((TextView) v.findViewById(R.id.description)).setText(record.getComment());
        }

        // Send asks for confirmation first. Choosing yes sends the record, and choosing no only
        // writes a log line.
        LinearLayout sendUnsentRecordView = (LinearLayout) v.findViewById(R.id.sendUnsentRecordView);
        sendUnsentRecordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder deleteAlertBuilder = new AlertDialog.Builder(context);
                deleteAlertBuilder
                        .setMessage(R.string.record_send_question)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // The fragment is looked up again in R.id.content at click time,
                                // so whatever fragment sits in that container must be an
                                // UnsentRecordListFragment.
                                UnsentRecordListFragment fragment = (UnsentRecordListFragment) ((UnsentRecordListActivity) context)
                                        .getSupportFragmentManager()
                                        .findFragmentById(R.id.content);

                                fragment.sendRecord(record);
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d(TAG, "No");
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });

        // Delete asks for confirmation first. Choosing yes deletes the record and shows a long
        // toast.
        LinearLayout deleteUnsentRecordView = (LinearLayout) v.findViewById(R.id.deleteUnsentRecordView);
        deleteUnsentRecordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder deleteAlertBuilder = new AlertDialog.Builder(context);
                deleteAlertBuilder
                        .setMessage(R.string.record_delete_question)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                deleteRecord(record);
                                UIHelper.showToast(context, context.getString(R.string.record_deleted), Toast.LENGTH_LONG, true);
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d(TAG, "No");
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });

        // When manual reports are not allowed, no click listener is set and tapping the row does
        // nothing.
        if (unsentRecordListActivity.getSessionManager().isAllowedManualReport()) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The record type name, the parcelled Record and its database id are passed as
                    // extras. Starting the activity from the fragment sends the result back to the
                    // fragment with Record.REQUEST_CODE.
                    Intent i = new Intent(context, RecordActivity.class);
                    i.putExtra("TYPE", record.getType().name());
                    i.putExtra(Record.DATA, record);
                    i.putExtra("unsentID", record.getDbId());

                    ((UnsentRecordListActivity) context).getUnsentRecordListFragment().startActivityForResult(i, Record.REQUEST_CODE);
                }
            });
        }
        return v;
    }

    /**
     * Deletes the row by dbId, then removes the object from the list. Record does not override
     * equals, so removal matches by identity; it works because the record came from getItem on
     * this same list.
     */
    public void deleteRecord(Record record) {
        InfotempDBHelper infotempDBHelper = new InfotempDBHelper(getContext());
        infotempDBHelper.deleteRecord(record.getDbId());

        unsentRecordList.remove(record);
        notifyDataSetChanged();
    }
}
