package com.mirivex.groupchat.security;

import com.mirivex.groupchat.mvp.DataManager;
import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;

import java.security.MessageDigest;

public class FeedSecurity {

    /**
     * Request token of the signed-in user: SHA-256 (hex) of the stored e-mail and the instance name.
     * Cached in ApplicationController.securityToken, which is reset whenever the stored e-mail changes.
     */
    public static String getToken() {
        // Computed once, then reused until securityToken is cleared.
        if (ApplicationController.securityToken == null) {
            // Trimmed and lowercased, so differences in case or spacing give the same token.
            String email = DataManager.getInstance().getString("key_email", "").trim().toLowerCase();
            String seed = email + ":" + ApplicationController.getContext().getString(R.string.instanceName);
            try {
                StringBuilder token = new StringBuilder();
                // Each digest byte becomes two lowercase hex digits, 64 characters in all.
                for (byte b : MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8")))
                    token.append(String.format("%02x", b));
                ApplicationController.securityToken = token.toString();
            } catch (Exception e) {
                // SHA-256 and UTF-8 are required on every Java platform, so this is not expected
                // to occur.
                throw new IllegalStateException(e);
            }
        }
        return ApplicationController.securityToken;
    }
}
