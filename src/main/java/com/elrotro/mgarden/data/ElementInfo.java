/*
 * Holds a resource version together with lists of ElementItem and TypesInfo entries. The version
 * defaults to 0 and both lists stay null until set.
 */
package com.elrotro.mgarden.data;

import java.util.List;

public class ElementInfo {
	private int resVersion;
	private List<ElementItem> elements;
	private List<TypesInfo> types;
	
	public int getResVersion() {
		return resVersion;
	}
	public void setResVersion(int resVersion) {
		this.resVersion = resVersion;
	}

	public List<ElementItem> getElements() {
		return elements;
	}
	public void setElements(List<ElementItem> elements) {
		this.elements = elements;
	}

	public List<TypesInfo> getTypes() {
		return types;
	}
	public void setTypes(List<TypesInfo> types) {
		this.types = types;
	}
}
