/*
 * Chooses and builds a DataSource for a Request from the scheme of its URL, and builds a Loader
 * from a class held in a static field. The scheme is the text before the first colon, or "file"
 * for a URL starting with "/". Classes registered in the static customSources map under that
 * scheme are tried before the built-in http, assets and file sources.
 */
package app.datasource;

import android.text.TextUtils;

import app.Request;
import app.loader.Loader;
import common.log.Logger;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 数据源创建工厂类
 */
public final class DataSourceFactory {

    private static final HashMap<String, Class<? extends DataSource>> customSources = new HashMap<>();
    private static Class<? extends Loader> loaderClass;

    /**
     * Returns null when no loader class is set or when instantiating it fails; the failure is only
     * logged.
     */
    public static Loader createLoader() {
        try {
            return loaderClass != null ? loaderClass.newInstance() : null;
        } catch (Throwable ex) {
            Logger.error(ex.getMessage(), ex);
            return null;
        }
    }

    public static DataSource createSource(Request request, Type type) {
        String url = request.getUrl();

        int pos = url.indexOf(":");
        String scheme;
        if (pos > 0) {
            scheme = url.substring(0, pos);
        } else if (url.startsWith("/")) {
            scheme = "file";
        } else {
            scheme = null;
        }

        if (TextUtils.isEmpty(scheme)) {
            throw new IllegalArgumentException("The url not be support: " + url);
        }

        // 自定义
        Class<? extends DataSource> clazz = customSources.get(scheme);
        // Registered schemes are checked before the built-in ones, so they override them. The
        // class needs a public (Request, Type) constructor, as the built-in ones have.
        if (clazz != null) {
            try {
                return clazz.getConstructor(Request.class, Type.class).newInstance(request, type);
            } catch (Throwable ex) {
                // An exception thrown by the constructor arrives wrapped in
                // InvocationTargetException and is rethrown in that wrapped form.
                throw rethrow(ex);
            }
        }

        // This is a prefix test, so "http", "https" and any other scheme starting with "http" all
        // get an HttpDataSource.
        if (scheme.startsWith("http")) {
            return new HttpDataSource(request, type);
        } else if (scheme.equals("assets")) {
            return new AssetDataSource(request, type);
        } else if (scheme.equals("file")) {
            return new FileDataSource(request, type);
        } else {
            throw new IllegalArgumentException("The url not be support: " + url);
        }
    }

    // 原样抛出异常(包括受检异常), 不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so checked exceptions pass through unchecked; the
        // RuntimeException return type lets callers write "throw rethrow(ex)" so the compiler
        // treats that branch as ending.
        throw (T) thrown;
    }

}
