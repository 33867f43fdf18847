package com.bravavo.mercury.utils.mail;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

/**
 * Tells whether a string is one e-mail address.
 */
public class EmailValidator {

    public static boolean isValid(Context context, String mail) {
        return !TextUtils.isEmpty(mail) && Patterns.EMAIL_ADDRESS.matcher(mail.trim()).matches();
    }
}
