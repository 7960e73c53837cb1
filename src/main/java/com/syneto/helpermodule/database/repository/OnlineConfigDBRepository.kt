/*
 * Holds a single OnlineConfigEntity in an ObjectBox box, replacing any earlier one on each save.
 */
package com.syneto.helpermodule.database.repository

import com.syneto.helpermodule.database.model.onlineConfig.OnlineConfigEntity
import io.objectbox.Box
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class OnlineConfigDBRepository @Inject constructor(
    private val onlineConfigBox: Box<OnlineConfigEntity>
) {

    fun saveOnlineConfig(onlineConfig: OnlineConfigEntity) {
        deleteOnlineConfig()
        onlineConfigBox.put(onlineConfig)
    }

    /**
     * Saving always empties the box first, so the first entity is the only one; an empty box gives
     * null.
     */
    fun getOnlineConfig(): OnlineConfigEntity? = onlineConfigBox.all.firstOrNull()

    fun deleteOnlineConfig() {
        onlineConfigBox.removeAll()
    }
}
