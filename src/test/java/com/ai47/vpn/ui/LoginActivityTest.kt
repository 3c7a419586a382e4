/*
 * Drives LoginActivity under Robolectric against an AccountServer that TestServer starts before
 * each test and stops after it. Requests run asynchronously, so the tests poll through
 * TestServer.await until a visible change shows the reply has arrived: the register link text
 * after the config loads, a re-enabled button, or MainActivity being started. Results are read
 * from the views, toasts, dialogs and the shared Prefs.INSTANCE singleton. RegisterForm wraps the
 * registration dialog, and serveConfig restarts the server with an edited config before the
 * activity is built, for tests that need different server rules.
 */
package com.ai47.vpn.ui

import accountserver.AccountServer
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ai47.vpn.R
import com.ai47.vpn.TestServer
import com.ai47.vpn.data.Prefs
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    /**
     * Holds the most recently started server, which serveConfig may replace, so that tearDown
     * stops that one.
     */
    private lateinit var server: AccountServer

    @Before
    fun setUp() {
        server = TestServer.start()
    }

    @After
    fun tearDown() {
        TestServer.stop()
        server.stop()
    }

    /** Runs the stand-in on its shipped data with the server config changed by edit. */
    private fun serveConfig(edit: (JSONObject) -> Unit) {
        // The edit receives the "config" object of the served data. This must run before the
        // activity is built, because the activity reads the config when it opens.
        server = TestServer.start { edit(it.getJSONObject("config")) }
    }

    private fun await(what: String, done: () -> Boolean) = TestServer.await(what, done)

    /** Opens the login screen and waits until the server's config has been applied. */
    private fun open(): LoginActivity {
        // setup() takes the activity through create, start and resume. Waiting for the exact link
        // text makes later checks run against the server's config rather than the screen's initial
        // state.
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        await("server config") { activity.tvRegister.text.toString() == "没有账号？注册即送 3 天试用" }
        return activity
    }

    /**
     * isFinishing is checked first, because nextStartedActivity removes the intent it returns;
     * with the order reversed, a poll made before finishing would use up the intent and the check
     * could never pass.
     */
    private fun opensMain(activity: LoginActivity) =
        activity.isFinishing &&
            shadowOf(activity).nextStartedActivity?.component?.className == MainActivity::class.java.name

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Searches depth first and returns the first EditText found, or null when the tree has none;
     * the address dialog is expected to hold just one.
     */
    private fun editTextIn(view: View): EditText? = view as? EditText
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { editTextIn(group.getChildAt(it)) } }

    /**
     * The dialog passes the click on through the main looper, so the looper is idled before any
     * result is read.
     */
    private fun clickButton(dialog: AlertDialog, which: Int) {
        dialog.getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun loggedInUserGoesStraightToMain() {
        // With a session stored beforehand, setup() alone must already finish the screen and start
        // MainActivity, with no waiting.
        TestServer.login("alice", "alice123")
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertTrue(opensMain(activity))
    }

    @Test
    fun emptyFieldsGiveTheTipAndSendNothing() {
        val activity = open()
        // The password stays empty, so the check must fail locally: the button stays enabled, no
        // progress is shown and nothing is stored.
        activity.etUser.setText("alice")
        activity.btnLogin.performClick()
        assertEquals("请输入账号和密码", activity.tvTip.text.toString())
        assertTrue(activity.btnLogin.isEnabled)
        assertEquals(View.GONE, activity.progress.visibility)
        assertFalse(Prefs.INSTANCE.isLoggedIn)
    }

    @Test
    fun wrongPasswordShowsServerMessageAndReenablesButton() {
        val activity = open()
        activity.etUser.setText("alice")
        activity.etPass.setText("wrong-pass")
        activity.btnLogin.performClick()
        // The button being enabled again marks the reply; its label must also go back to the login
        // string.
        await("login reply") { activity.btnLogin.isEnabled }
        assertEquals("用户名或密码错误", activity.tvTip.text.toString())
        assertEquals(activity.getString(R.string.login), activity.btnLogin.text.toString())
        assertEquals(View.GONE, activity.progress.visibility)
        assertFalse(Prefs.INSTANCE.isLoggedIn)
    }

    @Test
    fun rightPasswordStoresSessionAndNodesAndOpensMain() {
        val activity = open()
        // The username field starts empty, and the entered name has surrounding spaces. After the
        // session is cleared, a new login screen must prefill the trimmed name.
        assertEquals("", activity.etUser.text.toString())
        activity.etUser.setText(" alice ")
        activity.etPass.setText("alice123")
        activity.btnLogin.performClick()
        await("main screen") { opensMain(activity) }
        assertTrue(Prefs.INSTANCE.isLoggedIn)
        // A successful login stores the node list as well as the session.
        assertTrue(Prefs.INSTANCE.nodes.isNotEmpty())
        Prefs.INSTANCE.clearSession()
        assertEquals("alice", Robolectric.buildActivity(LoginActivity::class.java).setup().get().etUser.text.toString())
    }

    @Test
    fun serverAddressSavesValidRejectsInvalidAndRestoresDefault() {
        val activity = open()
        val title = activity.findViewById<View>(R.id.tvTitle)

        // Long-pressing the title opens the server address dialog, prefilled with the address
        // currently in use.
        title.performLongClick()
        var dialog = latestDialog()
        assertEquals(server.baseUrl(), editTextIn(dialog.window!!.decorView)!!.text.toString())
        // The surrounding spaces must be trimmed before the address is saved and echoed in the
        // toast.
        editTextIn(dialog.window!!.decorView)!!.setText(" http://127.0.0.1:1/index.php ")
        clickButton(dialog, AlertDialog.BUTTON_POSITIVE)
        assertEquals("http://127.0.0.1:1/index.php", Prefs.INSTANCE.baseUrl)
        assertEquals("已保存：http://127.0.0.1:1/index.php", ShadowToast.getTextOfLatestToast())

        title.performLongClick()
        dialog = latestDialog()
        // A non-http scheme is refused, and the address saved before stays in place.
        editTextIn(dialog.window!!.decorView)!!.setText("ftp://127.0.0.1/index.php")
        clickButton(dialog, AlertDialog.BUTTON_POSITIVE)
        assertEquals("地址无效", ShadowToast.getTextOfLatestToast())
        assertEquals("http://127.0.0.1:1/index.php", Prefs.INSTANCE.baseUrl)

        title.performLongClick()
        // The negative button resets the stored address and toasts the reset.
        clickButton(latestDialog(), AlertDialog.BUTTON_NEGATIVE)
        assertEquals("已恢复默认地址", ShadowToast.getTextOfLatestToast())
        assertEquals("", Prefs.INSTANCE.baseUrl)
    }

    /**
     * Constructing the form taps the register link and keeps the dialog that opens. submit fills
     * all four fields, presses the positive button, and reads the error at once with no looper
     * idle, so it sees only errors raised synchronously by local checks; server replies need an
     * await.
     */
    private class RegisterForm(val activity: LoginActivity) {
        val dialog: AlertDialog

        init {
            activity.tvRegister.performClick()
            dialog = ShadowDialog.getLatestDialog() as AlertDialog
        }

        fun submit(username: String, password: String, confirm: String = password, email: String = ""): String? {
            dialog.findViewById<EditText>(R.id.etRegUsername)!!.setText(username)
            dialog.findViewById<EditText>(R.id.etRegPassword)!!.setText(password)
            dialog.findViewById<EditText>(R.id.etRegPassword2)!!.setText(confirm)
            dialog.findViewById<EditText>(R.id.etRegEmail)!!.setText(email)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            return error()
        }

        /**
         * Returns null while the error view is hidden, so null means no local rule failed yet.
         */
        fun error(): String? =
            dialog.findViewById<TextView>(R.id.tvRegError)!!.takeIf { it.visibility == View.VISIBLE }?.text?.toString()
    }

    @Test
    fun registerDialogRulesThenRegistersLogsInAndOpensMain() {
        val activity = open()
        val form = RegisterForm(activity)
        val rule = activity.getString(R.string.register_rule)
        // The same dialog is reused for every submit. "ab" is rejected as a username, and a
        // 5-character password is rejected while the 7-character "secret1" passes, so the default
        // minimum lies between 6 and 7.
        assertEquals(rule, form.submit("ab", "secret1"))
        assertEquals(rule, form.submit("carol", "12345"))
        assertEquals(activity.getString(R.string.password_mismatch), form.submit("carol", "secret1", "secret2"))
        assertEquals(activity.getString(R.string.email_invalid), form.submit("carol", "secret1", email = "carol@"))
        assertFalse(Prefs.INSTANCE.isLoggedIn)

        // A valid submit must close the dialog, log in as the new user and open MainActivity.
        form.submit("carol", "secret1", email = "carol@example.com")
        await("main screen") { opensMain(activity) }
        assertFalse(form.dialog.isShowing)
        assertEquals("注册成功，已自动登录", ShadowToast.getTextOfLatestToast())
        assertTrue(Prefs.INSTANCE.isLoggedIn)
        assertEquals("carol", Prefs.INSTANCE.user!!.username)
    }

    @Test
    fun registerRefusedByServerShowsItsMessageAndReenablesTheForm() {
        val form = RegisterForm(open())
        // The button is captured before submitting, and its return to enabled marks the server
        // reply; the reply's message must show in the dialog's error view, with both buttons
        // usable again.
        val button = form.dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        form.submit("alice", "secret1")
        await("register reply") { button.isEnabled }
        assertEquals("用户名已存在", form.error())
        assertTrue(form.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isEnabled)
        assertFalse(Prefs.INSTANCE.isLoggedIn)
    }

    @Test
    fun serverMinimumPasswordLengthApplies() {
        // With a server minimum of 8, the 7-character "secret1" now fails with the same rule
        // message.
        serveConfig { it.put("min_password_length", 8) }
        val form = RegisterForm(open())
        assertEquals(form.activity.getString(R.string.register_rule), form.submit("carol", "secret1"))
    }

    @Test
    fun registrationClosedByServerHidesTheLink() {
        // open() is not used here because it waits for the link's text; this test waits for the
        // link to be hidden instead.
        serveConfig { it.put("allow_registration", false) }
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        await("server config") { activity.tvRegister.visibility == View.GONE }
        assertFalse(activity.allowRegistration)
    }
}
