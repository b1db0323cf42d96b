/*
 * Presenter over BasePresenter with an Any? view type, also implementing PlainView, with no
 * members of its own.
 */
package ui.base

import com.valtavo.planet.config.BasePresenter

class PlainPresenter : BasePresenter<Any?>(), PlainView
