/*
 * Stores and reads locked-app rows in locked_apps and security attempt rows in security_attempts,
 * as the Room implementation of AppLockDao. Writes go through two insert adapters built once in
 * init, or through UPDATE and DELETE statements prepared by hand, and performSuspending runs each
 * of them inside a write transaction. Reads come in two kinds: createFlow queries that run again
 * and emit anew whenever their named table changes, and one-shot suspend queries. Every read
 * prepares a statement, finds column indexes by name, steps through the rows to build entities,
 * and closes the statement in a finally block. Booleans are kept as the integers 1 and 0 in both
 * directions.
 */
package com.example.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * All methods share one RoomDatabase, so the flows built here see the writes made by the insert,
 * update and delete methods of this class and emit again.
 */
@Suppress("UNCHECKED_CAST")
public class AppLockDao_Impl(
  __db: RoomDatabase,
) : AppLockDao {
  /**
   * Every query and write in this class runs against this one database; it is set once in init and
   * never reassigned.
   */
  private val __db: RoomDatabase

  /**
   * Used for both the single-app and the list insert; the SQL comes from createQuery and the
   * values come from bind.
   */
  private val __insertAdapterOfLockedAppEntity: EntityInsertAdapter<LockedAppEntity>

  /**
   * Writes one attempt row per call through the nullif insert defined below.
   */
  private val __insertAdapterOfSecurityAttemptEntity: EntityInsertAdapter<SecurityAttemptEntity>

  init {
    // Set before the adapters are built; the adapters do not hold this handle, and the connection
    // is passed to them on each call instead.
    this.__db = __db
    // Bind fills the seven placeholders in the order of the column list, so any change to that
    // list must be matched by the bind indexes. Under OR REPLACE, a new row that conflicts with an
    // existing row on a unique key removes that row and takes its place, so this insert also acts
    // as an update.
    this.__insertAdapterOfLockedAppEntity = object : EntityInsertAdapter<LockedAppEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `locked_apps` (`packageName`,`appName`,`isLocked`,`lockType`,`lockedAt`,`category`,`isSystemApp`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: LockedAppEntity) {
        statement.bindText(1, entity.packageName)
        statement.bindText(2, entity.appName)
        // SQLite has no boolean type: true becomes 1 and false becomes 0. The WHERE isLocked = 1
        // queries and the != 0 reads below depend on this encoding.
        val _tmp: Int = if (entity.isLocked) 1 else 0
        statement.bindLong(3, _tmp.toLong())
        statement.bindText(4, entity.lockType)
        statement.bindLong(5, entity.lockedAt)
        statement.bindText(6, entity.category)
        val _tmp_1: Int = if (entity.isSystemApp) 1 else 0
        statement.bindLong(7, _tmp_1.toLong())
      }
    }
    this.__insertAdapterOfSecurityAttemptEntity = object : EntityInsertAdapter<SecurityAttemptEntity>() {
      // nullif turns a bound id of 0 into NULL, so a new entity with id 0 gets its id from the
      // database. Any other id is inserted as given, and OR REPLACE overwrites that row if it
      // already exists.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `security_attempts` (`id`,`packageName`,`appName`,`timestamp`,`isSuccessful`,`enteredCredential`,`attemptType`,`note`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SecurityAttemptEntity) {
        // Example: an entity with id 0 binds 0 here and the database assigns its id; an entity
        // with id 42 is written as row 42.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.packageName)
        statement.bindText(3, entity.appName)
        statement.bindLong(4, entity.timestamp)
        // Stored as 1 or 0; getFailedAttemptCount counts the rows where this is 0.
        val _tmp: Int = if (entity.isSuccessful) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        statement.bindText(6, entity.enteredCredential)
        statement.bindText(7, entity.attemptType)
        statement.bindText(8, entity.note)
      }
    }
  }

  /**
   * The flags false and true mean not read-only and inside a transaction, so the insert holds a
   * write transaction and suspends rather than blocking the caller.
   */
  public override suspend fun insertOrUpdateApp(app: LockedAppEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfLockedAppEntity.insert(_connection, app)
  }

  /**
   * One adapter call writes the whole list inside the single transaction that performSuspending
   * opens. An empty list writes nothing, and a package that appears twice leaves only its last
   * entry because of OR REPLACE.
   */
  public override suspend fun insertApps(apps: List<LockedAppEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfLockedAppEntity.insert(_connection, apps)
  }

  /**
   * Like the app inserts, a clash on id replaces the earlier row.
   */
  public override suspend fun insertAttempt(attempt: SecurityAttemptEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSecurityAttemptEntity.insert(_connection, attempt)
  }

  /**
   * Emits the whole table. Non-system apps come first because isSystemApp 0 sorts before 1, and
   * appName orders the apps within each group. Example: rows (Zed, 0), (Alpha, 1), (Mail, 0) come
   * out as Mail, Zed, Alpha.
   */
  public override fun getAllApps(): Flow<List<LockedAppEntity>> {
    val _sql: String = "SELECT * FROM locked_apps ORDER BY isSystemApp ASC, appName ASC"
    // The false argument runs each query outside a transaction. The table array tells Room which
    // writes make it run the query again and emit a fresh list.
    return createFlow(__db, false, arrayOf("locked_apps")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Positions are looked up by name rather than assumed from SELECT *. The lookup throws if
        // a column is missing, so a schema mismatch fails here instead of reading the wrong
        // fields.
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "packageName")
        val _columnIndexOfAppName: Int = getColumnIndexOrThrow(_stmt, "appName")
        val _columnIndexOfIsLocked: Int = getColumnIndexOrThrow(_stmt, "isLocked")
        val _columnIndexOfLockType: Int = getColumnIndexOrThrow(_stmt, "lockType")
        val _columnIndexOfLockedAt: Int = getColumnIndexOrThrow(_stmt, "lockedAt")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfIsSystemApp: Int = getColumnIndexOrThrow(_stmt, "isSystemApp")
        val _result: MutableList<LockedAppEntity> = mutableListOf()
        // Step returns false after the last row, so an empty table yields an empty list rather
        // than null.
        while (_stmt.step()) {
          val _item: LockedAppEntity
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpAppName: String
          _tmpAppName = _stmt.getText(_columnIndexOfAppName)
          val _tmpIsLocked: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLocked).toInt()
          // Any non-zero stored value reads as true, not only 1.
          _tmpIsLocked = _tmp != 0
          val _tmpLockType: String
          _tmpLockType = _stmt.getText(_columnIndexOfLockType)
          val _tmpLockedAt: Long
          _tmpLockedAt = _stmt.getLong(_columnIndexOfLockedAt)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpIsSystemApp: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsSystemApp).toInt()
          _tmpIsSystemApp = _tmp_1 != 0
          // The arguments are positional and must follow the parameter order of the entity
          // constructor.
          _item = LockedAppEntity(_tmpPackageName,_tmpAppName,_tmpIsLocked,_tmpLockType,_tmpLockedAt,_tmpCategory,_tmpIsSystemApp)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or read throws.
        _stmt.close()
      }
    }
  }

  public override fun getLockedApps(): Flow<List<LockedAppEntity>> {
    // Matches only rows whose flag is exactly 1, which is how bind stores true. Ordered by name.
    val _sql: String = "SELECT * FROM locked_apps WHERE isLocked = 1 ORDER BY appName ASC"
    // Emits again whenever locked_apps changes, including when updateLockState flips a flag, so an
    // app that is unlocked drops out of the next list.
    return createFlow(__db, false, arrayOf("locked_apps")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "packageName")
        val _columnIndexOfAppName: Int = getColumnIndexOrThrow(_stmt, "appName")
        val _columnIndexOfIsLocked: Int = getColumnIndexOrThrow(_stmt, "isLocked")
        val _columnIndexOfLockType: Int = getColumnIndexOrThrow(_stmt, "lockType")
        val _columnIndexOfLockedAt: Int = getColumnIndexOrThrow(_stmt, "lockedAt")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfIsSystemApp: Int = getColumnIndexOrThrow(_stmt, "isSystemApp")
        val _result: MutableList<LockedAppEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: LockedAppEntity
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpAppName: String
          _tmpAppName = _stmt.getText(_columnIndexOfAppName)
          val _tmpIsLocked: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLocked).toInt()
          _tmpIsLocked = _tmp != 0
          val _tmpLockType: String
          _tmpLockType = _stmt.getText(_columnIndexOfLockType)
          val _tmpLockedAt: Long
          _tmpLockedAt = _stmt.getLong(_columnIndexOfLockedAt)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpIsSystemApp: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsSystemApp).toInt()
          _tmpIsSystemApp = _tmp_1 != 0
          _item = LockedAppEntity(_tmpPackageName,_tmpAppName,_tmpIsLocked,_tmpLockType,_tmpLockedAt,_tmpCategory,_tmpIsSystemApp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads the same rows as getLockedApps, but only once and with no ORDER BY, so the row order is
   * whatever SQLite returns. The flags true and false make it a read-only query outside a
   * transaction.
   */
  public override suspend fun getLockedAppsList(): List<LockedAppEntity> {
    val _sql: String = "SELECT * FROM locked_apps WHERE isLocked = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "packageName")
        val _columnIndexOfAppName: Int = getColumnIndexOrThrow(_stmt, "appName")
        val _columnIndexOfIsLocked: Int = getColumnIndexOrThrow(_stmt, "isLocked")
        val _columnIndexOfLockType: Int = getColumnIndexOrThrow(_stmt, "lockType")
        val _columnIndexOfLockedAt: Int = getColumnIndexOrThrow(_stmt, "lockedAt")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfIsSystemApp: Int = getColumnIndexOrThrow(_stmt, "isSystemApp")
        val _result: MutableList<LockedAppEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: LockedAppEntity
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpAppName: String
          _tmpAppName = _stmt.getText(_columnIndexOfAppName)
          val _tmpIsLocked: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLocked).toInt()
          _tmpIsLocked = _tmp != 0
          val _tmpLockType: String
          _tmpLockType = _stmt.getText(_columnIndexOfLockType)
          val _tmpLockedAt: Long
          _tmpLockedAt = _stmt.getLong(_columnIndexOfLockedAt)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpIsSystemApp: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsSystemApp).toInt()
          _tmpIsSystemApp = _tmp_1 != 0
          _item = LockedAppEntity(_tmpPackageName,_tmpAppName,_tmpIsLocked,_tmpLockType,_tmpLockedAt,_tmpCategory,_tmpIsSystemApp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAppByPackage(packageName: String): LockedAppEntity? {
    val _sql: String = "SELECT * FROM locked_apps WHERE packageName = ? LIMIT 1"
    // LIMIT 1 and the single step below mean at most one entity comes back; null is returned when
    // no row has this packageName.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The packageName is bound to the only placeholder, never pasted into the SQL text.
        _stmt.bindText(_argIndex, packageName)
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "packageName")
        val _columnIndexOfAppName: Int = getColumnIndexOrThrow(_stmt, "appName")
        val _columnIndexOfIsLocked: Int = getColumnIndexOrThrow(_stmt, "isLocked")
        val _columnIndexOfLockType: Int = getColumnIndexOrThrow(_stmt, "lockType")
        val _columnIndexOfLockedAt: Int = getColumnIndexOrThrow(_stmt, "lockedAt")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfIsSystemApp: Int = getColumnIndexOrThrow(_stmt, "isSystemApp")
        val _result: LockedAppEntity?
        if (_stmt.step()) {
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpAppName: String
          _tmpAppName = _stmt.getText(_columnIndexOfAppName)
          val _tmpIsLocked: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLocked).toInt()
          _tmpIsLocked = _tmp != 0
          val _tmpLockType: String
          _tmpLockType = _stmt.getText(_columnIndexOfLockType)
          val _tmpLockedAt: Long
          _tmpLockedAt = _stmt.getLong(_columnIndexOfLockedAt)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpIsSystemApp: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsSystemApp).toInt()
          _tmpIsSystemApp = _tmp_1 != 0
          _result = LockedAppEntity(_tmpPackageName,_tmpAppName,_tmpIsLocked,_tmpLockType,_tmpLockedAt,_tmpCategory,_tmpIsSystemApp)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the number of rows whose flag is 1, and emits again after each write to locked_apps.
   */
  public override fun getLockedAppsCount(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM locked_apps WHERE isLocked = 1"
    return createFlow(__db, false, arrayOf("locked_apps")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) always produces exactly one row, so the else branch that gives 0 is only a
        // fallback.
        if (_stmt.step()) {
          val _tmp: Int
          // Column 0 is the only column of the COUNT(*) result, so no lookup by name is needed;
          // toInt narrows the Long count to Int.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Newest attempts come first by timestamp; rows with equal timestamps have no set order between
   * them.
   */
  public override fun getAllAttempts(): Flow<List<SecurityAttemptEntity>> {
    val _sql: String = "SELECT * FROM security_attempts ORDER BY timestamp DESC"
    return createFlow(__db, false, arrayOf("security_attempts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "packageName")
        val _columnIndexOfAppName: Int = getColumnIndexOrThrow(_stmt, "appName")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfIsSuccessful: Int = getColumnIndexOrThrow(_stmt, "isSuccessful")
        val _columnIndexOfEnteredCredential: Int = getColumnIndexOrThrow(_stmt, "enteredCredential")
        val _columnIndexOfAttemptType: Int = getColumnIndexOrThrow(_stmt, "attemptType")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _result: MutableList<SecurityAttemptEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SecurityAttemptEntity
          val _tmpId: Long
          // For a row inserted with id 0, this reads back the id the database assigned.
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpAppName: String
          _tmpAppName = _stmt.getText(_columnIndexOfAppName)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpIsSuccessful: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSuccessful).toInt()
          _tmpIsSuccessful = _tmp != 0
          val _tmpEnteredCredential: String
          _tmpEnteredCredential = _stmt.getText(_columnIndexOfEnteredCredential)
          val _tmpAttemptType: String
          _tmpAttemptType = _stmt.getText(_columnIndexOfAttemptType)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          _item = SecurityAttemptEntity(_tmpId,_tmpPackageName,_tmpAppName,_tmpTimestamp,_tmpIsSuccessful,_tmpEnteredCredential,_tmpAttemptType,_tmpNote)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The limit is bound into LIMIT ?: 5 returns at most the five newest attempts, 0 returns an
   * empty list, and in SQLite a negative value removes the limit so that every row comes back.
   */
  public override fun getRecentAttempts(limit: Int): Flow<List<SecurityAttemptEntity>> {
    val _sql: String = "SELECT * FROM security_attempts ORDER BY timestamp DESC LIMIT ?"
    return createFlow(__db, false, arrayOf("security_attempts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPackageName: Int = getColumnIndexOrThrow(_stmt, "packageName")
        val _columnIndexOfAppName: Int = getColumnIndexOrThrow(_stmt, "appName")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfIsSuccessful: Int = getColumnIndexOrThrow(_stmt, "isSuccessful")
        val _columnIndexOfEnteredCredential: Int = getColumnIndexOrThrow(_stmt, "enteredCredential")
        val _columnIndexOfAttemptType: Int = getColumnIndexOrThrow(_stmt, "attemptType")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _result: MutableList<SecurityAttemptEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SecurityAttemptEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpPackageName: String
          _tmpPackageName = _stmt.getText(_columnIndexOfPackageName)
          val _tmpAppName: String
          _tmpAppName = _stmt.getText(_columnIndexOfAppName)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpIsSuccessful: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsSuccessful).toInt()
          _tmpIsSuccessful = _tmp != 0
          val _tmpEnteredCredential: String
          _tmpEnteredCredential = _stmt.getText(_columnIndexOfEnteredCredential)
          val _tmpAttemptType: String
          _tmpAttemptType = _stmt.getText(_columnIndexOfAttemptType)
          val _tmpNote: String
          _tmpNote = _stmt.getText(_columnIndexOfNote)
          _item = SecurityAttemptEntity(_tmpId,_tmpPackageName,_tmpAppName,_tmpTimestamp,_tmpIsSuccessful,_tmpEnteredCredential,_tmpAttemptType,_tmpNote)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts every attempt whatever its outcome, and emits again after inserts and after
   * clearAttempts.
   */
  public override fun getAttemptCount(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM security_attempts"
    return createFlow(__db, false, arrayOf("security_attempts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts only the rows stored with isSuccessful 0, which are the attempts bound from false.
   */
  public override fun getFailedAttemptCount(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM security_attempts WHERE isSuccessful = 0"
    return createFlow(__db, false, arrayOf("security_attempts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets the flag and lockedAt for a single package. If no row has that packageName, nothing
   * changes and no error is raised. This method never creates a row, so the app must already have
   * been stored through an insert.
   */
  public override suspend fun updateLockState(
    packageName: String,
    isLocked: Boolean,
    timestamp: Long,
  ): Unit {
    val _sql: String = "UPDATE locked_apps SET isLocked = ?, lockedAt = ? WHERE packageName = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes 1, 2 and 3 follow the order of the placeholders in the SQL: the flag, then the
        // timestamp, then the package name.
        var _argIndex: Int = 1
        val _tmp: Int = if (isLocked) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, timestamp)
        _argIndex = 3
        _stmt.bindText(_argIndex, packageName)
        // A single step runs the UPDATE; it produces no rows to read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every attempt row in one write transaction. After that, flows over security_attempts
   * emit empty lists and counts of 0.
   */
  public override suspend fun clearAttempts(): Unit {
    val _sql: String = "DELETE FROM security_attempts"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list because every column maps straight to text, long or a boolean stored
     * as an integer, with no type converter involved.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
