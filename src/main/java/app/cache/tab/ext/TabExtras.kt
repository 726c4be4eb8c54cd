/*
 * Empty class with no members or behavior.
 */
package app.cache.tab.ext

class TabExtras {
}
