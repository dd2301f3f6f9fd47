package com.example.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated("androidx.room.RoomProcessor")
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AppDatabase_Impl : AppDatabase() {
  private val _appLockDao: Lazy<AppLockDao> = lazy {
    AppLockDao_Impl(this)
  }

  override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "a9422dcad3bece667d98faba1d1fa926", "9392a479df51ed2581c5fbd449a7e202") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `locked_apps` (`packageName` TEXT NOT NULL, `appName` TEXT NOT NULL, `isLocked` INTEGER NOT NULL, `lockType` TEXT NOT NULL, `lockedAt` INTEGER NOT NULL, `category` TEXT NOT NULL, `isSystemApp` INTEGER NOT NULL, PRIMARY KEY(`packageName`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `security_attempts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `packageName` TEXT NOT NULL, `appName` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `isSuccessful` INTEGER NOT NULL, `enteredCredential` TEXT NOT NULL, `attemptType` TEXT NOT NULL, `note` TEXT NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a9422dcad3bece667d98faba1d1fa926')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `locked_apps`")
        connection.execSQL("DROP TABLE IF EXISTS `security_attempts`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsLockedApps: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsLockedApps.put("packageName", TableInfo.Column("packageName", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLockedApps.put("appName", TableInfo.Column("appName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLockedApps.put("isLocked", TableInfo.Column("isLocked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLockedApps.put("lockType", TableInfo.Column("lockType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLockedApps.put("lockedAt", TableInfo.Column("lockedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLockedApps.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLockedApps.put("isSystemApp", TableInfo.Column("isSystemApp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLockedApps: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesLockedApps: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoLockedApps: TableInfo = TableInfo("locked_apps", _columnsLockedApps, _foreignKeysLockedApps, _indicesLockedApps)
        val _existingLockedApps: TableInfo = read(connection, "locked_apps")
        if (!_infoLockedApps.equals(_existingLockedApps)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |locked_apps(com.example.data.local.LockedAppEntity).
              | Expected:
              |""".trimMargin() + _infoLockedApps + """
              |
              | Found:
              |""".trimMargin() + _existingLockedApps)
        }
        val _columnsSecurityAttempts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSecurityAttempts.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSecurityAttempts.put("packageName", TableInfo.Column("packageName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSecurityAttempts.put("appName", TableInfo.Column("appName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSecurityAttempts.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSecurityAttempts.put("isSuccessful", TableInfo.Column("isSuccessful", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSecurityAttempts.put("enteredCredential", TableInfo.Column("enteredCredential", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSecurityAttempts.put("attemptType", TableInfo.Column("attemptType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSecurityAttempts.put("note", TableInfo.Column("note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSecurityAttempts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSecurityAttempts: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSecurityAttempts: TableInfo = TableInfo("security_attempts", _columnsSecurityAttempts, _foreignKeysSecurityAttempts, _indicesSecurityAttempts)
        val _existingSecurityAttempts: TableInfo = read(connection, "security_attempts")
        if (!_infoSecurityAttempts.equals(_existingSecurityAttempts)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |security_attempts(com.example.data.local.SecurityAttemptEntity).
              | Expected:
              |""".trimMargin() + _infoSecurityAttempts + """
              |
              | Found:
              |""".trimMargin() + _existingSecurityAttempts)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "locked_apps", "security_attempts")
  }

  public override fun clearAllTables() {
    super.performClear(false, "locked_apps", "security_attempts")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(AppLockDao::class, AppLockDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun appLockDao(): AppLockDao = _appLockDao.value
}
