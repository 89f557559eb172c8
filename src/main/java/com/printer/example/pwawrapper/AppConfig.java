/*
 * Mutable static settings for the web-app screen. Tests change them, so a value counts only for
 * screens built after the change.
 */
package com.printer.example.pwawrapper;

/**
 * Settings of the web-app screen. The web app is served from this machine.
 */
public final class AppConfig {
    public static String host = "localhost";
    /**
     * homeUrl is built once when the class loads, so assigning host later does not change it.
     */
    public static String homeUrl = "http://" + host + "/";

    public static boolean allowMixedContent = true;

    /**
     * The tests expect the override and the suffix together to give "Custom Suffix": the custom
     * agent, a space, then the suffix.
     */
    public static boolean overrideUserAgent = false;
    public static String customUserAgent = "";
    public static boolean appendUserAgent = false;
    public static String userAgentSuffix = "";
}
