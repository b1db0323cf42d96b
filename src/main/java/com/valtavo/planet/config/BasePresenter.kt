/*
 * Base presenter that sends device-identified requests through AppSession's apiClient, decrypts
 * each reply with AesCipher and parses it with Gson into AppState and SharedPrefs. The attached
 * view is also the LifecycleOwner each call is scoped to, so attachView must come first, and
 * nothing is sent after destroy. Replies with status 40017 or 40023 trigger requestToken with a
 * mode (1 ads, 2 app, 3 servers) and report only through the IntegerCallback, leaving the caller
 * to send the request again. The server list is reordered with US entries first and can be pinged
 * in the background.
 */
package com.valtavo.planet.config

import android.provider.Settings
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.callback.IntegerCallback
import app.callback.ToggleCallback
import com.google.gson.Gson
import com.valtavo.planet.application.PlanetApp
import com.valtavo.planet.data.AdData
import com.valtavo.planet.data.AppData
import com.valtavo.planet.data.Mean
import com.valtavo.planet.data.ServicesData
import com.valtavo.planet.data.TokenData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mvp.AdController
import mvp.BaseView
import network.ApiCallback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import session.AppSession
import app.state.AesCipher
import app.state.AppState
import app.state.SharedPrefs
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Locale
import java.util.Random

abstract class BasePresenter<V> : AdController<V> {
    /**
     * Set by attachView and cleared by destroy; each request method sends nothing while it is null
     * and casts it to LifecycleOwner.
     */
    var view : V? = null
    val gson = Gson()
    val aesHelper = AesCipher()
    /**
     * Built from the application instance, so it outlives any one view; it holds the daily ad
     * counters and their date stamps.
     */
    val prefs = SharedPrefs(PlanetApp.getInstance())

    /**
     * Blocks while the system ping sends two packets, so it is called here only from an IO
     * coroutine.
     */
    override fun pingServer(serviceIp: String): Int {
        val cmd = arrayOf("ping", "-c", "2", serviceIp)
        val process = Runtime.getRuntime().exec(cmd)
        val reader = BufferedReader(InputStreamReader(process.getInputStream()))
        // 1001 is returned when no line contains "avg" or the parsed slice is not a number.
        var result = 1001
        var line: String?
        while ((reader.readLine().also { line = it }) != null) {
            if (line!!.contains("avg")) {
                // For a summary line such as "rtt min/avg/max/mdev = 12.345/23.456/40.1/5.0 ms",
                // the first slash at or after index 20 is at 29 and the next dot at 32, so "23",
                // the integer part of the average, is parsed.
                val slashIndex: Int = line!!.indexOf("/", 20)
                val dotIndex: Int = line!!.indexOf(".", slashIndex)
                var ping: String = line!!.substring(slashIndex + 1, dotIndex)
                try {
                    result = ping.toInt()
                } catch (e: Exception) {
                }
            }
        }
        reader.close()
        process.destroy()
        return result
    }

    override fun destroy() {
        // After this, every request method returns without sending anything or calling back.
        view = null;
    }


    /**获取后台授权Token, mode:1-> Ad, 2-> App, 3-> Service*/
    override fun requestToken(show: Boolean, tokenListener: IntegerCallback?, mode: Int?) {
        //请求token
        val map = HashMap<String,Any>();
        map["appId"] = AppSession.getInstance().id
        map["deviceId"] = Settings.System.getString(
            PlanetApp.getInstance().contentResolver,
            Settings.Secure.ANDROID_ID
        )
        map["timeStamp"] = System.currentTimeMillis()
        map["packageName"] = PlanetApp.getInstance().packageName
        val json = gson.toJson(map)
        val sign = aesHelper.encrypt(json)
        var body: RequestBody? = null;
        // If encrypt returns null, no body is built, and nothing is sent or reported to
        // tokenListener.
        if (sign != null){
            body = sign.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        }
        // With no view (destroyed, or not attached yet) the request is skipped, as the others are.
        if ( body != null && view != null){
            val apiClient = AppSession.getInstance().apiClient
            apiClient.requestToken(body, view as LifecycleOwner, object : ApiCallback<String> {
                override fun onError(code: Int, msg: String?) {
                    // A null mode is reported as 0, here and in the result branches.
                    tokenListener?.onTokenFailed(mode?:0)
                }

                override fun onResult(data: String) {
                    val json = aesHelper.decrypt(data)
                    val tokenData = gson.fromJson(json, TokenData::class.java)
                    // When the decrypted text parses to null, neither callback is called.
                    if (tokenData != null) {
                        when(tokenData.turnBack) {
                            200 -> {
                                // The key is stored before onTokenRenewed fires, so the listener
                                // finds it already in AppSession.
                                AppSession.getInstance().setSecretKey(tokenData.record.secretKey)
                                //回调获取Token成功
                                tokenListener?.onTokenRenewed(mode?:0)
                            }
                            else -> {
                                tokenListener?.onTokenFailed(mode?:0)
                            }
                        }
                    }
                }
            },show)//end post json
        }



    }


