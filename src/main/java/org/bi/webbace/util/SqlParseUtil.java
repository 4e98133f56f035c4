/*
 * Parses SQL text with JSqlParser through one shared parser manager, to count the select items of
 * a query or list the tables a statement touches. Each method catches any parse or cast failure,
 * logs the SQL with the exception, and returns a default (0 or an empty list) instead of throwing.
 */
package org.bi.webbace.util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.parser.CCJSqlParserManager;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.replace.Replace;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.util.TablesNamesFinder;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bi.util.StringTools;

/**
 * Sql解析工具类
 */
public class SqlParseUtil {

	private static Logger logger = LogManager.getLogger(SqlParseUtil.class);
	
	/**
	 * One parser manager is shared by every call of both static methods.
	 */
	private static CCJSqlParserManager parserManager = new CCJSqlParserManager();
	
	/**
	 * 解析Sql字段个数
	 * @param sql
	 * @return
	 */
	public static int parseSqlSelect(String sql)
	{
		// Returns 0 for empty SQL, for text that fails to parse, for non-SELECT statements (the
		// cast to Select throws and is caught) and for select bodies of other kinds.
		int size = 0;
		if(StringTools.isEmpty(sql)){
			return size;
		}
		try {
			Select select = (Select) parserManager.parse(new StringReader(sql));
			List<SelectItem> columnList = null;
			// For set operations such as UNION, only the first branch is counted: "select a, b
			// from x union select c from y" gives 2. A "*" is a single item, so "select * from t"
			// gives 1.
			if(select.getSelectBody() instanceof SetOperationList){
				SetOperationList setList = (SetOperationList)select.getSelectBody();
				List<SelectBody> selList = setList.getSelects();
				// If the first branch is not a PlainSelect, the cast throws and the result stays
				// 0.
				PlainSelect selectBody = (PlainSelect)selList.get(0);
				columnList = selectBody.getSelectItems();
				size = columnList.size();
			}else if(select.getSelectBody() instanceof PlainSelect){
				PlainSelect selectBody = (PlainSelect)select.getSelectBody();
				columnList = selectBody.getSelectItems();
				size = columnList.size();
			}
        } catch (Exception e) {
        	logger.error("解析SQL内容失败，SQL内容为：" + sql);
        	logger.error("error:", e);
        }
		return size;
	}
	
	/**
	 * 获取表名
	 */
    @SuppressWarnings("unchecked")
	public static List<String> parseTableName(String sql)
	{
		// The list stays empty for null or unparseable SQL and for any statement type other than
		// the five handled below.
		List<String> tableList = new ArrayList<String>();
        try {
        	Statement statement = parserManager.parse(new StringReader(sql));
			if (statement instanceof Select) {
				Select selectStatement = (Select) statement;
				TablesNamesFinder tablesNamesFinder = new TablesNamesFinder();
				tableList = tablesNamesFinder.getTableList(selectStatement);
			}else if(statement instanceof Delete){
				Delete deleteStatement = (Delete)statement;
				TablesNamesFinder tablesNamesFinder = new TablesNamesFinder();
				tableList = tablesNamesFinder.getTableList(deleteStatement);
			}else if(statement instanceof Insert){
				Insert insertStatement = (Insert)statement;
				TablesNamesFinder tablesNamesFinder = new TablesNamesFinder();
				tableList = tablesNamesFinder.getTableList(insertStatement);
			}else if(statement instanceof Replace){
				Replace replaceStatement = (Replace)statement;
				TablesNamesFinder tablesNamesFinder = new TablesNamesFinder();
				tableList = tablesNamesFinder.getTableList(replaceStatement);
			}else if(statement instanceof Update){
				Update updateStatement = (Update)statement;
				TablesNamesFinder tablesNamesFinder = new TablesNamesFinder();
				tableList = tablesNamesFinder.getTableList(updateStatement);
			}
		} catch (Exception e) {
			logger.error("解析SQL内容失败，SQL内容为：" + sql);
        	logger.error("error:", e);
		}
		return tableList;
	}
	

}
