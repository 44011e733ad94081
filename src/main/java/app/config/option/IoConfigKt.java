/*
 * Static accessors for the IO executor option of an IoConfig: the one-argument form expects the
 * option to be set, and the other returns the given default, possibly null, when the option is
 * absent.
 */
package app.config.option;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.internal.IoConfig;

import java.util.concurrent.Executor;

public final class IoConfigKt {
    @NonNull
    public static Executor getIoExecutor(@NonNull IoConfig ioConfig) {
        return ioConfig.retrieveOption(IoConfig.OPTION_IO_EXECUTOR);
    }

    @Nullable
    public static Executor getIoExecutorOrDefault(@NonNull IoConfig ioConfig, @Nullable Executor executor) {
        return ioConfig.retrieveOption(IoConfig.OPTION_IO_EXECUTOR, executor);
    }
}
