/*
 * Marks the main screen as a view that HomePresenter can attach to.
 */
package home

import mvp.BaseView

interface HomeView : BaseView
