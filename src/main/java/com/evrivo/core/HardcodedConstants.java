/*
 * Picks the store a build targets through an enum whose constant current is fixed at compile time.
 * Each store has a display name, a key that is null for both Google variants, and a multilingual
 * flag. The static queries answer only for current, so changing that one constant changes every
 * answer.
 */
package com.evrivo.core;

public final class HardcodedConstants {

    public enum AppStore {
        GOOGLE ("Google Play", null, true),
        AMAZON ("Amazon", "amazon", true),
        SAMSUNG("Samsung Apps", "samsung", true),
        INSTITUTIONAL("Institutional", "institutional", true),

        /**
         * Each of these has the same name and key as its plain counterpart; they differ in being
         * single-language builds.
         */
        GOOGLE_BIGLOBE ("Google Play", null, false),
        AMAZON_BIGLOBE ("Amazon", "amazon", false),
        INSTITUTIONAL_BIGLOBE ("Institutional", "institutional", false);


        public static final AppStore current = AppStore.INSTITUTIONAL;

        public final String storeName;
        public final String storeKey;
        /**
         * The build offers several interface languages, and the additional lists follow the chosen
         * one.
         */
        private final boolean multilingual;
        
        AppStore(String name, String key, boolean multilingual) {
            storeName = name;
            storeKey = key;
            this.multilingual = multilingual;
        }

        /**
         * isLanguageSelectable, hasExtraSettings, isLocalizedStore and isLocalizedBuild each
         * return the same multilingual flag of current.
         */
        public static boolean isLanguageSelectable() {
            return current.multilingual;
        }

        public static boolean hasExtraSettings() {
            return current.multilingual;
        }

        public static boolean isLocalizedStore() {
            return current.multilingual;
        }

        public static boolean isLocalizedBuild() {
            return current.multilingual;
        }
        
        /**
         * True only for the three single-language variants.
         */
        public static boolean isBiglobe() {
            return isOneOf(GOOGLE_BIGLOBE, AMAZON_BIGLOBE, INSTITUTIONAL_BIGLOBE);
        }
        
        /**
         * Compares by identity; called with no arguments it returns false.
         */
        public static boolean isOneOf(AppStore... values) {
            for (AppStore value : values)
                if (value == current)
                    return true;
            return false;
        }
    }

}
