/*
 * Fixed positions of the three retail pager pages, starting at 0.
 */
package com.syneto.piceaconnector.workflow.retailWorkFlow

enum class RetailFragment(val value: Int) {
    Device(0),
    Verify(1),
    Diagnostics(2)
}
