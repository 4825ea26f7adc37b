package com.ibm.jsse2;

/*
 * The JCE provider that all crypto comes from, when the system property
 * com.ibm.jsse2.provider names one; read on each call.
 */
final class ProviderConfig {
    static final String PROPERTY = "com.ibm.jsse2.provider";

    private ProviderConfig() {}

    static boolean isConfigured() {
        String name = getProviderName();
        return name != null && !name.isEmpty();
    }

    static String getProviderName() {
        return PropertyUtil.getString(PROPERTY, null);
    }
}
