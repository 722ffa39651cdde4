/*
 * Checks that InformationActivity, started with a department's sub-sub menus and name as extras,
 * shows that name as its title, one tab per sub menu it can show, and that tab's news list. It
 * also checks that a retry tap rebuilds the pager instead of adding a second set of pages. The app
 * is launched through Host first so that BaseApplication holds the menu data the backend serves.
 */
package com.fenmevik.baseproject;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmevik.baseproject.datamodel.ZhenJieSubMenus;
import com.fenmevik.baseproject.desktop.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest {

	@Test
	public void showsTheTabsOfItsSubMenus() {
		Backend.start();
		Activity desktop = Host.launch();
		// a department of the gov column (sub menus "News" and "Pictures"), handed on as
		// DepartmentsXiaoShanFragment does
		ZhenJieSubMenus department = BaseApplication.getmMenuItemData().get(3).getSubMenu().get(1).getZhenJieSubMenus().get(0);
		Intent intent = new Intent(desktop, InformationActivity.class);
		intent.putExtra("data", department.getSubsubmenus());
		intent.putExtra("title", department.getName());
		Activity screen = Host.start(intent);

		assertEquals("Transport Bureau", ((TextView) screen.findViewById(R.id.title)).getText().toString());
		ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.item_title_lay)).getChildAt(0);
		// Only one tab, although the department lists two sub menus.
		assertEquals(1, tabs.getChildCount());
		assertEquals("News", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("Transport Bureau notice 1", NewsColumnTest.titles(NewsColumnTest.list(screen, 0)).get(0));

		// the retry builds the pages again, not a second set
		View retry = new View(screen);
		// A plain View carrying the error image's id is enough to reach the retry branch of
		// onClick; a pager count of 1 afterwards means the pages were replaced, not appended.
		retry.setId(R.id.errorImage);
		((InformationActivity) screen).onClick(retry);
		assertEquals(1, ((ViewPager) screen.findViewById(R.id.listvp)).getAdapter().getCount());
	}
}