    /**获取服务器*/
    override fun getServiceData(show: Boolean, tokenListener: IntegerCallback, resultListener: ToggleCallback?, pingServer: Boolean?) {
        val map = HashMap<String,Any>();
        map["applyKey"] = AppSession.getInstance().id
        map["showType"] = "en"
        // The device id goes under a different key name in each request map: deviceId, prepareId,
        // macId or installationNum.
        map["prepareId"] = Settings.System.getString(
            PlanetApp.getInstance().contentResolver,
            Settings.Secure.ANDROID_ID
        )

        view?.let {
            AppSession.getInstance().apiClient.requestServers(map,
                it as LifecycleOwner, object : ApiCallback<String> {
                    override fun onError(code: Int, msg: String?) {
                        //获取服务器失败
                        resultListener?.onToggle(false)
                    }

                    override fun onResult(data: String) {
                        val json = aesHelper.decrypt(data)
                        // An empty means sent as an object is rewritten to an empty array, so Gson
                        // reads it into the list instead of failing.
                        val fixedJson = json.replace("\"means\":{}", "\"means\":[]")
                        val servicesData = gson.fromJson(fixedJson, ServicesData::class.java)
                        if (servicesData != null) {
                            when(servicesData.status) {
                                200 -> {
                                    val otherServices = ArrayList<Mean>()
                                    val usServices = ArrayList<Mean>()
                                    // Every entry titled "us" or "US" is kept and moved to the
                                    // front, in the served order.
                                    for (service in servicesData.means) {
                                        if ("us" != service.casualEnTitle && "US" != service.casualEnTitle) {
                                            otherServices.add(service)
                                        } else {
                                            usServices.add(service)
                                        }
                                    }

                                    // Example: the served order DE, us, FR, US becomes us, US, DE,
                                    // FR.
                                    AppState.instance.means = otherServices
                                    //美国服务器放至界面第一个
                                    AppState.instance.means.addAll(0, usServices)

                                    //回调获取后台可用VPN服务器成功
                                    resultListener?.onToggle(true)
                                    // onToggle(true) has already fired, so listeners get the list
                                    // before any ping values are set; the pings fill them in
                                    // later, in place, from an IO thread.
                                    if (pingServer == true) {
                                        val serviceList = AppState.instance.means
                                        if (serviceList != null && serviceList.size > 0) {
                                            //主动ping所有服务器
                                            (view as LifecycleOwner).lifecycleScope.launch(Dispatchers.IO) {
                                                // Servers are pinged one after another, each call
                                                // blocking for its two packets, inside the view's
                                                // lifecycleScope.
                                                val count = serviceList.size
                                                for (i in 0 until count) {
                                                    val selectedItem = serviceList[i]
                                                    // A null zoneAddress is pinged as an empty string.
                                                    val ip = selectedItem?.zoneAddress ?: ""
                                                    val ping = this@BasePresenter.pingServer(ip)
                                                    if ("US" == selectedItem.casualEnTitle || "us" == selectedItem.casualEnTitle) {
                                                        //美国服务器显示的延迟不超过50
                                                        if (ping > 50) {
                                                            // nextInt(50) yields 0 to 49, so a US entry
                                                            // measuring 1001 after a failed ping still shows a
                                                            // value below 50.
                                                            selectedItem.ping = Random().nextInt(50)
                                                        } else {
                                                            selectedItem.ping = ping
                                                        }
                                                    } else {
                                                        // Entries from other regions keep the measured
                                                        // value, including 1001 when the ping failed.
                                                        selectedItem.ping = ping
                                                    }
                                                }
                                            }

                                        }

                                    }
                                }

                                // These codes mean the token must be renewed. No result is
                                // reported here; success comes back through onTokenRenewed(3).
                                40017, 40023 -> {
                                    // show is passed as false here, unlike in the ad and app
                                    // renewals.
                                    requestToken(false, tokenListener, 3)
                                }
                                else -> {
                                    //获取服务器失败
                                    resultListener?.onToggle(false)
                                }
                            }
                        }
                    }

                },
                show)
        }

    }

