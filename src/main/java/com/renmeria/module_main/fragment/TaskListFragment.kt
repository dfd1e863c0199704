/*
 * Shows one type of pending tasks as a paged list with pull-to-refresh, load-more and a title
 * search. The type comes from the arguments set by newInstance. Every fetch goes through getData,
 * which sends the current page and subject, then replaces the adapter list on page 1 or appends to
 * it on later pages. The page counter is shared state: refresh and search reset it to 1, load-more
 * raises it before the request, and finishFailed lowers it again when that request fails.
 */
package com.renmeria.module_main.fragment

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.BusUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.JsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.renmeria.lib_common.http.helper.RxHttpObserver
import com.renmeria.lib_common.web.WebViewActivity
import com.renmeria.module_main.R
import com.renmeria.module_main.adapter.TaskAdapter
import com.renmeria.module_main.api.ApiService
import com.renmeria.module_main.bean.YwtbTaskBean
import com.en.httputil.helper.RxHelper
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.fragment_task_list.*
import unnamed.BaseMvpViewFragment
import unnamed.HttpManager

class TaskListFragment : BaseMvpViewFragment() {

    companion object {
        /**
         * Stores the task type under the "type" key that getType reads back; a fragment built
         * without this factory has no arguments, so requireArguments would throw.
         */
        fun newInstance(type: Int): TaskListFragment {
            val taskListFragment = TaskListFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            taskListFragment.arguments = bundle
            return taskListFragment
        }
    }

    private val mAdapter by lazy { TaskAdapter() }
    /**
     * One-based page sent with each request; page 1 makes the response replace the list, and any
     * higher page appends to it.
     */
    private var page = 1
    /**
     * Search subject sent with every request; it stays set after taskSearch, so later refreshes
     * and load-mores keep filtering by it.
     */
    private var title: String? = null

    override fun getFragmentLayoutId(): Int {
        return R.layout.fragment_task_list
    }

    override fun initView(view: View?) {
        rcy.layoutManager = LinearLayoutManager(requireContext())
        rcy.adapter = mAdapter
        mAdapter.setEmptyView(com.renmeria.lib_base_ui.R.layout.view_empty_normal)
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val viewUrl = mAdapter.data[position].h5ViewUrl
            // weixin:// links open the WeChat mini program instead of a web page
            if (viewUrl.startsWith("weixin://")) {
                val wxApi = WXAPIFactory.createWXAPI(ActivityUtils.getTopActivity(), "WECHAT_APP_ID")
                if (!wxApi.isWXAppInstalled) {
                    ToastUtils.showShort("此应用为微信小程序，请先安装微信")
                } else {
                    val obj = "{\"appId\":\"MINI_PROGRAM_ID\",\"path\":\"/pages/index\"}"
                    val appId = JsonUtils.getString(obj, "appId")
                    val path = JsonUtils.getString(obj, "path")
                    val req = WXLaunchMiniProgram.Req()
                    req.userName = appId
                    req.path = path
                    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
                    wxApi.sendReq(req)
                }
            } else {
                mAdapter.data[position].h5ViewUrl?.let {
                    WebViewActivity.start(requireContext(), it)
                }
            }
        }
        // This is the only place the loading dialog is shown, while every request's
        // onLoadingFinish dismisses it.
        showLoadingDialog()
        getData()
    }

    override fun initEvent(view: View?) {
        srl.setOnRefreshListener {
            // Going back to page 1 makes onCompleted replace the list and clear the no-more-data
            // state.
            page = 1
            getData()
        }
        srl.setOnLoadMoreListener {
            // Raised before the request so getData asks for the next page; for example, page 2
            // becomes 3, and if that request fails, finishFailed sets it back to 2.
            page++
            getData()
        }
    }

    private fun getType() = requireArguments().getInt("type")

    private fun getData() {
        HttpManager.instance.createApi(ApiService::class.java)
            .taskWaitList(page, type = getType(), subject = title)
            .compose(RxHelper.io_main())
            .subscribe(object : RxHttpObserver<List<YwtbTaskBean>>() {
                override fun onLoadingStart() {
                }

                override fun onLoadingFinish() {
                    dismissLoadingDialog()
                }

                override fun onCompleted(msg: String?, entity: List<YwtbTaskBean>?) {

                    Log.e("TAG", "返回内容" + GsonUtils.toJson(entity))
                    // A null body leaves the list untouched and ends the request as failed.
                    if (entity == null) {
                        finishFailed()
                        return
                    }
                    if (page == 1) {
                        mAdapter.setList(entity)
                        srl.finishRefresh()
                        srl.setNoMoreData(false)
                    } else {
                        mAdapter.addData(entity)
                        srl.finishLoadMore()
                    }
                    // An empty page ends loading more; on page 1 it also leaves the adapter empty,
                    // so the empty view set in initView shows.
                    if (entity.isEmpty()) {
                        srl.finishLoadMoreWithNoMoreData()
                    }
                }

                override fun onError(error: String?, code: Int?) {
                    showToast(error)
                    finishFailed()
                }

            })
    }

    /** Ends the failed refresh or load-more; a failed load-more gives its page back. */
    private fun finishFailed() {
        if (page == 1) {
            srl.finishRefresh(false)
        } else {
            page--
            srl.finishLoadMore(false)
        }
    }

    override fun initData() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy, so the bus holds this fragment only while it
        // exists.
        BusUtils.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        BusUtils.unregister(this)
    }

    fun taskSearch(title: String) {
        // A search restarts at page 1 so the filtered results replace the current list rather than
        // being appended.
        page = 1
        this.title = title
        getData()
    }
}
