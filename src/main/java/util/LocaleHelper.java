package util;

import java.util.Locale;

public final class LocaleHelper {
    /** True when the device language is the given ISO 639 code. */
    public static boolean isLanguage(String language) {
        return Locale.getDefault().getLanguage().equals(language);
    }
}
