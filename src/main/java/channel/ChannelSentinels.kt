package channel

import d9.z

object ChannelSentinels {
    @JvmField val EMPTY = z("EMPTY")
    @JvmField val OFFER_SUCCESS = z("OFFER_SUCCESS")
    @JvmField val OFFER_FAILED = z("OFFER_FAILED")
    @JvmField val POLL_FAILED = z("POLL_FAILED")
    @JvmField val ENQUEUE_FAILED = z("ENQUEUE_FAILED")
    @JvmField val ON_CLOSE_HANDLER_INVOKED = z("ON_CLOSE_HANDLER_INVOKED")
}
