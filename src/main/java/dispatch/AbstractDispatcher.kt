package dispatch

import kotlinx.coroutines.Delay
import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * Extends MainCoroutineDispatcher and also implements the Delay interface.
 */
@OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
abstract class AbstractDispatcher : MainCoroutineDispatcher(), Delay
