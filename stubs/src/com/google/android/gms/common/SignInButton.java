// Stand-in for Google Play services (common): the "Sign in with Google" button, a FrameLayout
// holding one TextView (the app sets its text). The colour scheme picks dark or light colours.
package com.google.android.gms.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SignInButton extends FrameLayout {
    public static final int COLOR_DARK = 0;

    private final TextView label;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        label.setText("Sign in with Google");
        label.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        label.setPadding(padding, padding, padding, padding);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setClickable(true);
        setColorScheme(COLOR_DARK);
    }

    /** COLOR_DARK (0): blue with white text; COLOR_LIGHT (1) and COLOR_AUTO (2): light grey with dark text. */
    public void setColorScheme(int colorScheme) {
        boolean dark = colorScheme == COLOR_DARK;
        setBackgroundColor(dark ? Color.rgb(0x42, 0x85, 0xF4) : Color.rgb(0xEE, 0xEE, 0xEE));
        label.setTextColor(dark ? Color.WHITE : Color.rgb(0x42, 0x42, 0x42));
    }
}
