/*
 * Adds nothing to DataSource: its constructor passes the request and result type up unchanged.
 */
package app.datasource;

import app.Request;

import java.lang.reflect.Type;

/** The data source of http: and https: urls. */
public class HttpDataSource extends DataSource {

    public HttpDataSource(Request request, Type type) {
        super(request, type);
    }
}
