/*
 * Gives fragments the same init order as the activity base, but runs it from onViewCreated and
 * passes the inflated view. The toast and loading-dialog methods go to the hosting activity, so a
 * fragment and its host share one dialog.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Map;

import okhttp3.RequestBody;

/** Base tab or page: inflates the layout, then runs initView, initData and initEvent. */
public abstract class BaseMvpViewFragment extends Fragment implements BaseMvpView {
    protected Context mContext;

    protected abstract int getFragmentLayoutId();

    protected void initView(View view) {
    }

    protected abstract void initData();

    protected void initEvent(View view) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = requireContext();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getFragmentLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
        initEvent(view);
    }

    /**
     * requireActivity throws IllegalStateException when the fragment is detached. The cast throws
     * ClassCastException when the host is not a BaseMvpViewActivity.
     */
    private BaseMvpViewActivity host() {
        return (BaseMvpViewActivity) requireActivity();
    }

    @Override
    public void showToast(String msg) {
        host().showToast(msg);
    }

    public void toast(String msg) {
        host().toast(msg);
    }

    @Override
    public void showLoadingDialog() {
        host().showLoadingDialog();
    }

    public void showLoadingDialog(String msg) {
        host().showLoadingDialog(msg);
    }

    @Override
    public void dismissLoadingDialog() {
        // The host is checked first because a dismiss can arrive after the fragment is detached.
        // At that point getActivity() is null and host() would throw, so the call is skipped.
        if (getActivity() instanceof BaseMvpViewActivity) {
            host().dismissLoadingDialog();
        }
    }

    public RequestBody getBody(Map<String, ?> params) {
        return BaseMvpViewActivity.getJsonBody(params);
    }
}
