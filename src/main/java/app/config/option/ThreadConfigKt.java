/*
 * Static accessors for the background executor option of a ThreadConfig: the one-argument form
 * expects the option to be set, while the OrDefault form returns the supplied executor, possibly
 * null, when the option is absent.
 */
package app.config.option;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.internal.ThreadConfig;

import java.util.concurrent.Executor;

public final class ThreadConfigKt {
    @NonNull
    public static Executor getBackgroundExecutor(@NonNull ThreadConfig threadConfig) {
        return threadConfig.retrieveOption(ThreadConfig.OPTION_BACKGROUND_EXECUTOR);
    }

    @Nullable
    public static Executor getBackgroundExecutorOrDefault(@NonNull ThreadConfig threadConfig, @Nullable Executor executor) {
        return threadConfig.retrieveOption(ThreadConfig.OPTION_BACKGROUND_EXECUTOR, executor);
    }
}
