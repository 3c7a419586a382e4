/*
 * Walks the app's first start through Robolectric, building each screen from the intent the
 * previous one started. It waits on IO work with TestServer.await and renders each reached window
 * into a PNG with snap. The server must be running before the first activity is built, because the
 * login screen reads its config from it.
 */
package com.ai47.vpn

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.ai47.vpn.ui.LoginActivity
import com.ai47.vpn.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.io.FileOutputStream

/**
 * The start as a user sees it: the launcher intent with the account-server stand-in running, a
 * new user sent to the login screen, logging in, and the main screen. Prints the app's log lines
 * and writes a PNG of each screen it reaches to target/screenshots.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchTest {
    @After
    fun tearDown() = TestServer.stop()

    private fun snap(activity: Activity, name: String) {
        // Idling first runs pending layout and posted work, so the picture shows the settled
        // screen.
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        // The decor view needs a nonzero size from layout, since createBitmap throws for a zero
        // width or height.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/screenshots", "$name.png").apply { parentFile!!.mkdirs() }
        // compress returns false when encoding fails, so the assertion catches a file that was not
        // written.
        FileOutputStream(out).use { assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)) }
        println("screen $name -> ${out.absolutePath}")
    }

    @Test
    fun launcherOpensLoginThenMainScreen() {
        // Sends the app's android.util.Log output to standard out, so its lines appear with the
        // test output.
        ShadowLog.stream = System.out
        TestServer.start()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(RuntimeEnvironment.getApplication(), MainActivity::class.java.name)
        val main = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
        // With no stored session, MainActivity starts LoginActivity instead of showing its tabs.
        val toLogin = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, toLogin.component?.className)

        val login = Robolectric.buildActivity(LoginActivity::class.java, toLogin).setup().get()
        // The register label holds a 3 only after the server's config reaches the screen, so this
        // waits for that network round trip.
        TestServer.await("server config") { login.tvRegister.text.contains("3") }
        snap(login, "login")
        login.etUser.setText("alice")
        login.etPass.setText("alice123")
        login.btnLogin.performClick()
        // The activity finishing shows that the login call returned and the next screen was
        // started.
        TestServer.await("login") { login.isFinishing }
        val toMain = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, toMain.component?.className)

        val home = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().get()
        // statusViews is set once the home tab is built, so the screenshot is taken only after
        // that.
        TestServer.await("home tab") { home.statusViews != null }
        snap(home, "main")
    }
}
