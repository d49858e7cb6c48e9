/*
 * List screen state that turns each Resource posted to result into loading and checked flags, then
 * hands it to onResultChanged, and fans a swipe-to-refresh out to the registered listeners. The
 * observer is registered in an instance initializer with observeForever, so it needs no lifecycle
 * owner and stays attached to result.
 */
package viewstate;

import androidx.databinding.ObservableBoolean;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListViewModel<T> extends ClickableViewModel implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * The copy-on-write list lets listeners be added or removed while onRefresh iterates.
     */
    public final List<SwipeRefreshLayout.OnRefreshListener> refreshListeners = new CopyOnWriteArrayList<>();
    public final ObservableBoolean loading = new ObservableBoolean();
    public final ObservableBoolean empty = new ObservableBoolean();
    public MediatorLiveData<Resource<T>> result;

    public boolean getLoading() {
        return loading.get();
    }

    public boolean getEmpty() {
        return empty.get();
    }

    /**
     * Hook called after the flags are updated for each resource.
     */
    public void onResultChanged(Resource<T> resource) {

    }

    {
        result = new MediatorLiveData<>();
        /**
         * 监听数据成功返回更新状态标志
         * */
        result.observeForever(new Observer<Resource<T>>() {
            @Override
            public void onChanged(Resource<T> resource) {
                // Success marks checked; any other status, loading included, clears it.
                if (resource.isSuccess()) {
                    setChecked(true);
                } else {
                    // Loading is touched only for loading resources: no data or an empty
                    // collection sets it, so an empty list gives true and a list of three gives
                    // false.
                    if (resource.isLoading()) {
                        if (resource.data == null) {
                            setLoading(true);
                        } else if (resource.data instanceof Collection) {
                            setLoading(((Collection) resource.data).isEmpty());
                        } else {
                            setLoading(false);
                        }
                    }
                    setChecked(false);
                }
                onResultChanged(resource);
            }
        });
    }

    public void setLoading(boolean newValue) {
        loading.set(newValue);
    }

    @Override
    public void onRefresh() {
        for (SwipeRefreshLayout.OnRefreshListener listener : refreshListeners) {
            listener.onRefresh();
        }
    }
}
