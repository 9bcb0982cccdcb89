/*
 * Renders the records of one calendar day as rows. Each row shows a project name for work records
 * or a type label otherwise, a from-to span with the pause appended for work records, and an
 * approval icon. Tapping a row opens RecordActivity for that record, routing the result to the day
 * list fragment. sort orders rows by their from-time string.
 */
package at.infocom.infotemp.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import at.infocom.infotemp.R;
import at.infocom.infotemp.activities.CalendarDayListActivity;
import at.infocom.infotemp.activities.RecordActivity;
import at.infocom.infotemp.beans.Record;
import at.infocom.infotemp.enums.RecordType;

import java.util.Comparator;
import java.util.List;

/**
 * Raw ArrayAdapter: every item must be a Record, and the context must be a
 * CalendarDayListActivity, or the casts in getView throw.
 */
public class CalendarDayListAdapter extends ArrayAdapter {

    private Context context;
    private int resource;
    private LayoutInflater inflater;


    public CalendarDayListAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Inflates a fresh view for every row and ignores convertView; with a null parent, the
        // root's layout params from the XML are not applied.
        View root = inflater.inflate(resource, null);
        final Record record = (Record) getItem(position);
        TextView projectName = root.findViewById(R.id.projectName);
        String time = "";
        TextView duration = root.findViewById(R.id.duration);
        ImageView statusImage = root.findViewById(R.id.statusImage);
        final CalendarDayListActivity activity = (CalendarDayListActivity) context;
        String pause = record.getPause();

        // A work record with an empty project name is shown as the default project, and the record
        // itself is changed to project id "0" and that name, so the edit screen receives the
        // changed record.
        if (record.getType().equals(RecordType.WORK)) {
            if (record.getProjectName().equals(""))
            {
                projectName.setText(context.getString(R.string.default_project));
                record.setProjectId("0");
                record.setProjectName(context.getString(R.string.default_project));
            }
            else
                projectName.setText(record.getProjectName());
        }
        else
            projectName.setText(context.getString(RecordType.getResourceId(record.getType())));

        // Example: from 08:00, to 12:00, pause 00:30 gives "08:00 - 12:00 / 00:30"; an empty pause
        // or a non-work type gives just "08:00 - 12:00".
        if(RecordType.getResourceId(record.getType()) == RecordType.getResourceId(RecordType.WORK) && !pause.equals(""))
        {
            time = " / "+record.getPause();
        }
        duration.setText(record.getFromTime() + " - " + record.getToTime() + time);

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RecordActivity.class);
                // RecordActivity parses this name back with RecordType.valueOf, so it must be the
                // exact enum name.
                intent.putExtra(RecordActivity.TYPE_ARG, record.getType().name());
                intent.putExtra("data", record);
                ((CalendarDayListActivity) context).getCalendarDayListFragment().startActivityForResult(intent, 1);
            }
        });
        // Only the exact string "1" shows the approved icon; any other value leaves the status
        // image without a background.
        if (record.getApproved().equals("1")) {
            statusImage.setBackgroundResource(R.drawable.ic_approve_icon);
        }
        return root;
    }

    public void sort() {
        // Compares plain strings, which matches time order only for zero-padded times: "08:15"
        // sorts before "13:00", but "9:00" would sort after "13:00".
        sort(new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                String comp1 = ((Record) o1).getFromTime();
                String comp2 = ((Record) o2).getFromTime();
                return comp1.compareTo(comp2);
            }
        });
    }
}
