package misc;

import java.util.Locale;

/** Whether the device is set to the given language, so a message in it can be shown. */
public final class LanguageCheck {
    public static boolean isSupported(String language) {
        return Locale.getDefault().getLanguage().equals(language);
    }
}
