/*
 * Static accessors for the use-case event callback option of a UseCaseEventConfig, in the same
 * pattern as the other option helpers: a required getter, and one that falls back to a given
 * callback when the option is unset.
 */
package app.config.option;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.UseCase;
import androidx.camera.core.internal.UseCaseEventConfig;

public final class UseCaseEventConfigKt {
    @NonNull
    public static UseCase.EventCallback getUseCaseEventCallback(@NonNull UseCaseEventConfig useCaseEventConfig) {
        return (UseCase.EventCallback) useCaseEventConfig.retrieveOption(UseCaseEventConfig.OPTION_USE_CASE_EVENT_CALLBACK);
    }

    @Nullable
    public static UseCase.EventCallback getUseCaseEventCallbackOrDefault(@NonNull UseCaseEventConfig useCaseEventConfig, @Nullable UseCase.EventCallback eventCallback) {
        return (UseCase.EventCallback) useCaseEventConfig.retrieveOption(UseCaseEventConfig.OPTION_USE_CASE_EVENT_CALLBACK, eventCallback);
    }
}
