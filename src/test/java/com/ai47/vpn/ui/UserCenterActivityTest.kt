/*
 * Robolectric tests that drive UserCenterActivity against a local AccountServer over HTTP and
 * check its views, dialogs, toasts, Prefs and started intents. Before each test, setUp starts a
 * server. open() then logs in through TestServer and builds the activity, and the test waits until
 * isLoading turns false before asserting. The call helper posts actions straight to the server
 * under another X-Device-Id, so a test can create or end alice's sessions outside the activity.
 * signedIn then checks whether a given token is still accepted. The order is fixed: server, then
 * login, then the activity, then await.
 */
package com.ai47.vpn.ui

import accountserver.AccountServer
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.ui.DeviceHolder
import com.ai47.vpn.R
import com.ai47.vpn.TestServer
import com.ai47.vpn.data.DeviceInfo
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
import java.net.HttpURLConnection
import java.net.URL
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class UserCenterActivityTest {
    /**
     * Set by setUp and again by each serve call. call() builds its URLs from this field, and
     * tearDown stops whichever instance it holds last.
     */
    private lateinit var server: AccountServer

    @Before
    fun setUp() {
        server = TestServer.start()
    }

    @After
    fun tearDown() {
        // Both calls run: TestServer's own stop, then a direct stop of the instance this test last
        // received.
        TestServer.stop()
        server.stop()
    }

    /** Runs the stand-in on its shipped data changed by edit. */
    private fun serve(edit: (JSONObject) -> Unit) {
        // Replaces the server field with a new instance whose data has had edit applied. A test
        // must open a new activity afterwards for its dashboard to reflect the edited data, as
        // expiryShowsUnlimitedTodayOrExpired does after each serve.
        server = TestServer.start(edit)
    }

    /**
     * Takes the first entry of users, so edits through it assume alice is listed first in the
     * data.
     */
    private fun alice(data: JSONObject) = data.getJSONArray("users").getJSONObject(0)

    private fun await(what: String, done: () -> Boolean) = TestServer.await(what, done)

    /**
     * Defaults log in as alice. The TestServer login must come before the activity is built, so
     * that it starts with a session.
     */
    private fun open(user: String = "alice", password: String = "alice123"): UserCenterActivity {
        TestServer.login(user, password)
        // setup() runs the activity through create, start and resume, which starts the dashboard
        // request.
        val activity = Robolectric.buildActivity(UserCenterActivity::class.java).setup().get()
        // Without this wait, assertions would read the views before the dashboard reply has been
        // applied.
        await("dashboard") { !activity.isLoading }
        return activity
    }

    /** A call to the stand-in as another device would make it. */
    private fun call(action: String, device: String, token: String? = null, body: JSONObject = JSONObject()): JSONObject {
        // The action goes in the query string and the body is JSON. The parsed reply is returned
        // whole, so callers inspect code themselves.
        val c = URL(server.baseUrl() + "?action=" + action).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        // Makes the server treat the request as coming from this device rather than from the
        // activity's device.
        c.setRequestProperty("X-Device-Id", device)
        // With no token, no Authorization header is sent, which is how login is called.
        if (token != null) c.setRequestProperty("Authorization", "Bearer $token")
        c.outputStream.use { it.write(body.toString().toByteArray()) }
        return JSONObject(c.inputStream.bufferedReader().readText())
    }

    /**
     * Logs alice in as another device, using the device id as its name, and returns the new token.
     * A refused login has no data object, so getJSONObject throws and the test fails here.
     */
    private fun loginElsewhere(device: String, password: String = "alice123"): String =
        call("login", device, body = JSONObject().put("username", "alice").put("password", password)
            .put("device_name", device)).getJSONObject("data").getString("token")

    /**
     * A token counts as signed in when a profile call with it answers code 0. After a kick or
     * logout, any other code gives false.
     */
    private fun signedIn(device: String, token: String) = call("profile", device, token).getInt("code") == 0

    private fun text(activity: UserCenterActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Must be called after the click that shows the dialog, since it reads whichever dialog was
     * shown most recently.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun confirm() = latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()

    /**
     * Waits for both the toast text and isLoading being false, so assertions after it see the
     * reloaded dashboard and not just the toast.
     */
    private fun awaitToast(activity: UserCenterActivity, message: String) =
        await("toast $message") { ShadowToast.getTextOfLatestToast() == message && !activity.isLoading }

    /**
     * Creates and binds a fresh holder for position through the adapter, with the list passed only
     * as parent and view type 0. This lets the row be inspected without reading it off the
     * RecyclerView's layout.
     */
    private fun row(activity: UserCenterActivity, position: Int): DeviceHolder {
        val list = activity.findViewById<RecyclerView>(R.id.rvDevices)!!
        return (activity.adapter.onCreateViewHolder(list, 0) as DeviceHolder).also { activity.adapter.onBindViewHolder(it, position) }
    }

    @Test
    fun dashboardShowsAccountAndTagsThisDevice() {
        val activity = open()
        // The avatar is expected to be the upper-cased first letter of the username.
        assertEquals("A", activity.tvAvatar.text.toString())
        assertEquals("alice", activity.tvUsername.text.toString())
        assertEquals("VIP 会员", activity.tvLevel.text.toString())
        assertTrue(activity.tvSubline.text.toString(), activity.tvSubline.text.endsWith("本机已登录"))
        // The remaining-days figure depends on today's date, so only its digits are matched.
        assertTrue(activity.tvExpire.text.toString(), activity.tvExpire.text.matches(Regex("2099-12-31 23:59:59\n剩余 \\d+ 天")))
        // Only this activity's session exists, so 1 of the 3 allowed devices is online.
        assertEquals("1 / 3 台在线", activity.tvDevices.text.toString())
        assertEquals("5 个", activity.tvNodes.text.toString())
        assertEquals("2024-01-01 10:00:00", activity.tvRegistered.text.toString())
        assertEquals("alice@example.com", activity.tvEmail.text.toString())
        assertEquals(Prefs.INSTANCE.tokenExpire, activity.tvToken.text.toString())
        assertEquals("最多可同时登录 3 台设备", activity.tvDeviceHint.text.toString())
        assertEquals(View.GONE, activity.tvDeviceEmpty.visibility)
        assertEquals(View.GONE, activity.progress.visibility)
        assertEquals(1, activity.adapter.itemCount)
        // The single row is the current device: it shows the tag and hides the kick button.
        val holder = row(activity, 0)
        assertEquals(View.VISIBLE, holder.tagView.visibility)
        assertEquals(View.GONE, holder.kickButton.visibility)
    }

    @Test
    fun expiryShowsUnlimitedTodayOrExpired() {
        // Uses the same pattern as the expiry text, so the expected string can be built from this
        // value.
        val soon = LocalDateTime.now().plusHours(2).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
        // A null expire_at is expected to read as unlimited validity.
        serve { alice(it).put("expire_at", JSONObject.NULL) }
        assertEquals("永久有效", open().tvExpire.text.toString())
        // This second serve replaces the first, and it moves the expiry to two hours from now.
        serve { alice(it).put("expire_at", soon) }
        assertEquals("$soon（今天到期）", open().tvExpire.text.toString())
        // bob's shipped record is expected to be expired and at the ordinary level.
        val bob = open("bob", "bob12345")
        assertEquals("已到期", bob.tvExpire.text.toString())
        assertEquals("普通用户", bob.tvLevel.text.toString())
    }

    @Test
    fun expiredSessionClearsItAndOpensLogin() {
        TestServer.login("alice", "alice123")
        // phone-2 logs in and then kicks every other alice session, which ends the one
        // TestServer.login just stored. The activity's first request is therefore refused.
        call("kick_others", "phone-2", loginElsewhere("phone-2"))
        val activity = Robolectric.buildActivity(UserCenterActivity::class.java).setup().get()
        // The session-expired path finishes the activity, so isFinishing marks that it has been
        // handled.
        await("login screen") { activity.isFinishing }
        assertFalse(Prefs.INSTANCE.isLoggedIn)
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast())
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun supportButtonShowsOnlyWhenEnabledAndOpensLink() {
        val activity = open()
        assertEquals(View.VISIBLE, activity.btnSupport.visibility)
        activity.btnSupport.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://t.me/ai47support", intent.dataString)
        // A fresh activity is opened after the config edit, because the one above keeps the old
        // config.
        serve { it.getJSONObject("config").put("support_tg_enabled", false) }
        assertEquals(View.GONE, open().btnSupport.visibility)
    }

    @Test
    fun changeEmailReloadsDashboard() {
        val activity = open()
        activity.findViewById<View>(R.id.btnEditEmail).performClick()
        // AlertDialog places a custom view inside androidx.appcompat's R.id.custom frame, and its
        // first child is taken as the email field.
        val input = latestDialog().findViewById<FrameLayout>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as EditText
        assertEquals("alice@example.com", input.text.toString())
        // Surrounding spaces are expected to be trimmed in both the view and the stored user.
        input.setText(" new@example.com ")
        confirm()
        awaitToast(activity, "邮箱已更新")
        assertEquals("new@example.com", activity.tvEmail.text.toString())
        assertEquals("new@example.com", Prefs.INSTANCE.user!!.email)
    }

    @Test
    fun changePasswordChecksInputThenLogsOutOtherDevices() {
        // A second session is made first, so the test can check that the password change ends it.
        val other = loginElsewhere("phone-2")
        val activity = open()
        activity.findViewById<View>(R.id.btnChangePassword).performClick()
        val dialog = latestDialog()
        val error = dialog.findViewById<TextView>(R.id.tvPwdError)!!
        // The error text is read right after the click, so for rejected input the dialog must set
        // it synchronously.
        fun submit(old: String, new: String, again: String): String {
            dialog.findViewById<EditText>(R.id.etOldPassword)!!.setText(old)
            dialog.findViewById<EditText>(R.id.etNewPassword)!!.setText(new)
            dialog.findViewById<EditText>(R.id.etNewPassword2)!!.setText(again)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            return error.text.toString()
        }
        // The first failing check wins. A single space counts as an empty old password even though
        // the new entries are valid.
        assertEquals("请输入原密码", submit(" ", "alice456", "alice456"))
        // Lengths 5 and 65 fall just outside the 6-64 range.
        assertEquals("新密码须为 6-64 位", submit("alice123", "a1234", "a1234"))
        assertEquals("新密码须为 6-64 位", submit("alice123", "a".repeat(65), "a".repeat(65)))
        assertEquals("两次输入的密码不一致", submit("alice123", "alice456", "alice457"))
        assertEquals("新密码不能与原密码相同", submit("alice123", "alice123", "alice123"))
        // None of the rejected submits closed the dialog.
        assertTrue(dialog.isShowing)
        submit("alice123", "alice456", "alice456")
        awaitToast(activity, "密码已修改，其它设备已退出登录")
        assertFalse(dialog.isShowing)
        assertFalse(signedIn("phone-2", other))
        // phone-2's session is gone, so the count returns to 1 online.
        assertTrue(activity.tvDevices.text.startsWith("1 /"))
        // A new device can log in with the new password.
        assertEquals(0, call("login", "phone-3", body = JSONObject().put("username", "alice").put("password", "alice456")).getInt("code"))
    }

    @Test
    fun kickOneDeviceAfterConfirmation() {
        val other = loginElsewhere("phone-2")
        val activity = open()
        assertEquals("2 / 3 台在线", activity.tvDevices.text.toString())
        // The devices list is not typed as DeviceInfo, hence the cast. The first non-current entry
        // is phone-2.
        val position = activity.adapter.devices.indexOfFirst { !(it as DeviceInfo).current }
        val holder = row(activity, position)
        assertEquals(View.GONE, holder.tagView.visibility)
        holder.kickButton.performClick()
        // Tapping kick alone must not end the session; only the confirmation does.
        assertTrue(signedIn("phone-2", other))
        confirm()
        awaitToast(activity, "已下线该设备")
        assertFalse(signedIn("phone-2", other))
        assertEquals("1 / 3 台在线", activity.tvDevices.text.toString())
    }

    @Test
    fun kickAllOtherDevices() {
        val phone2 = loginElsewhere("phone-2")
        val phone3 = loginElsewhere("phone-3")
        val activity = open()
        // Three sessions fill alice's limit of 3.
        assertEquals("3 / 3 台在线", activity.tvDevices.text.toString())
        activity.findViewById<View>(R.id.btnKickOthers).performClick()
        confirm()
        awaitToast(activity, "已退出其它设备")
        assertFalse(signedIn("phone-2", phone2))
        assertFalse(signedIn("phone-3", phone3))
        // Kicking the others leaves this device's own session intact.
        assertTrue(Prefs.INSTANCE.isLoggedIn)
        assertEquals("1 / 3 台在线", activity.tvDevices.text.toString())
    }

    @Test
    fun failuresShowTheServerMessage() {
        val activity = open()
        activity.findViewById<View>(R.id.btnEditEmail).performClick()
        (latestDialog().findViewById<FrameLayout>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as EditText).setText("not-an-email")
        confirm()
        // The email passes the activity and is rejected by the server, whose message appears as
        // the toast.
        awaitToast(activity, "邮箱格式不正确")
        assertEquals("alice@example.com", activity.tvEmail.text.toString())
        activity.findViewById<View>(R.id.btnChangePassword).performClick()
        val dialog = latestDialog()
        dialog.findViewById<EditText>(R.id.etOldPassword)!!.setText("wrong-old")
        dialog.findViewById<EditText>(R.id.etNewPassword)!!.setText("alice456")
        dialog.findViewById<EditText>(R.id.etNewPassword2)!!.setText("alice456")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The positive button is expected to be disabled while the request runs, so its
        // re-enabling marks the reply. The server's error is shown inside the dialog instead of a
        // toast.
        await("password error") { dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled }
        assertEquals("原密码错误", dialog.findViewById<TextView>(R.id.tvPwdError)!!.text.toString())
        assertTrue(dialog.isShowing)
        // Ends the activity's session from outside, so the next action gets the session-expired
        // reply.
        call("kick_others", "phone-2", loginElsewhere("phone-2"))
        activity.findViewById<View>(R.id.btnKickOthers).performClick()
        confirm()
        awaitToast(activity, "登录已失效，请重新登录")
    }

    @Test
    fun logoutEndsSessionStopsVpnAndOpensLogin() {
        val activity = open()
        // Kept before logout, so the old token can be tried against the server afterwards.
        val token = Prefs.INSTANCE.token
        activity.findViewById<View>(R.id.btnLogout).performClick()
        confirm()
        await("login screen") { activity.isFinishing }
        // The device id is still read from Prefs after logout, so it is expected to survive it.
        assertFalse(signedIn(Prefs.INSTANCE.deviceId, token))
        assertFalse(Prefs.INSTANCE.isLoggedIn)
        // Logout is expected to start the VPN service with the stop action.
        assertEquals("com.ai47.vpn.action.STOP", shadowOf(activity).nextStartedService.action)
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun closeReturnsToMain() {
        val activity = open()
        activity.findViewById<View>(R.id.btnClose).performClick()
        // No await is needed, since close finishes the activity directly on the click.
        assertTrue(activity.isFinishing)
    }
}
