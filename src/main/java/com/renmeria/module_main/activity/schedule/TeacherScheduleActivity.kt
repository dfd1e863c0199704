/*
 * Loads the teacher's lesson records and turns each one into a MySubject for the timetable
 * library. The same list drives both the week selector (weekview) and the timetable grid
 * (timetable_view). The current week comes from the "kxrq" date stored in SPUtils. selectWeek
 * follows the week the user is viewing, so tapping a cell lists only lessons held in that week.
 * getDateDelayAdapter builds the grid's header dates from the same kxrq value. onStart asks the
 * grid's date header to re-highlight.
 */
package com.renmeria.module_main.activity.schedule

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SPUtils
import com.renmeria.lib_common.http.helper.RxHttpObserver
import com.renmeria.lib_common.ktx.singleClick
import com.renmeria.module_main.R
import com.renmeria.module_main.activity.schedule.adapter.OnDateDelayAdapter
import com.renmeria.module_main.api.ApiService
import com.renmeria.module_main.bean.LskbBean
import com.renmeria.module_main.bean.MySubject
import com.renmeria.module_main.popup.TeacherScheduleDetailsPopup
import com.en.httputil.helper.RxHelper
import com.lxj.xpopup.XPopup
import com.zhuangfei.timetable.listener.ISchedule
import com.zhuangfei.timetable.model.ScheduleSupport
import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.android.synthetic.main.activity_student_schedule.*
import unnamed.BaseMvpViewActivity
import unnamed.HttpManager

class TeacherScheduleActivity : BaseMvpViewActivity() {
    override fun initEvent() {
    }

    /**
     * Stays 0 until data loads. After that it is set from the calculated week and then by each
     * week change, and the cell-click filters read it.
     */
    var selectWeek = 0
    override fun initData() {
        view_status_bar.layoutParams.height = BarUtils.getStatusBarHeight()
        iv_back.singleClick {
            finish()
        }
        tv_tab_title.text = "教师授课信息"

        getData()
    }

