package dispatch

import kotlinx.coroutines.Delay as i0_2
import kotlinx.coroutines.MainCoroutineDispatcher as n1_2

/**
 * Extends n1_2 and also implements the i0_2 interface.
 */
@OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
abstract class AbstractDispatcher : n1_2(), i0_2
