/*
 * Builds the SQL text and its ordered bind values for loading a dimension tree from one table
 * whose rows carry dim_id, code_value, label_value, order_value and parent_code_value.
 * recurTreeSql first loads through MyBatis the codes the user may see under each dimension id. It
 * then picks one of three query shapes: a label search, an expansion under a clicked node, or an
 * initial load. Deeper levels nest the previous level's query in a correlated EXISTS, and
 * recurDimSql builds one such level for the search shape. Bind values are appended to the caller's
 * preParam in the same order as their ? markers.
 */
package org.bi.webbace.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bi.util.StringTools;
import org.bi.webbace.util.mybatis.MybatisDao;

public class CommonDBUtils {

    /**
     * 递归树sql语句组装
     * @param dimId 当前父节点id
     * @param searchText 查找关键字
     * @param clickDimId 点击展开节点id
     * @param clickCode 点击节点id
     * @param table 数据表名称
     * @param dimList 维度，包含子节点
     * @param preParam 预编译参数
     */
    public String recurTreeSql(String userId, String dimId, String searchText, String clickDimId, String clickCode,
                             String table, List<String> dimList, List<String> preParam) {

        // Stays empty, and the method returns an empty string, unless dimId is non-empty and
        // dimList has at least one entry.
        StringBuilder sql = new StringBuilder();

        // 当用户配置的授权功能存在递归树时，get授权的dimCodes
        List<String> allCodes = new ArrayList<>();
        // Runs one AuthorityMapper.queryDimCodes query per dimension id, with map keys userId and
        // dimId, and concatenates the results in dimList order, keeping duplicates. This runs even
        // when the later check leads to an empty result.
        if (null != dimList) {
            for(String dimIdValue : dimList) {
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("userId", userId);
                paramMap.put("dimId", dimIdValue);

                List<String> dimCodes = MybatisDao.getDAO().selectList("AuthorityMapper.queryDimCodes", paramMap);

                allCodes.addAll(dimCodes);
            }
        }
        // Array copy of the codes, added with Collections.addAll wherever the IN list's
        // placeholders are bound.
        String[] dimCodeArray = allCodes.toArray(new String[allCodes.size()]);

        if(StringTools.isNotEmpty(dimId) && null != dimList && dimList.size() > 0) {
            int dimNum = dimList.size(); // 节点级别上限数量
            if(StringTools.isNotEmpty(searchText)) { /* 当前为查找节点操作 */
                // Wraps the term for a substring match, e.g. east becomes %east%; the term is
                // bound as a parameter, not spliced into the text.
                searchText = "%" + searchText + "%";

                // dimNum == 1时，则search的是第一级子节点，无需查询出其他级
                if(dimNum == 1) {
                    // With a single level no nesting is needed: the query filters by the
                    // authorised codes if there are any, then by dimension id and label, and binds
                    // the values in that order.
                    sql.append("select a.dim_id,a.code_value,a.label_value,a.order_value,a.parent_code_value from ");
                    sql.append(table);
                    sql.append(" a where ");

                    if (allCodes.size() > 0) {
                        sql.append("a.code_value").append(" in(");
                        for (int j = 0; j < allCodes.size(); j++) {
                            sql.append("?");
                            sql.append(",");
                        }
                        // Drops the trailing comma, so three codes give in(?,?,?).
                        sql.setLength(sql.length() - 1);
                        sql.append(")").append(" and ");
                        Collections.addAll(preParam, dimCodeArray);
                    }

                    sql.append("a.dim_id=? and a.label_value like ? order by a.order_value");
                    preParam.add(dimId);
                    preParam.add(searchText);
                } else {
                    String tmpSql = "";
                    List<String> tmpPreParam = new ArrayList<>();
                    // Each pass builds level i around the previous level's text. tmpPreParam is
                    // never cleared, so after pass i it holds the binds of levels 0..i, matching
                    // the nested text that level i now contains. Example with two levels: pass 0
                    // gives search, codes, d0; pass 1 embeds level 0, so tmpPreParam becomes
                    // search, codes, d0, d1, and preParam ends as search, codes, d0, search,
                    // codes, d0, d1 for the two union branches.
                    for (int i = 0; i < dimNum; i++) {
                        /* 组装查询所有层级sql */
                        tmpSql = recurDimSql(i, tmpSql, table, searchText, dimList.get(i), tmpPreParam, dimCodeArray, allCodes);

                        if (sql.length() > 0) {
                            sql.append(" union all ");
                        }
                        sql.append(tmpSql);
                        preParam.addAll(tmpPreParam);
                    }

                    // order_value here names the union's output column, so rows from all levels
                    // are sorted together.
                    sql.append(" order by order_value");
                }
            } else {
                if(StringTools.isNotEmpty(clickCode) && StringTools.isNotEmpty(clickDimId)) { // 点击树节点操作
                    // 获取点击节点的dimId对应的树形结构sql，查询下级节点需根据树形结构，只有上级节点存在才能继续查询下级节点数据
                    // 获取点击dimId在树形结构中的位置(从0开始数)
                    int num = 0; // 从0开始（list下标从0开始）
                    int listSize = dimList.size();
                    // Scans from the end, so if clickDimId appears more than once the last
                    // position is used.
                    for(int i = listSize - 1; i >= 0; i--) {
                        if(clickDimId.equals(dimList.get(i))) {
                            num = i;
                            break;
                        }
                    }

                    // 按顺序组装两两dimId级别的sql
                    StringBuilder innerSql = new StringBuilder();
                    // Builds levels 0 to num-1 only, so the outermost query returns rows of the
                    // dimension just before the clicked one. Example: dimList [d0, d1, d2] with
                    // clickDimId d2 gives num 2, and the final query selects t1 rows with dim_id
                    // d1.
                    for (int i = 0; i < num; i++) {
                        innerSql.setLength(0);
                        // Each level gets its own alias t0, t1, and so on, so that the nested
                        // EXISTS can correlate this level's code_value with the inner level's
                        // parent_code_value.
                        String tNm = "t" + i;
                        innerSql.append("select ").append(tNm).append(".dim_id, ").append(tNm)
                                .append(".code_value, ").append(tNm).append(".label_value, ").append(tNm)
                                .append(".order_value, ").append(tNm).append(".parent_code_value from ");
                        innerSql.append(table);
                        innerSql.append(" ").append(tNm).append(" ");
                        innerSql.append("where ");

                        if (i > 0) { // 第一级不用组装exists
                            innerSql.append("exists (");
                            // The previous level's full query, already held in sql, becomes the
                            // subquery. Its binds were added to preParam earlier, which keeps them
                            // ahead of this level's own binds, just as its text comes first.
                            innerSql.append(sql);
                            innerSql.append(" and ").append(tNm).append(".code_value=t").append(i - 1).append(".parent_code_value");
                            innerSql.append(") and ");
                        }

                        // Only the top level is narrowed to the authorised codes; deeper levels
                        // are limited by the EXISTS chain and their dim_id.
                        if (allCodes.size() > 0 && i == 0) {
                            innerSql.append(tNm).append(".code_value").append(" in(");
                            for (int j = 0; j < allCodes.size(); j++) {
                                innerSql.append("?");
                                innerSql.append(",");
                            }
                            innerSql.setLength(innerSql.length() - 1);
                            innerSql.append(")").append(" and ");
                            Collections.addAll(preParam, dimCodeArray);
                        }

                        innerSql.append(tNm).append(".dim_id=? ");
                        preParam.add(dimList.get(i));

                        /* 将拼出来的sql循环赋值 */
                        sql.setLength(0);
                        // sql is reset and refilled so that the next pass nests this level inside
                        // its own EXISTS.
                        sql.append(innerSql);
                    }

                    // The unqualified parent_code_value refers to the outermost level, keeping
                    // only its rows whose parent is the clicked code, which is bound last.
                    sql.append(" and parent_code_value = ?");
                    sql.append(" order by order_value");
                    preParam.add(clickCode);
                } else { // 第一次查询
                    // 按顺序组装两两dimId级别的sql
                    int num = dimList.size();
                    // Same nesting as the click case but over every level, so the outermost query
                    // returns rows of the last dimension in dimList with no parent filter.
                    StringBuilder innerSql = new StringBuilder();
                    for (int i = 0; i < num; i++) {
                        innerSql.setLength(0);
                        String tNm = "t" + i;
                        innerSql.append("select ").append(tNm).append(".dim_id, ").append(tNm)
                                .append(".code_value, ").append(tNm).append(".label_value, ").append(tNm)
                                .append(".order_value, ").append(tNm).append(".parent_code_value from ");
                        innerSql.append(table);
                        innerSql.append(" ").append(tNm).append(" ");
                        innerSql.append("where ");

                        if (i > 0) { // 第一级不用组装exists
                            innerSql.append("exists (");
                            innerSql.append(sql);
                            innerSql.append(" and ").append(tNm).append(".code_value=t").append(i - 1).append(".parent_code_value");
                            innerSql.append(") and ");
                        }

                        if (allCodes.size() > 0 && i == 0) {
                            innerSql.append(tNm).append(".code_value").append(" in(");
                            for (int j = 0; j < allCodes.size(); j++) {
                                innerSql.append("?");
                                innerSql.append(",");
                            }
                            innerSql.setLength(innerSql.length() - 1);
                            innerSql.append(")").append(" and ");
                            Collections.addAll(preParam, dimCodeArray);
                        }

                        innerSql.append(tNm).append(".dim_id=? ");
                        preParam.add(dimList.get(i));

                        /* 将拼出来的sql循环赋值 */
                        sql.setLength(0);
                        sql.append(innerSql);
                    }

                    sql.append(" order by order_value");
                }
            }
        }

        return sql.toString();
    }


