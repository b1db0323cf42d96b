package mvp

/**
 * Marker for the screens a presenter attaches to.
 */
interface BaseView
