/*
 * Launches the caller's Intent unchanged and wraps the returned result code and data intent into
 * an ActivityResult, with no synchronous shortcut.
 */
package unnamed

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult

class StartActivityForIntent : ActivityResultContract<Intent, ActivityResult>() {

    override fun createIntent(activity: ComponentActivity, input: Intent): Intent {
        return input
    }

    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult {
        return ActivityResult(resultCode, intent)
    }
}
