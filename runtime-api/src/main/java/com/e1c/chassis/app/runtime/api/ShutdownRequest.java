package com.e1c.chassis.app.runtime.api;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

/**
 * A request to shut down the application, taken at the moment it is made.
 */
public final class ShutdownRequest {
    private static final String UNKNOWN = "unknown";

    /**
     * Taken when the object is built, so it is the moment of the request, not of its later
     * formatting or logging.
     */
    private final Instant moment = Instant.now();
    private final String fullName;
    private final String cause;
    private final boolean causedByError;
    private final boolean fast;

    /**
     * @param fullName the full name of the request's source
     * @param cause the reason of the request
     * @param causedByError whether the request is caused by an error
     */
    public ShutdownRequest(String fullName, String cause, boolean causedByError) {
        // Requests made through this constructor are never fast; only fastOfUnknownReason gives a
        // fast one.
        this(fullName, cause, causedByError, false);
    }

    private ShutdownRequest(String fullName, String cause, boolean causedByError, boolean fast) {
        this.fullName = fullName;
        this.cause = cause;
        this.causedByError = causedByError;
        this.fast = fast;
    }

    /**
     * @return a request with no known source or cause
     */
    public static ShutdownRequest ofUnknownReason() {
        return new ShutdownRequest(UNKNOWN, UNKNOWN, false, false);
    }

    /**
     * @return a fast request with no known source or cause
     */
    public static ShutdownRequest fastOfUnknownReason() {
        return new ShutdownRequest(UNKNOWN, UNKNOWN, false, true);
    }

    public boolean isCausedByError() {
        return causedByError;
    }

    public boolean isFast() {
        return fast;
    }

    public String getFullName() {
        return fullName;
    }

    public String getCause() {
        return cause;
    }

    /**
     * @return the moment of the request, formatted for the default locale
     */
    public String getMomentAsLocaleAwareFormattedString() {
        // Formatted anew on each call with the current default zone and locale, so two calls may
        // give different text if either changes.
        return DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM).withZone(ZoneId.systemDefault()).format(moment);
    }
}
