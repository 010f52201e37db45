package com.talsatec.excute;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;
import com.talsatec.bean.FieldEntity;
import com.talsatec.bean.TableEntity;
import com.talsatec.jdbc.HandleSQLCallback;
import com.talsatec.jdbc.JDBCFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;

/**
 * 解析数据库表生成swagger yml文档.
 */
@Mojo(name = "GenerateSwaggerDtoFromDB", defaultPhase = LifecyclePhase.GENERATE_SOURCES)
public class GenerateSwaggerDtoFromDB extends AbstractMojo {
	// 数据库连接地址.
	@Parameter
	private String jdbcUrl;

	// 数据库用户名
	@Parameter
	private String dbUsername;

	// 数据库密码
	@Parameter
	private String dbPassword;

	// jdbc驱动
	@Parameter
	private String driverClass;

	// 文件输出路径
	@Parameter
	private String path;

	/**
	 * Getter method for property <tt>dbUsername</tt>.
	 * 
	 * @return property value of dbUsername
	 */
	public String getDbUsername() {
		return dbUsername;
	}

	/**
	 * Setter method for property <tt>dbUsername</tt>.
	 * 
	 * @param dbUsername
	 *            value to be assigned to property dbUsername
	 */
	public void setDbUsername(String dbUsername) {
		this.dbUsername = dbUsername;
	}

	/**
	 * Getter method for property <tt>dbPassword</tt>.
	 * 
	 * @return property value of dbPassword
	 */
	public String getDbPassword() {
		return dbPassword;
	}

	/**
	 * Setter method for property <tt>dbPassword</tt>.
	 * 
	 * @param dbPassword
	 *            value to be assigned to property dbPassword
	 */
	public void setDbPassword(String dbPassword) {
		this.dbPassword = dbPassword;
	}

	/**
	 * Getter method for property <tt>path</tt>.
	 * 
	 * @return property value of path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Setter method for property <tt>path</tt>.
	 * 
	 * @param path
	 *            value to be assigned to property path
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Getter method for property <tt>jdbcUrl</tt>.
	 * 
	 * @return property value of jdbcUrl
	 */
	public String getJdbcUrl() {
		return jdbcUrl;
	}

	/**
	 * Setter method for property <tt>jdbcUrl</tt>.
	 * 
	 * @param jdbcUrl
	 *            value to be assigned to property jdbcUrl
	 */
	public void setJdbcUrl(String jdbcUrl) {
		this.jdbcUrl = jdbcUrl;
	}

	/**
	 * Getter method for property <tt>driverClass</tt>.
	 * 
	 * @return property value of driverClass
	 */
	public String getDriverClass() {
		return driverClass;
	}

	/**
	 * Setter method for property <tt>driverClass</tt>.
	 * 
	 * @param driverClass
	 *            value to be assigned to property driverClass
	 */
	public void setDriverClass(String driverClass) {
		this.driverClass = driverClass;
	}

	@Override
	public void execute() throws MojoExecutionException, MojoFailureException {
		// 创建数据库连接工厂.
		JDBCFactory jdbcFactory = new JDBCFactory(this.jdbcUrl, this.driverClass, this.dbUsername, this.dbPassword);
		// 查询所有表.
		List<String> tableList = this.queryTables(jdbcFactory);
		// Failures while listing tables happen before this try and reach Maven as the factory's
		// RuntimeException.
		try {
			for (String tableName : tableList) {
				// 根据表名称查询所有字段.
				String sql = "select * from information_schema.columns where table_schema=" + "'" + this.getDBName(this.jdbcUrl) + "'" + " and table_name=" + "'" + tableName + "'";
				// The schema name comes from getDBName; if the URL yields none it is empty, the
				// query matches no rows and the DTO is written with no properties.
				System.out.println(sql);
				// Each query opens and closes its own connection through handleSql, so every table
				// costs one connection.
				List<FieldEntity> fieldEntityList = this.queryTablesDesc(jdbcFactory, sql);
				// yml文档对应数据.
				TableEntity tableEntity = new TableEntity();
				tableEntity.setProperties(fieldEntityList);
				tableEntity.setName(tableName);
				// 转换成符合yaml对应的json对象.
				String json = this.convertObject2Json(tableEntity);
				// 转换成yaml文档.
				String yamlStr = null;
				try {
					yamlStr = this.convertJson2Yaml(json);
					// 输出文件
					this.writeYamlFile(this.path + "/Sys" + tableEntity.getName() + "-model.yml", yamlStr);
				} catch (Exception e) {
					// The table name is added to the message so the failing table can be seen; the
					// outer catch wraps this again, and files already written for earlier tables
					// are kept.
					throw new MojoExecutionException("输出文件失败: " + tableName, e);
				}
			}
		} catch (Exception e) {
			throw new MojoExecutionException(e.getMessage(), e);
		}
	}

