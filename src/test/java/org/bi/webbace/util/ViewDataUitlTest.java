/*
 * Checks the JSON that ViewDataUitl returns for the lazily loaded dimension tree and for the area
 * tree: the RES_MSG status and the RES_DATA nodes. Each node is reduced to a string and the nodes
 * are compared as sorted sets, so order does not matter. The tree tests expand level by level from
 * a clicked dim and code, restrict nodes to the user's rights, and search by text, which returns
 * the matches together with all their ancestors opened. The area tests do the same, driven by
 * filter type.
 */
package org.bi.webbace.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.bi.webbace.WebTestSupport;
import org.bi.webbace.bean.TreeParmaBean;
import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Tree and area data on fixture.sql: dims D1 (province) > D2 (city) > D3 (district) of company tc,
 * user u1 authorised for district c11 only, u2 for all.
 */
public class ViewDataUitlTest {

	@BeforeClass
	public static void start() throws Exception {
		WebTestSupport.init();
	}

	/**
	 * Company tc is fixed, and null arguments leave the matching bean field unset.
	 */
	private static TreeParmaBean param(String userId, String dimId, String searchText, String clickDimId, String clickCode) {
		TreeParmaBean bean = new TreeParmaBean();
		bean.setCompanyId("tc");
		bean.setUserId(userId);
		bean.setDimId(dimId);
		bean.setSearchText(searchText);
		bean.setClickDimId(clickDimId);
		bean.setClickCode(clickCode);
		return bean;
	}

	/**
	 * Area requests carry no user and no dim.
	 */
	private static TreeParmaBean area(String filterType, String searchText, String clickDimId, String clickCode) {
		TreeParmaBean bean = param(null, null, searchText, clickDimId, clickCode);
		bean.setFilterType(filterType);
		return bean;
	}

	/** Each node as id|pId|dimId|nocheck|open. */
	private static Set<String> nodes(JSONObject res) {
		Set<String> nodes = new TreeSet<String>();
		JSONArray data = res.getJSONArray("RES_DATA");
		for (int i = 0; i < data.size(); i++) {
			JSONObject o = data.getJSONObject(i);
			// Every node must be a parent exactly when it cannot be checked.
			assertEquals(o.getBooleanValue("nocheck"), o.getBooleanValue("isParent"));
			// A missing pId prints as null for tree roots, while area roots carry an empty pId.
			nodes.add(o.getString("id") + "|" + o.getString("pId") + "|" + o.getString("dimId") + "|" + o.get("nocheck") + "|" + o.get("open"));
		}
		return nodes;
	}

	private static Set<String> set(String... nodes) {
		return new TreeSet<String>(Arrays.asList(nodes));
	}

	@Test
	public void treeLoadsAndExpandsLevelByLevel() {
		// With nothing clicked, a D3 tree starts at D1, and every node is closed and cannot be
		// checked.
		JSONObject first = ViewDataUitl.getTreeData(param("u2", "D3", null, null, null));
		assertEquals("OK", first.getString("RES_MSG"));
		assertEquals(set("p1|null|D1|true|false", "p2|null|D1|true|false"), nodes(first));
		// Clicking p1 on D1 yields its D2 children, and clicking m1 yields the D3 leaf c11, which
		// can be checked.
		assertEquals(set("m1|p1|D2|true|false", "m2|p1|D2|true|false"), nodes(ViewDataUitl.getTreeData(param("u2", "D3", null, "D1", "p1"))));
		assertEquals(set("c11|m1|D3|false|false"), nodes(ViewDataUitl.getTreeData(param("u2", "D3", null, "D2", "m1"))));
	}

	@Test
	public void treeIsLimitedToAuthorisedCodes() {
		// u1 may reach only c11, so only its ancestors p1 and m1 appear.
		assertEquals(set("p1|null|D1|true|false"), nodes(ViewDataUitl.getTreeData(param("u1", "D3", null, null, null))));
		assertEquals(set("m1|p1|D2|true|false"), nodes(ViewDataUitl.getTreeData(param("u1", "D3", null, "D1", "p1"))));
		// A search that matches only unauthorised nodes returns nothing; one that hits c11 returns
		// the path up to the root, opened.
		assertEquals(set(), nodes(ViewDataUitl.getTreeData(param("u1", "D3", "姑", null, null))));
		assertEquals(set("c11|m1|D3|false|true", "m1|p1|D2|true|true", "p1|null|D1|true|true"),
				nodes(ViewDataUitl.getTreeData(param("u1", "D3", "玄", null, null))));
	}

	@Test
	public void treeSearchOnOneLevelAndOnSeveral() {
		// When the target dim is D1 itself, a match is a leaf that can be checked.
		assertEquals(set("p1|null|D1|false|true"), nodes(ViewDataUitl.getTreeData(param("u2", "D1", "苏", null, null))));
		assertEquals(set("c21|m2|D3|false|true", "m2|p1|D2|true|true", "p1|null|D1|true|true"),
				nodes(ViewDataUitl.getTreeData(param("u2", "D3", "姑", null, null))));
	}

	@Test
	public void treeAnswersDimNullAndNoData() {
		// A missing dim id answers DIM NULL, and an unknown dim answers NO DATA with an empty
		// array rather than no array.
		assertEquals("DIM NULL", ViewDataUitl.getTreeData(param("u2", null, null, null, null)).getString("RES_MSG"));
		JSONObject none = ViewDataUitl.getTreeData(param("u2", "DX", null, null, null));
		assertEquals("NO DATA", none.getString("RES_MSG"));
		assertEquals(0, none.getJSONArray("RES_DATA").size());
	}

	@Test
	public void areaProvincesAndClicks() {
		// With filter B, the B-level 北京B is a checkable root, while 河北A is a parent with B
		// children.
		assertEquals(set("北京B||B|false|false", "河北A||A|true|false"), nodes(ViewDataUitl.getAreaData(area("B", null, null, null))));
		assertEquals(set("保定B|河北A|B|true|false", "石家庄B|河北A|B|true|false"), nodes(ViewDataUitl.getAreaData(area("C", null, "A", "河北A"))));
		assertEquals(set("桥西区C|石家庄B|C|false|false", "长安区C|石家庄B|C|false|false"), nodes(ViewDataUitl.getAreaData(area("C", null, "B", "石家庄B"))));
		assertEquals(set("朝阳区C|北京B|C|false|false"), nodes(ViewDataUitl.getAreaData(area("C", null, "B", "北京B"))));
	}

	@Test
	public void areaSearchForEachFilterType() {
		// A text search returns the matches of the filter's level plus every ancestor, all opened;
		// with filter B, 北京 matches a root that can itself be checked.
		assertEquals(set("河北A||A|false|true"), nodes(ViewDataUitl.getAreaData(area("A", "河", null, null))));
		assertEquals(set("河北A||A|true|true", "石家庄B|河北A|B|false|true"), nodes(ViewDataUitl.getAreaData(area("B", "石", null, null))));
		assertEquals(set("北京B||B|false|true"), nodes(ViewDataUitl.getAreaData(area("B", "北京", null, null))));
		assertEquals(set("北京B||B|true|true", "朝阳区A|北京B|C|false|true", "河北A||A|true|true", "石家庄B|河北A|B|true|true",
				"长安区A|石家庄B|C|false|true", "桥西区A|石家庄B|C|false|true", "保定B|河北A|B|true|true", "竞秀区A|保定B|C|false|true"), nodes(ViewDataUitl.getAreaData(area("C", "区", null, null))));
	}
}
