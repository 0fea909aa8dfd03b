package com.lorviria.loco.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks that a CVC is exactly 3 or 4 ASCII digits with nothing else.
 */
public class CvcValidator {

    private Pattern pattern;
    private Matcher matcher;

    private final String CVC_PATTERN = "^[0-9]{3,4}$";

    public CvcValidator() {
        pattern = Pattern.compile(CVC_PATTERN);
    }

    /**
     * Validate cvc with regular expression
     *
     * @param cvc cvc for validation
     * @return true valid cvc, false invalid cvc
     */
    public boolean validate(final String cvc) {

        // A null cvc throws; the matcher is kept in a field, so one instance must not be shared
        // across threads.
        matcher = pattern.matcher(cvc);
        return matcher.matches();
    }

}
