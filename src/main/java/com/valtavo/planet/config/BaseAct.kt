/*
 * Base activity that wires a view binding and a presenter into the lifecycle and holds shared ad
 * and server-list checks. onCreate shows the lazily built binding, creates the presenter and
 * attaches this activity as V before initViews, so subclasses can use both there. The restart,
 * resume and stop hooks work with AdHelper's click state and skip StartAct. The ad checks read
 * daily counters in SharedPrefs that BasePresenter seeds and decrementShowCounts lowers.
 */
package com.valtavo.planet.config

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import ads.AdClickListener
import app.callback.IntegerCallback
import com.valtavo.planet.activitys.start.StartAct
import com.valtavo.planet.helper.AdHelper
import mvp.AdController
import mvp.BaseView
import app.state.AdPolicyHolder
import app.state.AppState
import app.state.SharedPrefs

abstract class BaseAct<B : ViewBinding?, V, P : AdController<V>?> : AppCompatActivity(){
    val mBinding: B by lazy { createBinding() }
    val binding: B get() = mBinding
    var presenter: P? = null;
    val sp : SharedPrefs by lazy { SharedPrefs(this) }
    val prefs: SharedPrefs get() = sp

    /**
     * color is a resource id resolved through resources.getColor; with null, as onCreate passes,
     * only the fullscreen layout flag is set and the status bar color is left as it is.
     */
    fun setFullColor(color:Int? = null){
        if (color != null){
            //将全局布局设置为忽略状态栏，状态栏颜色可自定义
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = resources.getColor(color)
            //浅色状态栏，文字图标为深色，布局延伸至状态栏下
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }else{
            //布局延伸至状态栏下
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mBinding!!.root)
        setFullColor()
        presenter = createPresenter()
        presenter?.attachView(this as V)
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.destroy()
    }

    /**
     * Returns true when the policy is blocked and also when it is not limited; it is false only
     * for a policy that is limited and not blocked.
     */
    fun isAdPolicyBlocked(): Boolean{
        val policy = AdPolicyHolder.policy
        if (policy.isBlocked()){
            return true
        }
        return !policy.isLimited()
    }

    override fun onRestart() {
        super.onRestart()
        val helper = AdHelper.instance
        // Both click flags are cleared before the check, so one native click leads to at most one
        // relaunch.
        if (helper.nativeClicked){
            helper.nativeClicked = false;
            helper.adClicked = false
            //是否可展示广告
            if (isAdPolicyBlocked() && this !is StartAct){
                StartAct.relaunch(this)
            }
        }
        //网络返回最新数据
        if (AppState.instance.lastShowTime != 0L && (System.currentTimeMillis()-AppState.instance.lastShowTime) > 30 * 60 * 1000){
            refreshServiceData()
        }
    }

    override fun onResume() {
        super.onResume()
        if (this !is StartAct){
            // Each resume installs a fresh listener, so AdHelper's listener follows the activity
            // in front.
            AdHelper.instance.clickListener = AdClickListener(this)
        }
    }


    override fun onStop() {
        super.onStop()
        if (this !is StartAct){
            val helper = AdHelper.instance
            // The listener is released only when adClicked is set; otherwise it stays until the
            // next onResume replaces it.
            if (helper.adClicked){
                val clickListener = helper.clickListener
                clickListener?.release()
            }
        }
    }


    abstract fun createBinding(): B

    abstract fun createPresenter(): P?

    abstract fun initViews()

    fun logMessage(msg: String) {
    }

    /**请求网络，刷新服务器列表*/
    fun refreshServiceData() {
        // With mode 3, a token renewed for a server fetch reports onTokenRenewed(3), so the fetch is
        // sent again; other modes are ignored.
        presenter?.getServiceData(true, object : IntegerCallback {
            // Token failures are ignored, so a failed renewal ends the refresh silently.
            override fun onTokenFailed(mode: Int?) {
            }
            override fun onTokenRenewed(mode: Int?) {
                if (mode != null && mode == 3){
                    //刷新
                    refreshServiceData()
                }
            }

        }, ShowTimeRecorder())
    }

    /**扣减展示次数*/
    fun decrementShowCounts(adId: Int) {
        // Lowers the app-wide and per-ad show counters by one each, with no floor; e.g. 3 and 1
        // become 2 and 0, after which isAdAllowed is false for that ad.
        val show = sp.getInt("app${AppState.instance.placeShowKey}")-1;
        sp.put("app${AppState.instance.placeShowKey}",show)
        val showCount = sp.getInt("$adId${AppState.instance.placeShowKey}")-1;
        sp.put("$adId${AppState.instance.placeShowKey}",showCount)
    }

    /**是否还有资格展示广告，可展示->true*/
    fun isAdAllowed(adId: Int): Boolean {

        // False when news is null, when no entry has this adsPlace (the lookup yields null, not
        // 1), when the entry is not open, or when any of the four daily counters is 0 or below.
        val flag = (AppState.instance.news != null && AppState.instance.news.find { it.adsPlace == adId }?.isOpen == 1
                && sp.getInt("app${AppState.instance.placeClickKey}")>0
                && sp.getInt("app${AppState.instance.placeShowKey}")>0
                && sp.getInt("$adId${AppState.instance.placeClickKey}")>0
                && sp.getInt("$adId${AppState.instance.placeShowKey}")>0)

        return flag
    }

    /**获取单个广告点击条件*/
    fun getAdCondition(adId: Int): Int {
        val adCondition: Int
        if (AppState.instance.news != null){
            // Takes the first matching entry; 2 is the fallback when news is null or the lookup
            // yields null.
            adCondition = AppState.instance.news.find { it.adsPlace == adId }?.advbuttionCondition ?: 2;
        }else{
            adCondition = 2
        }
        return adCondition
    }

}
