/*
 * Marks the feedback screen as a view that its presenter can attach to.
 */
package feedback

import mvp.BaseView

interface FeedbackView : BaseView
