/*
 * Shows the campus card's wallet records page by page, sending the stored SpUtils.dgutToken with
 * each page request. Refresh sets page to 1 and load-more increments it before getData runs. The
 * result handler then replaces the list on page 1 and appends on later pages. The end of the data
 * is inferred from the size of the returned page alone, since the answer carries no total.
 */
package com.renmeria.module_main.activity.pay

import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.BarUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.en.httputil.helper.RxHelper
import com.renmeria.lib_common.http.helper.RxHttpObserver
import com.renmeria.lib_common.ktx.singleClick
import com.renmeria.lib_common.util.SpUtils
import com.renmeria.module_main.R
import com.renmeria.module_main.activity.pay.bean.DgutCardRecordBean
import com.renmeria.module_main.api.ApiService
import kotlinx.android.synthetic.main.activity_paged_list.*
import kotlinx.android.synthetic.main.titlebar.*
import unnamed.BaseMvpViewActivity
import unnamed.HttpManager

/** The campus card's wallet records, paged. */
class DgutRecordListActivity : BaseMvpViewActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, DgutRecordListActivity::class.java))
        }
    }

    /**
     * Each row shows the record's name, its time beneath, and the amount as text on the right.
     */
    private val mAdapter = object : BaseQuickAdapter<DgutCardRecordBean, BaseViewHolder>(R.layout.item_mine_row) {
        override fun convert(holder: BaseViewHolder, item: DgutCardRecordBean) {
            holder.setText(R.id.txt_row_title, item.name)
                .setText(R.id.txt_row_sub, item.time)
                .setText(R.id.txt_row_right, item.amount)
        }
    }
    /**
     * Page being requested; the listeners change it, and the result handler reads it when the
     * answer arrives.
     */
    private var page = 1

    override fun getActivityLayoutId(): Int = R.layout.activity_paged_list

    override fun initData() {
        view_status_bar.layoutParams.height = BarUtils.getStatusBarHeight()
        tv_tab_title.text = "消费记录"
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
    }

    private fun getData() {
        // The token is read anew for each request, so a token stored later is picked up on the
        // next refresh or load.
        HttpManager.getInstance().createApi(ApiService::class.java)
            .getRecordList(SpUtils.dgutToken, page)
            .compose(RxHelper.io_main())
            .subscribe(object : RxHttpObserver<List<DgutCardRecordBean>>() {
                override fun onLoadingStart() {
                }

                override fun onLoadingFinish() {
                }

                override fun onCompleted(msg: String?, entity: List<DgutCardRecordBean>?) {
                    val list = entity ?: emptyList()
                    if (page == 1) {
                        mAdapter.setList(list)
                        // A page of fewer than 20 rows is taken as the last one: 12 rows ends
                        // load-more. Exactly 20 rows leaves load-more on, and the next, empty page
                        // ends it.
                        srl.finishRefresh(0, true, list.size < 20)
                    } else {
                        mAdapter.addData(list)
                        srl.finishLoadMore(0, true, list.size < 20)
                    }
                }

                override fun onError(error: String?, code: Int?) {
                    // Both spinners are stopped as failed, since the request may have come from
                    // either refresh or load-more.
                    showToast(error)
                    srl.finishRefresh(false)
                    srl.finishLoadMore(false)
                }
            })
    }
}
