/*
 * Static accessors for the target class and target name options of a TargetConfig; each option has
 * a required getter and an OrDefault getter that returns the caller's fallback, which may be null,
 * when the option is missing.
 */
package app.config.option;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.internal.TargetConfig;

public final class TargetConfigKt {
    @NonNull
    public static Class getTargetClass(@NonNull TargetConfig targetConfig) {
        // The cast is to the raw Class type, so callers get a Class with no type parameter.
        return (Class) targetConfig.retrieveOption(TargetConfig.OPTION_TARGET_CLASS);
    }

    @Nullable
    public static Class getTargetClassOrDefault(@NonNull TargetConfig targetConfig, @Nullable Class cls) {
        return (Class) targetConfig.retrieveOption(TargetConfig.OPTION_TARGET_CLASS, cls);
    }

    @NonNull
    public static String getTargetName(@NonNull TargetConfig targetConfig) {
        return (String) targetConfig.retrieveOption(TargetConfig.OPTION_TARGET_NAME);
    }

    @Nullable
    public static String getTargetNameOrDefault(@NonNull TargetConfig targetConfig, @Nullable String defaultName) {
        return (String) targetConfig.retrieveOption(TargetConfig.OPTION_TARGET_NAME, defaultName);
    }
}
