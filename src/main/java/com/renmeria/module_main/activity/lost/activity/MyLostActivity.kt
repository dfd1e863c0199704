/*
 * Lists the user's own lost-and-found posts a page at a time and lets each one be deleted. Refresh
 * resets page to 1 and load-more increments it before getData runs, so page always names the page
 * being requested. onCompleted reads that same value to decide whether to replace the list or
 * append to it. A delete confirmed in the XPopup dialog calls delLost and, on success, removes
 * only that row from the adapter without reloading.
 */
package com.renmeria.module_main.activity.lost.activity

import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.BarUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.en.httputil.helper.RxHelper
import com.lxj.xpopup.XPopup
import com.renmeria.lib_common.bean.PageBaseBean
import com.renmeria.lib_common.http.helper.RxHttpObserver
import com.renmeria.lib_common.ktx.singleClick
import com.renmeria.module_main.R
import com.renmeria.module_main.activity.lost.bean.LostBean
import com.renmeria.module_main.api.ApiService
import kotlinx.android.synthetic.main.activity_paged_list.*
import kotlinx.android.synthetic.main.titlebar.*
import unnamed.BaseMvpViewActivity
import unnamed.HttpManager

/** My lost-and-found posts, paged; "删除" removes one after a confirm. */
class MyLostActivity : BaseMvpViewActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MyLostActivity::class.java))
        }
    }

    /**
     * The title gets 【寻物】 when types is 1 and 【招领】 for any other value. The right-hand cell is a
     * fixed 删除 label that serves as the delete control.
     */
    private val mAdapter = object : BaseQuickAdapter<LostBean, BaseViewHolder>(R.layout.item_mine_row) {
        override fun convert(holder: BaseViewHolder, item: LostBean) {
            holder.setText(R.id.txt_row_title, (if (item.types == 1) "【寻物】" else "【招领】") + item.content)
                .setText(R.id.txt_row_sub, item.createTime)
                .setText(R.id.txt_row_right, "删除")
        }
    }
    /**
     * Page of the request in flight; it starts at 1 and is shared by the refresh listener, the
     * load-more listener and the result handler.
     */
    private var page = 1

    override fun getActivityLayoutId(): Int = R.layout.activity_paged_list

    override fun initData() {
        view_status_bar.layoutParams.height = BarUtils.getStatusBarHeight()
        tv_tab_title.text = "我的失物招领"
        rcy.adapter = mAdapter
        mAdapter.setEmptyView(com.renmeria.lib_base_ui.R.layout.view_empty_normal)
        getData()
    }

    override fun initEvent() {
        iv_back.singleClick { finish() }
        srl.setOnRefreshListener {
            page = 1
            getData()
        }
        srl.setOnLoadMoreListener {
            page++
            getData()
        }
        // Registering txt_row_right sends taps on it to the child-click listener below instead of
        // treating them as an item click.
        mAdapter.addChildClickViewIds(R.id.txt_row_right)
        mAdapter.setOnItemChildClickListener { _, _, position ->
            val item = mAdapter.data[position]
            // The bean is captured before the dialog opens, so the confirm callback deletes that
            // item even if positions shift before the user answers.
            XPopup.Builder(this).asConfirm("温馨提示", "确定删除吗？") { delete(item) }.show()
        }
    }

    private fun delete(item: LostBean) {
        HttpManager.getInstance().createApi(ApiService::class.java).delLost(item.id)
            .compose(RxHelper.io_main())
            .subscribe(object : RxHttpObserver<Any>() {
                override fun onLoadingStart() {
                }

                override fun onLoadingFinish() {
                }

                // The row is removed by object rather than by position, so rows added or removed
                // in the meantime do not change which one goes.
                override fun onCompleted(msg: String?, entity: Any?) {
                    mAdapter.remove(item)
                    showToast("删除成功")
                }

                override fun onError(error: String?, code: Int?) {
                    showToast(error)
                }
            })
    }

    private fun getData() {
        HttpManager.getInstance().createApi(ApiService::class.java).myLostList(page)
            .compose(RxHelper.io_main())
            .subscribe(object : RxHttpObserver<PageBaseBean<LostBean>>() {
                override fun onLoadingStart() {
                }

                override fun onLoadingFinish() {
                }

                override fun onCompleted(msg: String?, entity: PageBaseBean<LostBean>?) {
                    val list = entity?.rows ?: arrayListOf()
                    // The server pages by 20. For example, with total 45, page 2 gives 40 < 45 and
                    // load-more stays on, while page 3 gives 60 >= 45 and loading ends. A missing
                    // total counts as 0, which ends paging at once.
                    val noMore = page * 20 >= (entity?.total ?: 0)
                    if (page == 1) {
                        mAdapter.setList(list)
                        srl.finishRefresh(0, true, noMore)
                    } else {
                        mAdapter.addData(list)
                        srl.finishLoadMore(0, true, noMore)
                    }
                }

                override fun onError(error: String?, code: Int?) {
                    showToast(error)
                    // Both finish calls run because the failed request may have come from either
                    // the refresh gesture or the load-more gesture.
                    srl.finishRefresh(false)
                    srl.finishLoadMore(false)
                }
            })
    }
}
