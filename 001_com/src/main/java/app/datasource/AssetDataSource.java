/*
 * Adds nothing to DataSource: its constructor only passes the request and the result type up
 * unchanged.
 */
package app.datasource;

import app.Request;

import java.lang.reflect.Type;

/** The data source of assets: urls, the app's assets. */
public class AssetDataSource extends DataSource {

    public AssetDataSource(Request request, Type type) {
        super(request, type);
    }
}
