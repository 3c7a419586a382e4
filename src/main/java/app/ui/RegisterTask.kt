/*
 * Submits a registration on an IO thread. If the login screen is still open, it runs the caller's
 * callback. It then either closes the dialog and continues as a logged-in user, or shows the
 * returned error message.
 */
package app.ui

import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.ai47.vpn.R
import com.ai47.vpn.ui.LoginActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun RegisterTask(
    activity: LoginActivity, 
    callback: () -> Unit, 
    dialog: AlertDialog, 
    username: String, 
    password: String, 
    email: String
) {
    val error = withContext(Dispatchers.IO) { RegisterCoroutine(username, password, email, null).invoke(this, null) as String? }
    if (activity.isFinishing) {
        return
    }
    // The callback runs on both success and error, but not when the activity is finishing.
    callback()
    
    // A null result from RegisterCoroutine means registration succeeded.
    if (error == null) {
        dialog.dismiss()
        Toast.makeText(activity, "\u6ce8\u518c\u6210\u529f\uff0c\u5df2\u81ea\u52a8\u767b\u5f55", Toast.LENGTH_SHORT).show()
        activity.onLoginSuccess()
    } else {
        // When the dialog has no tvRegError view, the error goes to activity.tvTip instead.
        val errorView = dialog.findViewById<TextView?>(R.id.tvRegError)
        if (errorView != null) {
            errorView.text = error
            errorView.visibility = View.VISIBLE
        } else {
            activity.tvTip.text = error
        }
    }
}