    private fun getData() {
        HttpManager.getInstance()
            .createApi(ApiService::class.java)
            .getTeacherLskb()
            .compose(RxHelper.io_main())
            .subscribe(object : RxHttpObserver<ArrayList<LskbBean>>() {
                override fun onLoadingStart() {

                }

                override fun onCompleted(msg: String?, entity: ArrayList<LskbBean>?) {
                    // When entity is null nothing is built, and neither view is given a source.
                    if (entity != null) {
                        //转换为时间和列表后，计算出当前时间的周
                        val mySubjectList = entity.map {
                            val mySubject = MySubject()
                            mySubject.name = it.kcmc
                            mySubject.room = it.jxdd
                            mySubject.teacher = it.skjsxm
                            // jc is split as "start-end". For example, "3-4" gives start 3 and
                            // step 4-3+1 = 2. A value without "-" or with non-numbers throws
                            // inside this map.
                            mySubject.start = it.jc.split("-")[0].toInt()
                            mySubject.step = it.jc.split("-")[1].toInt() - it.jc.split("-")[0].toInt() + 1
                            mySubject.day = it.xqj.toInt()
                            val startWeek: MutableList<Int> = mutableListOf()
                            // With a null zhouc the lesson gets an empty week list, so it matches
                            // no week.
                            if (it.zhouc == null) {
                                mySubject.weekList = mutableListOf()
                            } else {
                                // zhouc is a comma list of single weeks or inclusive ranges. For
                                // example, "1-3,5" expands to [1, 2, 3, 5].
                                it.zhouc.split(",").forEach { week ->
                                    if (week.contains("-")) {
                                        for (i in week.split("-")[0].toInt()..week.split("-")[1].toInt()) {
                                            startWeek.add(i)
                                        }
                                    } else {
                                        startWeek.add(week.toInt())
                                    }
                                }
                                mySubject.weekList = startWeek
                            }
                            // Keeps the raw LskbBean under the key "data" next to the converted
                            // fields.
                            val hashMap: HashMap<String, Any> = hashMapOf()
                            hashMap["data"] = it
                            mySubject.extras = hashMap
                            mySubject
                        }

                        // timeTransfrom receives kxrq with a midnight time appended. Its result
                        // becomes both the shown week and selectWeek.
                        val calculateWeek =
                            ScheduleSupport.timeTransfrom(
                                SPUtils.getInstance().getString("kxrq") + " 00:00:00"
                            )
                        selectWeek = calculateWeek
                        // On a week change, the header dates are first moved from the grid's
                        // current week to the new one, then the grid switches weeks, and then
                        // selectWeek is stored so later clicks filter by it.
                        weekview
                            .curWeek(calculateWeek)
                            .source(mySubjectList)
                            .callback { week -> //修改切换周的回调后，更新标题栏周
                                timetable_view.onDateBuildListener().onUpdateDate(
                                    timetable_view.curWeek(), week
                                )
                                timetable_view.changeWeekOnly(week)
                                selectWeek = week
                            }
                            .isShow(true)
                            .showView()
                        // isShowNotCurWeek(false) hides other weeks' lessons in the grid. The date
                        // adapter is built here, reading kxrq again.
                        timetable_view
                            .source(mySubjectList)
                            .curWeek(calculateWeek)
                            // 设置是否显示非本周课程
                            .isShowNotCurWeek(false)
                            .isShowWeekends(true)
                            .callback(getDateDelayAdapter())
                            .callback(ISchedule.OnItemClickListener { view, scheduleList ->
                                XPopup.Builder(this@TeacherScheduleActivity)
                                    .dismissOnTouchOutside(false)
                                    .dismissOnBackPressed(false)
                                    .asCustom(
                                        TeacherScheduleDetailsPopup(
                                            this@TeacherScheduleActivity,
                                            scheduleList.filter {
                                                // The cell's scheduleList can include lessons from
                                                // other weeks. Only those whose weekList contains
                                                // selectWeek go to the popup.
                                                it.weekList.contains(selectWeek)
                                            }
                                        ) {
                                            //全部排课
                                            ClassListActivity.start(this@TeacherScheduleActivity, scheduleList.filter {
                                                // The same week filter is applied to the list passed
                                                // to ClassListActivity.
                                                it.weekList.contains(selectWeek)
                                            })
                                        }
                                    )
                                    .show()
                            })
                            .showView()
                    }
                }

                override fun onError(error: String?, code: Int?) {

                }

                override fun onLoadingFinish() {
                }
            })
    }

    /**
     * Suppresses the lint warning for SimpleDateFormat without a Locale.
     */
    @SuppressLint("SimpleDateFormat")
    fun getDateDelayAdapter(): OnDateDelayAdapter {
        val adapter = OnDateDelayAdapter()
        val startTimeStr = SPUtils.getInstance().getString("kxrq")
        val format = SimpleDateFormat("yyyy-MM-dd")
        var startTime: Long
        try {
            // If parsing fails, startTime falls back to 0 in epoch milliseconds.
            startTime = format.parse(startTimeStr).time
        } catch (e: ParseException) {
            e.printStackTrace()
            startTime = 0
        }
        val dateList = mutableListOf<String>()
        // The first entry is characters 5–6 of kxrq, the MM part under yyyy-MM-dd. Seven
        // day-of-month strings follow, so dateList has 8 entries.
        dateList.add(startTimeStr.substring(5, 7))
        val formatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
        val formatter2: DateTimeFormatter = DateTimeFormatter.ofPattern("dd")
        //添加7天的日期
        val date: LocalDate = LocalDate.parse(startTimeStr, formatter)
        for (i in 0..6) {
            // Days roll over month ends. For example, a start on day 29 of a 30-day month gives
            // "29", "30", "01" and so on.
            dateList.add(date.plusDays(i.toLong()).format(formatter2))
        }
        adapter.startTime = startTime
        adapter.dateList = dateList

        return adapter
    }

    override fun onStart() {
        super.onStart()
        // Runs on every return to the screen, for instance coming back from ClassListActivity, so
        // the date header is highlighted again.
        timetable_view.onDateBuildListener().onHighLight()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, TeacherScheduleActivity::class.java))
        }
    }

    /**
     * This screen uses the activity_student_schedule layout.
     */
    override fun getActivityLayoutId(): Int {
        return R.layout.activity_student_schedule
    }
}
