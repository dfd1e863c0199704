/*
 * Loads news a page at a time. Refresh resets page to 1, load-more increments it, and getData
 * requests that page. The result handler replaces the list on page 1 and appends on later pages.
 * It then compares the adapter's row count with the server total to decide whether more pages
 * remain.
 */
package com.renmeria.module_main.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.BarUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.en.httputil.helper.RxHelper
import com.renmeria.lib_common.bean.PageBaseBean
import com.renmeria.lib_common.http.helper.RxHttpObserver
import com.renmeria.lib_common.web.WebViewActivity
import com.renmeria.module_main.R
import com.renmeria.module_main.api.ApiService
import com.renmeria.module_main.bean.MainBean
import kotlinx.android.synthetic.main.fragment_news.*
import unnamed.BaseMvpViewFragment
import unnamed.HttpManager

/** News tab: paged news (refresh, load more); a tap opens the item's page. */
class NewsFragment : BaseMvpViewFragment() {
    private val mAdapter by lazy { NewsAdapter() }
    /**
     * Page of the pending request; the refresh and load-more listeners change it before calling
     * getData.
     */
    private var page = 1

    override fun getFragmentLayoutId() = R.layout.fragment_news

    override fun initView(view: View) {
        view_status_bar.layoutParams.height = BarUtils.getStatusBarHeight()
        rcy.layoutManager = LinearLayoutManager(requireContext())
        rcy.adapter = mAdapter
        mAdapter.setEmptyView(com.renmeria.lib_base_ui.R.layout.view_empty_normal)
    }

    override fun initData() {
        getData()
    }

    override fun initEvent(view: View) {
        srl.setOnRefreshListener {
            page = 1
            getData()
        }
        srl.setOnLoadMoreListener {
            page++
            getData()
        }
        // Items are nullable, so a null row, or one without a url, ignores the tap.
        mAdapter.setOnItemClickListener { _, _, position ->
            mAdapter.data[position]?.url?.let { WebViewActivity.start(requireContext(), it) }
        }
    }

    private fun getData() {
        HttpManager.getInstance().createApi(ApiService::class.java).getNewsList(1, page)
            .compose(RxHelper.io_main())
            .subscribe(object : RxHttpObserver<PageBaseBean<MainBean.NoticeDTO?>>() {
                override fun onLoadingStart() {}
                override fun onLoadingFinish() {}

                override fun onCompleted(msg: String?, entity: PageBaseBean<MainBean.NoticeDTO?>?) {
                    // When rows is missing the handler returns early, so neither the list nor the
                    // refresh state changes.
                    val rows = entity?.rows ?: return
                    if (page == 1) {
                        mAdapter.setList(rows)
                        srl.finishRefresh()
                    } else {
                        mAdapter.addData(rows)
                        srl.finishLoadMore()
                    }
                    // For example, with total 25 and 10 rows per page, the adapter holds 20 < 25
                    // after page 2, so setNoMoreData(false) keeps load-more on. After page 3 it
                    // holds 25, and loading ends.
                    if (mAdapter.data.size >= entity.total) srl.finishLoadMoreWithNoMoreData() else srl.setNoMoreData(false)
                }

                override fun onError(error: String?, code: Int?) {
                    // srl is accessed with ?. here because the synthetic view can be null once the
                    // fragment's view has been destroyed.
                    srl?.finishRefresh()
                    srl?.finishLoadMore()
                    showToast(error ?: "")
                }
            })
    }

    private class NewsAdapter : BaseQuickAdapter<MainBean.NoticeDTO?, BaseViewHolder>(R.layout.item_news) {
        override fun convert(holder: BaseViewHolder, item: MainBean.NoticeDTO?) {
            // A null item binds null text to both fields.
            holder.setText(R.id.txt_title, item?.title).setText(R.id.txt_time, item?.createTime)
        }
    }
}