    /**
     * Fetches ad placements: on 200 it stores them in AppState.news, maps known descriptions to
     * unit id fields, and on the first load of a day seeds the per-placement limits that
     * isAdAllowed and decrementShowCounts use.
     */
    override fun loadAdData(show: Boolean, tokenListener: IntegerCallback, resultListener: ToggleCallback) {
        val map = HashMap<String,Any>();
        map["mobileId"] = AppSession.getInstance().id
        map["provider"] = 0
        map["macId"] = Settings.System.getString(
            PlanetApp.getInstance().contentResolver,
            Settings.Secure.ANDROID_ID
        )

        view?.let {
            AppSession.getInstance().apiClient.requestAds(map,
                it as LifecycleOwner, object : ApiCallback<String> {
                    override fun onError(code: Int, msg: String?) {
                        resultListener.onToggle(false)
                    }

                    override fun onResult(data: String) {
                        val json = aesHelper.decrypt(data)
                        val adData = gson.fromJson(json, AdData::class.java)
                        if (adData != null) {
                            when(adData.backState) {
                                200 -> {
                                    // The list is stored even when empty, which makes isAdAllowed
                                    // false for every id.
                                    AppState.instance.news = adData.news
                                    if(adData.news.isNotEmpty()){
                                        for (item in adData.news){
                                            // Descriptions not listed are ignored; if two entries
                                            // share one, the later advId wins.
                                            when(item.description){
                                                "planet_report_native" -> AppState.instance.nativeUnitId = item.advId
                                                "planet_home_insert" -> AppState.instance.secondInterstitialUnitId = item.advId
                                                "planet_banner_native" -> AppState.instance.pagedNativeUnitId = item.advId
                                                "planet_connect_insert" -> AppState.instance.interstitialUnitId = item.advId
                                            }
                                        }
                                    }
                                    // The stored date gates seeding to once per day: later loads
                                    // that day keep the counters as decrementShowCounts lowered
                                    // them, and the first load of a new day resets them to the
                                    // served totals.
                                    if (prefs.getString("ad${AppState.instance.placeTimeKey}" ) != AppState.instance.getToday()){
                                        //当天第一次保存
                                        prefs.put("ad${AppState.instance.placeTimeKey}",AppState.instance.getToday())
                                        for (i in adData.news){
                                            val click = i.totalPressCount
                                            val adId = i.adsPlace
                                            // Keys are the adsPlace id followed by AppState's
                                            // click or show key, the same keys BaseAct builds.
                                            prefs.put("$adId${AppState.instance.placeClickKey}",click)
                                            val show = i.totalShowAmount
                                            prefs.put("$adId${AppState.instance.placeShowKey}",show)
                                        }
                                    }
                                    resultListener.onToggle(true)
                                }
                                // resultListener is not called on this path; the outcome comes
                                // only through tokenListener with mode 1.
                                40017, 40023 -> {
                                    //更新Token
                                    requestToken(show,tokenListener,1)
                                }
                                else -> {
                                    resultListener.onToggle(false)
                                }
                            }
                        }
                    }

                },
                show)
        }
    }

    /**
     * Fetches app settings: on 200 it stores record.record and, once per day, seeds the app-wide
     * click and show limits read by isAdAllowed.
     */
    override fun loadAppData(show: Boolean, tokenListener: IntegerCallback, resultListener: ToggleCallback) {
        val map = HashMap<String,Any>()
        map["appId"] = AppSession.getInstance().id
        map["nation"] = Locale.getDefault().country
        map["installationNum"] = Settings.System.getString(
            PlanetApp.getInstance().contentResolver,
            Settings.Secure.ANDROID_ID
        )

        view?.let {
            AppSession.getInstance().apiClient.requestApp(map,
                it as LifecycleOwner, object : ApiCallback<String> {
                    override fun onError(code: Int, msg: String?) {
                        resultListener.onToggle(false)
                    }

                    override fun onResult(data: String) {
                        val json = aesHelper.decrypt(data)
                        val record = gson.fromJson(json, AppData::class.java)
                        if (record != null){
                            when(record.returnStatus) {
                                200 -> {
                                    AppState.instance.appRecord = record.record
                                    // Same daily gate as loadAdData but on its own app-prefixed
                                    // date key, so the two seed independently.
                                    if (prefs.getString("app${AppState.instance.placeTimeKey}" ) != AppState.instance.getToday()){
                                        //当天第一次保存
                                        prefs.put("app${AppState.instance.placeTimeKey}",AppState.instance.getToday())
                                        prefs.put("app${AppState.instance.placeClickKey}",record.record.userDailyParamountAdsTickDigit)
                                        prefs.put("app${AppState.instance.placeShowKey}",record.record.userDailyHighestAdsExpressData)
                                    }

                                    resultListener.onToggle(true)
                                }
                                // As in loadAdData, resultListener stays silent and the renewal
                                // reports through tokenListener, here with mode 2.
                                40017, 40023 -> {
                                    //更新Token
                                    requestToken(show, tokenListener, 2)
                                }
                                else -> {
                                    resultListener.onToggle(false)
                                }
                            }
                        }
                    }

                },
                show)
        }
    }

    override fun attachView(baseView: V) {
        // Must run before any request; BaseAct calls it in onCreate right after creating the
        // presenter.
        view = baseView
    }
}
