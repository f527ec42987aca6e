/**
 * Stand-in for the maker's annotations library: the nullness annotations that the chassis code uses.
 */
module com.e1c.annotations {
    exports com.e1c.annotations;
}
