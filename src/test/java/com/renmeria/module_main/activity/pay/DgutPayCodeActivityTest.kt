/*
 * Tests the pay-code screen in four situations: without a token it refuses to load, and when
 * signed in it renders a QR code for the user. It also toggles the balance, asks for a new code on
 * tap, opens the records page, and stops on an error answer. decode copies the ImageView bitmap
 * into an ARGB array and runs the ZXing QR reader over it, so assertions check the encoded text,
 * not the picture. codeCalls counts server requests whose line mentions getCardPayCode.
 */
package com.renmeria.module_main.activity.pay

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.edu.renmeria.nic.ILoveDGUT.AppTestBase
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.renmeria.lib_common.util.SpUtils
import com.renmeria.module_main.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class DgutPayCodeActivityTest : AppTestBase() {
    private fun decode(img: ImageView): String {
        val b = (img.drawable as BitmapDrawable).bitmap
        val px = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
        // QRCodeReader.decode throws when it finds no readable code, which fails the test.
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(b.width, b.height, px)))).text
    }

    private fun codeCalls() = server.requests().count { "getCardPayCode" in it }

    @Test
    fun withoutSignInTheDialogClosesThePage() {
        SpUtils.token = ""
        val a = Robolectric.buildActivity(DgutPayCodeActivity::class.java).setup().get()
        val login = ShadowDialog.getShownDialogs().first().window!!.decorView
        assertTrue(viewWithText(login, "请先登录后使用") != null)
        idle()
        // With an empty token the login dialog shows and, even after idling, no code request is
        // made. Confirming the dialog finishes the activity.
        assertEquals(0, codeCalls())
        viewWithText(login, "确定")!!.performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun codeDecodesToTheAnswerBalanceTogglesAndRecordsOpen() {
        signIn()
        val c = Robolectric.buildActivity(DgutPayCodeActivity::class.java).setup()
        val a = c.get()
        val img = a.findViewById<ImageView>(R.id.img_code)
        // The image arrives only after server work, so the test idles until a drawable is set.
        idleUntil { img.drawable != null }
        assertTrue(decode(img).startsWith("DGPAY-user01-"))
        assertTrue("林晓雨  user01" in shownTexts(a))
        val zhu = a.findViewById<TextView>(R.id.txt_zhu)
        // The first tap reveals the balance, and the second masks it again as "**".
        a.findViewById<View>(R.id.layout_money).performClick()
        assertEquals("128.50", zhu.text.toString())
        a.findViewById<View>(R.id.layout_money).performClick()
        assertEquals("**", zhu.text.toString())
        val calls = codeCalls()
        img.performClick()
        // Tapping the code is expected to request a new one. Waiting for the count to rise above
        // its earlier value avoids relying on a fixed delay.
        idleUntil { codeCalls() > calls }
        a.findViewById<View>(R.id.img_record).performClick()
        val records = launchNext()
        idle()
        assertTrue(listOf("第一食堂", "2024-03-05 12:01:22", "-12.00").all { it in shownTexts(records) })
        c.pause().stop().destroy()
    }

    @Test
    fun anErrorAnswerShowsItsMessageAndStops() {
        signIn()
        // A "stale" dgutToken is expected to make the code request return an error. Its message
        // appears in a dialog, and confirming the dialog finishes the page.
        SpUtils.dgutToken = "stale"
        val c = Robolectric.buildActivity(DgutPayCodeActivity::class.java).setup()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        idle()
        assertTrue(viewWithText(ShadowDialog.getLatestDialog().window!!.decorView, "一卡通登录已失效") != null)
        tapDialog("确定")
        assertTrue(c.get().isFinishing)
        c.pause().stop().destroy()
    }
}
