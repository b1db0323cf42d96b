/*
 * Non-cancelable message dialog whose single button runs a callback and then closes it.
 */
package app.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import app.binding.DialogMessageBinding

class ConfirmDialog(c: Context, private val callback: () -> Unit) : BaseDialog<DialogMessageBinding>(c), View.OnClickListener {
    override fun createBinding(): DialogMessageBinding {
        return DialogMessageBinding.inflate(LayoutInflater.from(context))
    }

    override fun setupViews() {
        // Back presses and outside touches cannot close it, so the button is the only way out.
        setCancelable(false)
        binding.actionButton.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        callback()
        dismiss()
    }
}
