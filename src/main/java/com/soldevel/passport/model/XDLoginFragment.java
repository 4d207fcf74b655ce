/*
 * A login screen fragment that wires buttons for Facebook, Google and account sign-in, plus
 * password reset, registration, back and close. The Facebook, Google and account buttons share one
 * static throttle, checkLastClickTime, so a press shortly after any of them is ignored. Account
 * login either signs in with the device or stores the credentials in the PassportHelper model and
 * calls signIn with an empty captcha. Those stored credentials are what XDCaptcha later resubmits.
 * Register, back, close and background taps go through this class's onClick, which dispatches on
 * the view id.
 */
package com.soldevel.passport.model;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class XDLoginFragment extends Fragment implements View.OnClickListener {
    RelativeLayout content;
    private RelativeLayout btn_back;
    private RelativeLayout btn_close;
    private TextView tv_reg;
    private TextView tv_forget;
    private Button btn_fb;
    private Button btn_gg;
    private Button btn_xd;
    private Activity ctx;

    private int getIdentifier(Context context, String name, String type) {
        return context.getApplicationContext().getResources().getIdentifier(name,
                type, context.getPackageName());
    }

    /**
     * Static and measured in whole seconds, so the throttle is shared by every instance and button
     * that calls it.
     */
    public static long lastClick = 0;
    // Allows at most one click every 3 seconds
    static boolean checkLastClickTime() {
        // Truncating to seconds makes the gap inexact. A click at 100.9 s stores 100; one at
        // 102.99 s gives 102, a difference of 2, and is refused; one at 103.0 s gives 103 and
        // passes. The first click always passes because lastClick starts at 0.
        long now = System.currentTimeMillis() / 1000;
        if (now - lastClick < 3){
            return false;
        }
        lastClick = now;
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View myView = inflater.inflate(inflater.getContext().getApplicationContext().getResources().getIdentifier("txwy_xd_login_fragment", "layout", inflater.getContext().getPackageName()), container, false);
        // Makes the host activity's window full screen.
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        btn_fb = (Button)myView.findViewById(getIdentifier(inflater.getContext(), "btn_fb_login", "id"));
        btn_gg = (Button)myView.findViewById(getIdentifier(inflater.getContext(), "btn_gg_login", "id"));
        btn_xd = (Button)myView.findViewById(getIdentifier(inflater.getContext(), "btn_submit", "id"));
        btn_back = (RelativeLayout)myView.findViewById(getIdentifier(inflater.getContext(), "btn_back", "id"));
        btn_close = (RelativeLayout)myView.findViewById(getIdentifier(inflater.getContext(), "btn_close", "id"));
        tv_reg = (TextView)myView.findViewById(getIdentifier(inflater.getContext(), "tv_register", "id"));
        tv_forget = (TextView)myView.findViewById(getIdentifier(inflater.getContext(), "tv_forget_password", "id"));
        content = (RelativeLayout)myView.findViewById(getIdentifier(inflater.getContext(), "rl_login_content", "id"));
        // Assumes the inflater's context is the host Activity; the cast throws otherwise.
        ctx = (Activity)inflater.getContext();
        btn_fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkLastClickTime()) {
                    // The flag is set in the model before the Facebook login starts.
                    PassportHelper.model(ctx).m_facebook_button_login = true;
                    FacebookHelper.model().doLogin(ctx);
                }
            }
        });
        btn_gg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkLastClickTime())
                    GoogleHelper.getUsername(ctx);
            }
        });
        btn_xd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // xdLogin applies the same click throttle itself.
                xdLogin(myView);
            }
        });
        tv_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CometPassport.model().forgetPassword(ctx);
            }
        });
        // These four views share onClick below, which tells them apart by view id.
        btn_close.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        tv_reg.setOnClickListener(this);
        content.setOnClickListener(this);
        return myView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == tv_reg.getId()) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            XDRegistFragment xdRegistFragment = new XDRegistFragment();
            // replace swaps this fragment out of fl_content for a new registration fragment.
            transaction.replace(getIdentifier(view.getContext(), "fl_content", "id"), xdRegistFragment);
            transaction.commit();
        } else if (id == btn_back.getId()) {
            // Shows the activity's main login panel again and hides this fragment; hiding keeps it
            // in the manager rather than removing it.
            LinearLayout layout = (LinearLayout)ctx.findViewById(getIdentifier(ctx, "ll_mainlogin_content", "id"));
            layout.setVisibility(View.VISIBLE);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.hide(this);
            transaction.commit();
            InputMethodManager imm=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard using the content view's window token.
            imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
        } else if (id == btn_close.getId()) {
            // The sign-in delegate, if set, is notified before the host activity finishes.
            if (PassportHelper.model(ctx).m_signin_delegete != null){
                Log.d("login", "sdk txwyDidPassport start");
                PassportHelper.model(ctx).m_signin_delegete.txwyDidPassport();
                Log.d("login", "sdk txwyDidPassport end");
            }
            InputMethodManager imm=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
            ctx.finish();
        } else if (id == content.getId()) {
            // Tapping the content background only dismisses the keyboard.
            InputMethodManager imm=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
        }
    }

    public void xdLogin(View myView) {
        if (checkLastClickTime()) {
            EditText editText = (EditText) myView.findViewById(getIdentifier(myView.getContext(), "et_input_username", "id"));
            EditText pwd = (EditText) myView.findViewById(getIdentifier(myView.getContext(), "et_input_password", "id"));
            // An empty username focuses the field and shows a message without sending a request;
            // the password is not checked for emptiness.
            if (editText.getText().length() == 0) {
                editText.setFocusable(true);
                editText.requestFocus();
                NotifyWnd.show(myView.getContext().getString(getIdentifier(myView.getContext(), "MSG_INPUT_USERNAME", "string")));
            } else {
                // When verifyPassword returns true, device sign-in is used instead of the typed
                // credentials.
                if (CometPassport.verifyPassword(editText.getText().toString(), pwd.getText().toString())) {
                    CometPassport.model().signWithDevice(ctx);
                } else {
                    // The credentials are stored before signIn so XDCaptcha.submit can resend them
                    // with a captcha code; this first attempt passes an empty captcha.
                    PassportHelper.model(ctx).m_username = editText.getText().toString();
                    PassportHelper.model(ctx).m_password = pwd.getText().toString();
                    CometPassport.model().signIn(ctx, editText.getText().toString(), pwd.getText().toString(), "");
                }
            }
        }
    }
}
