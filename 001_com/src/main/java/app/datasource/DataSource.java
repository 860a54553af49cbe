/*
 * Base of the data sources: keeps the request and the result type that each subclass passes to
 * this constructor, both fixed once set.
 */
package app.datasource;

import app.Request;

import java.lang.reflect.Type;

/** Where a request's data comes from; DataSourceFactory picks the kind by the url's scheme. */
public abstract class DataSource {

    protected final Request request;
    protected final Type type;

    public DataSource(Request request, Type type) {
        this.request = request;
        this.type = type;
    }
}
