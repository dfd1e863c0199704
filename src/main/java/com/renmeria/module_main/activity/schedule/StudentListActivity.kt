/*
 * Shows the students for one teaching slot. start() packs four string extras into the Intent, and
 * getData reads them back through getter properties to call getTeacherClassStudentList. initData
 * sets up the status bar spacer, back button, title and RecyclerView before it calls getData, so
 * the adapter is attached before any result arrives. Child clicks on an item's call icon dial the
 * student's sjh once CALL_PHONE is granted, and clicks on the avatar open the image with
 * imageWatcher. A loading dialog is shown before the request and dismissed on both success and
 * error.
 */
package com.renmeria.module_main.activity.schedule

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.PermissionUtils
import com.renmeria.lib_common.http.api.ApiConstant
import com.renmeria.lib_common.http.helper.RxHttpObserver
import com.renmeria.lib_common.ktx.imageWatcher
import com.renmeria.lib_common.ktx.singleClick
import com.renmeria.module_main.R
import com.renmeria.module_main.adapter.StudentAdapter
import com.renmeria.module_main.api.ApiService
import com.renmeria.module_main.bean.ScheduleUserBean
import com.en.httputil.helper.RxHelper
import kotlinx.android.synthetic.main.activity_student_list.*
import unnamed.BaseMvpViewActivity
import unnamed.HttpManager

/**
 * 授课学生列表
 */
class StudentListActivity : BaseMvpViewActivity() {
    /**
     * Created lazily on first use in initData, this one adapter both displays the list and
     * supplies the items that clicks look up by position.
     */
    private val mAdapter by lazy {
        StudentAdapter()
    }

    // 未全部授权且未被永久拒绝时重新申请拨号权限
    private fun checkCallPhonePermission(action: () -> Unit) {
        // The action runs only when every requested permission is granted. If any is permanently
        // denied, the callback does nothing and the action is dropped.
        PermissionUtils.permission(Manifest.permission.CALL_PHONE)
            .callback { isAllGranted, granted, deniedForever, denied ->
                if (isAllGranted) {
                    action.invoke()
                } else if (deniedForever.isEmpty()) {
                    checkCallPhonePermission(action)
                }
            }.request()
    }

    override fun getActivityLayoutId(): Int {
        return R.layout.activity_student_list
    }

    override fun initEvent() {
    }

    override fun initData() {
        // Sizes the spacer view to the status bar height so the content starts below the bar.
        view_status_bar.layoutParams.height = BarUtils.getStatusBarHeight()
        iv_back.singleClick {
            finish()
        }
        tv_tab_title.text = "授课学生列表"
        rcy.layoutManager = LinearLayoutManager(this)
        rcy.adapter = mAdapter
        // position is resolved against mAdapter.data when the click happens, so it indexes
        // whatever list was last passed to setList.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.img_call -> {
                    checkCallPhonePermission {
                        // The row is read inside the callback, after the grant. ACTION_CALL places
                        // the call directly, which is why CALL_PHONE must be held first.
                        val data = mAdapter.data[position]
                        startActivity(
                            Intent(
                                Intent.ACTION_CALL,
                                Uri.parse("tel:${data.sjh}")
                            )
                        )
                    }
                }
                R.id.img_avatar -> {
                    val imageView: ImageView = view as ImageView
                    val data = mAdapter.data[position]
                    // Plain concatenation with no separator inserted, so ApiConstant.url,
                    // CONTEXT_URL and avatar must already carry any slashes the path needs.
                    val url = ApiConstant.url + ApiConstant.CONTEXT_URL + data.avatar
                    imageWatcher(imageView, url)
                }
            }
        }
        getData()
    }

    /**
     * Each getter reads the Intent again on every access. Unless the activity was opened through
     * start(), an extra can be null and is passed to the request as is.
     */
    private val kcbm
        get() = intent.getStringExtra("kcbm")
    private val kkbjbm
        get() = intent.getStringExtra("kkbjbm")

    private val xqj
        get() = intent.getStringExtra("xqj")
    private val jc
        get() = intent.getStringExtra("jc")

    private fun getData() {
        this.showLoadingDialog("加载中...")
        HttpManager.getInstance()
            .createApi(ApiService::class.java)
            .getTeacherClassStudentList(kcbm, kkbjbm, xqj, jc)
            .compose(RxHelper.io_main())
            .subscribe(object : RxHttpObserver<ArrayList<ScheduleUserBean>>() {
                override fun onLoadingStart() {
                }

                // entity may be null and is handed to setList unchanged.
                override fun onCompleted(msg: String?, entity: ArrayList<ScheduleUserBean>?) {
                    this@StudentListActivity.dismissLoadingDialog()
                    mAdapter.setList(entity)
                }

                // Only the dialog is closed, and the adapter keeps whatever list it already had.
                override fun onError(error: String?, code: Int?) {
                    this@StudentListActivity.dismissLoadingDialog()
                }

                override fun onLoadingFinish() {
                }
            })
    }

    companion object {
        /**
         * The extra keys here must match the ones the getter properties read, or the request
         * receives null values.
         */
        fun start(
            context: Context,
            kcbm: String,
            kkbjbm: String,
            xqj: String,
            jc: String,
        ) {
            context.startActivity(Intent(context, StudentListActivity::class.java)
                .putExtra("kcbm", kcbm)
                .putExtra("kkbjbm", kkbjbm)
                .putExtra("xqj", xqj)
                .putExtra("jc", jc)
            )
        }
    }
}
