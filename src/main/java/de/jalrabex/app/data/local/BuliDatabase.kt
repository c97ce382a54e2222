/*
 * Builds a single process-wide Room database for the pending bets table on the first get call.
 */
package de.jalrabex.app.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [PendingBetEntity::class], version = 1, exportSchema = true)
abstract class BuliDatabase : RoomDatabase() {
    abstract fun pendingBetDao(): PendingBetDao

    companion object {
        @Volatile
        private var instance: BuliDatabase? = null

        /**
         * The volatile read skips the lock once the database exists. The second check inside
         * synchronized stops two threads from building separate instances.
         */
        fun get(context: Context): BuliDatabase =
            instance ?: synchronized(this) {
                // On a version change with no migration, Room drops and recreates the tables,
                // losing any stored pending bets.
                instance ?: Room
                    .databaseBuilder(
                        context.applicationContext,
                        BuliDatabase::class.java,
                        "buli.db",
                    ).fallbackToDestructiveMigration()
                    .build()
                    .also { instance = it }
            }
    }
}
