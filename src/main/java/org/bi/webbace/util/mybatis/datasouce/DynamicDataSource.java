/*
 * Routes each connection request to one of the configured target data sources, using the key
 * DBContextHolder currently holds for this caller as the lookup key resolved by
 * AbstractRoutingDataSource.
 */
package org.bi.webbace.util.mybatis.datasouce;

import org.apache.log4j.Logger;
import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * 多数据源切换类
 * 
 */
public class DynamicDataSource extends AbstractRoutingDataSource {

	public static final Logger logger = Logger.getLogger(DynamicDataSource.class.toString());
	
	@Override
	protected Object determineCurrentLookupKey() {
		String name = DBContextHolder.getDBType();
		return name;
	}

}
