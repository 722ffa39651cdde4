/*
 * Serializable pair of string fields, id and type, both starting empty.
 */
package com.fenmevik.baseproject.datamodel;

import java.io.Serializable;

public class JsonPushInfo implements Serializable{
	public String id = "";
	public String type = "";
}
