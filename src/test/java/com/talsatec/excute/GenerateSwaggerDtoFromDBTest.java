/*
 * Runs the database-to-Swagger generator goal against a local MySQL-protocol database, then parses
 * the YAML it writes and checks model names, property names, descriptions, types and formats.
 * Class setup runs once before all tests and rebuilds the test schema, so every run starts from
 * the same two tables. Each test builds a fresh goal through mojo(), which sends output to that
 * test's own temporary folder.
 */
package com.talsatec.excute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.maven.plugin.MojoExecutionException;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;
import com.talsatec.jdbc.HandleSQLCallback;
import com.talsatec.jdbc.JDBCFactory;

/**
 * 功能说明 连接本机MariaDB(用户swagger/swagger,见README)生成swagger yml文档.
 */
public class GenerateSwaggerDtoFromDBTest {
	/**
	 * This is the schema that createDatabase builds; urlWithoutQueryReadsColumns checks the same
	 * URL without the useSSL query.
	 */
	private static final String JDBC_URL = "jdbc:mysql://localhost:3306/swagger_dto_test?useSSL=false";

	private static final String DRIVER = "com.mysql.cj.jdbc.Driver";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void createDatabase() {
		// The URL names no schema because swagger_dto_test may not exist yet, which is also why
		// the table names below are qualified with the schema.
		JDBCFactory jdbcFactory = new JDBCFactory("jdbc:mysql://localhost:3306/?useSSL=false", DRIVER, "swagger", "swagger");
		jdbcFactory.handleSql(new HandleSQLCallback() {

			@Override
			public Object excute(Statement stmt) throws SQLException {
				// Dropping first lets a rerun start clean instead of failing on a database that
				// already exists.
				stmt.execute("DROP DATABASE IF EXISTS swagger_dto_test");
				stmt.execute("CREATE DATABASE swagger_dto_test");
				stmt.execute("CREATE TABLE swagger_dto_test.order_item (id bigint COMMENT 'item id', order_no varchar(32) COMMENT 'order number', "
						+ "quantity int COMMENT 'how many', unit_price decimal(10,2) COMMENT 'price of one', created_at datetime COMMENT 'when made', "
						+ "remark text COMMENT 'free text')");
				stmt.execute("CREATE TABLE swagger_dto_test.customer (id int COMMENT 'customer id', full_name varchar(64) COMMENT 'name', "
						+ "address_line_2 varchar(64) COMMENT 'second line')");
				return null;
			}
		});
	}

	/**
	 * Configures the goal only through its setters, without Maven; the password is a parameter so
	 * one test can force a login failure.
	 */
	private GenerateSwaggerDtoFromDB mojo(String jdbcUrl, String password) {
		GenerateSwaggerDtoFromDB mojo = new GenerateSwaggerDtoFromDB();
		mojo.setJdbcUrl(jdbcUrl);
		mojo.setDriverClass(DRIVER);
		mojo.setDbUsername("swagger");
		mojo.setDbPassword(password);
		mojo.setPath(folder.getRoot().getPath());
		return mojo;
	}

	/**
	 * Description is read with get, which returns null for a missing key, so asText would then
	 * throw. Type and format use path, whose missing node has a null textValue, so a null
	 * expectation passes when the key is absent.
	 */
	private void assertProperty(JsonNode properties, String name, String description, String type, String format) {
		JsonNode property = properties.get(name);
		assertEquals(description, property.get("description").asText());
		assertEquals(type, property.path("type").textValue());
		assertEquals(format, property.path("format").textValue());
	}

	@Test
	public void writesOneModelFilePerTable() throws Exception {
		mojo(JDBC_URL, "swagger").execute();

		YAMLMapper mapper = new YAMLMapper();
		// Expects one file per table, named Sys plus the raw table name plus -model.yml, with the
		// model stored under Sys plus the table name plus DTO. For example, order_item gives
		// Sysorder_item-model.yml and Sysorder_itemDTO.
		JsonNode item = mapper.readTree(new File(folder.getRoot(), "Sysorder_item-model.yml")).get("Sysorder_itemDTO");
		assertEquals("object", item.get("type").asText());
		JsonNode properties = item.get("properties");
		// All six columns must appear, with snake_case names turned into camelCase, for example
		// order_no becomes orderNo.
		assertEquals(6, properties.size());
		// Expected mapping: bigint is integer/int64, int is int32, decimal is number with format
		// Decimal, and varchar and datetime are string with no format.
		assertProperty(properties, "id", "item id", "integer", "int64");
		assertProperty(properties, "orderNo", "order number", "string", null);
		assertProperty(properties, "quantity", "how many", "integer", "int32");
		assertProperty(properties, "unitPrice", "price of one", "number", "Decimal");
		assertProperty(properties, "createdAt", "when made", "string", null);
		// The text column keeps its description but is expected to have neither a type nor a
		// format.
		assertProperty(properties, "remark", "free text", null, null);

		JsonNode customer = mapper.readTree(new File(folder.getRoot(), "Syscustomer-model.yml")).get("SyscustomerDTO");
		assertEquals(3, customer.get("properties").size());
		assertProperty(customer.get("properties"), "fullName", "name", "string", null);
		// address_line_2 is expected to become addressLine2, so the digit after the underscore is
		// kept.
		assertProperty(customer.get("properties"), "addressLine2", "second line", "string", null);
	}

	@Test
	public void urlWithoutQueryReadsColumns() throws Exception {
		mojo("jdbc:mysql://localhost:3306/swagger_dto_test", "swagger").execute();

		JsonNode customer = new YAMLMapper().readTree(new File(folder.getRoot(), "Syscustomer-model.yml")).get("SyscustomerDTO");
		assertEquals(3, customer.get("properties").size());
	}

	@Test
	public void failuresFailTheGoal() throws Exception {
		try {
			mojo(JDBC_URL, "wrong").execute();
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof SQLException);
		}
		// The failed login must leave the output folder empty.
		assertEquals(0, folder.getRoot().list().length);

		GenerateSwaggerDtoFromDB mojo = mojo(JDBC_URL, "swagger");
		// Output goes to a subfolder that is never created, so writing is expected to fail with a
		// MojoExecutionException carrying the output-failure message prefix.
		mojo.setPath(new File(folder.getRoot(), "missing").getPath());
		try {
			mojo.execute();
			fail();
		} catch (MojoExecutionException e) {
			assertTrue(e.getMessage().startsWith("输出文件失败"));
		}
	}
}
