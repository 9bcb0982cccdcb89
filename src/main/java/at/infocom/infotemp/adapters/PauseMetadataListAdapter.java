/*
 * Lets the user edit a list of pause intervals. Each row binds two time-picker text views (from
 * and to) to one PauseMetadata item, and later text changes are written back into that item, so
 * the adapter's list holds the edited times. A delete icon removes the row's item. Rows become
 * read-only when the hosting intent marks the pause approved or the session disallows manual
 * reporting. The context must be a PauseMetadataListActivity whose fragment already exists when
 * the adapter is built.
 */
package at.infocom.infotemp.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import at.infocom.infotemp.R;
import at.infocom.infotemp.activities.PauseMetadataListActivity;
import at.infocom.infotemp.beans.PauseMetadata;
import at.infocom.infotemp.fragments.PauseMetadataListFragment;
import at.infocom.infotemp.pickers.PickerFragmentDialog;

import java.util.List;

public class PauseMetadataListAdapter extends ArrayAdapter {
    private LayoutInflater inflater;
    private Context context;
    private int resource;
    /**
     * Captured once at construction; it is null if the activity has not created its fragment yet,
     * and getView then fails.
     */
    private PauseMetadataListFragment fragment;
    /**
     * Intent extra key read from the hosting activity; the value "1" locks every row against
     * editing.
     */
    public static final String PAUSE_APPROVED = "pauseApproved";

    public PauseMetadataListAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.fragment = ((PauseMetadataListActivity) context).getPauseMetadataListFragment();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view per call means the watchers below are attached to new views each time,
        // never stacked on a recycled one.
        View view = inflater.inflate(resource, null);
        final PauseMetadata pauseMetadata = (PauseMetadata) getItem(position);
        TextView textTo = view.findViewById(R.id.pauseToText);
        TextView textFrom = view.findViewById(R.id.pauseFromText);
        ImageView deleteImageView = view.findViewById(R.id.deleteImageView);

        deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ArrayAdapter.remove changes the list passed to the constructor, so the deletion
                // is visible to whoever holds that list.
                remove(pauseMetadata);
                notifyDataSetChanged();
            }
        });
        String from = pauseMetadata.getFrom();
        String to = pauseMetadata.getTo();

        // dialog ids 5 and 6: pause from / pause to time pickers
        textFrom = PickerFragmentDialog.pickerTextView(fragment,view, R.id.pauseFromText, 5,PickerFragmentDialog.PickerType.TIME_PICKER, from == null ? context.getString(R.string.pause_from) : from);
        textTo = PickerFragmentDialog.pickerTextView(fragment,view, R.id.pauseToText, 6,PickerFragmentDialog.PickerType.TIME_PICKER, to == null ? context.getString(R.string.pause_to) : to);
        // The watchers are added after the initial text is set, so placeholder text is not copied
        // into the item; only later changes, such as a picked time, update it.
        textFrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                pauseMetadata.setFrom(s.toString());
            }
        });
        textTo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                pauseMetadata.setTo(s.toString());
            }
        });
        // Read from the hosting activity's intent on every row render, so every row shares the
        // same approval state.
        String pauseApproved = fragment.getActivity().getIntent().getExtras().getString(PauseMetadataListAdapter.PAUSE_APPROVED);

        // Each of the two checks locks the row independently, so either an approved pause or
        // missing manual-report permission is enough to disable both pickers and hide delete.
        if(pauseApproved != null && pauseApproved.equals("1")){
            textFrom.setEnabled(false);
            textTo.setEnabled(false);
            deleteImageView.setVisibility(View.GONE);
        }
        if(!fragment.getSessionManager().isAllowedManualReport()) {
            textFrom.setEnabled(false);
            textTo.setEnabled(false);
            deleteImageView.setVisibility(View.GONE);
        }
        return view;
    }
}
