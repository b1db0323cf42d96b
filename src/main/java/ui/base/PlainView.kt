/*
 * View contract that adds no members to AdController with an Any? type argument.
 */
package ui.base

import mvp.AdController

interface PlainView : AdController<Any?>
