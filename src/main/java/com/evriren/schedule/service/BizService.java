/*
 * Abstract base for the schedule services that runs named statements and raw SQL. query and update
 * convert a DTO with DTODataUtils.go and pass it to the PE template under a statement id.
 * custExecute builds a Nutz Sql from a string, runs it on a NutDao looked up by name in the MVC
 * IoC container, and maps the result set to one object of the requested class.
 */
package com.evriren.schedule.service;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apphome.core.dto.DTODataUtils;
import org.apphome.core.dto.IDTOData;
import org.apphome.core.jdbc.process.ResultSetProcessFactory;
import org.apphome.core.service.AbstractService;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.impl.NutDao;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.sql.SqlCallback;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.Mvcs;

/**
 * 基础业务服务
 */
@IocBean(fields = "dao")
public abstract class BizService extends AbstractService {
	/**
	 * 查询
	 * 
	 * @param queryData
	 * @param resultClass
	 * @return
	 */
	protected <T extends IDTOData> List<T> query(String tsqlId, IDTOData queryData, Class<T> resultClass) {
		return this.getPETemplate().query(tsqlId, DTODataUtils.go(queryData), resultClass, null);
	}

	protected int update(String tsqlId, IDTOData dtoData) {
		return this.getPETemplate().update(tsqlId, DTODataUtils.go(dtoData));
	}

	protected <T> T custExecute(String daoId, String csql, Class<T> clazz) {
		// 构建执行的SQL
		Sql executeSql = Sqls.create(csql);
		// 获取dao对象
		Dao nutDao = Mvcs.ctx.getDefaultIoc().get(NutDao.class, daoId);
		// The callback has to be attached before execute, because the object it maps from the
		// result set is what getObject reads back afterwards.
		executeSql.setCallback(new SqlCallback() {
			@Override
			public Object invoke(Connection conn, ResultSet rs, Sql sql) throws SQLException {
				return ResultSetProcessFactory.getProcess(clazz).single(rs, clazz);
			}
		});
		// 执行
		nutDao.execute(executeSql);
		// 返回结果
		return executeSql.getObject(clazz);
	}
}
