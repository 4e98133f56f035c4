/*
 * Builds JSON node lists for hierarchical pickers: getTreeData reads dimension members from a
 * company's own database, and getAreaData builds province, city and county nodes from mapper
 * queries. Both return an object whose RES_DATA array holds nodes keyed by id, pId, name and
 * dimId, plus the flags open, nocheck and isParent. A node's pId matches its parent node's id, so
 * the client can rebuild the hierarchy from the flat array.
 */
package org.bi.webbace.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bi.bace.DBInfoBean;
import org.bi.db.StorageDBUtil;
import org.bi.util.StringTools;
import org.bi.webbace.bean.AreaBean;
import org.bi.webbace.bean.TreeParmaBean;
import org.bi.webbace.sql.SqlStamentBaceUtils;
import org.bi.webbace.util.mybatis.MybatisDao;
import org.bi.webbace.util.mybatis.paginator.support.SQLHelp;

public class ViewDataUitl {

    private static Logger logger = LogManager.getLogger(ViewDataUitl.class);
    
/**
 * Returns members of the requested dimension and of its parent dimensions as a flat list of nodes.
 * RES_MSG is "OK", "NO DATA" or "DIM NULL".
 */
public static JSONObject getTreeData(TreeParmaBean paramBean){
    String dimId = paramBean.getDimId();
    String searchText = paramBean.getSearchText();
    JSONObject resObj = new JSONObject();
    JSONArray jsonArray = new JSONArray();

    // With no dimension id, no query runs and the result is "DIM NULL" with an empty array.
    if (StringTools.isNotEmpty(dimId)) {
        Connection conn = null;
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            // If the mapper finds no dimension list for the bean, no company connection is opened
            // and the result is "NO DATA".
            List<String> dimList = MybatisDao.getDAO().selectList("WebMapper.queryDimParents", paramBean);
            if (null != dimList && dimList.size() > 0) {
                // 拼接数据查询SQL
                StorageDBUtil storageDBUtil = StorageDBUtil.getIntance();
                DBInfoBean dbInfoBean = storageDBUtil.queryCompanyDbInfo(MybatisDao.getDAO(), paramBean.getCompanyId());
                // getTreeSql fills preParam with the values for the statement's placeholders, in
                // placeholder order.
                List<String> preParam = new ArrayList<String>();
                String sql = SqlStamentBaceUtils.getTreeSql(paramBean, dbInfoBean, dimList, preParam);
                // 获取数据
                conn = storageDBUtil.getConnection(dbInfoBean);
                st = conn.prepareStatement(sql);
                // JDBC parameter indexes start at 1, so list item 0 binds to placeholder 1.
                for (int i = 0; i < preParam.size(); i++) {
                    st.setString(i + 1, preParam.get(i));
                }
                rs = st.executeQuery();
                while (rs.next()) {
                    String dId = rs.getString("dim_id");
                    String pId = rs.getString("parent_code_value");
                    String name = rs.getString("label_value");
                    String id = rs.getString("code_value");
                    JSONObject jsob = new JSONObject();
                    jsob.put("id", id);
                    jsob.put("pId", pId);
                    jsob.put("name", name);
                    jsob.put("dimId", dId);

                    // Any search text expands every node, so matches appear without the user
                    // opening parents.
                    if (StringTools.isNotEmpty(searchText)) {
                        jsob.put("open", true);
                    } else {
                        jsob.put("open", false);
                    }
                    // Only rows of the requested dimension can be checked; rows of the other
                    // dimensions become non-checkable parent nodes.
                    if (dimId.equals(dId)) {
                        jsob.put("nocheck", false);
                    } else {
                        jsob.put("isParent", true);
                        jsob.put("nocheck", true);
                    }
                    jsonArray.add(jsob);
                }
                resObj.put("RES_MSG", "OK");
            } else {
                resObj.put("RES_MSG", "NO DATA");
            }
        } catch (SQLException e) {
            logger.error("error:",e);
        } finally {
            if (null != rs) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }
            if (null != st) {
                try {
                    st.close();
                } catch (SQLException e) {
                }
            }
            if (null != conn) {
                try {
                    conn.close();
                } catch (SQLException e) {
                }
            }
        }
    } else {
        resObj.put("RES_MSG", "DIM NULL");
    }
    // RES_DATA is set on every path, as an empty array when nothing was read.
    resObj.put("RES_DATA", jsonArray);
    return resObj;
}

/**
 * Works in one of three modes: search text gives a prebuilt multi-level tree of matches; a clicked
 * node gives that node's children; otherwise only the province level. filterType picks the level
 * that may be checked. Province ids end in "A", or in "B" when the mcp flag is "1". Cities end in
 * "B", and counties are built with "A".
 */