	/**
	 * 功能说明 输出文件
	 * 
	 * @param path:输出文件路径.
	 * content:输出内容.
	 * @throws IOException :输出异常.
	 * @return void
	 */
	private void writeYamlFile(String path, String content) throws IOException {
		File file = new File(path);
		// The result is ignored: FileWriter overwrites an existing file anyway. The parent
		// directory must already exist or an IOException is thrown.
		file.createNewFile();
		BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file));
		bufferedWriter.write(content);
		bufferedWriter.flush();
		bufferedWriter.close();
	}

	/**
	 * 功能说明 根据数据库连接查询所有表.
	 * 
	 * @return List<String> 表名称列表
	 */
	private List<String> queryTables(JDBCFactory jdbcFactory) {
		List<String> tableList = (List<String>) jdbcFactory.handleSql(new HandleSQLCallback() {

			@Override
			public Object excute(Statement stmt) throws SQLException {
				List<String> tableList = new ArrayList<String>();
				// SHOW TABLES is MySQL syntax; the table name is in the first column.
				ResultSet rs = stmt.executeQuery("SHOW TABLES");
				while (rs.next()) {
					tableList.add(rs.getString(1));
				}
				return tableList;
			}
		});
		return tableList;
	}

	/**
	 * 功能说明 根据表名称查询所有表字段
	 * 
	 * @return List<FieldEntity> 字段列表
	 */
	private List<FieldEntity> queryTablesDesc(JDBCFactory jdbcFactory, String sql) {
		List<FieldEntity> tableDescList = (List<FieldEntity>) jdbcFactory.handleSql(new HandleSQLCallback() {

			@Override
			public Object excute(Statement stmt) throws SQLException {
				List<FieldEntity> tableDescList = new ArrayList<FieldEntity>();
				ResultSet rs = stmt.executeQuery(sql);
				while (rs.next()) {
					FieldEntity entity = new FieldEntity();
					// These column names are those of information_schema.columns.
					entity.setField(rs.getString("column_name"));
					entity.setType(rs.getString("data_type"));
					entity.setComment(rs.getString("column_comment"));
					tableDescList.add(entity);
				}
				return tableDescList;
			}
		});
		return tableDescList;
	}

	/**
	 * 功能说明 根据表实体转换为json.
	 * 
	 * @param tableEntity:表实体.
	 * @return String json文档字符串
	 */
	private String convertObject2Json(TableEntity tableEntity) {
		JSONObject rootJson = new JSONObject();
		// 根节点可以随意命名.
		JSONObject rootProperties = new JSONObject();
		JSONObject propertiesJson = new JSONObject();
		// 1：description必选.
		rootProperties.put("description", "");
		// 2：经验信息，type类型必须为"object".
		rootProperties.put("type", "object");
		rootProperties.put("properties", propertiesJson);
		// 与表结构对应的数据结构名称.
		rootJson.put("Sys" + tableEntity.getName() + "DTO", rootProperties);
		// 开始组装字段信息.
		for (FieldEntity fieldEntity : tableEntity.getProperties()) {
			// 一个字段信息对象json.
			JSONObject property = new JSONObject();
			// 属性名称转换为驼峰.
			propertiesJson.put(this.convertStandardPropertyName(fieldEntity.getField()), property);
			property.put("description", fieldEntity.getComment());
			// 基于mysql中各种数据类型,简单映射为基本数据类型.
			switch (fieldEntity.getType()) {
			case "varchar":
			case "datetime":
				property.put("type", "string");
				break;
			case "int":
				property.put("type", "integer");
				property.put("format", "int32");
				break;
			case "bigint":
				property.put("type", "integer");
				property.put("format", "int64");
				break;
			case "decimal":
				property.put("type", "number");
				// The format value is written exactly as given here.
				property.put("format", "Decimal");
				break;
			}
		}
		return rootJson.toString();
	}

	/**
	 * 功能说明 转换成yaml.
	 * 
	 * @param json:jsonStr.
	 * @throws IOException :输出异常.
	 * @return String yaml文档.
	 */
	private String convertJson2Yaml(String json) throws IOException {
		ObjectMapper objectMapper = new ObjectMapper();
		JsonNode jsonNode = objectMapper.readTree(json);
		String jsonAsYaml = new YAMLMapper().writeValueAsString(jsonNode);
		// yaml文档去掉""
		jsonAsYaml = jsonAsYaml.replace("\"", "");
		// Drops the "---" document marker the YAML writer puts at the start, and any "---" inside
		// a description.
		jsonAsYaml = jsonAsYaml.replace("---", "");
		System.out.println(jsonAsYaml);
		return jsonAsYaml;
	}

	/**
	 * 功能说明:属性转换为驼峰
	 * 
	 * @param propertyName
	 * @return String
	 */
	private String convertStandardPropertyName(String propertyName) {
		// Only names with an underscore after the first character are converted; "_a_b" comes back
		// unchanged. Example: "user_name" becomes "userName" and "a_" becomes "a". Other letters
		// keep their case, so "USER_NAME" becomes "USERNAME".
		if (propertyName.indexOf("_") > 0) {
			StringBuilder sb = new StringBuilder();
			Integer mark = null;
			for (int i = 0; i < propertyName.length(); i++) {
				char c = propertyName.charAt(i);
				if (mark != null && mark.intValue() == i) {
					mark = null;
					c = Character.toUpperCase(c);
				}
				if (c == '_') {
					mark = i + 1;
				} else {
					sb.append(c);
				}
			}
			return sb.toString();
		} else {
			return propertyName;
		}
	}

	/**
	 * 功能说明 根据jdbc url获取数据库名称.
	 * 
	 * @param jdbcUrl
	 * @return String
	 */
	private String getDBName(String jdbcUrl) {
		String patternStr = "\\/(\\w+)(\\?|$)";
		Pattern pattern = Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher(jdbcUrl);
		if (matcher.find()) {
			return matcher.group(1);
		} else {
			return "";
		}
	}
}
