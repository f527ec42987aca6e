package com.e1c.chassis.app.service.internal;

import com.e1c.g5.i18n.DefaultString;
import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;

/**
 * This interface stores the list of messages used for logging.
 * The interface must not be exported from the module.
 */
@Localizable
interface IMessagesList {

    /**
     * The message texts come from the proxy that LocalizableFactory creates for this interface,
     * based on the annotated defaults.
     */
    IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

    /**
     * Placeholders {0}, {1} and {2} take moment, source and reason in that parameter order.
     */
    @DefaultString("Shutdown requested. Time: {0}; Source: {1}; Reason: {2}")
    String shutdownRequested(String moment, String source, String reason);

    @DefaultString(
        "Warning! Shutdown was requested by using internal interface IShutdownService instead of IRuntime." +
        "Chassis will continue to work."
    )
    String shutdownWasCalledFromNonChassis();
}