    /**
     * 查询所有层级sql(只支持postgresql)
     * @param i 当前查询的index
     * @param tmpSql 上一次的sql语句
     * @param table 查询数据表名
     * @param searchText 查询关键字
     * @param dimId 当前查询层级的dimId
     * @param tmpPreParam 预编译参数
     * @param dimCodeArray 查询用户组织结构数
     * @param allCodes 查询用户组织结构
     */
    private String recurDimSql(int i, String tmpSql, String table, String searchText, String dimId,
        List<String> tmpPreParam, String[] dimCodeArray, List<String> allCodes) {

        // Builds one level of the search query, adding its binds to tmpPreParam in the order their
        // markers appear.
        String tNm = "t" + i;
        StringBuilder sql = new StringBuilder();
        sql.append("select ").append(tNm).append(".dim_id, ").append(tNm)
                .append(".code_value, ").append(tNm).append(".label_value, ").append(tNm)
                .append(".order_value, ").append(tNm).append(".parent_code_value from ");
        sql.append(table);
        sql.append(" ").append(tNm).append(" ");
        sql.append("where ");

        // An empty tmpSql marks the first level, which alone carries the label filter. Each later
        // level keeps only rows whose code_value is the parent_code_value of some row returned by
        // the previous level's query.
        if(StringTools.isNotEmpty(tmpSql)) {
            sql.append("exists (");
            sql.append(tmpSql);
            sql.append(" and ").append(tNm).append(".code_value=t").append(i - 1).append(".parent_code_value");
            sql.append(") and ");
        } else {
            sql.append(tNm).append(".label_value like ? and "); // 找出第一级所有符合查找的数据
            tmpPreParam.add(searchText);
        }

        // As in recurTreeSql, the authorised-code list applies to level 0 only; there the like
        // marker precedes the IN markers, so the binds run search text, codes, then dimId.
        if (allCodes.size() > 0 && i == 0) {
            sql.append(tNm).append(".code_value").append(" in(");
            for (int j = 0; j < allCodes.size(); j++) {
                sql.append("?");
                sql.append(",");
            }
            sql.setLength(sql.length() - 1);
            sql.append(")").append(" and ");
            Collections.addAll(tmpPreParam, dimCodeArray);
        }

        sql.append(tNm).append(".dim_id=? ");
        tmpPreParam.add(dimId);

        return sql.toString();
    }
}
