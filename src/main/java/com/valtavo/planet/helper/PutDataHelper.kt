/*
 * Sends ad and event reports to the backend and gets a new secret key when a reply asks for one.
 * reportEvent, saveAdsClick and putAdValue each build a map of place, ad, locale and device fields
 * and post it through AppSession's API, bound to the stored lifecycleOwner. reportAdValue first
 * logs the revenue as a purchase with the Facebook app events logger and then hands off to
 * putAdValue. When a decrypted reply carries state or ment 40017 or 40023, postAction requests a
 * key, stores it and replays the report chosen by a numeric type. lifecycleOwner must be set
 * first, because every network path returns early while it is null.
 */
package com.valtavo.planet.helper

import android.provider.Settings
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.state.AesCipher
import app.state.AppState
import app.state.SharedPrefs
import network.ApiCallback
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.ads.AdValue
import com.google.gson.Gson
import com.valtavo.planet.application.PlanetApp
import com.valtavo.planet.data.ConfigData
import com.valtavo.planet.data.IpConfigData
import com.valtavo.planet.data.Mean
import com.valtavo.planet.data.TokenData
import java.math.BigDecimal
import java.util.Currency
import java.util.HashMap
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import session.AppSession

public class PutDataHelper {
    companion object {
        /**
         * Filled by instance() on its first call and reused afterwards, so all callers share one
         * lifecycleOwner and one set of address fields.
         */
        private var created: PutDataHelper? = null

        /**
         * Holds the companion's lock while instance() creates or returns the object; the !! cannot
         * fail because instance() assigns created before returning it.
         */
        @Synchronized
        fun getSynchronized(): PutDataHelper = instance()!!

        fun instance(): PutDataHelper? {
            if (created == null) {
                created = PutDataHelper()
            }
            return created
        }

        /**
         * Exposed to Java callers as a static method, and it goes through the synchronized path.
         */
        @JvmStatic
        fun getInstance(): PutDataHelper = getSynchronized()
    }

    /**
     * Every report call and putAdValue's coroutine scope depend on this owner; while it is null,
     * reports are skipped without any error.
     */
    var lifecycleOwner: LifecycleOwner? = null
    /**
     * Each reply is decrypted with encryptor and then parsed with gson, and postAction also uses
     * encryptor for its request body.
     */
    val gson = Gson()
    val encryptor = AesCipher()
    /**
     * hardwareId is sent only by saveAdsClick and pointIp only by putAdValue; each is read at the
     * moment of the call.
     */
    var hardwareId = ""
    var pointIp = ""
    var serverPort = ""
    var protocol = ""

    /**
     * Fetches a new secret key, then replays the call named by type: 8 is saveAdsClick, 9 is
     * reportEvent, 10 is putAdValue; other values only refresh the key. Arguments the chosen call
     * doesn't use are ignored.
     */
    public fun postAction(
        type: Int,
        place: Int,
        localKey: String,
        scene: String,
        crashReason: String? = null,
        value: AdValue? = null,
        insert: Boolean? = false
    ) {
        // Without an owner no key is requested, so the report that led here is dropped.
        if (lifecycleOwner == null) return

        val data = HashMap<String, Any>()
        data["appId"] = AppSession.getInstance().id
        data["deviceId"] = Settings.System.getString(PlanetApp.getInstance().contentResolver, Settings.Secure.ANDROID_ID)
        data["timeStamp"] = System.currentTimeMillis()
        data["packageName"] = PlanetApp.getInstance().packageName

        val jsonString = gson.toJson(data)
        // If encrypt returns null, body is null and no key request is sent.
        val encryptedData = encryptor.encrypt(jsonString)
        val body = encryptedData?.let { 
            it.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        }

        if (body != null) {
            val callback = object : ApiCallback<String> {
                override fun onResult(result: String) {
                    val responseData = gson.fromJson(encryptor.decrypt(result), TokenData::class.java)
                    if (responseData != null) {
                        // Only a turnBack of 200 stores the key and replays; any other code, or a
                        // reply that parses to null, keeps the old key and sends nothing.
                        if (responseData.turnBack == 200) {
                            AppSession.getInstance().setSecretKey(responseData.record.secretKey)
                            
                            // Repeat the request that asked for the new key
                            when (type) {
                                8 -> saveAdsClick(place, localKey)
                                9 -> reportEvent(scene, place, localKey, crashReason)
                                // A null value means nothing is replayed for type 10; a null
                                // insert counts as false.
                                10 -> value?.let { putAdValue(it, insert == true) }
                            }
                        }
                    }
                }
                
                // Errors are dropped, so a failed key request leaves the original report unsent.
                override fun onError(code: Int, message: String) {}
            }
            
            AppSession.getInstance().getApi().requestToken(body, lifecycleOwner!!, callback, false)
        }
    }
    
