/*
 * Shows the user's collected apps from the app server. Tapping a row hands the app to
 * AppSkipUtils. A child view in the row deletes the app from the collection on the server and then
 * from the list. A private Observer gives every request here empty loading hooks and a toast on
 * error, so each call only writes onCompleted.
 */
package com.renmeria.module_main.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.BarUtils
import com.en.httputil.helper.RxHelper
import com.renmeria.lib_common.http.helper.RxHttpObserver
import com.renmeria.lib_common.provider.ClickCountUtils
import com.renmeria.module_main.R
import com.renmeria.module_main.adapter.AppCollectAdapter
import com.renmeria.module_main.api.ApiService
import com.renmeria.module_main.bean.MainBean
import com.renmeria.module_main.util.AppSkipUtils
import kotlinx.android.synthetic.main.activity_app_list.*
import unnamed.BaseMvpViewActivity
import unnamed.HttpManager

/** The user's collected apps: open one, or remove it from the collection. */
class AppListActivity : BaseMvpViewActivity() {
    companion object {
        fun start(context: Context, title: String) {
            context.startActivity(Intent(context, AppListActivity::class.java).putExtra("title", title))
        }
    }

    /**
     * Both are lazy, so they are built on first use; the one api proxy serves the list load and
     * every delete.
     */
    private val mAdapter by lazy { AppCollectAdapter() }
    private val api by lazy { HttpManager.getInstance().createApi(ApiService::class.java) }

    override fun getActivityLayoutId() = R.layout.activity_app_list

    override fun initView() {
        findViewById<View>(R.id.view_status_bar).layoutParams.height = BarUtils.getStatusBarHeight()
        // The title comes from the caller's "title" extra, which start always sets.
        findViewById<TextView>(R.id.tv_tab_title).text = intent.getStringExtra("title")
        rcy.layoutManager = LinearLayoutManager(this)
        rcy.adapter = mAdapter
        mAdapter.setEmptyView(com.renmeria.lib_base_ui.R.layout.view_empty_normal)
    }

    override fun initData() {
        api.getAppCollectList().compose(RxHelper.io_main())
            .subscribe(object : Observer<ArrayList<MainBean.MainAppDTO>?>() {
                // setList replaces the rows; a null list leaves the empty view showing.
                override fun onCompleted(msg: String?, entity: ArrayList<MainBean.MainAppDTO>?) {
                    mAdapter.setList(entity)
                }
            })
    }

    override fun initEvent() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        mAdapter.setOnItemClickListener { _, _, position ->
            AppSkipUtils.getInstance().skip(mAdapter.data[position])
        }
        mAdapter.setOnItemChildClickListener { _, _, position ->
            val app = mAdapter.data[position]
            // TYPE_APP matches the type collectAdd sends, so the delete targets this app's entry
            // by its id.
            api.collectDel(ClickCountUtils.TYPE_APP, app.id).compose(RxHelper.io_main())
                .subscribe(object : Observer<Any>() {
                    override fun onCompleted(msg: String?, entity: Any?) {
                        // The row is removed by value only after the server answers with success,
                        // so a failed delete leaves it shown with a toast.
                        mAdapter.remove(app)
                    }
                })
        }
    }

    /**
     * Inner, so onError can reach the activity's showToast; abstract, so each use must still write
     * onCompleted. A null error message toasts an empty string.
     */
    private abstract inner class Observer<T> : RxHttpObserver<T>() {
        override fun onLoadingStart() {}
        override fun onLoadingFinish() {}
        override fun onError(error: String?, code: Int?) {
            showToast(error ?: "")
        }
    }
}
