/*
 * Mutable bean for one video, channel or station, filled through setters; intro, videotype and
 * isfavor have setters but no getters, and aredId is a public field read and written directly.
 */
package com.fenmevik.baseproject.datamodel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A video, live channel or radio station; epg holds its stream URLs.
 */
public class VideoItem implements Serializable {
	/**
	 * Fixed so serialized copies passed between screens still read back after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String logo;
	/**
	 * The list is stored and returned as given, not copied, so changes made through either
	 * reference show in both.
	 */
	private ArrayList<String> epg;
	private String comment;
	private String date;
	private String intro;
	private String title;
	private String url;
	private String image;
	private String path1;
	private String path2;
	private String videotype;
	private String isfavor;
	/**
	 * Public with no accessors; it is serialized with the private fields.
	 */
	public String aredId;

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

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public ArrayList<String> getEpg() {
		return epg;
	}

	public void setEpg(ArrayList<String> epg) {
		// Null is accepted here, and getEpg then returns null.
		this.epg = epg;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getPath1() {
		return path1;
	}

	public void setPath1(String path1) {
		this.path1 = path1;
	}

	public String getPath2() {
		return path2;
	}

	public void setPath2(String path2) {
		this.path2 = path2;
	}

	public void setVideotype(String videotype) {
		this.videotype = videotype;
	}

	public void setIsfavor(String isfavor) {
		this.isfavor = isfavor;
	}
}