    /**
     * Posts a scene event for one ad place, with the crash reason added when one is given.
     */
    public fun reportEvent(event: String, place: Int, id: String, crashReason: String? = null) {
        if (lifecycleOwner == null) return
        
        val data = HashMap<String, Any>()
        // The crashReason key is present only for a non-null reason, since the map holds only
        // non-null values.
        crashReason?.let { data["crashReason"] = it }
        data["place"] = place
        
        // The description and platform of the reported place's entry; with no such entry (or a
        // null list) both keys are left out.
        AppState.getInstance().getNews()?.firstOrNull { it.adsPlace == place }?.let { news ->
            data["description"] = news.description
            data["advertisingplatform"] = news.platformType
        }
        
        data["adsKey"] = id
        data["area"] = Locale.getDefault().country
        data["iosUuid"] = ""
        // azId and equipId carry the same Android ID value.
        data["azId"] = Settings.System.getString(PlanetApp.getInstance().contentResolver, Settings.Secure.ANDROID_ID)
        data["equipId"] = Settings.System.getString(PlanetApp.getInstance().contentResolver, Settings.Secure.ANDROID_ID)
        data["applyKey"] = AppSession.getInstance().id
        data["scene"] = event
        data["appRevision"] = "1.2.8"
        
        val callback = object : ApiCallback<String> {
            override fun onResult(result: String) {
                val responseData = gson.fromJson(encryptor.decrypt(result), ConfigData::class.java)
                
                when {
                    responseData != null -> {
                        // These states ask for a new key before retrying
                        when (responseData.state) {
                            // postAction maps its arguments back in order: reportEvent("show", 3,
                            // "abc") becomes postAction(9, 3, "abc", "show", null), and that
                            // replays reportEvent("show", 3, "abc", null).
                            40017, 40023 -> postAction(9, place, id, event, crashReason)
                        }
                    }
                }
            }
            
            override fun onError(code: Int, message: String) {}
        }
        
        AppSession.getInstance().getApi().postEvent(data, lifecycleOwner!!, callback, false)
    }
    
    /**
     * Sends the same place and device fields as reportEvent with the fixed scene "save_ads_click",
     * plus hardwareId and panelPointNum, and never a crash reason.
     */
    public fun saveAdsClick(place: Int, adId: String) {
        if (lifecycleOwner == null) return
        
        val data = HashMap<String, Any>()
        data["place"] = place
        data["adsKey"] = adId
        
        AppState.getInstance().getNews()?.firstOrNull { it.adsPlace == place }?.let { news ->
            data["description"] = news.description
            data["advertisingplatform"] = news.platformType
        }
        
        val sharedPrefs = SharedPrefs(PlanetApp.getInstance())
        val defService = sharedPrefs.getString("defService")
        // A missing or empty "defService" value leaves savedService null, so panelPointNum falls
        // back to 0.
        val savedService = Gson().fromJson(defService, Mean::class.java)
        data["panelPointNum"] = savedService?.id ?: 0L
        data["area"] = Locale.getDefault().country
        data["hardwareId"] = hardwareId
        data["iosUuid"] = ""
        data["azId"] = Settings.System.getString(PlanetApp.getInstance().contentResolver, Settings.Secure.ANDROID_ID)
        data["equipId"] = Settings.System.getString(PlanetApp.getInstance().contentResolver, Settings.Secure.ANDROID_ID)
        data["applyKey"] = AppSession.getInstance().id
        data["scene"] = "save_ads_click"
        data["appRevision"] = "1.2.8"
        
        val callback = object : ApiCallback<String> {
            override fun onResult(result: String) {
                val responseData = gson.fromJson(encryptor.decrypt(result), ConfigData::class.java)
                
                when {
                    responseData != null -> {
                        // These states ask for a new key before retrying
                        when (responseData.state) {
                            // The empty scene only fills postAction's parameter, because type 8
                            // replays saveAdsClick(place, adId) alone.
                            40017, 40023 -> postAction(8, place, adId, "")
                        }
                    }
                }
            }
            
            override fun onError(code: Int, message: String) {}
        }
        
        AppSession.getInstance().getApi().postEvent(data, lifecycleOwner!!, callback, false)
    }
    
