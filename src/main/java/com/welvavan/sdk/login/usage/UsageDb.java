/*
 * Lazy singleton data access for the usage table, built on the framework's AbstractBaseDb and
 * ORMLite. Writes, deletes, updates and the asynchronous query are wrapped in DbCommand objects
 * handed to sendCommand. The synchronous query methods run on the caller's thread and throw on
 * error. The config-based methods get their DAO from getTableConfig, and most of them call
 * DbHelper.createDbTableWithConfig first. syncUpdateRecord and syncDelRecord instead use getDao
 * keyed by class.
 */
package com.welvavan.sdk.login.usage;

import com.welvavan.sdk.framework.BaseDbManager;
import com.welvavan.sdk.framework.base.db.AbstractBaseDb;
import com.welvavan.sdk.framework.base.db.DbCommand;
import com.welvavan.sdk.framework.base.db.DbContext;
import com.welvavan.sdk.framework.base.db.DbError;
import com.welvavan.sdk.framework.base.db.DbHelper;
import com.welvavan.sdk.framework.base.log.HLog;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.List;

/*
 * 数据库类
 */
public class UsageDb extends AbstractBaseDb {

	private static UsageDb db;
	private static final String TAG = "VersionDb";

	/**
	 * Synchronized so that concurrent first calls create only one instance; the data context is
	 * fetched from BaseDbManager once, on that first call, and then kept.
	 */
	public static synchronized UsageDb getInstance() {
		if (db == null) {
			db = new UsageDb();
			db.setDbContext(BaseDbManager.getDataContext());
		}
		return db;
	}

	@Override
	public void setDbContext(DbContext dbcontext) {
		super.setDbContext(dbcontext);
	}

	/**
	 * 保存数据到数据库
	 * @param info
	 * @param extra
	 */
	public void saveInfo(final UsageDbInfo info, Object extra) {
		sendCommand(new DbCommand() {
			public void execute()  throws Exception{
				DatabaseTableConfig<UsageDbInfo> config=getTableConfig();
				Dao<UsageDbInfo, Integer> dao = getDaoNoCacheWithConfig(config);
				// createOrUpdate updates the row whose id matches and inserts a new row otherwise.
				dao.createOrUpdate(info);
				HLog.verbose(TAG, "saveDownloadRingInfo  info = " + info.rid);
			}

			public void onSucceed(Object extra) {
			}

			public void onFail(DbError dberror) {
			}
		});
	}

	/**
	 * 执行异步查询
	 * @param extra
	 */
	public void queryInfos(Object extra) {
		sendCommand(new DbCommand() {
			public void execute() throws Exception {
				DatabaseTableConfig<UsageDbInfo> config = getTableConfig();
				Dao<UsageDbInfo, Integer> dao = getDaoNoCacheWithConfig(config);
				List list = dao.queryForAll();
				// The list is passed on through result.resultObject rather than returned, since
				// the command runs through sendCommand.
				result.resultObject = list;
			}
			
			public void onSucceed(Object extra) {
				List list = (List) extra;
			}
			
			public void onFail(DbError dberror) {
			}
		});
	}

	/**
	 * 执行同步查询
	 * @param extra
	 * @return
	 */
	public List<UsageDbInfo> syncQueryInfos(Object extra) throws Exception {
		DatabaseTableConfig<UsageDbInfo> config = getTableConfig();
		HLog.verbose(TAG, "syncQueryDownloadInfos create table with name = " + config.getTableName());
		// Runs DbHelper.createDbTableWithConfig with the same config before the DAO is fetched, as
		// the other config-based reads and deletes do.
		DbHelper.createDbTableWithConfig(config, dbContext);
		Dao<UsageDbInfo, Integer> dao = getDaoNoCacheWithConfig(config);
		return dao.queryForAll();
	}

	/**
	 * 执行同步查询限定数量
	 * @param count
	 * @param exteactal
	 * @return
	 * @throws Exception
	 */
	public List<UsageDbInfo> syncQueryInfosLimit(int count, Object exteactal) throws Exception {
		DatabaseTableConfig<UsageDbInfo> config = getTableConfig();
		HLog.verbose(TAG, "syncQueryDownloadInfos create table with name = " + config.getTableName());
		DbHelper.createDbTableWithConfig(config, dbContext);
		Dao<UsageDbInfo, Integer> dao = getDaoNoCacheWithConfig(config);
		QueryBuilder<UsageDbInfo, Integer> qb = dao.queryBuilder();
		// Passing false orders by ENDTIME descending, and the limit caps the rows; with count 20
		// from LogService, the 20 newest heartbeats come back newest first.
		return qb.orderBy(UsageDbInfo.ENDTIME, false).limit(Long.valueOf(count)).query();
	}
	
