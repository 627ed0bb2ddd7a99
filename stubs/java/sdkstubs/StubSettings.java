package sdkstubs;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Not an SDK class: the settings of the outside-SDK stand-ins under stubs/java (location fix,
 * sign-in account, share answer). A system property of the same name wins over the classpath file
 * sdk-stubs.properties (stubs/resources); the caller's default applies when neither has the key.
 */
public final class StubSettings {

    private static Properties file;

    private StubSettings() {
    }

    public static synchronized String get(String key, String defaultValue) {
        String value = System.getProperty(key);
        if (value != null) {
            return value;
        }
        if (file == null) {
            file = new Properties();
            InputStream in = StubSettings.class.getResourceAsStream("/sdk-stubs.properties");
            if (in != null) {
                try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    file.load(reader);
                } catch (java.io.IOException e) {
                    throw new IllegalStateException("cannot read sdk-stubs.properties", e);
                }
            }
        }
        return file.getProperty(key, defaultValue);
    }
}
