package app.server;

import android.content.Context;

import app.config.AppConfig;
import settings.AppSettings;

/** Timeouts of one request; the config's server_timeout / server_timeout_launch (seconds) feed them. */
public final class RequestOptions {
    public enum RequestMode {
        DEFAULT,
        LAUNCH
    }

    public enum TimeoutLength {
        SHORT(10),
        LONG(30);

        /** Requests made without a context (form posts). */
        public static final Defaults defaults = new Defaults();

        final int seconds;

        TimeoutLength(int seconds) {
            this.seconds = seconds;
        }

        public static final class Defaults {
            /**
             * Fixed at 10 seconds; the config's timeouts never apply here.
             */
            public final RequestOptions postOptions = new RequestOptions(SHORT.seconds);

            private Defaults() {
            }
        }
    }

    final int timeoutSeconds;

    private RequestOptions(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public static RequestOptions create(Context context, RequestMode mode) {
        return createWithTimeout(context, mode, TimeoutLength.LONG);
    }

    /** At launch a configured launch timeout wins; else a configured timeout replaces the long one. */
    public static RequestOptions createWithTimeout(Context context, RequestMode mode, TimeoutLength length) {
        AppConfig config = AppSettings.get(context).getServer().getConfig();
        // In launch mode a configured launch timeout wins, for SHORT and LONG alike.
        if (mode == RequestMode.LAUNCH && config.hasLaunchTimeout())
            return new RequestOptions(config.getServerTimeoutLaunch());
        // A configured timeout replaces only LONG. With server_timeout 20, LONG gives 20 s and
        // SHORT stays 10 s. A value of 0 or less keeps 30 s.
        if (length == TimeoutLength.LONG && config.getServerTimeout() > 0)
            return new RequestOptions(config.getServerTimeout());
        return new RequestOptions(length.seconds);
    }
}
