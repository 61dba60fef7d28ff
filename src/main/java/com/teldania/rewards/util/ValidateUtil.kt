/*
 * Checks email, password and verify-code text against fixed patterns.
 */
package com.teldania.rewards.util

import android.util.Patterns
import java.util.regex.Pattern

object ValidateUtil {
    fun isEmail(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    fun isPassword(password: String): Boolean {
        // Needs six or more letters, digits or underscores: "abc_12" passes, and "abc-12" fails on
        // the hyphen.
        return Pattern.compile("^[a-zA-Z0-9_]{6,}$").matcher(password).matches()
    }

    fun isVerifyCode(code: String): Boolean {
        // Needs four to six of the same characters, so "12345" passes and "1234567" fails.
        return Pattern.compile("^[a-zA-Z0-9_]{4,6}$").matcher(code).matches()
    }

}
