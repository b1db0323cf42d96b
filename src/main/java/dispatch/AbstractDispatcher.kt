package dispatch

import app.coroutine.i0_2
import app.coroutine.n1_2

/**
 * Extends n1_2 and also implements the i0_2 interface.
 */
abstract class AbstractDispatcher : n1_2(), i0_2
