/*
 * Describes a launchable request: build an Intent from the input, and turn a result code plus
 * intent into the output.
 */
package unnamed

import android.content.Intent
import androidx.activity.ComponentActivity

abstract class ActivityResultContract<I, O> {

    abstract fun createIntent(context: ComponentActivity, input: I): Intent

    abstract fun parseResult(resultCode: Int, intent: Intent?): O

    /**
     * Null, the default, means no shortcut, so the request is launched.
     */
    open fun getSynchronousResult(context: ComponentActivity, input: I): SynchronousResult<O>? {
        return null
    }

    class SynchronousResult<T>(private val value: T) {
        fun getValue(): T {
            return value
        }
    }
}
