/*
 * Builds the SQL for expanding a dimension tree by unpacking the request bean and handing the SQL
 * text to the helper chosen by the database type.
 */
package org.bi.webbace.sql;

import java.util.List;

import org.bi.bace.DBInfoBean;
import org.bi.webbace.bean.TreeParmaBean;
import org.bi.webbace.db.DBUtilsFactory;

/**
 * sql语句封装辅助类
 */
public class SqlStamentBaceUtils {

    /**
     * 获取展开维度树的sql语句
     */
    public static String getTreeSql(TreeParmaBean paramBean, DBInfoBean dbInfoBean, List<String> dimList, List<String> preParam){
        String dimId = paramBean.getDimId();
        String searchText = paramBean.getSearchText();
        String clickDimId = paramBean.getClickDimId();
        String clickCode = paramBean.getClickCode();
        String userId = paramBean.getUserId();
        // The table name is schema + ".dim_" + company id, so schema bi and company 7 give
        // bi.dim_7.
        String table = new StringBuffer(dbInfoBean.getDbSchema()).append(".").append("dim_").append(paramBean.getCompanyId()).toString();
        String sql = DBUtilsFactory.build(dbInfoBean.getDbType()).recurTreeSql(userId, dimId, searchText, clickDimId, clickCode, table, dimList, preParam);
        return sql;
    }



}
