/*
 * Result wrapper carrying a status, an optional message, optional data and a numeric code.
 */
package viewstate;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Resource<T> {
    @NonNull
    public int status;

    @Nullable
    public String message;

    @Nullable
    public T data;

    public int code;

    /**
     * Status 1 means success and 0 loading; any other value is neither, and ListViewModel clears
     * checked for it.
     */
    public boolean isSuccess() {
        return status == 1;
    }

    public boolean isLoading() {
        return status == 0;
    }

    @Override
    public String toString() {
        return "Resource{" +
                "status=" + status +
                ", message='" + message + '\'' +
                ", data=" + data +
                ", code=" + code +
                '}';
    }
}
