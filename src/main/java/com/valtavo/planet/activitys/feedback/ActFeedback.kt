package com.valtavo.planet.activitys.feedback

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.PopupWindow
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import binding.FeedbackBinding
import app.callback.IntegerCallback
import app.callback.ToggleCallback
import com.valtavo.planet.R
import com.valtavo.planet.config.BaseAct
import feedback.FeedbackContract
import feedback.FeedbackPresenter
import feedback.FeedbackTypeAdapter
import feedback.FeedbackView

class ActFeedback : BaseAct<FeedbackBinding, FeedbackView, FeedbackContract>(), FeedbackView, View.OnClickListener, IntegerCallback, ToggleCallback {
    private var popupOpen = false
    private var typePopup: PopupWindow? = null
    val typeList = ArrayList<String>()
    override fun createPresenter(): FeedbackContract {
        return FeedbackPresenter()
    }
    override fun onToggle(result: Boolean) {
        if (result) {
            Toast.makeText(this, "Submitted successfully!", Toast.LENGTH_SHORT).show()
            finish()
        } else {
            Toast.makeText(this, "Network Error,Please try again", Toast.LENGTH_SHORT).show()
        }
    }

    override fun createBinding(): FeedbackBinding {
        return FeedbackBinding.inflate(LayoutInflater.from(this))
    }

    override fun initViews() {
        typeList.add("1.Can't connect")
        typeList.add("2.Show speed")
        typeList.add("3.Auto disconnect")
        typeList.add("4.Can't use or unblock")
        typeList.add("5.others")
        setFullColor(R.color.white)
        mBinding.feedbackClose.setOnClickListener(this)
        mBinding.feedbackTitle.setOnClickListener(this)
        mBinding.feedbackType.setOnClickListener(this)
        mBinding.feedbackSub.setOnClickListener(this)
    }

    /**
     * popupOpen mirrors whether the popup is open. A call while it is true only clears the flag.
     * That is the path the dismiss listener takes, so the popup never reopens through its own
     * dismissal.
     */
    fun selectType() {
        if (popupOpen) {
            popupOpen = false
        } else {
            popupOpen = true
            if (typePopup != null) {
                typePopup!!.showAsDropDown(mBinding.feedbackType)
            } else {
                // The popup is built on the first open and reused afterwards, along with its
                // adapter and dismiss listener.
                val view = LayoutInflater.from(this@ActFeedback).inflate(R.layout.view_feedback, null)
                typePopup = PopupWindow(view)
                typePopup!!.width = ViewGroup.LayoutParams.MATCH_PARENT
                typePopup!!.height = ViewGroup.LayoutParams.WRAP_CONTENT
                typePopup!!.isFocusable = true
                // dismissing the popup resets the toggle state
                typePopup!!.setOnDismissListener { selectType() }
                val typeList: RecyclerView = view.findViewById(R.id.typeList)!!
                typeList.layoutManager = LinearLayoutManager(this@ActFeedback)
                // The item callback dismisses the popup, which runs the dismiss listener and
                // clears popupOpen. It then shows typeList[position] as the chosen type, so position
                // 0 shows "1.Can't connect".
                val adapter = FeedbackTypeAdapter(this@ActFeedback, this@ActFeedback.typeList) { position: Int ->
                    typePopup!!.dismiss()
                    mBinding.feedbackType.text = this@ActFeedback.typeList[position]
                }
                typeList.adapter = adapter
                typePopup!!.showAsDropDown(mBinding.feedbackType)
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.feedbackClose, R.id.feedbackTitle -> finish()
            R.id.feedbackSub -> {
                // The type is checked before the text. Either empty field shows a toast and
                // returns without sending anything.
                if (TextUtils.isEmpty(mBinding.feedbackType.text.toString())) {
                    Toast.makeText(this, "Please select type", Toast.LENGTH_SHORT).show()
                    return
                }
                if (TextUtils.isEmpty(mBinding.feedbackText.text.toString())) {
                    Toast.makeText(this, "Please leave your suggestions and comments", Toast.LENGTH_SHORT).show()
                    return
                }
                presenter?.submit(mBinding.feedbackType.text.toString(), mBinding.feedbackText.text.toString(), this, this@ActFeedback)
                // After sending, the keyboard is hidden from whichever view holds focus. With no
                // focused view, nothing is done.
                val focusedView = currentFocus
                focusedView?.run {
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm?.run { imm.hideSoftInputFromWindow(focusedView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS) }
                }
            }

            R.id.feedbackType -> selectType()
        }
    }

    companion object {
        fun start(c: Context) {
            c.startActivity(Intent(c, ActFeedback::class.java))
        }
    }

    /**
     * This count is shared by every retry on this screen and never reset. For mode 4 it retries
     * at 3→2 and 2→1, then stops at 1→0, so at most two retries follow the first request.
     */
    private var limitCount = 3
    override fun onTokenRenewed(mode: Int?) {
        // retry the submission while attempts remain
        if (mode == 4 && --limitCount > 0) {
            presenter?.submit(mBinding.feedbackType.text.toString(), mBinding.feedbackText.text.toString(), this, this@ActFeedback)
        }
    }

    override fun onTokenFailed(mode: Int?) {
    }
}
