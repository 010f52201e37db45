/*
 * Holds connection settings and, on each handleSql call, loads the driver, opens a fresh
 * connection, hands a new Statement to the callback and closes the connection afterwards. The
 * connection field is shared by createConnection and closeConnect, so concurrent calls on one
 * instance would overwrite each other's connection.
 */
package com.talsatec.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 功能说明 JDBC工具类
 */
public class JDBCFactory {
	// 连接地址
	private String jdbcUrl = null;

	// jdbc驱动
	private String jdbcDriver = null;
	// 数据库连接
	private Connection connection;
	// 用户名
	private String user = null;
	// 密码
	private String password = null;

	public JDBCFactory(String jdbcUrl, String jdbcDriver, String user, String password) {
		this.jdbcUrl = jdbcUrl;
		this.jdbcDriver = jdbcDriver;
		this.user = user;
		this.password = password;
	}

	/**
	 * 功能说明 创建链接
	 * 
	 * @return void
	 */
	public void createConnection() throws ClassNotFoundException, SQLException {
		Class.forName(this.jdbcDriver);
		this.connection = DriverManager.getConnection(this.jdbcUrl, this.user, this.password);
	}

	/**
	 * 功能说明 关闭链接
	 * 
	 * @return void
	 */
	public void closeConnect() throws SQLException {
		this.connection.close();
	}

	/**
	 * 功能说明 执行sql.
	 * 
	 * @param cb
	 * @return Object 回调返回结果
	 */
	public Object handleSql(HandleSQLCallback cb) {
		Object object = null;
		try {
			this.createConnection();
			Statement stmt = connection.createStatement();
			object = cb.excute(stmt);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			try {
				// A failure on close is only printed, so it never replaces the callback's result
				// or an exception already thrown.
				if (this.connection != null) {
					this.closeConnect();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return object;
	}
}
