/*
 * Declares the view type that ConnectPresenter works with; it adds no members to BaseView.
 */
package vpn.connect

import mvp.BaseView

interface ConnectView : BaseView
