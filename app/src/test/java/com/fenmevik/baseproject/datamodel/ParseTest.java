/*
 * Robolectric tests of the static getDataFromJSONObject factories of MenuItemData,
 * ZhenJieSubMenus, LiveItem, TuJiItem and NewsDetail. They cover nested sub lists, fields read
 * only for one item type, and list keys missing from the input. The JSON is written with single
 * quotes, which org.json accepts.
 */
package com.fenmevik.baseproject.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParseTest {

	@Test
	public void menuWithSubMenus() throws Exception {
		MenuItemData menu = MenuItemData.getDataFromJSONObject(new JSONObject(
				"{'name':'Gov','type':'gov','sub':[{'id':'3','name':'Towns','sub':[{'id':'31','name':'East','sub':[]}]},{'id':'4','name':'Offices'}]}"));
		assertEquals("gov", menu.getType());
		assertEquals(2, menu.getSubMenu().size());
		// Two levels of sub: Towns' own sub is read through getZhenJieSubMenus, and its first
		// entry is East.
		assertEquals("East", menu.getSubMenu().get(0).getZhenJieSubMenus().get(0).getName());
		// Offices has no sub key, yet it still yields an empty list.
		assertEquals(0, menu.getSubMenu().get(1).getZhenJieSubMenus().size());
	}

	@Test
	public void videosAreReadOnlyForVideoNews() throws Exception {
		NewsDetail video = NewsDetail.getDataFromJSONObject(new JSONObject(
				"{'id':'9','type':'video','title':'T','thumbs':['a.png'],'videos':[{'path':'/v/9.mp4'}],'video_cdn':'http://cdn.example','is_favorite':'1','created_at':0}"));
		assertEquals("/v/9.mp4", video.getVideos().get(0).getPath());
		assertEquals("http://cdn.example", video.getVideo_cdn());
		// is_favorite is sent as the string '1' and reads as true.
		assertEquals(true, video.isIs_favorite());
		assertEquals("a.png", video.getThumbs().get(0));

		NewsDetail article = NewsDetail.getDataFromJSONObject(new JSONObject(
				"{'id':'10','type':'news','thumbs':[],'videos':[{'path':'/v/10.mp4'}]}"));
		// The same videos key on an item of type news gives null, so videos are read only when the
		// type is video.
		assertNull(article.getVideos());
	}

	/** Items the server sends without their list (a leaf menu, a channel without programme) parse with an empty one. */
	@Test
	public void itemsWithoutTheirListParseEmpty() throws Exception {
		// A single object with just id and name is used for every parser.
		JSONObject bare = new JSONObject("{'id':'5','name':'Leaf'}");
		assertEquals(0, MenuItemData.getDataFromJSONObject(bare).getSubMenu().size());
		assertEquals(0, ZhenJieSubMenus.getDataFromJSONObject(bare).getSubsubmenus().size());
		assertEquals(0, LiveItem.getDataFromJSONObject(bare).getEpg().size());
		assertEquals(0, TuJiItem.getDataFromJSONObject(bare).getThumbs().size());
		assertEquals(0, NewsDetail.getDataFromJSONObject(bare).getThumbs().size());
	}
}
