package com.syneto.helpermodule.network.Manager

import com.syneto.helpermodule.network.repository.ReportRepository
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Hands the app's ReportRepository to code that Hilt does not inject (see NetworkUtils).
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface ReportManager {
    /**
     * Resolved from the SingletonComponent, so this returns that component's binding for
     * ReportRepository.
     */
    fun reportRepository(): ReportRepository
}