public static JSONObject getAreaData(TreeParmaBean paramBean){
    JSONObject resObj = new JSONObject();
    String searchText = paramBean.getSearchText();
    String clickCode = paramBean.getClickCode();
    String clickDimId = paramBean.getClickDimId();
    String filterType = paramBean.getFilterType();
    JSONArray jsonArray = new JSONArray();
    if (StringTools.isNotEmpty(searchText)) {
        // Wraps the text in % wildcards for a LIKE match; this changes the caller's bean.
        paramBean.setSearchText("%" + searchText + "%");
        SQLHelp.printSql(MybatisDao.getDAO(), "WebMapper.querySearchArea", paramBean);
        List<AreaBean> areaList = MybatisDao.getDAO().selectList("WebMapper.querySearchArea", paramBean);
        // Used as a set of names already emitted: province under its own name, city under
        // "province#city". This keeps one province or city node when many result rows share it.
        Map<String, String> keyMap = new HashMap<String, String>();
        for (AreaBean aBean : areaList) {
            String provice = aBean.getProvince();
            String city = aBean.getCity();
            String county = aBean.getCounty();
            String mpFlag = aBean.getMcpFlag();

            JSONObject proJsob = null;
            if (null == keyMap.get(provice)) {
                keyMap.put(provice, provice);
                proJsob = new JSONObject();
                proJsob.put("pId", "");
                proJsob.put("name", provice);
                if ("1".equals(mpFlag)) {
                    proJsob.put("dimId", "B");
                    proJsob.put("id", provice + "B");
                } else {
                    proJsob.put("dimId", "A");
                    proJsob.put("id", provice + "A");
                }
                proJsob.put("open", true);
            }
            // When provinces are the selectable level (filter "A", or filter "B" for a province
            // flagged "1"), the province is checkable and no lower node is built for the row.
            if ("A".equals(filterType) || ("B".equals(filterType) && "1".equals(mpFlag))) {
                if (null != proJsob) {
                    proJsob.put("nocheck", false);
                    jsonArray.add(proJsob);
                }
                continue;
            }

            // Otherwise the province becomes a non-checkable parent, emitted only the first time
            // it is seen.
            if (null != proJsob) {
                proJsob.put("isParent", true);
                proJsob.put("nocheck", true);
                jsonArray.add(proJsob);
            }

            JSONObject cJsob = null;
            // City nodes are built only for provinces whose flag is "0". Their pId uses the "A" id
            // form of the province.
            if (null == keyMap.get(provice + "#" + city) && "0".equals(mpFlag)) {
                keyMap.put(provice + "#" + city, city);
                cJsob = new JSONObject();
                cJsob.put("id", city + "B");
                cJsob.put("pId", provice + "A");
                cJsob.put("name", city);
                cJsob.put("dimId", "B");
                cJsob.put("open", true);
            }

            // With filter "C", cities are parents and each row adds a checkable county node.
            // County nodes are not deduplicated.
            if ("C".equals(paramBean.getFilterType())) {
                if (null != cJsob) {
                    cJsob.put("isParent", true);
                    cJsob.put("nocheck", true);
                    jsonArray.add(cJsob);
                }
                JSONObject coJsob = new JSONObject();
                coJsob.put("id", county + "A");
                coJsob.put("pId", city + "B");
                coJsob.put("name", county);
                coJsob.put("dimId", "C");
                coJsob.put("open", true);
                coJsob.put("nocheck", false);
                jsonArray.add(coJsob);
            } else {
                if (null != cJsob) {
                    cJsob.put("nocheck", false);
                    jsonArray.add(cJsob);
                }
            }
        }
    } else {
        if (StringTools.isNotEmpty(clickCode) && StringTools.isNotEmpty(clickDimId)) {
            // Drops the one-letter suffix from the clicked node id, e.g. "XA" becomes "X", to get
            // the bare name the queries expect.
            clickCode = clickCode.substring(0, clickCode.length() - 1);
            List<String> proList = null;
            String dimId = "B";
            String pId = "A";
            // A clicked province ("A") loads its cities as "B" nodes; any other clicked level
            // loads counties as "C" nodes under the "B" form of the clicked id.
            if ("A".equals(clickDimId)) {
                proList = MybatisDao.getDAO().selectList("WebMapper.queryCity", clickCode);
            } else {
                pId = "B";
                dimId = "C";
                proList = MybatisDao.getDAO().selectList("WebMapper.queryCounty", clickCode);
            }
            for (String proName : proList) {
                JSONObject jsob = new JSONObject();
                jsob.put("id", proName + dimId);
                jsob.put("pId", clickCode + pId);
                jsob.put("name", proName);
                jsob.put("dimId", dimId);
                jsob.put("open", false);
                // Children are checkable when cities are the target level or when they are
                // counties; otherwise they stay expandable parents.
                if ("B".equals(filterType) || "B".equals(clickDimId)) {
                    jsob.put("nocheck", false);
                } else {
                    jsob.put("isParent", true);
                    jsob.put("nocheck", true);
                }
                jsonArray.add(jsob);
            }
        } else {
            // With neither search text nor a click, only provinces are returned, collapsed, using
            // the same id and checkability rules as in search mode.
            List<AreaBean> proList = MybatisDao.getDAO().selectList("WebMapper.queryProvince");
            for (AreaBean areaBean : proList) {
                String proName = areaBean.getProvince();
                String mcpFlag = areaBean.getMcpFlag();
                boolean mcpTag = "1".equals(mcpFlag);
                JSONObject jsob = new JSONObject();
                jsob.put("pId", "");
                jsob.put("name", proName);
                if (mcpTag) {
                    jsob.put("dimId", "B");
                    jsob.put("id", proName + "B");
                } else {
                    jsob.put("dimId", "A");
                    jsob.put("id", proName + "A");
                }
                jsob.put("open", false);
                if ("A".equals(filterType) || (mcpTag && "B".equals(filterType))) {
                    jsob.put("nocheck", false);
                } else {
                    jsob.put("isParent", true);
                    jsob.put("nocheck", true);
                }
                jsonArray.add(jsob);
            }
        }
    }
    // This method never sets RES_MSG.
    resObj.put("RES_DATA", jsonArray);
    return resObj;
}
}
