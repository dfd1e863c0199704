/*
 * Loads the user's lost-and-found posts and deletes the first one through its row button and the
 * confirm dialog. It then checks three things: the row disappears at once, a DELETE for id 11
 * reached the server, and a fresh activity receives only the remaining post.
 */
package com.renmeria.module_main.activity.lost.activity

import androidx.recyclerview.widget.RecyclerView
import cn.edu.renmeria.nic.ILoveDGUT.AppTestBase
import com.renmeria.module_main.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class MyLostActivityTest : AppTestBase() {
    @Test
    fun myItemsShowAndOneIsRemovedOnTheServer() {
        signIn()
        val a = Robolectric.buildActivity(MyLostActivity::class.java).setup().get()
        idle()
        assertTrue(shownTexts(a).containsAll(listOf("【寻物】图书馆二楼丢失黑色雨伞", "【招领】操场拾到校园卡一张")))
        viewWithText(a.findViewById<RecyclerView>(R.id.rcy).getChildAt(0), "删除")!!.performClick()
        tapDialog("确定")
        idle()
        assertFalse("【寻物】图书馆二楼丢失黑色雨伞" in shownTexts(a))
        assertTrue("DELETE /dev-api/mobile/lost/del/11" in server.requests())
        // A new instance reloads the list, so a count of one shows the deletion held on the
        // server, not only in the old adapter.
        val again = Robolectric.buildActivity(MyLostActivity::class.java).setup().get()
        idle()
        assertEquals(1, again.findViewById<RecyclerView>(R.id.rcy).adapter!!.itemCount)
        assertFalse("【寻物】图书馆二楼丢失黑色雨伞" in shownTexts(again))
    }
}
