/*
 * Opens every screen once. Each activity the manifest declares under the app's package is built,
 * set up, checked as shown and torn down. A fixed list of dialog fragments is then shown and
 * dismissed one after another on a SettingActivity host. One shared intent carries every extra the
 * listed keys cover. The user is signed in first.
 */
package com.torvovex.secretplanetandroid

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.torvovex.secretplanetandroid.activity.SettingActivity
import com.torvovex.secretplanetandroid.entity.FindBottleEntity
import com.torvovex.secretplanetandroid.entity.RechargeMoneyEntity
import com.torvovex.secretplanetandroid.entity.SelectRefreshCardEntity
import com.torvovex.secretplanetandroid.fragment.*
import com.torvovex.secretplanetandroid.service.CallPhoneMessageEntity
import com.torvovex.secretplanetandroid.service.SocketMessageEntity
import com.torvovex.secretplanetandroid.view.MyDialogFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** Every activity of the manifest and every dialog fragment opens, with the extras and arguments their starters pass. */
class ScreensTest : StandInTest() {

    /**
     * A single intent carries all these keys, and a screen reads only those it needs. birthday is
     * a Long and entity is a default FindBottleEntity.
     */
    private fun extras(intent: Intent): Intent = intent
        .putExtra("id", "1").putExtra("title", "标题").putExtra("url", "about:blank").putExtra("phone", "13800000000")
        .putExtra("name", "星星").putExtra("nickName", "星星").putExtra("header", "").putExtra("head", "")
        .putExtra("headUrl", "").putExtra("from", "").putExtra("talkId", "").putExtra("toUserId", "1")
        .putExtra("callId", "1").putExtra("gender", 1).putExtra("planetId", 102).putExtra("type", 1).putExtra("time", 0)
        .putExtra("birthday", 946684800000L).putExtra("entity", FindBottleEntity())

    @Test
    fun everyActivityOfTheManifestOpens() {
        signIn("我", asApp = true)
        // Filtering by the package prefix drops activities declared by libraries.
        val activities = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities!!
            .map { it.name }.filter { it.startsWith(app.packageName) }
        // A lower bound, so an empty or short activity list cannot let the loop below pass without
        // checking anything.
        assertTrue(activities.size >= 40)
        for (name in activities) {
            // asSubclass throws at once if a manifest entry is not an Activity.
            val type = Class.forName(name).asSubclass(Activity::class.java)
            val controller = Robolectric.buildActivity(type, extras(Intent().setClassName(app, name))).setup()
            // The activity name is the assertion message, so a failure names the screen.
            assertTrue(name, controller.get().window.decorView.isShown)
            // Each activity is torn down before the next one is built.
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun everyDialogFragmentOpens() {
        signIn("我", asApp = true)
        val controller = Robolectric.buildActivity(SettingActivity::class.java).setup()
        val host = controller.get() as FragmentActivity
        // Each factory gets minimal arguments: a default entity, a one-item list or short strings.
        val dialogs: List<DialogFragment> = listOf(
            After18PasswordDialogFragment.getInstance(1),
            AnswerQuestionDialogFragment.getInstance(),
            BuyVIPDialogFragment.getInstance(arrayListOf(RechargeMoneyEntity()), ""),
            CallPhoneDialogFragment.getInstance(CallPhoneMessageEntity()),
            ChangeEyesDialogFragment.getInstance("1"),
            FaceDialogFragment.getInstance("1"),
            MatchYouDialogFragment.getInstance(SocketMessageEntity()),
            RechargeMoneyDialogFragment.getInstance(),
            ReportDialogFragment.getInstance(arrayListOf("广告")),
            SayHelloBuyNowDialogFragment.getInstance("1", "", "打招呼", 10),
            SayHelloDialogFragment.getInstance("1"),
            SayHelloMoreDialogFragment.getInstance("1"),
            SelectHeaderDialogFragment.getInstance(""),
            SelectRefreshCardDialogFragment.instance,
            SelectRefreshNextCardDialogFragment.getInstance(0, "标题", arrayListOf(SelectRefreshCardEntity())),
            SendGiftDialogFragment.getInstance(),
            SetNickNameDialogFragment.getInstance("星星"),
            SetSignDialogFragment.getInstance("签名"),
            ShieldDialogFragment.getInstance("屏蔽"),
            MyDialogFragment.getInstance("标题", "取消", "确定", "内容"),
        )
        for (dialog in dialogs) {
            dialog.show(host.supportFragmentManager, null)
            // Shows one dialog, waits for it, dismisses it, and waits until it is removed before
            // showing the next. Two dialogs never sit in the fragment manager at once.
            waitFor { dialog.dialog?.isShowing == true }
            dialog.dismiss()
            waitFor { !dialog.isAdded }
        }
        // The host is torn down only after every dialog has gone.
        controller.pause().stop().destroy()
    }
}
