/*
 * Holds the result of an update check: a need flag, the update text and a download URL, all kept
 * as strings. Only the content setter reshapes its input.
 */
package com.fenmevik.common.activity;

public class AppUpdate
{
	/** either need update app or not */
	private String isNeed;
	/** the update app content */
	private String updateContent;
	/** the url to download update app */
	private String updateUrl;
	public String getIsNeed()
	{
		return isNeed;
	}
	public void setIsNeed(String isNeed)
	{
		this.isNeed = isNeed;
	}
	public String getUpdateContent()
	{
		return updateContent;
	}
	public void setUpdateContent(String updateContent)
	{
		// Splits on '#' so that each part ends with its own newline, e.g. "a#b" becomes "a\nb\n".
		// Text with no '#' is kept as is, with no newline added.
		String[] str = updateContent.split("#");
		StringBuilder sb = new StringBuilder();
		if (str.length>1) {
			for (int i = 0; i < str.length; i++) {
				sb.append(str[i]).append("\n");
			}
		}else{
			sb.append(updateContent);
		}
		
		this.updateContent = sb.toString();
	}
	public String getUpdateUrl()
	{
		return updateUrl;
	}
	public void setUpdateUrl(String updateUrl)
	{
		this.updateUrl = updateUrl;
	}
	
}
