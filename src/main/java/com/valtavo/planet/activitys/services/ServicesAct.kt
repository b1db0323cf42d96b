/*
 * Shows the server list kept in AppState.getInstance().means, hands a picked server back to the
 * caller, and fills in ping values in the background. A row tap returns the item under
 * "resultDataServices" with result 201 and finishes. Close, title and Back finish and may show an
 * exit ad. Refresh reloads the service data; in business mode it first asks for confirmation and
 * posts ServiceStopEvent. This activity is passed to getServiceData as its callbacks, so
 * onToggle(true) later redraws the list and starts pinging. A renewed token for mode 3 repeats
 * that same request.
 */
package com.valtavo.planet.activitys.services

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.valtavo.planet.R
import com.valtavo.planet.config.BaseAct
import com.valtavo.planet.data.ServiceStopEvent
import com.valtavo.planet.helper.AdHelper
import mvp.BaseView
import app.binding.ServiceBinding
import app.callback.IntegerCallback
import app.callback.ToggleCallback
import app.dialog.ChoiceDialog
import org.greenrobot.eventbus.EventBus
import services.MeanAdapter
import ui.base.PlainPresenter
import ui.base.PlainView
import session.AppSession
import app.state.AdPolicyHolder
import app.state.AppState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Random

class ServicesAct : BaseAct<ServiceBinding, Any, PlainView>(), BaseView,
    View.OnClickListener, IntegerCallback, ToggleCallback {

    /**
     * Runs when a load reports back. A false value, or a null or empty list, leaves the screen
     * unchanged. Each ping is written into the shared list item itself, so the same AppState list
     * is read after every notify.
     */
    override fun onToggle(value: Boolean) {
        if (!value) return
        val localList = AppState.getInstance().means
        if (localList == null || localList.size <= 0) return
        binding.list.adapter?.notifyDataSetChanged()
        // shouldReturnResult is set only when the screen opened with no servers, and 200 matches
        // the request code used by start(). The caller can then tell that a list arrived even if
        // nothing was picked.
        if (shouldReturnResult) {
            setResult(200)
        }
        // Pings are measured off the main thread. A redraw is posted back to Main after every
        // entry, since views may only be touched there, so values appear one row at a time.
        lifecycleScope.launch(Dispatchers.IO) {
            for (i in localList.indices) {
                // 1001 is used when there is no presenter to measure with
                var ping =
                    presenter?.pingServer(localList[i]?.zoneAddress ?: "") ?: 1001
                if (localList[i].casualEnTitle == "US" || localList[i].casualEnTitle == "us") {
                    // US nodes are capped below 50
                    if (ping > 50) ping = Random().nextInt(50)
                    localList[i].ping = ping
                } else {
                    localList[i].ping = ping
                }
                lifecycleScope.launch(Dispatchers.Main) { binding.list.adapter?.notifyDataSetChanged() }
            }
        }
    }

    /**
     * True when the screen opened with an empty or null list; it makes the next successful load
     * set result 200.
     */
    var shouldReturnResult: Boolean = false
    override fun initViews() {
        setFullColor(R.color.white)
        binding.close.setOnClickListener(this)
        binding.title.setOnClickListener(this)
        binding.refresh.setOnClickListener(this)
        val list = binding.list
        list.layoutManager = LinearLayoutManager(this)
        // A row tap reads the item at that adapter position from the same AppState list, returns
        // it with result 201 and closes. The result ad is tried after finish().
        list.adapter = MeanAdapter(this@ServicesAct) { position ->
            val localList = AppState.getInstance().means
            if (null != localList) {
                val item = localList.get(position)
                val data = Intent().apply {
                    putExtra("resultDataServices", item)
                }
                setResult(201, data)
                finish()
                showResultAd()
            }
        }
        // A null list counts as empty here, just like a list of size 0.
        if ((AppState.getInstance().means?.size ?: 0) == 0) {
            shouldReturnResult = true
        }
    }

    override fun onTokenFailed(mode: Int?) {}

    override fun onTokenRenewed(mode: Int?) {
        // Only mode 3 (the server list) asks again; every other mode is ignored.
        if (mode == 3) {
            presenter?.run {
                getServiceData(true, this@ServicesAct, this@ServicesAct, false)
            }
        }
    }

    override fun createPresenter(): PlainPresenter {
        return PlainPresenter()
    }

    override fun createBinding(): ServiceBinding {
        return ServiceBinding.inflate(LayoutInflater.from(this))
    }

    /**
     * Runs only under business policy or a non-standard policy, and only if the exit slot is
     * allowed. It prefers loadedInterstitial, then interstitialAd. Whichever ad is shown has its
     * slot's count decremented and its slot recorded in the matching AdHelper field, and
     * showInterstitialFlag is false in business mode. With neither ad ready, business mode loads
     * an interstitial for the slot and other modes load a native ad.
     */
    private fun showExitAd() {
        if ((AdPolicyHolder.policy.isBusiness || !AdPolicyHolder.policy.isStandard) &&
            isAdAllowed(AppSession.config().exitSlot)
        ) {
            AdHelper.instance.loadedInterstitial?.also { ad ->
                AdHelper.instance.showInterstitialFlag = !AdPolicyHolder.policy.isBusiness
                decrementShowCounts(AppSession.config().exitSlot)
                AdHelper.instance.secondInterstitialSlot = AppSession.config().exitSlot
                ad.show(this)
            } ?: AdHelper.instance.interstitialAd?.also { ad ->
                AdHelper.instance.showInterstitialFlag = !AdPolicyHolder.policy.isBusiness
                decrementShowCounts(AppSession.config().exitSlot)
                AdHelper.instance.interstitialSlot = AppSession.config().exitSlot
                ad.show(this)
            } ?: if (AdPolicyHolder.policy.isBusiness) {
                AdHelper.instance.loadInterstitial(AppSession.config().exitSlot)
            } else {
                AdHelper.instance.loadNative(AppSession.config().exitSlot)
            }
        }
    }

    /**
     * Uses the same fallback chain as showExitAd, but only in business mode and with
     * showInterstitialFlag always false. If nothing is ready, it only starts an interstitial load
     * for the result slot, with no native fallback.
     */
    private fun showResultAd() {
        if (!AdPolicyHolder.policy.isBusiness) return
        if (!isAdAllowed(AppSession.config().resultSlot)) return
        AdHelper.instance.loadedInterstitial?.also { ad ->
            AdHelper.instance.showInterstitialFlag = false
            decrementShowCounts(AppSession.config().resultSlot)
            AdHelper.instance.secondInterstitialSlot = AppSession.config().resultSlot
            ad.show(this)
        } ?: AdHelper.instance.interstitialAd?.also { ad ->
            AdHelper.instance.showInterstitialFlag = false
            decrementShowCounts(AppSession.config().resultSlot)
            AdHelper.instance.interstitialSlot = AppSession.config().resultSlot
            ad.show(this)
        } ?: AdHelper.instance.loadInterstitial(AppSession.config().resultSlot)
    }

    /**
     * The close and title ids share one branch, so either one leaves the screen the same way as
     * Back.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.serviceClose, R.id.serviceTitle -> {
                finish()
                showExitAd()
            }

            // In business mode, only a true result from ChoiceDialog stops the services
            // (ServiceStopEvent(true)) and then reloads. Any other policy reloads at once with the
            // same request.
            R.id.serviceRefresh -> {
                if (AdPolicyHolder.policy.isBusiness) {
                    ChoiceDialog(
                        this@ServicesAct,
                        "Disconnect services and speed up nodes",
                        "No",
                        "Yes"
                    ) { result ->
                        if (result) {
                            EventBus.getDefault().post(ServiceStopEvent(true))
                            presenter?.run {
                                getServiceData(true, this@ServicesAct, this@ServicesAct, false)
                            }
                        }
                    }.show(true)
                } else {
                    presenter?.run {
                        getServiceData(true, this@ServicesAct, this@ServicesAct, false)
                    }
                }
            }
        }
    }

    /**
     * Back is handled on key down and consumed by returning true, so the default back handling
     * does not finish a second time. Other keys go to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            finish()
            showExitAd()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object ServicesLauncher {
        fun start(activity: Activity) {
            // Request code 200 is the same value that onToggle sends back through setResult(200).
            activity.startActivityForResult(
                Intent(
                    activity,
                    ServicesAct::class.java
                ), 200
            )
        }
    }
}
