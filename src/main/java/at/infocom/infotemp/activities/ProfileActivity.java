/*
 * Fills an info screen from the session's shared preferences: greeting, client name, the user's
 * email or phone number, administrator name and email, and the app's version. Texts come from
 * string resources, with the #HOLDER# placeholder replaced by the client name and #HOLDER2# by the
 * email or phone label. A first name, administrator name or administrator email that contains "-"
 * is treated as unset and not shown.
 */
package at.infocom.infotemp.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import at.infocom.infotemp.R;
import at.infocom.infotemp.utils.Log;

public class ProfileActivity extends InfotempParentActivity {

    private final String TAG = ProfileActivity.class.getSimpleName();

    /**
     * Texts built once in onCreate and copied into the views below.
     */
    String helloLabel;
    String usernameLabel;
    String clientNameLabel;
    String administratorLabel;
    String administratorEmailLabel;
    String administratorEmailInfoLabel;
    String versionLabel;
    String infotempInfoLabel;

    TextView helloView;
    TextView clientView;
    TextView userEmailView;
    TextView administratorView;
    TextView administratorEmailInfoView;
    TextView administratorEmail;
    TextView versionView;
    TextView infotempInfoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_layout);

        setTitle(getString(R.string.menu_info));

        helloLabel = getString(R.string.hello_label);
        // replace takes the client name literally, so "$" and "\" in it are shown as they are.
        clientNameLabel = getString(R.string.client_name_label).replace("#HOLDER#", sessionManager.getSharedPreferences().getString("client_name", ""));

        // The stored email string "null" marks a user without email. In that case the phone label
        // is used and the number is shown with a leading "+", so phone_number 123 gives " +123"
        // followed by a line break.
        if (!sessionManager.getSharedPreferences().getString("email", "").equals("null")) {
            clientNameLabel = clientNameLabel.replaceAll("#HOLDER2#", getString(R.string.email_label));
            usernameLabel = " " + sessionManager.getSharedPreferences().getString("email", "") + "\n";
        } else {
            clientNameLabel = clientNameLabel.replaceAll("#HOLDER2#", getString(R.string.phone_label));
            usernameLabel = " +" + sessionManager.getSharedPreferences().getString("phone_number", "") + "\n";
        }

        administratorLabel = getString(R.string.administrator_label);
        administratorEmailInfoLabel = getString(R.string.administrator_email_label);

        // When checkVersion is true, the label gets a "(TEST VERSION)" suffix; the version name is
        // appended after it further down.
        if (sessionManager.checkVersion()) {
            versionLabel = getString(R.string.version_label) + " (TEST VERSION)";
        } else versionLabel = getString(R.string.version_label);

        infotempInfoLabel = getString(R.string.infotemp_label);

        helloView = (TextView) findViewById(R.id.hello);
        clientView = (TextView) findViewById(R.id.client_name);
        userEmailView = (TextView) findViewById(R.id.user_email);
        administratorView = (TextView) findViewById(R.id.administrator);
        administratorEmailInfoView = (TextView) findViewById(R.id.administrator_email_info);
        administratorEmail = (TextView) findViewById(R.id.administrator_email);
        versionView = (TextView) findViewById(R.id.version);
        infotempInfoView = (TextView) findViewById(R.id.infotemp_info);


        // A missing first name gives "", and the greeting is shown without a name; a name
        // containing "-" empties the greeting instead.
        if (!sessionManager.getSharedPreferences().getString("first_name", "").contains("-")) {
            helloView.setText(helloLabel);
            helloView.append(" " + sessionManager.getSharedPreferences().getString("first_name", ""));
        } else {
            helloView.setText("");
        }

        clientView.setText(clientNameLabel);
        userEmailView.setText(usernameLabel);
        // The administrator line appears only with a non-empty first name free of "-"; otherwise
        // the view is removed from the layout with GONE.
        if ((!sessionManager.getAdministratorFirstName().equals("")) && (!sessionManager.getAdministratorFirstName().contains("-"))) {
            administratorView.setText(administratorLabel);
            administratorView.append(" " + sessionManager.getAdministratorFirstName() + " " + sessionManager.getAdministratorLastName());
        } else {
            administratorView.setVisibility(View.GONE);
        }

        // The same rule applies to the administrator email, whose label and address views are
        // shown or hidden together.
        if (!sessionManager.getAdministratorEmail().equals("") && (!sessionManager.getAdministratorEmail().contains("-"))) {
            administratorEmailLabel = " " + sessionManager.getAdministratorEmail();
            administratorEmailInfoView.setText(administratorEmailInfoLabel);
            administratorEmail.setText(administratorEmailLabel);
        } else {
            administratorEmail.setVisibility(View.GONE);
            administratorEmailInfoView.setVisibility(View.GONE);
        }

        versionView.setText(versionLabel);
        infotempInfoView.setText(infotempInfoLabel);

        String versionName;

        // Reads this app's own version name; any failure is logged and the version label stays
        // without it.
        try {
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.version)).append(" " + versionName);
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }
}
