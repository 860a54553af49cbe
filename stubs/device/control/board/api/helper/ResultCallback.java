package device.control.board.api.helper;

/** Stand-in for the rk3288 board API's result callback (vendor SDK). */
public interface ResultCallback<T> {
    void onResult(T result);
}
