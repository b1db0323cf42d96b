/*
 * Non-cancelable dialog showing a given message with one fixed-label button that runs a callback.
 */
package app.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import app.binding.DialogMessageBinding

class MessageDialog(c: Context, private val desc: String, private val callback: () -> Unit) : BaseDialog<DialogMessageBinding>(c), View.OnClickListener {
    override fun createBinding(): DialogMessageBinding {
        return DialogMessageBinding.inflate(LayoutInflater.from(context))
    }

    override fun setupViews() {
        // Back presses and outside touches cannot close this dialog.
        setCancelable(false)

        binding.messageText.text = desc

        binding.actionButton.text = "START GOOGLE"
        binding.actionButton.setOnClickListener(this)
    }

    /**
     * There is no dismiss here, so the dialog stays shown unless the callback closes it.
     */
    override fun onClick(v: View?) {
        callback.invoke()
    }
}
