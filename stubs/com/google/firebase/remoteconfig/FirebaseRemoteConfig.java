// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), not served by Maven Central.
// Java, because the caller imports the static VALUE_SOURCE_REMOTE from the class.
// "Remote" values come from a setting: the system property gymup.config.<key>, else the properties file
// named by the system property gymup.config.file. They are read on fetchAndActivate; a key found in neither
// is a static value (source VALUE_SOURCE_STATIC: "", 0, false). The current code sets no in-app defaults.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_REMOTE = 2;

    private static final String PROPERTY_PREFIX = "gymup.config.";
    private static final String FILE_PROPERTY = "gymup.config.file";
    private static FirebaseRemoteConfig instance;

    private Map<String, String> activated = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    /**
     * Works without an initialised FirebaseApp, unlike the library, whose getInstance throws
     * without one.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    /**
     * Rereads the settings on every call and returns an already completed task; the library, by
     * default, serves values fetched within the last twelve hours instead of fetching again.
     */
    public synchronized Task<Boolean> fetchAndActivate() {
        Map<String, String> values = new HashMap<>();
        String file = System.getProperty(FILE_PROPERTY);
        if (file != null) {
            Properties props = new Properties();
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                props.load(reader);
            } catch (IOException e) {
                return Tasks.forException(e);
            }
            for (String key : props.stringPropertyNames()) values.put(key, props.getProperty(key));
        }
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(PROPERTY_PREFIX) && !name.equals(FILE_PROPERTY))
                values.put(name.substring(PROPERTY_PREFIX.length()), System.getProperty(name));
        }
        boolean changed = !values.equals(activated);
        activated = values;
        return Tasks.forResult(changed);
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        String value = activated.get(key);
        return value != null ? new FirebaseRemoteConfigValue(value, VALUE_SOURCE_REMOTE)
                : new FirebaseRemoteConfigValue("", VALUE_SOURCE_STATIC);
    }
}
