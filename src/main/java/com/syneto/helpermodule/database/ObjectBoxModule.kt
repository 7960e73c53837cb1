/*
 * Wires ObjectBox into Hilt: one BoxStore is built from the application context, and every other
 * provider here asks Hilt for that store and returns the Box for one entity class. Because all
 * providers are @Singleton in SingletonComponent, the store and each box are created once and
 * shared for the app's lifetime, and Hilt builds the store before any box that depends on it.
 */
package com.syneto.helpermodule.database

import android.content.Context

import com.syneto.helpermodule.database.model.BranchData
import com.syneto.helpermodule.database.model.MyObjectBox
import com.syneto.helpermodule.database.model.SessionData
import com.syneto.helpermodule.database.model.TestCaseItemRowEntity
import com.syneto.helpermodule.database.model.TestCaseStatusEntity
import com.syneto.helpermodule.database.model.TestSetItemRowEntity
import com.syneto.helpermodule.database.model.TestSetStatusEntity
import com.syneto.helpermodule.database.model.onlineConfig.OnlineConfigEntity
import com.syneto.helpermodule.database.model.onlineConfig.OperationConfigurationDetailsEntity

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import io.objectbox.Box
import io.objectbox.BoxStore

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object ObjectBoxModule {

    /**
     * Takes the application context so the store never holds on to an activity that may be
     * destroyed.
     */
    @Provides
    @Singleton
    fun provideBoxStore(@ApplicationContext context: Context): BoxStore {
        // build() opens the database, and ObjectBox refuses a second open store on the same
        // directory, so this provider must stay a singleton.
        return MyObjectBox.builder()
            .androidContext(context)
            .build()
    }

    /**
     * Each box provider follows the same pattern, so adding an entity means adding a matching
     * method that calls boxFor with its class.
     */
    @Provides
    @Singleton
    fun provideBranchBox(boxStore: BoxStore): Box<BranchData> {
        return boxStore.boxFor(BranchData::class.java)
    }

    @Provides
    @Singleton
    fun provideSessionBox(boxStore: BoxStore): Box<SessionData> {
        return boxStore.boxFor(SessionData::class.java)
    }

    @Provides
    @Singleton
    fun provideOnlineConfigBox(boxStore: BoxStore): Box<OnlineConfigEntity> {
        return boxStore.boxFor(OnlineConfigEntity::class.java)
    }

    @Provides
    @Singleton
    fun provideOperationConfigurationDetailsBox(boxStore: BoxStore): Box<OperationConfigurationDetailsEntity> {
        return boxStore.boxFor(OperationConfigurationDetailsEntity::class.java)
    }

    @Provides
    @Singleton
    fun provideTestCaseItemRowBox(boxStore: BoxStore): Box<TestCaseItemRowEntity> {
        return boxStore.boxFor(TestCaseItemRowEntity::class.java)
    }

    @Provides
    @Singleton
    fun provideTestCaseStatusBox(boxStore: BoxStore): Box<TestCaseStatusEntity> {
        return boxStore.boxFor(TestCaseStatusEntity::class.java)
    }

    @Provides
    @Singleton
    fun provideTestSetItemRowBox(boxStore: BoxStore): Box<TestSetItemRowEntity> {
        return boxStore.boxFor(TestSetItemRowEntity::class.java)
    }

    @Provides
    @Singleton
    fun provideTestSetStatusBox(boxStore: BoxStore): Box<TestSetStatusEntity> {
        return boxStore.boxFor(TestSetStatusEntity::class.java)
    }
}
