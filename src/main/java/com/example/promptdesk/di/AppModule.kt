package com.example.promptdesk.di

import android.content.Context
import androidx.room.Room
import com.example.promptdesk.data.database.AppDao
import com.example.promptdesk.data.database.AppDatabase
import com.example.promptdesk.data.repository.AppRepositoryImpl
import com.example.promptdesk.domain.repository.AppRepository
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class AppModule {
    @Binds
    abstract fun bindRepository(impl: AppRepositoryImpl): AppRepository

    companion object {
        // The widget code opens this same file.
        @Provides
        @Singleton
        fun provideDatabase(@ApplicationContext context: Context): AppDatabase =
            Room.databaseBuilder(context, AppDatabase::class.java, "app_database")
                .fallbackToDestructiveMigration()
                .build()

        @Provides
        fun provideAppDao(database: AppDatabase): AppDao = database.appDao()
    }
}
