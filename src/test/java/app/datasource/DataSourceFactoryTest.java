/*
 * Checks under Robolectric that http, assets and file URLs and bare absolute paths each get their
 * matching source class. It also checks that other schemes and relative names throw
 * IllegalArgumentException with the exact message.
 */
package app.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DataSourceFactory picks the data source by the url's scheme. */
@RunWith(RobolectricTestRunner.class)
public class DataSourceFactoryTest {

    @Test
    public void sourceBySchemeAndUnknownSchemesRefused() {
        assertTrue(DataSourceFactory.createSource(new Request("http://127.0.0.1/a.xml"), String.class)
                instanceof HttpDataSource);
        assertTrue(DataSourceFactory.createSource(new Request("assets://core.xml"), String.class)
                instanceof AssetDataSource);
        assertTrue(DataSourceFactory.createSource(new Request("file:///sdcard/a.xml"), String.class)
                instanceof FileDataSource);
        // A path with no scheme that starts with a slash is treated as a file.
        assertTrue(DataSourceFactory.createSource(new Request("/sdcard/a.xml"), String.class)
                instanceof FileDataSource);

        // Both an unknown scheme and a relative name with no scheme must be refused.
        for (String url : new String[]{"ftp://127.0.0.1/a.xml", "a.xml"}) {
            try {
                DataSourceFactory.createSource(new Request(url), String.class);
                // Reached only if no exception was thrown; the AssertionError from fail is not
                // caught by the IllegalArgumentException handler.
                fail(url);
            } catch (IllegalArgumentException expected) {
                // The message wording itself is checked, so changing it in the factory breaks this
                // test.
                assertEquals("The url not be support: " + url, expected.getMessage());
            }
        }
    }
}
