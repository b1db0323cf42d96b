/*
 * Reports a success flag, plus an optional Data profile and message, to callers.
 */
package app.callback

import com.valtavo.planet.data.Data

interface DataCallback {
    // 回调结果 包含状态和Data类
    fun callBack(isSuccess: Boolean, profile: Data? = null, msg: String? = null)
}
