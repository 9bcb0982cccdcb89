// Stand-in for Google Sign-In (Play services auth): the sign-in screen. The user types the id
// of the Google account (field android.R.id.input); "Sign in" returns RESULT_OK with it in
// EXTRA_ACCOUNT_ID, Back cancels.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class SignInActivity extends Activity {
    public static final String EXTRA_ACCOUNT_ID = "account_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText accountId = new EditText(this);
        accountId.setId(android.R.id.input);
        accountId.setHint("Google account id");
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCOUNT_ID, accountId.getText().toString().trim()));
                finish();
            }
        });
        layout.addView(accountId);
        layout.addView(signIn);
        setContentView(layout);
    }
}
