/*
 * Keeps at most one BranchData in its ObjectBox box, because each save clears the box before
 * storing. Reads return that entity, or null when nothing is saved.
 */
package com.syneto.helpermodule.database.repository

import com.syneto.helpermodule.database.model.BranchData
import io.objectbox.Box
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class BranchDBRepository @Inject constructor(
    private val branchBox: Box<BranchData>
) {

    fun saveBranch(branch: BranchData) {
        deleteBranch()
        branchBox.put(branch)
    }

    fun getBranch(): BranchData? = branchBox.all.firstOrNull()

    fun deleteBranch() {
        branchBox.removeAll()
    }
}
