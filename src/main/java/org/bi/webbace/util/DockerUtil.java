/*
 * Rewrites three configuration property files under the web application's WEB-INF/classes/config
 * folder from environment variables, most of which are named after the property key with a dts_
 * prefix. The constructor does all the work, one file after another. Each step reads the existing
 * file, overwrites a fixed set of keys and writes the whole set back to the same path. A failure
 * in one file is logged and does not stop the next. Keys outside each fixed set keep their loaded
 * values, while every key in the set is replaced, with an empty string when its variable is unset
 * or empty.
 */
package org.bi.webbace.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bi.util.StringTools;

/**
 * Docker模式下的处理类.
 */
public class DockerUtil {

    private Logger logger = LogManager.getLogger(this.getClass());

    /**
     * Each of the three calls opens and closes its own streams and catches its own errors, so a
     * missing InitParam.properties still lets jdbc.properties and redis.properties be rewritten.
     * webappPath is joined with the platform separator, so it has to point at the application's
     * root folder on disk.
     */
    public DockerUtil(String webappPath){
        // 重置InitParam.properties
        String paramFilePath = webappPath + File.separator + "WEB-INF" + File.separator + "classes"
                + File.separator + "config" + File.separator + "InitParam.properties";
        initParamProperties(paramFilePath, "InitParam.properties");

        // 重写jdbc.properties
        String jdbcFilePath = webappPath + File.separator + "WEB-INF" + File.separator + "classes"
                + File.separator + "config" + File.separator + "jdbc.properties";
        initJDBCProperties(jdbcFilePath, "jdbc.properties");

        // 重写redis.properties
        String redisFilePath = webappPath + File.separator + "WEB-INF" + File.separator + "classes"
                + File.separator + "config" + File.separator + "redis.properties";
        initRedisProperties(redisFilePath, "redis.properties");
    }

