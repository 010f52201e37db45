/*
 * Pairs a table name with its list of FieldEntity columns; setProperties stores the list reference
 * it is given, and getProperties returns that same list.
 */
package com.talsatec.bean;

import java.util.List;

/**
 * 功能说明 表信息
 */
public class TableEntity {
	// 表名称
	private String name;
	// 字段列表
	private List<FieldEntity> properties;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<FieldEntity> getProperties() {
		return properties;
	}

	public void setProperties(List<FieldEntity> properties) {
		this.properties = properties;
	}
}
