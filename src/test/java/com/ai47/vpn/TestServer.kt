package com.ai47.vpn

import accountserver.AccountServer
import android.os.Looper
import app.ui.LoginCoroutine
import com.ai47.vpn.data.Prefs
import org.json.JSONObject
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.nio.file.Files
import java.nio.file.Paths

/** The account-server stand-in for tests, on a fresh copy of its data, with the app pointed at it. */
object TestServer {
    private var server: AccountServer? = null

    /** Starts it on the shipped data, changed by edit first. */
    fun start(edit: (JSONObject) -> Unit = {}): AccountServer {
        stop()
        val json = JSONObject(String(Files.readAllBytes(Paths.get("stubs/accountserver/data.json"))))
        edit(json)
        val data = Files.createTempFile("accountserver", ".json")
        data.toFile().deleteOnExit()
        Files.write(data, json.toString().toByteArray())
        return AccountServer.start(0, data).also {
            server = it
            Prefs.INSTANCE.baseUrl = it.baseUrl()
        }
    }

    fun stop() {
        server?.stop()
        server = null
    }

    /** Logs in as the login screen does, through LoginCoroutine (session and nodes stored). */
    fun login(username: String, password: String) {
        val error = LoginCoroutine(username, password, null).invoke(null, null) as String?
        check(error == null) { "login failed: $error" }
    }

    /** Runs the main looper until done() holds, while the app's IO work goes on, for at most 5 s. */
    fun await(what: String, done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }
}