    /**
     * Loads InitParam.properties, sets fifteen keys from environment variables and stores the
     * result back at the same path. fileName only becomes the header comment that store writes.
     */
    private void initParamProperties(String path, String fileName){
        Properties props = new Properties();
        FileInputStream fin = null;
        FileOutputStream out = null;
        try{
            fin = new FileInputStream(path);
            props.load(fin);
            String runMode = System.getenv("dts_runMode");
            // Unset or empty variables fall back to an empty string because Properties.setProperty
            // rejects null values. Such a key is then written as key= with no value.
            if(StringTools.isEmpty(runMode)) runMode = "";
            String repeatLogin = System.getenv("dts_repeatLogin");
            if(StringTools.isEmpty(repeatLogin)) repeatLogin = "";
            String resPath = System.getenv("dts_resPath");
            if(StringTools.isEmpty(resPath)) resPath = "";
            String isStartApp = System.getenv("dts_isStartApp");
            if(StringTools.isEmpty(isStartApp)) isStartApp = "";
            String company = System.getenv("dts_company");
            if(StringTools.isEmpty(company)) company = "";
            String publishType = System.getenv("dts_publishType");
            if(StringTools.isEmpty(publishType)) publishType = "";
            String targetEndPoint = System.getenv("dts_targetEndPoint");
            if(StringTools.isEmpty(targetEndPoint)) targetEndPoint = "";
            String logPush = System.getenv("dts_IS_LOG_PUSH_ON");
            if(StringTools.isEmpty(logPush)) logPush = "";
            String logAddress = System.getenv("dts_LOG_SERVICE_ADDRESS");
            if(StringTools.isEmpty(logAddress)) logAddress = "";
            String logNamespace = System.getenv("dts_LOG_SERVICE_NAMESPACE");
            if(StringTools.isEmpty(logNamespace)) logNamespace = "";
            String logMethod = System.getenv("dts_LOG_SERVICE_METHOD");
            if(StringTools.isEmpty(logMethod)) logMethod = "";
            String dacpUrl = System.getenv("dts_dacpUrl");
            if(StringTools.isEmpty(dacpUrl)) dacpUrl = "";
            String URL_INFO_NUM = System.getenv("dts_URL_INFO_NUM");
            if(StringTools.isEmpty(URL_INFO_NUM)) URL_INFO_NUM = "";
            String net_type = System.getenv("dts_net_type");
            if(StringTools.isEmpty(net_type)) net_type = "";
            // The variable name is lowercase, while the key it is stored under, CITIC_OC_REST_URL,
            // is uppercase.
            String restUrl = System.getenv("dts_citic_oc_rest_url");
            if(StringTools.isEmpty(restUrl)) restUrl = "";
            props.setProperty("CITIC_OC_REST_URL", restUrl);
            props.setProperty("runMode", runMode);
            props.setProperty("repeatLogin", repeatLogin);
            props.setProperty("resPath", resPath);
            props.setProperty("isStartApp", isStartApp);
            props.setProperty("company", company);
            props.setProperty("publishType", publishType);
            props.setProperty("targetEndPoint", targetEndPoint);
            props.setProperty("IS_LOG_PUSH_ON", logPush);
            props.setProperty("LOG_SERVICE_ADDRESS", logAddress);
            props.setProperty("LOG_SERVICE_NAMESPACE", logNamespace);
            props.setProperty("LOG_SERVICE_METHOD", logMethod);
            props.setProperty("dacpUrl", dacpUrl);
            props.setProperty("URL_INFO_NUM", URL_INFO_NUM);
            props.setProperty("net_type", net_type);

            // 输出流在加载完成后再打开，避免文件在读取前被清空
            out = new FileOutputStream(path);
            // store writes every loaded and updated key, escaped, after a header comment holding
            // fileName and a timestamp comment. Comments and key order from the original file are
            // not kept.
            props.store(out, fileName);
            out.flush();
            // On success the streams are closed here and then again in finally, and a second close
            // on these file streams has no effect. The finally block covers the paths where an
            // exception skipped these lines.
            fin.close();
            out.close();
        }catch(Exception e){
            // Any failure, such as a missing file or an unwritable path, is logged by its message
            // only and swallowed, so the constructor carries on. If the output stream was already
            // opened, the file on disk may be left empty or only partly written.
            logger.error("docker模式下重写InitParam.properties配置文件时出现错误：" + e);
        }finally{
            if(null != fin){
                try{
                    fin.close();
                }catch(IOException e){
                    logger.error("docker模式下文件输入流关闭异常：", e);
                }
            }
            if(null != out){
                try{
                    out.close();
                }catch(IOException e){
                    logger.error("docker模式下文件输出流关闭异常：", e);
                }
            }
        }
    }

    /**
     * Runs the same read, overwrite and store sequence on jdbc.properties for eight connection
     * keys: the database type, driver class, validation query, URL, user, password value, schema
     * and table space.
     */
    private void initJDBCProperties(String path, String fileName){
        Properties props = new Properties();
        FileInputStream fin = null;
        FileOutputStream out = null;
        try{
            fin = new FileInputStream(path);
            props.load(fin);
            String dbType = System.getenv("dts_db_type");
            if(StringTools.isEmpty(dbType)) dbType = "";
            String driverName = System.getenv("dts_driver_class_name");
            if(StringTools.isEmpty(driverName)) driverName = "";
            String validationQuery = System.getenv("dts_validation_query");
            if(StringTools.isEmpty(validationQuery)) validationQuery = "";
            String jdbcUrl = System.getenv("dts_jdbc_url");
            if(StringTools.isEmpty(jdbcUrl)) jdbcUrl = "";
            String jdbcUser = System.getenv("dts_jdbc_user_name");
            if(StringTools.isEmpty(jdbcUser)) jdbcUser = "";
            // The variable's value is copied as given into encrypt_jdbc_password, and no
            // encryption or decoding happens here.
            String jdbcPassword = System.getenv("dts_encrypt_jdbc_password");
            if(StringTools.isEmpty(jdbcPassword)) jdbcPassword = "";
            String webSchema = System.getenv("dts_web_schema");
            if(StringTools.isEmpty(webSchema)) webSchema = "";
            String tableSpace = System.getenv("dts_table_space");
            if(StringTools.isEmpty(tableSpace)) tableSpace = "";
            props.setProperty("db_type", dbType);
            props.setProperty("driver_class_name", driverName);
            props.setProperty("validation_query", validationQuery);
            props.setProperty("jdbc_url", jdbcUrl);
            props.setProperty("jdbc_user_name", jdbcUser);
            props.setProperty("encrypt_jdbc_password", jdbcPassword);
            props.setProperty("web_schema", webSchema);
            props.setProperty("table_space", tableSpace);

            out = new FileOutputStream(path);
            props.store(out, fileName);
            out.flush();
            fin.close();
            out.close();
        }catch(Exception e){
            logger.error("docker模式下重写jdbc.properties配置文件时出现错误：" + e);
        }finally{
            if(null != fin){
                try{
                    fin.close();
                }catch(IOException e){
                    logger.error("docker模式下文件输入流关闭异常：", e);
                }
            }
            if(null != out){
                try{
                    out.close();
                }catch(IOException e){
                    logger.error("docker模式下文件输出流关闭异常：", e);
                }
            }
        }
    }

