/*
 * Gives each screen of the MVP layer one start-up order, a reusable loading dialog, toasts and
 * JSON request bodies. onCreate sets the layout, can gray it out, and only then calls initView,
 * initData and initEvent. BaseMvpViewFragment forwards its view methods here, so fragments share
 * their host's dialog and body builder.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.renmeria.lib_common.util.SpUtils;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Base screen: sets the layout (drawn in grayscale while SpUtils.grayApp is true), then runs
 * initView, initData and initEvent in that order.
 */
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
        // Saturation 0 turns every colour into a gray. The matrix is set as the paint of a
        // hardware layer on the content root, so it filters everything drawn under it.
        // GrayModeTest checks the result pixel by pixel.
        if (SpUtils.INSTANCE.getGrayApp()) {
            ColorMatrix gray = new ColorMatrix();
            gray.setSaturation(0);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(gray));
            findViewById(android.R.id.content).setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }
        // These run after setContentView, so all three hooks can look up views of the layout.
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
        // The dialog is created once and then reused, so a second call changes the message of the
        // same dialog instead of stacking a new one.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.setMessage(msg);
        loadingDialog.show();
    }

    @Override
    public void dismissLoadingDialog() {
        // Does nothing when no dialog was ever created or it is already hidden, so onDestroy can
        // call it every time.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public RequestBody getBody(Map<String, ?> params) {
        return getJsonBody(params);
    }

    /**
     * It is static and package-level, so the fragment base can build bodies without an activity
     * instance. Gson serializes the map as UTF-8 JSON.
     */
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
