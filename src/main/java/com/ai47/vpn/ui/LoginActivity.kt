package com.ai47.vpn.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.menu.MenuHost
import app.ui.BaseUrlLongClickListener
import app.ui.LoadServerConfigTask
import app.ui.LoginClickListener
import com.ai47.vpn.R
import com.ai47.vpn.data.Prefs
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.launch

class LoginActivity : AppCompatActivity(), MenuHost {

    lateinit var etUser: TextInputEditText
    lateinit var etPass: TextInputEditText
    lateinit var tvTip: TextView
    lateinit var btnLogin: Button
    lateinit var progress: View
    lateinit var tvRegister: TextView
    @JvmField var allowRegistration = true
    @JvmField var minPasswordLength = 6

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Prefs.INSTANCE.isLoggedIn) {
            onLoginSuccess()
            return
        }
        setContentView(R.layout.activity_login)
        etUser = findViewById(R.id.etUser)
        etPass = findViewById(R.id.etPass)
        tvTip = findViewById(R.id.tvTip)
        btnLogin = findViewById(R.id.btnLogin)
        progress = findViewById(R.id.progress)
        tvRegister = findViewById(R.id.tvRegister)

        etUser.setText(Prefs.INSTANCE.lastUsername)
        btnLogin.setOnClickListener(LoginClickListener(this, 0))
        tvRegister.setOnClickListener(LoginClickListener(this, 1))
        findViewById<View>(R.id.tvTitle).setOnLongClickListener(BaseUrlLongClickListener(this))
        lifecycleScope.launch { LoadServerConfigTask(this@LoginActivity) }
    }

    fun onLoginSuccess() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
