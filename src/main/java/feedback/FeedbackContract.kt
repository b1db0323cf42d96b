/*
 * Declares the feedback screen's presenter: the shared backend calls plus one that sends a
 * feedback entry.
 */
package feedback

import app.callback.IntegerCallback
import app.callback.ToggleCallback
import mvp.AdController

interface FeedbackContract : AdController<FeedbackView> {
    /**
     * Sends the chosen type and the user's text. resultListener gets true once the server took
     * it; a renewed token is reported to tokenListener as onTokenRenewed(4).
     */
    fun submit(type: String, text: String, tokenListener: IntegerCallback, resultListener: ToggleCallback)
}
