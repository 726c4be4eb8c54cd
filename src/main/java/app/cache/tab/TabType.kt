/*
 * Enum of tab types; TAB_TYPE_MAIN is its only constant.
 */
package app.cache.tab

enum class TabType {
    TAB_TYPE_MAIN
}
