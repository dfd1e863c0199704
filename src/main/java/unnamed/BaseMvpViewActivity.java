package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** Base screen: sets the layout, then runs initView, initData and initEvent in that order. */
public abstract class BaseMvpViewActivity extends AppCompatActivity implements BaseMvpView {
    protected Context mContext;
    private ProgressDialog loadingDialog;

    protected abstract int getActivityLayoutId();

    protected void initView() {
    }

    protected abstract void initData();

    protected abstract void initEvent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getActivityLayoutId());
        initView();
        initData();
        initEvent();
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showShort(msg);
    }

    /** Shows a toast from any thread. */
    public void toast(String msg) {
        runOnUiThread(() -> showToast(msg));
    }

    @Override
    public void showLoadingDialog() {
        showLoadingDialog("加载中...");
    }

    public void showLoadingDialog(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.setMessage(msg);
        loadingDialog.show();
    }

    @Override
    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public RequestBody getBody(Map<String, ?> params) {
        return getJsonBody(params);
    }

    static RequestBody getJsonBody(Map<String, ?> params) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.toJson(params));
    }

    public void finishActivity() {
        finish();
    }

    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        super.onDestroy();
    }
}
