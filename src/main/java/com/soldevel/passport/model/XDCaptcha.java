/*
 * Shows a captcha dialog and resubmits a sign-in or sign-up with the typed code. getInstance keeps
 * one instance in static fields and rebuilds it whenever a different Context is passed. show
 * records the action before showing the dialog. Each time the dialog appears, it loads a new
 * captcha image: a random id is stored in the PassportHelper model and the image is fetched
 * through XDHTTPService. submit reads the username and password already stored in that model, so
 * they must be set before the dialog is used.
 */
package com.soldevel.passport.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class XDCaptcha {
    /**
     * Static fields, shared by every instance; the OnShowListener reaches the dialog through
     * XDCaptcha.dialog.
     */
    private static AlertDialog dialog = null;
    private static Context context_ = null;
    private LayoutInflater inflater;
    private LinearLayout layout;
    private static XDCaptcha instance = null;
    /**
     * "login" routes submit to signIn; any other value routes it to signUp.
     */
    private String xd_action = "login";
    public XDCaptcha(Context context) {
        context_ = context;
        inflater = (LayoutInflater) context_
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = (LinearLayout) inflater.inflate(
                getIdentifier("txwy_layout_captcha", "layout"), null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context_, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        final ImageButton button = (ImageButton)layout.findViewById(getIdentifier("captcha_image", "id"));
        final EditText text = (EditText)layout.findViewById(getIdentifier("captcha", "id"));
        // Clears any text the EditText may have kept from an earlier dialog.
        text.setText(null);
        // The positive button gets no listener here because onShow installs one. The negative
        // button's empty listener still lets AlertDialog dismiss the dialog.
        builder.setView(layout)
                .setTitle(context.getString(getIdentifier("XD_SDK_MSG_INPUT_CODE", "string")))
                .setPositiveButton(context.getString(getIdentifier("MESSAGE_UPDATE_CONFIRM", "string")), null)
                .setNegativeButton(context.getString(getIdentifier("MESSAGE_UPDATE_CANCEL", "string")), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload_captcha(((ImageButton) v));
            }
        });
        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter calls this for key down and again for key up: only one submits.
                if (event != null && event.getAction() == KeyEvent.ACTION_UP)
                    return false;
                submit(text);
                text.setText(null);
                // Returning false leaves the action unconsumed, so the IME's default handling
                // still runs after submitting.
                return false;
            }
        });
        dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Runs on every show, so each display requests a fresh captcha id and image.
                reload_captcha(button);
                Button b = XDCaptcha.dialog
                        .getButton(AlertDialog.BUTTON_POSITIVE);
                // Replace the default handler so the dialog is only dismissed by submit()
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        submit(text);
                        text.setText(null);
                    }
                });
                // Opens the soft keyboard on the code field as soon as the dialog appears.
                InputMethodManager imm = (InputMethodManager) text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(text, 0);
            }
        });
    }

    private int getIdentifier(String name, String type) {
        return context_.getApplicationContext().getResources().getIdentifier(name,
                type, context_.getPackageName());
    }

    public static XDCaptcha getInstance(Context context) {
        // For example, calling twice with activity A returns the same instance, and a call with
        // activity B builds a new one, replacing the static dialog.
        if (context_ == null || !context_.equals(context)) {
            instance = new XDCaptcha(context);
        }
        return instance;
    }

    private void reload_captcha(final ImageButton captchaImage) {
        // Math.random() * 10000 truncated to int gives an id from 0 to 9999. It is kept in the
        // model, where other code can read it.
        PassportHelper.model(CometOptions.appActivity).m_xdimage = (int)(Math.random() * 10000);
        // The model and the HTTP client come from CometOptions.appActivity, not from the dialog's
        // own context.
        XDHTTPService.getImage("/security/captcha/" + PassportHelper.model(CometOptions.appActivity).m_xdimage, new XDHTTPService.bitmapHandler() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                captchaImage.setImageBitmap(bitmap);
            }
        }, CometOptions.appActivity);
    }

    private void submit(EditText editText) {
        // An empty code is still submitted; no length check is made.
        String captcha = editText.getText().toString();
        if (this.xd_action.equals("login"))
            CometPassport.model().signIn(CometOptions.appActivity, PassportHelper.model(CometOptions.appActivity).m_username, PassportHelper.model(CometOptions.appActivity).m_password, captcha);
        else
            CometPassport.model().signUp(PassportHelper.model(CometOptions.appActivity).m_username, PassportHelper.model(CometOptions.appActivity).m_password, CometOptions.appActivity, captcha);
        // Dismisses the dialog right after the request is dispatched, without waiting for its
        // outcome.
        dialog.dismiss();
    }
    /**
     * The action must be set before showing, because submit reads it when the user confirms.
     */
    public void show(String action) {
        this.xd_action = action;
        dialog.show();
    }
}
