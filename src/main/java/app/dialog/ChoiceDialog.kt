/*
 * Two-button dialog that shows a message, reports the user's choice through a Boolean callback,
 * then closes.
 */
package app.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.valtavo.planet.R
import app.binding.DialogChoiceBinding

/**
 * The three strings fill the message and both button labels, and callback receives the chosen
 * answer.
 */
class ChoiceDialog(c: Context, private val desc: String, private val cancelStr: String, private val okStr: String, private val callback: (Boolean) -> Unit) : BaseDialog<DialogChoiceBinding>(c), View.OnClickListener {
    override fun createBinding(): DialogChoiceBinding {
        return DialogChoiceBinding.inflate(LayoutInflater.from(context))
    }



    override fun setupViews() {
        binding.messageText.text = desc
        binding.cancelButton.text = cancelStr
        binding.okButton.text = okStr
        binding.cancelButton.setOnClickListener(this)
        binding.okButton.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Cancel gives false and ok gives true; other ids skip the callback but still reach
        // dismiss.
        when(v.id) {
            R.id.cancel -> callback(false)
            R.id.ok -> callback(true)
        }
        dismiss()
    }
}
