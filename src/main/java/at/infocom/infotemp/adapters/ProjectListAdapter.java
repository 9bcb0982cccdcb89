/*
 * Lists projects, and how rows behave depends on whether the session is in project-selection mode.
 * In selection mode a tap returns the project as "projectData" with RESULT_OK and closes the list.
 * A project restricted to its location must contain the current location for that to work.
 * Otherwise the user is asked to enable GPS or is told they are outside the radius. The detail
 * icon opens the project details. Outside selection mode a tap opens the details. A row whose name
 * equals the default project text gets special handling. The location can change through
 * setLocation, and taps read it at click time.
 */
package at.infocom.infotemp.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.infocom.infotemp.R;
import at.infocom.infotemp.activities.ProjectDetailActivity;
import at.infocom.infotemp.activities.ProjectListActivity;
import at.infocom.infotemp.beans.Project;
import at.infocom.infotemp.enums.AlertDialogAction;
import at.infocom.infotemp.enums.AlertDialogType;
import at.infocom.infotemp.utils.GPS;
import at.infocom.infotemp.utils.Log;

import java.util.List;

public class ProjectListAdapter extends ArrayAdapter {
    private static final String TAG = "PlaceAutocompleteAdapter";

    /**
     * Can be null; the click listeners read this field when tapped, not when the row is built, so
     * a later setLocation affects taps on rows already shown.
     */
    private Location location;
    private LayoutInflater inflater;
    private Context context;
    private int resource;
    /**
     * Assigned only when a location-restricted project is tapped without a usable location.
     */
    protected GPS gps;

    public ProjectListAdapter(Context context, int resource, List objects, Location location) {
        super(context, resource, objects);
        this.resource = resource;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.location = location;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(resource, null);

        final Project project = (Project) getItem(position);
        final ProjectListActivity activity = (ProjectListActivity) context;

        if (activity.getSessionManager().isProjectSelection()) {

            // Dims exactly the rows that the tap check below would reject at render time: a
            // location-only project while the location is unknown or outside its radius.
            if (((location != null && !project.isInRadius(location)) || location == null) && project.onlyLocation()) {
                view.setAlpha((float) 0.6);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A project without the location restriction is always accepted, for example
                    // even when location is null.
                    if ((location != null && project.isInRadius(location)) || !project.onlyLocation()) {
                        Intent intent = new Intent();
                        intent.putExtra("projectData", project);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    } else {
                        gps = GPS.getInstance(activity, null);
                        // With GPS off, a dialog offers the location settings; with GPS on, an
                        // unknown location or one outside the radius both show the not-in-radius
                        // alert.
                        if (!gps.isGPSEnabled()) {
                            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                            alertDialog.setTitle(activity.getString(R.string.gps_alert_title));
                            alertDialog.setMessage(activity.getString(R.string.gps_alert_message));
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.gps_settings_title), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    activity.startActivityForResult(intent, 0);
                                    activity.getSessionManager().rememberGpsSettings();
                                }
                            });
                            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        } else {
                            activity.getProjectListFragment().showAlertDialog(ProjectListAdapter.this.context.getString(R.string.notification), ProjectListAdapter.this.context.getString(R.string.not_in_project_radius), AlertDialogAction.NOTHING, AlertDialogType.FAIL);
                        }
                    }
                }
            });
            // In selection mode the detail icon opens the details instead of selecting the
            // project.
            view.findViewById(R.id.img_row_layout_detail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ProjectDetailActivity.class);
                    intent.putExtra("project", project);
                    ((Activity) context).startActivity(intent);
                }
            });
        } else {

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ProjectDetailActivity.class);
                    intent.putExtra("project", project);
                    ((Activity) context).startActivity(intent);
                }
            });
        }

        TextView projectName = view.findViewById(R.id.projectName);
        projectName.setText(project.getName());
        // The default project is recognised by comparing the displayed name with the localized
        // default_project string, so any project with that exact name is treated the same way.
        if (projectName.getText().toString().equals(context.getText(R.string.default_project).toString())) {
            Log.d(TAG, "Contains default project.");
            // Outside selection mode, the projectRow layout of the default project is marked not
            // clickable.
            if (!activity.getSessionManager().isProjectSelection()) {
                LinearLayout projectRow = view.findViewById(R.id.projectRow);
                projectRow.setClickable(false);
            } else {
                // In selection mode the default project's detail icon selects it, returning the
                // same result as a row tap.
                view.findViewById(R.id.img_row_layout_detail).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("projectData", project);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                });
            }
            ImageView imageView = view.findViewById(R.id.img_row_detail);
            // INVISIBLE rather than GONE keeps the icon's space, so the row keeps the same layout
            // as the others.
            imageView.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /**
     * Does not call notifyDataSetChanged, so rows already shown keep their dimming until they are
     * redrawn, while taps use the new location at once.
     */
    public void setLocation(Location location) {
        this.location = location;
    }
}
