/*
 * Requests several runtime permissions at once and reports each one as granted or not.
 * getSynchronousResult answers without launching when the input is empty or every permission is
 * already held. Otherwise the launched intent carries the permission names, and parseResult pairs
 * the returned names with their grant codes.
 */
package unnamed

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat

class RequestMultiplePermissions : ActivityResultContract<Array<String>, Map<String, Boolean>>() {

    override fun createIntent(activity: ComponentActivity, input: Array<String>): Intent {
        return Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input)
    }

    override fun getSynchronousResult(activity: ComponentActivity, input: Array<String>): ActivityResultContract.SynchronousResult<Map<String, Boolean>>? {
        // An empty request is answered at once with an empty map and no launch.
        if (input.size == 0) {
            return ActivityResultContract.SynchronousResult(mapOf())
        }

        val allGranted: Boolean = input.all {
            // 0 is PackageManager.PERMISSION_GRANTED; all() stops at the first permission not yet
            // held.
            ContextCompat.checkSelfPermission(activity, it) == 0
        }

        if (allGranted) {
            return ActivityResultContract.SynchronousResult(input.associate { it to true })
        } else {
            // Null tells the caller that some permission is missing and the request must be
            // launched.
            return null
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Map<String, Boolean> {
        // -1 is Activity.RESULT_OK; any other code, such as a cancel, yields an empty map.
        if (resultCode != -1) {
            return emptyMap()
        }

        if (intent != null) {
            val stringArrayExtra: Array<String?>? = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS")
            val intArrayExtra: IntArray? = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS")
            if (intArrayExtra != null) {
                if (stringArrayExtra != null) {
                    val grantStates: java.util.ArrayList<Boolean> = ArrayList(intArrayExtra.size)
                    for (i in intArrayExtra) {
                        // A grant code of 0 means granted, and every other code means denied.
                        grantStates.add(i == 0)
                    }

                    val permissions: List<String> = stringArrayExtra.filterNotNull()
                    val permissionIterator: Iterator<String> = permissions.iterator()
                    val grantIterator: Iterator<Boolean> = grantStates.iterator()
                    val pairs: java.util.ArrayList<Pair<String, Boolean>> = ArrayList(minOf(permissions.size, grantStates.size))
                    // Names and grant states pair by position and stop at the shorter list: three
                    // names with two results give two entries.
                    while (permissionIterator.hasNext() && grantIterator.hasNext()) {
                        val permission: String = permissionIterator.next()
                        val granted: Boolean = grantIterator.next()
                        pairs.add(Pair(permission, granted))
                    }
                    // toMap keeps the last value when the same permission name appears twice.
                    return pairs.toMap()
                }
            }

            return emptyMap()
        }

        return emptyMap()
    }
}
