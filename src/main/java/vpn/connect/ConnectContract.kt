package vpn.connect

import app.callback.IntegerCallback
import app.callback.IntelCallback
import mvp.AdController

/**
 * Connect screen contract. queryIp reports only through its listeners, never through a return
 * value.
 */
interface ConnectContract : AdController<ConnectView> {
    /**
     * 检测 IP 风险
     * @param ip 要检测的 IP 地址
     * @param tokenListener Token 刷新回调
     * @param resultListener 结果回调接口
     */
    fun queryIp(ip: String, tokenListener: IntegerCallback, resultListener: IntelCallback)
}