    /**
     * An example: 1500000 micros in "USD" is logged as a purchase of 1.5 USD. Dividing by a power
     * of ten always ends, so the exact BigDecimal.divide does not throw.
     */
    public fun reportAdValue(adValue: AdValue, insert: Boolean? = false) {
        // A null app record also passes, because null != 1; only a localAssignee of exactly 1
        // skips both the purchase log and the report.
        if (AppState.getInstance().getAppRecord()?.localAssignee != 1) {
            val valueMicros = adValue.valueMicros
            val currencyCode = adValue.currencyCode
            
            // Currency.getInstance throws on a code it does not know, and in that case putAdValue
            // is never reached.
            AppEventsLogger.newLogger(PlanetApp.getInstance()).logPurchase(
                BigDecimal(valueMicros).divide(BigDecimal(1000000)),
                Currency.getInstance(currencyCode)
            )
            
            // The purchase is logged even while lifecycleOwner is null, because only putAdValue
            // checks the owner.
            putAdValue(adValue, insert == true)
        }
    }
    
    private fun putAdValue(adValue: AdValue, insert: Boolean) {
        // Copied to a local so the coroutine and the API call both use the owner as it was when
        // the call began.
        val owner = lifecycleOwner ?: return
        
        val request = HashMap<String, Any>()
        request["pointIp"] = pointIp
        
        // insert chooses between the second interstitial unit and the paged native unit.
        val advId = if (insert) {
            AppState.getInstance().secondInterstitialUnitId
        } else {
            AppState.getInstance().pagedNativeUnitId
        }
        request["advId"] = advId
        
        // Type of the first matching ad placement
        var adType = -1
        // With a null list or no matching description, adType stays -1. For example, with insert
        // true and entries [planet_banner_native with mold 2, planet_connect_insert with mold 5],
        // adType is 5, because banner descriptions count only when insert is false.
        AppState.getInstance().getNews()?.let { newsList ->
            for (news in newsList) {
                if (insert) {
                    if (news.description == "planet_home_insert" || 
                        news.description == "planet_connect_insert") {
                        adType = news.mold
                        break
                    }
                } else {
                    if (news.description == "planet_banner_native" || 
                        news.description == "planet_report_native") {
                        adType = news.mold
                        break
                    }
                }
            }
        }
        request["adType"] = adType
        request["fund"] = adValue.currencyCode
        // The precision type and micros are sent as strings, so 1500000 micros goes as "1500000"
        // and is not converted to currency units.
        request["nicetySort"] = adValue.precisionType.toString()
        request["advertisingValue"] = adValue.valueMicros.toString()
        request["commonwealth"] = Locale.getDefault().country
        request["engineId"] = Settings.System.getString(PlanetApp.getInstance().contentResolver, Settings.Secure.ANDROID_ID)
        request["utilityNum"] = AppSession.getInstance().id
        
        // Runs on the IO dispatcher in the owner's lifecycleScope, so the work is cancelled once
        // that lifecycle is destroyed.
        owner.lifecycleScope.launch(Dispatchers.IO) {
            val callback = object : ApiCallback<String> {
                override fun onResult(result: String) {
                    val responseData = gson.fromJson(encryptor.decrypt(result), IpConfigData::class.java)
                    
                    // Same retry as the other reports: 40017 and 40023 trigger a key refresh
                    // through postAction with type 10, keeping adValue and insert. A reply that
                    // does not parse is dropped, as the other reports drop it.
                    if (responseData?.ment == 40017 || responseData?.ment == 40023) {
                        // The 0 and the empty strings only fill postAction's parameters; type 10
                        // reads only value and insert.
                        postAction(10, 0, "", "", null, adValue, insert)
                    }
                }
                
                // Errors are dropped without a retry, as in the other report calls.
                override fun onError(code: Int, message: String) {}
            }
            
            AppSession.getInstance().getApi().postAdValue(request, owner, callback, false)
        }
    }
}
