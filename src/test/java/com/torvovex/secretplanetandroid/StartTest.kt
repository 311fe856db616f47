package com.torvovex.secretplanetandroid

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.torvovex.secretplanetandroid.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/**
 * The start, as the host does it: Robolectric has created MyApplication; the manifest's MAIN/LAUNCHER activity is
 * launched and the screen it reaches is printed (README: the start command).
 */
class StartTest : StandInTest() {

    @Test
    fun launcherOpensSplashWithConsentDialog() {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(launch, 0).single().activityInfo
        val controller = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity::class.java),
            launch.setClassName(app, info.name)).setup()
        val activity = controller.get()
        waitFor { dialogs(activity).isNotEmpty() }

        val screen = describe(activity)
        println(screen)
        assertEquals(SplashActivity::class.java, activity.javaClass)
        assertTrue(screen, screen.contains("用户隐私政策条款"))
        dialogs(activity).forEach { it.dismiss() }
        controller.pause().stop().destroy()
    }
}

fun dialogs(activity: Activity): List<DialogFragment> =
    (activity as? FragmentActivity)?.supportFragmentManager?.fragments.orEmpty()
        .filterIsInstance<DialogFragment>().filter { it.dialog?.isShowing == true }

/** The screen as a person sees it: the activity, its visible texts, and each dialog shown with its texts. */
fun describe(activity: Activity): String {
    val out = StringBuilder("screen: ${activity.javaClass.name}\n")
    texts(activity.window.decorView).forEach { out.append("  text: ").append(it).append('\n') }
    for (dialog in dialogs(activity)) {
        out.append("dialog: ${dialog.javaClass.name}\n")
        texts(dialog.dialog!!.window!!.decorView).forEach { out.append("  text: ").append(it).append('\n') }
    }
    return out.toString()
}

private fun texts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
