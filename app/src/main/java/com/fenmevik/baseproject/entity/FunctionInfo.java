/*
 * Serializable holder of three public strings, title, api and type, which both constructors set
 * and which start empty.
 */
package com.fenmevik.baseproject.entity;

import java.io.Serializable;

public class FunctionInfo implements Serializable {
	private static final long	serialVersionUID	= 1L;

	public String				title				= "";
	public String				api					= "";
	public String				type				= "";

	public FunctionInfo() {
	}

	public FunctionInfo(String t, String a, String ty) {
		title = t;
		api = a;
		type = ty;
	}
}
