/*
 * Adds an onShown hook that fires when the fragment becomes visible. It fires on resume only if
 * neither it nor any KiiNavFragment ancestor is hidden, and on an unhide.
 */
package com.dordenia.common.app

abstract class KiiNavFragment : KiiBaseFragment() {
    /**
     * For example, a visible child under a hidden KiiNavFragment parent counts as hidden; the walk
     * stops at the first parent that is not a KiiNavFragment.
     */
    private fun isHiddenInHierarchy(): Boolean {
        val myParent = parentFragment
        return if (myParent is KiiNavFragment) {
            isHidden || myParent.isHiddenInHierarchy()
        } else isHidden
    }

    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            onShown()
        }
    }

    override fun onPause() {
        super.onPause()
        isHiddenInHierarchy()
    }

    override fun onResume() {
        super.onResume()
        if (!isHiddenInHierarchy()) {
            onShown()
        }
    }

    override fun onStart() {
        super.onStart()
        isHiddenInHierarchy()
    }

    override fun onStop() {
        super.onStop()
        isHiddenInHierarchy()
    }

    protected open fun onShown() {
        // do nothing
    }

    override fun onViewReleased() {
        // do nothing
    }
}
