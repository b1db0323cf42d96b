/*
 * Holds each app's gatekeepers in memory; a put replaces an app's whole set and a get returns a
 * copy.
 */
package app.gatekeeper

import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

class GateKeeperStore {

    /**
     * appId -> (gatekeeper name -> GateKeeper)
     */
    private val cache: ConcurrentHashMap<String, ConcurrentHashMap<String, GateKeeper>> =
        ConcurrentHashMap()

    fun getGateKeepers(appId: String): List<GateKeeper>? {
        // Null for an unknown app id; otherwise a new list of the stored values.
        return cache[appId]?.let { it ->
            val ret = ArrayList<GateKeeper>(it.size)
            for (item in it) {
                ret.add(item.value)
            }
            return ret
        }
    }

    fun putGateKeepers(appId: String, gateKeeperList: List<GateKeeper>) {
        val allGksMap = ConcurrentHashMap<String, GateKeeper>()
        for (gk in gateKeeperList) {
            // Duplicate names keep the last one in the list.
            allGksMap[gk.name] = gk
        }
        cache[appId] = allGksMap
    }
}
