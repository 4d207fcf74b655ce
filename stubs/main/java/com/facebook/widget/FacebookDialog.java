// Stand-in for the Facebook SDK 3.x share dialog (sign-in service): the Facebook app shares without
// the app's session; presenting stores the share in the in-memory Graph.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.Graph;
import com.facebook.HttpMethod;

public class FacebookDialog {
    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    private final Bundle params;

    private FacebookDialog(Bundle params) {
        this.params = params;
    }

    /**
     * Ignores both arguments, unlike the SDK, which asks whether the installed Facebook app
     * supports the given features.
     */
    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        return Graph.refusal == null;
    }

    public void present() {
        Graph.answer("me/feed", params, HttpMethod.POST);
    }

    public static class ShareDialogBuilder {
        private final Bundle params = new Bundle();

        public ShareDialogBuilder(Activity activity) {
        }

        public ShareDialogBuilder setLink(String link) {
            params.putString("link", link);
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            params.putString("description", description);
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            params.putString("picture", picture);
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog(params);
        }
    }
}
