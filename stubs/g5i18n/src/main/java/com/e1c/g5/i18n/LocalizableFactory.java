package com.e1c.g5.i18n;

import java.lang.reflect.Proxy;
import java.text.MessageFormat;

/**
 * Stand-in for the maker's factory of the same name: creates the messages of a {@link Localizable} interface.
 */
public final class LocalizableFactory {

    private LocalizableFactory() {
    }

    /**
     * @param type the interface of messages
     * @return a proxy whose methods format their {@link DefaultString} with the call's arguments
     */
    public static <T> T create(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
            (proxy, method, args) -> MessageFormat.format(method.getAnnotation(DefaultString.class).value(), args)));
    }
}
