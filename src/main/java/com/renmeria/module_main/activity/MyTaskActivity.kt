/*
 * Hosts three tabs. Tabs 0 and 1 each hold a TaskListFragment in fl_task, and tab 2 is a paged
 * pull-to-refresh list of applications loaded here. index records the shown tab and decides where
 * a search goes. page and subject hold the paging and filter state of the applied list only, and
 * getApplyList reads both at each call.
 */
package com.renmeria.module_main.activity

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.BarUtils
import com.en.httputil.helper.RxHelper
import com.renmeria.lib_common.http.helper.RxHttpObserver
import com.renmeria.lib_common.ktx.singleClick
import com.renmeria.lib_common.web.WebViewActivity
import com.renmeria.module_main.R
import com.renmeria.module_main.adapter.TaskApplyAdapter
import com.renmeria.module_main.api.ApiService
import com.renmeria.module_main.bean.YwtbApplyBean
import com.renmeria.module_main.fragment.TaskListFragment
import kotlinx.android.synthetic.main.activity_my_task.*
import unnamed.BaseMvpViewActivity
import unnamed.HttpManager

/** My tasks: tabs 0 waiting and 1 finished (TaskListFragment of type 1 and 2), 2 applied; a search filters the shown tab. */
class MyTaskActivity : BaseMvpViewActivity() {
    /**
     * Both fragments are built up front, added to the manager only when first shown, and
     * afterwards hidden and shown instead of being rebuilt.
     */
    private val fragments = arrayOf(TaskListFragment.newInstance(1), TaskListFragment.newInstance(2))
    private val applyAdapter by lazy { TaskApplyAdapter() }
    private var index = 0
    /**
     * Starts at 1. A refresh and a new search reset it to 1, and load-more raises it by 1.
     */
    private var page = 1
    private var subject: String? = null

    override fun getActivityLayoutId() = R.layout.activity_my_task

    override fun initData() {
        view_status_bar.layoutParams.height = BarUtils.getStatusBarHeight()
        iv_back.singleClick { finish() }
        tv_tab_title.text = "我的任务"
        rcy_apply.layoutManager = LinearLayoutManager(this)
        rcy_apply.adapter = applyAdapter
        applyAdapter.setEmptyView(com.renmeria.lib_base_ui.R.layout.view_empty_normal)
        // The opening tab comes from the "index" extra and defaults to tab 0.
        show(intent.getIntExtra("index", 0))
    }

    override fun initEvent() {
        // Header i calls show(i), so this list's order must match tab numbers 0, 1 and 2. The same
        // order is used again in show.
        listOf(txt_tab_wait, txt_tab_over, txt_tab_apply).forEachIndexed { i, tab -> tab.singleClick { show(i) } }
        et_search.setOnEditorActionListener { v, _, _ ->
            val title = v.text.toString()
            // On tabs 0 and 1 the text goes to the shown fragment. On tab 2 it becomes the subject
            // filter and the list reloads from page 1. Returning true consumes the editor action.
            if (index < 2) fragments[index].taskSearch(title) else {
                subject = title
                page = 1
                getApplyList()
            }
            true
        }
        applyAdapter.setOnItemChildClickListener { _, _, position ->
            WebViewActivity.start(this, applyAdapter.data[position].processInstanceImgUrl)
        }
        srl_apply.setOnRefreshListener {
            page = 1
            getApplyList()
        }
        srl_apply.setOnLoadMoreListener {
            // page is raised before the call, so the next page is asked for; after pages 1 and 2
            // the call asks for 3.
            page++
            getApplyList()
        }
    }

    private fun show(i: Int) {
        index = i
        listOf(txt_tab_wait, txt_tab_over, txt_tab_apply).forEachIndexed { n, tab -> tab.setTextColor(getColor(if (n == i) R.color.color_11a66a else R.color.color_333333)) }
        srl_apply.visibility = if (i == 2) View.VISIBLE else View.GONE
        fl_task.visibility = if (i == 2) View.GONE else View.VISIBLE
        // The applied list is fetched on show only while it is empty; otherwise the loaded rows
        // are kept, and the fragment transaction is skipped.
        if (i == 2) {
            if (applyAdapter.data.isEmpty()) getApplyList()
            return
        }
        val tx = supportFragmentManager.beginTransaction()
        // Hiding every added fragment before showing or adding the chosen one leaves one task list
        // visible. commitNow applies this before show returns.
        fragments.forEach { if (it.isAdded) tx.hide(it) }
        if (fragments[i].isAdded) tx.show(fragments[i]) else tx.add(R.id.fl_task, fragments[i])
        tx.commitNow()
    }

    private fun getApplyList() {
        HttpManager.getInstance().createApi(ApiService::class.java)
            .taskApplyList(page, subject = subject)
            .compose(RxHelper.io_main())
            .subscribe(object : RxHttpObserver<List<YwtbApplyBean>>() {
                override fun onLoadingStart() {
                }

                // Both finish calls run after success and failure alike, so neither the refresh
                // nor the load-more indicator stays up.
                override fun onLoadingFinish() {
                    srl_apply.finishRefresh()
                    srl_apply.finishLoadMore()
                }

                override fun onCompleted(msg: String?, entity: List<YwtbApplyBean>?) {
                    val list = entity.orEmpty()
                    // Page 1 replaces the rows, and later pages append to them.
                    if (page == 1) applyAdapter.setList(list) else applyAdapter.addData(list)
                    // A page of fewer than 20 rows turns load-more off. Example: 20 rows keep it
                    // on, and 7 rows end it. A null answer counts as 0 rows.
                    srl_apply.setNoMoreData(list.size < 20)
                }

                override fun onError(error: String?, code: Int?) {
                    showToast(error)
                }
            })
    }

    companion object {
        /** index: 0 waiting, 1 finished, 2 applied. */
        fun start(context: Context, index: Int) {
            context.startActivity(Intent(context, MyTaskActivity::class.java).putExtra("index", index))
        }
    }
}
