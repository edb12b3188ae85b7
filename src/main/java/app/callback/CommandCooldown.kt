/*
 * Rate-limits car commands with a 3000 ms window measured from the last recorded command. It also
 * has a one-shot flag that makes the next check report cooling down regardless of time. Callers
 * check isCoolingDown before acting and call updateLastCommandTime after success.
 */
package app.callback

import com.huawei.camera2.utils.Log

class CommandCooldown {
    private var lastCommandTime = 0L
    private var ignoreNext = false

    companion object {
        private val LOG_TAG = "CAR_INTELLIGENT_" + CommandCooldown::class.simpleName

        /**
         * 执行车载指令的冷却时间 (间隔指令小于该时间视为重复指令), 默认为 3000 毫秒
         */
        private const val EXECUTION_COOLING_TIME: Int = 3000
    }

    fun ignoreNextCommand() {
        ignoreNext = true
    }

    fun isCoolingDown(): Boolean {
        // The flag is cleared by the first check after it is set, so exactly one command is
        // swallowed.
        if (ignoreNext) {
            Log.info(LOG_TAG, "ignore this command.")
            ignoreNext = false
            return true
        }
        // 比上次指令间隔时间小于指定冷却时间, 暂时不可执行
        if (System.currentTimeMillis() - lastCommandTime < EXECUTION_COOLING_TIME) {
            // lastCommandTime starts at 0, so the first command never waits. After a success at
            // 10000 ms, a command at 12500 is refused (2500 < 3000) and one at 13000 passes.
            Log.warn(LOG_TAG, "cannot execute a new command because it is currently cooling down.")
            return true
        }
        return false
    }

    fun updateLastCommandTime() {
        val now = System.currentTimeMillis()
        // Updates inside the window are ignored, so they cannot push the window further out.
        if (now - lastCommandTime >= EXECUTION_COOLING_TIME) {
            Log.info(LOG_TAG, "update last command time now.")
            lastCommandTime = now
        }
    }
}
