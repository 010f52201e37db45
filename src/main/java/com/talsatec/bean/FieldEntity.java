/*
 * Holds one table column's name, type and comment as plain strings; the setters check nothing, so
 * each value stays null until it is set.
 */
package com.talsatec.bean;

/**
 * 功能说明 表字段信息
 */
public class FieldEntity {
	// 字段名称
	private String field;
	// 字段类型
	private String type;
	// 字段注释
	private String comment;

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
