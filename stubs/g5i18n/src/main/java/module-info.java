/**
 * Stand-in for the maker's localization library: messages come from the {@code DefaultString} of each method.
 */
module com.e1c.g5i18n {
    exports com.e1c.g5.i18n;
}
