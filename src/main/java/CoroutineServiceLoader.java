/*
 * Returns coroutine service implementations without scanning the classpath: each method constructs
 * its single Android implementation directly and returns an iterator over a one-element list,
 * turning any construction failure into ServiceConfigurationError.
 */
import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

/**
 * Fixed stand-in for ServiceLoader lookups of the coroutine service implementations.
 */
public final class CoroutineServiceLoader {
    public static Iterator loadExceptionHandlers() {
        try {
            CoroutineExceptionHandler[] handlers = new CoroutineExceptionHandler[]{new AndroidExceptionPreHandler()};
            // The iterator comes from a fixed-size list, so its remove throws
            // UnsupportedOperationException.
            return Arrays.asList(handlers).iterator();
        } catch (Throwable e) {
            // The message may be null, but the original throwable is kept as the cause.
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }

    public static Iterator loadDispatcherFactories() {
        try {
            // The Android factory is the only dispatcher factory the iterator yields.
            MainDispatcherFactory[] factories = new MainDispatcherFactory[]{new AndroidDispatcherFactory()};
            return Arrays.asList(factories).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }
}