    /**
     * Does the same for redis.properties, setting eight keys under the redis. prefix: the pool
     * limits, host, port, database index, auth and password, all taken from dts_redis_ variables.
     */
    private void initRedisProperties(String path, String fileName){
        Properties props = new Properties();
        FileInputStream fin = null;
        FileOutputStream out = null;
        try{
            fin = new FileInputStream(path);
            props.load(fin);

            String maxTotalPool = System.getenv("dts_redis_pool_maxTotal");
            // Numeric settings such as the port and pool sizes are also stored as strings, and an
            // unset variable gives an empty value instead of keeping the number already in the
            // file.
            if(StringTools.isEmpty(maxTotalPool)) maxTotalPool = "";
            String maxIdlePool = System.getenv("dts_redis_pool_maxIdle");
            if(StringTools.isEmpty(maxIdlePool)) maxIdlePool = "";
            String maxWaitMillisPool = System.getenv("dts_redis_pool_maxWaitMillis");
            if(StringTools.isEmpty(maxWaitMillisPool)) maxWaitMillisPool = "";
            String redisIp = System.getenv("dts_redis_ip");
            if(StringTools.isEmpty(redisIp)) redisIp = "";
            String redisPort = System.getenv("dts_redis_port");
            if(StringTools.isEmpty(redisPort)) redisPort = "";
            String redisDataBase = System.getenv("dts_redis_database");
            if(StringTools.isEmpty(redisDataBase)) redisDataBase = "";
            String redisAuth = System.getenv("dts_redis_auth");
            if(StringTools.isEmpty(redisAuth)) redisAuth = "";
            String redisPassword = System.getenv("dts_redis_password");
            if(StringTools.isEmpty(redisPassword)) redisPassword = "";

            props.setProperty("redis.pool.maxTotal", maxTotalPool);
            props.setProperty("redis.pool.maxIdle", maxIdlePool);
            props.setProperty("redis.pool.maxWaitMillis", maxWaitMillisPool);
            props.setProperty("redis.ip", redisIp);
            props.setProperty("redis.port", redisPort);
            props.setProperty("redis.database", redisDataBase);
            props.setProperty("redis.auth", redisAuth);
            props.setProperty("redis.password", redisPassword);

            out = new FileOutputStream(path);
            props.store(out, fileName);
            out.flush();
            fin.close();
            out.close();
        }catch(Exception e){
            // This is the constructor's last step, so an error here is logged and the constructor
            // simply returns, with nothing thrown to the caller.
            logger.error("docker模式下重写redis.properties配置文件出现错误：" + e);
        }finally{
            if(null != fin){
                try{
                    fin.close();
                }catch(IOException e){
                    logger.error("docker模式下文件输入流关闭异常：", e);
                }
            }
            if(null != out){
                try{
                    out.close();
                }catch(IOException e){
                    logger.error("docker模式下文件输出流关闭异常：", e);
                }
            }
        }
    }

}
