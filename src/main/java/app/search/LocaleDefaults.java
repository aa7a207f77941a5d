/*
 * Holds one shared Spanish (Spain) Locale built from language es and country ES.
 */
package app.search;

import java.util.Locale;

public abstract class LocaleDefaults {
    public static final Locale spanishLocale = new Locale("es", "ES");
}
