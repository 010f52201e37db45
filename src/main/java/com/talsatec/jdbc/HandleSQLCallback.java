/*
 * Lets a caller run its own queries on a supplied Statement and return any result.
 */
package com.talsatec.jdbc;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * 功能说明 处理SQL入口
 */
public interface HandleSQLCallback {
	public Object excute(Statement stmt)throws SQLException;
}
