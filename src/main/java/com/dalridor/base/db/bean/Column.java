/*
 * Holds a column's String id, name and selected flag; selected defaults to false, and
 * ColumnCustomAdapter shows it as the row's check mark.
 */
package com.dalridor.base.db.bean;

/**
 * 一个新闻栏目及其是否被定制
 */
public class Column {
	private String id;
	private String name;
	private boolean selected;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
