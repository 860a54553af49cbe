/*
 * Holds one parsed XML element as a tree node: its name, its text, its attributes kept in the
 * order they were set, and its children kept in the order they were added.
 */
package com.meltevan.playcore.iplayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One element of a program's arguments XML: its name, text, attributes and child elements.
 */
public class Arguments {
	private String name;
	private String value;
	/**
	 * A name set twice keeps its first position and takes the newer value.
	 */
	private final Map<String, String> attributes = new LinkedHashMap<String, String>();
	private final List<Arguments> children = new ArrayList<Arguments>();

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	/** All attributes; a missing one reads as null. */
	public Map<String, String> getAttribute() {
		// Returns the map itself, so changes a caller makes show up in this node.
		return attributes;
	}

	public String getAttribute(String name) {
		return attributes.get(name);
	}

	public void addChildNode(Arguments child) {
		children.add(child);
	}

	/** The child elements in document order; empty when there are none. */
	public List<Arguments> getChildNodeList() {
		return children;
	}
}
