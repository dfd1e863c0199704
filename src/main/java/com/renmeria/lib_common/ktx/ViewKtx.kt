/*
 * View helpers shared by the screens: a click listener that drops quick repeats, Glide loading of
 * a URL passed through HttpManager.local, and a full-screen dialog that previews an image.
 */
package com.renmeria.lib_common.ktx

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.renmeria.lib_common.R
import unnamed.HttpManager

/** Ignores a second tap within 500 ms. */
fun View.singleClick(action: () -> Unit) {
    // last lives in the closure, so each view keeps its own time of the last accepted tap;
    // starting at 0 lets the first tap through.
    var last = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (now - last > 500) {
            last = now
            action()
        }
    }
}

fun ImageView.glideLoad(url: String?, loadingDraw: Int = 0, errorDraw: Int = loadingDraw, isCircle: Boolean = false) {
    var options = RequestOptions().placeholder(loadingDraw).error(errorDraw)
    if (isCircle) options = options.circleCrop()
    // A null url reaches Glide as null without going through HttpManager.local.
    Glide.with(this).load(url?.let { HttpManager.local(it) }).apply(options).into(this)
}

/** Shows the image large over the screen; a tap closes it. */
fun Activity.imageWatcher(imageView: ImageView, url: String) {
    val dialog = Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    dialog.setContentView(R.layout.activity_imager_view)
    val img = dialog.findViewById<ImageView>(R.id.img)
    // The thumbnail's drawable shows at once, and Glide loads the full image over it.
    img.setImageDrawable(imageView.drawable)
    img.glideLoad(url)
    img.setOnClickListener { dialog.dismiss() }
    dialog.show()
}
