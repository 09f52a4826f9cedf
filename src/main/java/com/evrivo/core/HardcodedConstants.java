package com.evrivo.core;

public final class HardcodedConstants {

    public enum AppStore {
        GOOGLE ("Google Play", null),
        AMAZON ("Amazon", "amazon"),
        SAMSUNG("Samsung Apps", "samsung"),
        INSTITUTIONAL("Institutional", "institutional"),

        /**
         * Each of these has the same name and key as its plain counterpart, so only enum identity
         * tells them apart.
         */
        GOOGLE_BIGLOBE ("Google Play", null),
        AMAZON_BIGLOBE ("Amazon", "amazon"),
        INSTITUTIONAL_BIGLOBE ("Institutional", "institutional");


        /**
         * Fixed at build time. isBiglobe and isOneOf compare against this value only.
         */
        public static final AppStore current = AppStore.INSTITUTIONAL;

        public final String storeName;
        public final String storeKey;
        
        AppStore(String name, String key) {
            storeName = name;
            storeKey = key;
        }
        
        public static boolean isBiglobe() {
            return isOneOf(GOOGLE_BIGLOBE, AMAZON_BIGLOBE, INSTITUTIONAL_BIGLOBE);
        }
        
        public static boolean isOneOf(AppStore... values) {
            for (AppStore value : values)
                if (value == current)
                    return true;
            return false;
        }
    }

}
