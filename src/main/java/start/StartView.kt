/*
 * Marker type for the splash screen's view; it adds nothing to BaseView.
 */
package start

import mvp.BaseView

interface StartView : BaseView
