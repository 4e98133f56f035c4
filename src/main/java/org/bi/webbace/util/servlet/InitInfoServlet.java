/*
 * Fills InitParamUtil's static path fields and the servlet-context attributes that pages read,
 * then initializes ClassUtil. The context path and the trimmed real path are set first. DockerUtil
 * runs only when the environment variable dts_docker is non-empty. InitParamUtil is then
 * constructed from the real path and the "config" init parameter. RES_PATH, RUN_MODE, COMPANY and
 * PUBLISH_TYPE are copied after that construction. Any exception is logged, and super.init() still
 * runs.
 */
package org.bi.webbace.util.servlet;

import java.io.File;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bi.util.StringTools;
import org.bi.util.UniqueCodeUtil;
import org.bi.webbace.util.ClassUtil;
import org.bi.webbace.util.DockerUtil;
import org.bi.webbace.util.InitParamUtil;

/**
 * <p>初始化信息servlet</p>
 */
public class InitInfoServlet extends HttpServlet {
	
	private static final long serialVersionUID = 1L;
	
	private Logger logger = LogManager.getLogger(this.getClass());
	
	/**
	 * <p>初始化不变参数</p>
	 * @throws ServletException
	 */
	@Override
	public void init() throws ServletException {
		try {
			String webpath = getServletContext().getContextPath();
			InitParamUtil.WEB_PATH = webpath;
			ServletConfig config = getServletConfig();
			String sWebPath = config.getServletContext().getRealPath("/");
			// Same trailing-separator trim as in the Redis setup, so stored paths never end in a
			// separator.
			if (sWebPath.endsWith(File.separator)) {
				sWebPath = sWebPath.substring(0, sWebPath.length() - 1);
			}
			InitParamUtil.REAL_WEB_PATH = sWebPath;
			String sParamPath = getInitParameter("config");
			
			String docker = System.getenv("dts_docker");			
			if(StringTools.isNotEmpty(docker)) {
				// Only its constructor's effects matter, since the instance is not kept. It runs
				// before InitParamUtil is built.
				new DockerUtil(sWebPath);
			}			
			new InitParamUtil(sWebPath, sParamPath);

			getServletContext().setAttribute("webpath", webpath);
			getServletContext().setAttribute("author", "Acme Team");
			// 随机版本号，用于静态资源防缓存
			String js_version = UniqueCodeUtil.getRandomUUID().substring(0, 8);
			getServletContext().setAttribute("css_version","?v="+js_version);
			getServletContext().setAttribute("js_version", "?v="+js_version);
			getServletContext().setAttribute("keywords", "大数据,BI,报表");
			getServletContext().setAttribute("description", "Acme最牛叉最智能的大数据分析工具");
			// These are read after the InitParamUtil constructor at 184, so they carry its loaded
			// values.
			getServletContext().setAttribute("resPath", InitParamUtil.RES_PATH);
			getServletContext().setAttribute("runMode", InitParamUtil.RUN_MODE);
			getServletContext().setAttribute("company", InitParamUtil.COMPANY);
			getServletContext().setAttribute("publishType", InitParamUtil.PUBLISH_TYPE);
			logger.info("初始化classloader文件开始");			
			ClassUtil.initStatic();	
			logger.info("初始化classloader文件结束");	
		} catch (Exception e) {
			logger.error("初始化Servlet时出现错误：",e);
		}
		super.init();
	}
}
