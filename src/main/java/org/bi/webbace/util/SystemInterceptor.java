/*
 * Spring MVC interceptor that admits a request only with a valid session and, for
 * permission-checked URLs, only with the user's access right. preHandle registers the request with
 * ConcurrentVisit before any check and removes it on every path that returns false.
 * afterCompletion removes it for requests that went through. The check state from RequestUrlUtil
 * decides the path: skip URLs pass at once; otherwise the URL type picks the management or the
 * user session bean from SessionInfoUtil, whose replaced-login detection sets the kickFlag read
 * here. Rejections answer JSON or XMLHttpRequest calls with a text or HTML fragment, and forward
 * page requests to a JSP.
 */
package org.bi.webbace.util;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bi.util.StringTools;
import org.bi.webbace.bean.ManageSessionBean;
import org.bi.webbace.bean.UserSessionBean;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * 系统拦截器
 */
public class SystemInterceptor extends HandlerInterceptorAdapter {

	private Logger logger = LogManager.getLogger(this.getClass());

	/**
	 * 请求完成后调用
	 */
	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex)
			throws Exception {
		// Spring calls afterCompletion only when preHandle returned true, so requests rejected
		// there are removed from ConcurrentVisit inside preHandle itself.
		ConcurrentVisit.getIntance().removeRequest(request);
		super.afterCompletion(request, response, handler, ex);
	}

	/**
	 * 请求处理后调用
	 */
	@Override
	public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler,
			ModelAndView modelAndView) throws Exception {
		if (null != modelAndView) {
			String viewname = "";
			try {
				// If reading the view name throws, the error is logged and the view is reported as
				// an empty name.
				viewname = modelAndView.getViewName();
			} catch (Exception e) {
				logger.error("error:", e);
			}
			logger.info("跳转的视图为: " + viewname);
		}
		super.postHandle(request, response, handler, modelAndView);
	}

	/**
	 * 请求开始之前进行的处理
	 */
	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		// Set on every request, including skipped ones, before any check can return.
		request.setAttribute("LOGO_URL", InitParamUtil.LOGO_URL);

		if(StringTools.isNotEmpty(request.getParameter("pjax"))){
			request.setAttribute("pjax", "1");
		}
		
		/********************** 后台权限验证********************/
		RequestUrlUtil urlUtil = RequestUrlUtil.getIntance();
		int checkState = urlUtil.checkRequestSkipFlag(request);
		// Registered before the skip check, so every exit path must be matched by a removeRequest.
		ConcurrentVisit.getIntance().addRequest(request);
		// 无需验证的请求直接放行
		if (checkState == RequestUrlUtil.SKIP_URL) {
			return super.preHandle(request, response, handler);
		}

		// 判断 Session是否有效的标志
		boolean existFlag = false;

		// Any URL type other than MANAGE_URL is checked against the user session bean.
		String urlType = urlUtil.judgeRequestType(request);

		// 用户管理
		if (RequestUrlUtil.MANAGE_URL.equals(urlType)) {
			// This overload can return null for a session that still holds a bean, when a newer
			// login replaced it.
			ManageSessionBean manageSessBean = SessionInfoUtil.getManageSessBean(request);
			if (null != manageSessBean) {
				existFlag = true;
			}
		} else {
			UserSessionBean userSessBean = SessionInfoUtil.getUserSessBean(request);
			if (null != userSessBean) {
				existFlag = true;
			}
		}

		// 判断 Session是否有效
		if (!existFlag) {
			logger.info("访问用户的Session信息不存在。");
			// "1" only when SessionInfoUtil has just found a replaced login during this request;
			// otherwise it is null and the timeout messages are used.
			String kickFlag = (String)request.getAttribute("kickFlag");
			// 异步请求直接输出提示，页面请求跳转到重新登录页
			if ((request.getHeader("accept") != null && request.getHeader("accept").indexOf("application/json") > -1) || (request.getHeader("X-Requested-With") != null && request.getHeader("X-Requested-With").indexOf("XMLHttpRequest") > -1)) {
				String responseMsg = "1".equals(kickFlag)?"OtherLogin":"NoSession";
				if(StringTools.isNotEmpty(request.getParameter("pjax"))){
					responseMsg = "<div style='position: absolute; left: 50%; margin-top: 40px; width: 600px; height: 600px; margin-left:-270px;'>";
					responseMsg += "<div style='width: 600px; height: 120px; line-height: 50px; text-align: center; color: #4F4F4F; font-size: 22px; font-weight: bolder;'>";
					if("1".equals(kickFlag)){
						responseMsg += "系统检测到您的账号在其它地方登录！<a href='"+InitParamUtil.WEB_PATH+"/platform/login/page'>重新登录</a><br>System to detect your account login in other places!";
					}else{
						responseMsg += "对不起，访问已超时！<a href='"+InitParamUtil.WEB_PATH+"/platform/login/page'>重新登录</a><br>Sorry, you access timeout!";
					}
					responseMsg += "</div>";
					responseMsg += "<div style='width: 600px; height: 350px; background-image: url("+InitParamUtil.RES_PATH+"/bace/img/error/timeout.png); background-repeat: no-repeat; background-position: center;'></div>";
					responseMsg += "</div>";
				}
				
				PrintWriter writer = null;
				try {
					// The content type is text/html in UTF-8 even for the bare "NoSession" and
					// "OtherLogin" strings.
					response.setHeader("Content-type", "text/html;charset=UTF-8");
					writer = response.getWriter();
					writer.write(responseMsg);
					writer.flush();
				} catch (Exception e) {
					logger.error("error:", e);
				} finally {
					if (null != writer) {
						writer.close();
					}
				}
			} else {
				// Page requests are forwarded on the server to the relogin page, with the message
				// in the request attribute ex.
				request.setAttribute("ex", "超时了，请重新登陆！");
				request.getRequestDispatcher("/relogin.jsp").forward(request, response);
			}
			// Without this line the request would stay registered, because afterCompletion does
			// not run after preHandle returns false.
			ConcurrentVisit.getIntance().removeRequest(request);
			return false;
		}

		// 判断请求权限合法性 0 跳过 1 公共请求 2 权限请求
		if (checkState != RequestUrlUtil.SKIP_URL) {
			if (checkState == RequestUrlUtil.CHECK_ALL_URL) {
				boolean existRight = urlUtil.judgeUserRight(request, urlType);
				if (!existRight) {
					if ((request.getHeader("accept") != null && request.getHeader("accept").indexOf("application/json") > -1) || (request.getHeader("X-Requested-With") != null && request.getHeader("X-Requested-With").indexOf("XMLHttpRequest") > -1)) {
						// Uses the same asynchronous detection as the session check; pjax calls
						// receive an HTML block with a 501 image, and page requests go to
						// /501.jsp.
						String responseMsg = "无权访问！";
						if(StringTools.isNotEmpty(request.getParameter("pjax"))){
							responseMsg = "<div style='position: absolute; left: 50%; margin-top: 40px; width: 767px; height: 600px; margin-left:-393px;'>";
							responseMsg += "<div style='width: 430px; height: 50px; line-height: 50px; margin-top: 170px; float: left; text-align: center; color: #4F4F4F; font-size: 28px; font-weight: bolder;'>对不起，您没有访问权限！<br>Sorry, you do not have access!</div>";
							responseMsg += "<div style='width: 337px; height: 500px; float: right; background-image: url("+InitParamUtil.RES_PATH+"/bace/img/error/501.png); background-size: 337px 500px; background-repeat: no-repeat;'></div>";
							responseMsg += "</div>";
						}
						
						PrintWriter writer = null;
						try {
							response.setHeader("Content-type", "text/html;charset=UTF-8");
							writer = response.getWriter();
							writer.write(responseMsg);
							writer.flush();
						} catch (Exception e) {
							logger.error("error:", e);
						} finally {
							if (null != writer) {
								writer.close();
							}
						}
					} else {
						request.setAttribute("ex", "您没有当前页面的访问权限！");
						request.getRequestDispatcher("/501.jsp").forward(request, response);
					}
					ConcurrentVisit.getIntance().removeRequest(request);
					return false;
				}
			}
			
			// A session attribute forceChangePwd of "1" sends every request to the password-change
			// page, except CHECK_SESSION_URL requests, which are let through.
			if("1".equals(request.getSession().getAttribute("forceChangePwd")) && checkState != RequestUrlUtil.CHECK_SESSION_URL){
				request.getRequestDispatcher("/platform/sysmanage/safety/validate/manage_user?type=1").forward(request, response);
				ConcurrentVisit.getIntance().removeRequest(request);
				return false;
			}
		}
		/********************** 后台权限验证结束********************/
		return super.preHandle(request, response, handler);
	}
}
