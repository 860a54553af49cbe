/*
 * Holds the url of one request, set once at construction; DataSource keeps such a request for its
 * subclasses.
 */
package app;

/** A request for the data at a url (http(s):, assets:, file: or an absolute path). */
public class Request {

    private final String url;

    public Request(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
