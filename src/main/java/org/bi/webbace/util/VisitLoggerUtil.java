/*
 * Records page visits in per-month tables through a producer and consumer pair. recordVisitLog,
 * called through the singleton from getIntance, makes sure the current month's table exists,
 * stamps the bean with id, time and month, and appends it to a shared synchronized queue. A
 * background thread started by the constructor drains that queue in batches of up to 100, one
 * month per batch. After repeated insert failures, or when the backlog grows too large, it writes
 * the batch to the error log and drops it.
 */
package org.bi.webbace.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bi.util.DateUtil;
import org.bi.util.UniqueCodeUtil;
import org.bi.webbace.bean.VisitLoggerBean;
import org.bi.webbace.util.mybatis.MybatisDao;

public class VisitLoggerUtil {

    private static Logger logger = LogManager.getLogger(VisitLoggerUtil.class);

    /**
     * Shared queue: recordVisitLog appends and the worker thread peeks and removes from the head.
     */
    private static List<VisitLoggerBean> logList = Collections.synchronizedList(new ArrayList<VisitLoggerBean>());

    /**
     * Used as a set of year-month suffixes of existing log tables; the values are always null.
     */
    private static Map<String, String> tableDateMap = new HashMap<String, String>();

    private static VisitLoggerUtil util = null;

    private static VisitLogThread thread = null;

    /**
     * Building the single instance starts the worker, so the first getIntance call begins
     * consuming.
     */
    private VisitLoggerUtil() {
        thread = new VisitLogThread();
        thread.start();
    }

    public static synchronized VisitLoggerUtil getIntance() {
        if (null == util) {
            util = new VisitLoggerUtil();
        }
        return util;
    }

    public synchronized void recordVisitLog(VisitLoggerBean logBean) {
        // Keeps the first six characters of the yyyyMMdd date, i.e. the year and month that select
        // the table.
        String tableDate = DateUtil.getToday("yyyyMMdd").substring(0, 6);
        boolean existFlag = false;
        // On a cache miss, every table month known to the mapper is loaded into the cache. The
        // current month counts as existing only if it is among them.
        if (!tableDateMap.containsKey(tableDate)) {
            List<String> tableDateList = MybatisDao.getDAO().selectList("WebMapper.queryVisitLogTableDate");
            for (int i = 0; i < tableDateList.size(); i++) {
                String dateStr = tableDateList.get(i);
                if (tableDate.equals(dateStr)) {
                    existFlag = true;
                }
                tableDateMap.put(dateStr, null);
            }
        } else {
            existFlag = true;
        }
        logBean.setLogTableDate(tableDate);
        // Creates the missing month table before the bean is queued, so the worker never inserts
        // into a table that was not created here.
        if (!existFlag) {
            MybatisDao.getDAO().update("WebMapper.createVisitLogTable", logBean);
            tableDateMap.put(tableDate, null);
        }
        logBean.setLogId(UniqueCodeUtil.getLogId());
        logBean.setVisitTime(DateUtil.getToday("yyyy-MM-dd HH:mm:ss"));
        logList.add(logBean);
    }

    private class VisitLogThread extends Thread {
        /**
         * Largest batch sent in one insert call.
         */
        private static final int INSERT_MAX_NUM = 100;
        private List<VisitLoggerBean> insertList = null;

        @Override
        public void run() {
            int errorCount = 0;
            VisitLoggerBean logBean = new VisitLoggerBean();
            while (true) {
                try {
                    if (VisitLoggerUtil.logList.size() > 0) {
                        // Peeks rather than removes, so a bean from a new month stays queued until
                        // the old month's batch is flushed.
                        VisitLoggerBean vBean = VisitLoggerUtil.logList.get(0);
                        if (null == insertList) {
                            insertList = new ArrayList<VisitLoggerBean>();
                            logBean.setLogTableDate(vBean.getLogTableDate());
                        } else if (!vBean.getLogTableDate().equals(logBean.getLogTableDate())) {
                            if (null != insertList && insertList.size() > 0) {
                                logBean.setLogList(insertList);
                                MybatisDao.getDAO().insert("WebMapper.insertVisitLog", logBean);
                                insertList = null;
                                errorCount = 0;
                            } else {
                                Thread.sleep(50);
                            }
                            continue;
                        }
                        if (VisitLoggerUtil.logList.size() > 0) {
                            VisitLoggerUtil.logList.remove(0);
                        }
                        insertList.add(vBean);
                        VisitLoggerUtil.logger.info(vBean.toString());
                        // A full batch is inserted at once instead of waiting for the queue to
                        // drain.
                        if (insertList.size() >= INSERT_MAX_NUM) {
                            logBean.setLogList(insertList);
                            MybatisDao.getDAO().insert("WebMapper.insertVisitLog", logBean);
                            insertList = null;
                            errorCount = 0;
                            continue;
                        }
                    } else if (null != insertList && insertList.size() > 0) {
                        logBean.setLogList(insertList);
                        MybatisDao.getDAO().insert("WebMapper.insertVisitLog", logBean);
                        insertList = null;
                        errorCount = 0;
                    } else {

                        Thread.sleep(50);
                    }

                } catch (Exception e) {
                    // Only the first error in a failure run is logged with its stack trace. The
                    // batch is kept for retry one second later.
                    errorCount++;
                    if (errorCount == 1) {
                        VisitLoggerUtil.logger.error("error:", e);
                    }
                    // After five straight failures the batch is written to the error log and
                    // dropped, so one bad batch cannot block the queue forever.
                    if (errorCount >= 5 && null != insertList && insertList.size() > 0) {
                        VisitLoggerUtil.logger.error("记录访问日志出现异常，需要将其存入日志文件中：" + insertList.toString());
                        insertList = null;
                        errorCount = 0;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        VisitLoggerUtil.logger.error(e1);
                    }
                } finally {
                    // Only a full batch is still set here after a failed insert. With more than
                    // 100000 beans queued, that batch is logged and dropped instead of retried.
                    if (null != VisitLoggerUtil.logList && VisitLoggerUtil.logList.size() > 100000 && null != insertList
                            && insertList.size() == INSERT_MAX_NUM) {
                        VisitLoggerUtil.logger.error("访问日志信息来不及插入到数据表中，需要将其存入日志文件中：" + insertList.toString());
                        insertList = null;
                    }
                }
            }
        }
    }
}
