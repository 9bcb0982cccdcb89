// Stand-in for the Facebook SDK: the Facebook login screen. The user types the Facebook user id
// (field android.R.id.input); "Log in" returns RESULT_OK with it in EXTRA_USER_ID, Back cancels.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class FacebookActivity extends Activity {
    public static final String EXTRA_USER_ID = "user_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText userId = new EditText(this);
        userId.setId(android.R.id.input);
        userId.setHint("Facebook user id");
        Button logIn = new Button(this);
        logIn.setText("Log in");
        logIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_USER_ID, userId.getText().toString().trim()));
                finish();
            }
        });
        layout.addView(userId);
        layout.addView(logIn);
        setContentView(layout);
    }
}
