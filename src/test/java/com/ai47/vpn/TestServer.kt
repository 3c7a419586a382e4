package com.ai47.vpn

import accountserver.AccountServer
import app.ui.LoginCoroutine
import com.ai47.vpn.data.Prefs
import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardCopyOption

/** The account-server stand-in for tests, on a fresh copy of its data, with the app pointed at it. */
object TestServer {
    private var server: AccountServer? = null

    fun start(): AccountServer {
        stop()
        val data = Files.createTempFile("accountserver", ".json")
        data.toFile().deleteOnExit()
        Files.copy(Paths.get("stubs/accountserver/data.json"), data, StandardCopyOption.REPLACE_EXISTING)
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
}
