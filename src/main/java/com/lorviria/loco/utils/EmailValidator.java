package com.lorviria.loco.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks that a text is an e-mail address: a local part, an "@" and a dotted domain.
 */
public class EmailValidator {

    private Pattern pattern;
    private Matcher matcher;

    private final String EMAIL_PATTERN = "^[A-Za-z0-9+_.-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$";

    public EmailValidator() {
        pattern = Pattern.compile(EMAIL_PATTERN);
    }

    /**
     * Validate e-mail with regular expression
     *
     * @param email e-mail for validation
     * @return true valid e-mail, false invalid e-mail
     */
    public boolean validate(final String email) {

        // Pattern.matcher throws on a null email.
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

}
