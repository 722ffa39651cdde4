/*
 * Holds one update-check result: a need flag, a download address and release notes. The notes
 * setter turns '#'-separated segments into separate lines.
 */
package com.fenmevik.baseproject.adapter;

public class AppUpdate {
	private String isNeed;
	private String updateContent;
	private String updateUrl;

	public String getIsNeed() {
		return isNeed;
	}

	public void setIsNeed(String isNeed) {
		this.isNeed = isNeed;
	}

	public String getUpdateContent() {
		return updateContent;
	}

	public void setUpdateContent(String updateContent) {

		// The text must not be null because split is called on it directly. For 'a#b' there are
		// two parts, so the stored text is 'a', newline, 'b', newline. Text without '#' is stored
		// unchanged, with no newline added.
		String [] content = updateContent.split("#");
		StringBuilder build = new StringBuilder();
		if(content.length > 1){
			for(int i=0;i < content.length;i++){
				build.append(content[i]).append("\n");
			}
		}else{
			build.append(updateContent);
		}
		this.updateContent = build.toString();
				
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}
}
