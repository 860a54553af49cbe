/*
 * Adds nothing to DataSource: its constructor only passes the request and the result type up
 * unchanged.
 */
package app.datasource;

import app.Request;

import java.lang.reflect.Type;

/** The data source of file: urls and absolute paths. */
public class FileDataSource extends DataSource {

    public FileDataSource(Request request, Type type) {
        super(request, type);
    }
}
