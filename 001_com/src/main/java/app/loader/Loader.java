package app.loader;

/** Turns a data source's content into a result; DataSourceFactory makes one from the set class. */
public interface Loader {
}