	/**
	 * 删除指定id
	 * @param id
	 * @param extra
	 */
	public void deleteInfo(final int id, Object extra) {
		sendCommand(new DbCommand() {
			public void execute() throws Exception{
				DatabaseTableConfig<UsageDbInfo> config = getTableConfig();
				HLog.verbose(TAG, "deleteDownloadInfo create table with name = " + config.getTableName() + ","
						+ "id = " + id);
				DbHelper.createDbTableWithConfig(config, dbContext);
				Dao<UsageDbInfo, Integer> dao = getDaoNoCacheWithConfig(config);
				dao.deleteById(id);
			}

			public void onSucceed(Object extra) {
			}

			public void onFail(DbError dberror) {
			}			
		});
	}

	public void deleteInfo(final List<Integer> ids, Object extra) {
		// An empty list returns early, because the where built below would have no clauses for or
		// to join.
		if (ids.isEmpty())
			return;

		sendCommand(new DbCommand() {
			public void execute() throws Exception{
				DatabaseTableConfig<UsageDbInfo> config = getTableConfig();
				HLog.verbose(TAG, "deleteDownloadInfo create table with name = " + config.getTableName());
				DbHelper.createDbTableWithConfig(config, dbContext);
				Dao<UsageDbInfo, Integer> dao = getDaoNoCacheWithConfig(config);
				DeleteBuilder<UsageDbInfo, Integer> db = dao.deleteBuilder();
				Where<UsageDbInfo, Integer> wh = db.where();
				// Each id adds an eq(RID, id) clause, and or(ids.size()) then joins that many
				// preceding clauses; for ids [3, 7] this gives rid = 3 OR rid = 7.
				for (int i = 0; i < ids.size(); ++i) {
					wh.eq(UsageDbInfo.RID, ids.get(i));
				}
				wh.or(ids.size());
				HLog.verbose(TAG, "DeleteBuilder = " + db.toString());
				db.delete();
			}

			public void onSucceed(Object extra) {
			}

			public void onFail(DbError dberror) {
			}
		});
	}

	public void syncUpdateRecord(UsageDbInfo info) throws SQLException {
		getDao(UsageDbInfo.class).update(info);
	}

	/**
	 * Takes a String id for a DAO looked up by class, unlike the int ids used by the config-based
	 * deleteInfo.
	 */
	public void syncDelRecord(String id) throws SQLException {
		getDao(UsageDbInfo.class).deleteById(id);
	}

	/**
	 * 获取表的配置
	 */
	public static DatabaseTableConfig<UsageDbInfo> getTableConfig() {
		DatabaseTableConfig<UsageDbInfo> config = new DatabaseTableConfig<UsageDbInfo>();
		config.setTableName(UsageDbInfo.TABLE);
		config.setDataClass(UsageDbInfo.class);
		return config;
	}
	
	/**
	 * 更新进行使用结束时间
	 * @param id
	 * @param endtime
	 * @param extra
	 */
	public void updateEndtime(final int id, final long endtime, Object extra) {
		sendCommand(new DbCommand() {
			
			@Override
			public void execute() throws Exception {
				DatabaseTableConfig<UsageDbInfo> config = getTableConfig();
				HLog.verbose(TAG, "updateDownloadFilePath create table with name = " + config.getTableName() + " ,"
						+ "id = " + id);
				DbHelper.createDbTableWithConfig(config, dbContext);
				Dao<UsageDbInfo, Integer> dao = getDaoNoCacheWithConfig(config);
				UpdateBuilder<UsageDbInfo, Integer> ub = dao.updateBuilder();
				// Sets ENDTIME only on the row whose RID equals id; if no row matches, nothing
				// changes.
				ub.updateColumnValue(UsageDbInfo.ENDTIME, endtime).where().eq(UsageDbInfo.RID, id);
				ub.update();
			}

			@Override
			public void onSucceed(Object result) {
			}

			@Override
			public void onFail(DbError dberror) {
			}
		});
	}
}
