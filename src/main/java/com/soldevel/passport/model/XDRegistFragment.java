/*
 * Inflates the register layout. On the register button it checks, in order, for an empty username,
 * an empty password and then a confirmation mismatch, and shows the first failing message as a
 * toast. A valid form stores username and password in PassportHelper and calls
 * CometPassport.signUp with an empty captcha; the reply and any error are handled there. The back
 * button puts the login fragment into fl_content of the host activity.
 */
package com.soldevel.passport.model;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * Registration: username, password and its confirmation are checked here, then signed up.
 */
public class XDRegistFragment extends Fragment {
    /**
     * Resources are looked up by name at runtime, so each name used here must exist in the app's
     * resources.
     */
    private int getIdentifier(Context context, String name, String type) {
        return context.getApplicationContext().getResources().getIdentifier(name, type, context.getPackageName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context ctx = inflater.getContext();
        final View myView = inflater.inflate(getIdentifier(ctx, "txwy_xd_register_fragment", "layout"), container, false);
        final EditText username = (EditText) myView.findViewById(getIdentifier(ctx, "et_input_username", "id"));
        final EditText password = (EditText) myView.findViewById(getIdentifier(ctx, "et_input_password", "id"));
        final EditText confirm = (EditText) myView.findViewById(getIdentifier(ctx, "et_input_confirm_password", "id"));
        myView.findViewById(getIdentifier(ctx, "btn_register", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = username.getText().toString();
                String pwd = password.getText().toString();
                // Only emptiness is checked, so input made only of spaces passes.
                if (name.isEmpty()) {
                    NotifyWnd.show(ctx.getString(getIdentifier(ctx, "MSG_INPUT_USERNAME", "string")));
                } else if (pwd.isEmpty()) {
                    NotifyWnd.show(ctx.getString(getIdentifier(ctx, "MSG_INPUT_PASSWORD", "string")));
                } else if (!pwd.equals(confirm.getText().toString())) {
                    NotifyWnd.show(ctx.getString(getIdentifier(ctx, "XD_SDK_MSG_PASSWORD_NOT_MATCH", "string")));
                } else {
                    // Stored before the request, so they stay set even if sign-up fails.
                    PassportHelper.model(ctx).m_username = name;
                    PassportHelper.model(ctx).m_password = pwd;
                    // With an empty captcha, a captcha refusal opens the captcha dialog through
                    // showError with action "register".
                    CometPassport.model().signUp(name, pwd, getActivity(), "");
                }
            }
        });
        myView.findViewById(getIdentifier(ctx, "btn_back", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // fl_content must exist in the host's layout, as it does in XDMainActivity's.
                getFragmentManager().beginTransaction().replace(getIdentifier(ctx, "fl_content", "id"), new XDLoginFragment()).commit();
            }
        });
        return myView;
    }
}
