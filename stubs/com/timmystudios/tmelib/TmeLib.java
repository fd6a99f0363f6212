/*
 * Stand-in for the TmeLib library (settings and export configuration of the maker's apps), which
 * no package registry serves. It keeps the configuration it is given.
 */
package com.timmystudios.tmelib;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the Config from the latest initialize call in a static field; ConfigBuilder fills one
 * Config in place and build returns that same object, so setter calls after build still change it.
 */
public class TmeLib {

    private static Config config;

    public static void initialize(Context context, Config config) {
        TmeLib.config = config;
    }

    public static class Config {
        public Class<?> customSettingsClass;
        public int exportId;
        public int themeId;
        public String store;
        public String platform;
        public int buildVersion;
        public String projectIdentifier;
        public final Map<String, String> additionalSettingsRequestParameters = new HashMap<>();
    }

    public static class ConfigBuilder {
        private final Config config = new Config();

        public ConfigBuilder setCustomSettingsClass(Class<?> customSettingsClass) {
            config.customSettingsClass = customSettingsClass;
            return this;
        }

        public ConfigBuilder setExportId(int exportId) {
            config.exportId = exportId;
            return this;
        }

        public ConfigBuilder setThemeId(int themeId) {
            config.themeId = themeId;
            return this;
        }

        public ConfigBuilder setStore(String store) {
            config.store = store;
            return this;
        }

        public ConfigBuilder setPlatform(String platform) {
            config.platform = platform;
            return this;
        }

        public ConfigBuilder setBuildVersion(int buildVersion) {
            config.buildVersion = buildVersion;
            return this;
        }

        public ConfigBuilder setProjectIdentifier(String projectIdentifier) {
            config.projectIdentifier = projectIdentifier;
            return this;
        }

        public ConfigBuilder putAdditionalSettingsRequestParameter(String name, String value) {
            config.additionalSettingsRequestParameters.put(name, value);
            return this;
        }

        public Config build() {
            return config;
        }
    }
}
