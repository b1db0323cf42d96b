/*
 * Subclasses supply only the binding and the wiring in setupViews; show(cancelOutside) sets
 * whether a touch outside dismisses the dialog, then shows it.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.viewbinding.ViewBinding

/**
 * A dialog whose content is one view binding. The binding is created on first use, and onCreate
 * makes its root the content view before setupViews runs.
 */
abstract class BaseDialog<B : ViewBinding>(c: Context) : Dialog(c) {
    /**
     * Reading binding before onCreate builds it early, and onCreate then uses that same instance.
     */
    val binding: B by lazy { createBinding() }

    abstract fun createBinding(): B

    abstract fun setupViews()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setupViews()
    }

    fun show(cancelOutside: Boolean) {
        setCanceledOnTouchOutside(cancelOutside)
        show()
    }
}
