/*
 * Classifies requests and checks module rights against URL tables that are loaded through MyBatis
 * when the singleton is first obtained. checkRequestSkipFlag strips the context path and looks the
 * URL up in an exception table. For other URLs it takes the last path segment as the module code,
 * stores it on the request, records a visit and, when InitParamUtil enables it, pushes the visit
 * asynchronously through Axis2. judgeUserRight then matches the session's rights against the
 * URL-to-module table. Refreshes replace the static maps wholesale, and lock guards singleton
 * creation, refreshes and the shared Axis2 context.
 */
package org.bi.webbace.util;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.client.async.AxisCallback;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.axis2.context.MessageContext;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bi.bace.LabelBean;
import org.bi.bace.MapBean;
import org.bi.util.DateUtil;
import org.bi.util.StringTools;
import org.bi.webbace.bean.ManageSessionBean;
import org.bi.webbace.bean.UserSessionBean;
import org.bi.webbace.bean.VisitLoggerBean;
import org.bi.webbace.util.mybatis.MybatisDao;

/**
 * 对请求的URL进行统计分析，并检查请求是否有需要进行跳过检查Session有效性的请求
 *
 */
public class RequestUrlUtil {

	/**
	 * Keys are request paths without the context path. A mapValue of "1" means check the session
	 * only; any other value means skip the checks.
	 */
	private static Map<String, MapBean> noValidUrlMap = new HashMap<String, MapBean>();
	
	/**
	 * Maps a request path to the module codes that grant access to it. Only the inner keys matter;
	 * their values are always null.
	 */
	private static Map<String, Map<String,String>> funcUrlMap = new HashMap<String, Map<String,String>>();
	
	/**
	 * Maps a module code to its system ID. When a module appears in several rows, the last row
	 * read wins.
	 */
	private static Map<String, String> funcSysMap = new HashMap<String, String>();
	
	/**
	 * Keyed by the mapKey column and loaded only at singleton creation. addLog reads it for a
	 * module's display name.
	 */
	private static Map<String, MapBean> funcId2funcNameMap = new HashMap<String, MapBean>();
	
	private static RequestUrlUtil urlUtil=null;
	
	/** 不检查任何请求的标志 */
	public static final int SKIP_URL=0;
	/** 只检查登录请求的标志 */
	public static final int CHECK_SESSION_URL=1;
	/** 检查所有请求的标志 */
	public static final int CHECK_ALL_URL=2;
	
	public static final String PLATFORM_URL="P";
	
	public static final String MANAGE_URL="M";
	
	public static Object lock=new Object();
	
	/** 日志推送共用的Axis2配置上下文（每个上下文带有自己的线程池，不能每次请求新建） */
	private static ConfigurationContext logConfigContext=null;
    private  Logger logger=LogManager.getLogger(this.getClass());
    
    private RequestUrlUtil(){
    	
    }
	/**
	 * 存放需要检查模块权限的URL与模块编码的映射
	 * 
	 */
	private static void setFuncUrlMap(Map<String, Map<String,String>> newFuncUrlMap){
		// Locks the map being replaced, then points the field at a map that was fully built
		// beforehand, so a refresh never exposes a half-filled table.
		synchronized(funcUrlMap){
			funcUrlMap=newFuncUrlMap;
		}
	}
	
	private static void setFuncSysMap(Map<String, String> newFuncSysMap){
		synchronized(funcSysMap){
			funcSysMap=newFuncSysMap;
		}
	}
	
	private static void setNoValidUrlMap(Map<String, MapBean> newNoValidUrlMap){
		synchronized(noValidUrlMap){
			noValidUrlMap=newNoValidUrlMap;
		}
	}
	
	private void setfuncId2funcNameMap(){
		
		funcId2funcNameMap = MybatisDao.getDAO().selectMap("WebMapper.queryFuncId2funcNameMap", "mapKey");

	}
	
	private void refreshFuncUrlMap(){
		Map<String, Map<String,String>> checkUrlMap= new HashMap<String, Map<String,String>>();
		Map<String,String> funcSysMap=  new HashMap<String,String>();
		List<LabelBean>  funcUrlList=MybatisDao.getDAO().selectList("WebMapper.queryFuncCheckUrl");
		for(int i=0;i<funcUrlList.size();i++){
			LabelBean labelBean=funcUrlList.get(i);
			String checkUrl=labelBean.getLabelCode();
			String urlFuncId=labelBean.getLabelName();
			String urlSysId=labelBean.getParentCode();
			// Rows (/a/b, F1, S1) and (/a/b, F2, S1) give funcUrlMap {/a/b: {F1, F2}} and
			// funcSysMap {F1: S1, F2: S1}. A repeated URL reuses its existing set.
			Map<String,String> urlMap=checkUrlMap.get(checkUrl);
			if(null==urlMap){
				urlMap=new HashMap<String,String>();
			}
			urlMap.put(urlFuncId, null);
			checkUrlMap.put(checkUrl, urlMap);
			funcSysMap.put(urlFuncId, urlSysId);
		}
		setFuncUrlMap(checkUrlMap);
		setFuncSysMap(funcSysMap);
	}
	
	private void refreshNoValidUrlMap(){
		Map<String, MapBean> noValidUrlMap = MybatisDao.getDAO().selectMap("WebMapper.queryNoValidUrl", "mapKey");
		setNoValidUrlMap(noValidUrlMap);
	}
	
	/**
	 * 获取单例对象，首次调用时加载URL映射数据
	 * 
	 */
	public static RequestUrlUtil getIntance(){		
		synchronized(lock){
			if(null==urlUtil)
			{
				urlUtil=new RequestUrlUtil();
				urlUtil.refreshNoValidUrlMap();
				urlUtil.refreshFuncUrlMap();
				urlUtil.setfuncId2funcNameMap();
			}
		}
		return urlUtil;
	}
	
	/**
	 * 检查请求的路径信息（URL）的标志，如果标志位0则跳过检查session直接访问，如果标志位1则只检查Session，如果是2则要检查权限
	 * 
	 */
	public int checkRequestSkipFlag(HttpServletRequest request)throws Exception {	
		int checkFlag=CHECK_ALL_URL;
		String ipAddress = request.getHeader("x-forwarded-for"); //获取访问URL的IP地址
		if(null==ipAddress) ipAddress = request.getRemoteAddr();
		String url = request.getRequestURI(); // 获取当前请求的相对URL
		
		// With context /app, the URI /app/manage/user/F001 becomes /manage/user/F001.
		url = url.substring(request.getContextPath().length()); // 去除上下文路径（ContextPath）

		// Image requests, matched case-insensitively, need only a session and skip module parsing
		// and visit logging.
		if(url.toLowerCase().endsWith(".png") || url.toLowerCase().endsWith(".jpg")){
			checkFlag=CHECK_SESSION_URL;
		}else{
			if (noValidUrlMap.containsKey(url)) {		
				if("1".equals(noValidUrlMap.get(url).getMapValue())){
					checkFlag=CHECK_SESSION_URL;
				}else{
					checkFlag=SKIP_URL;
				}		
			} else {
				int index = url.lastIndexOf("/"); // 查找URL 中结束路径（即URL 最后一个"/"，不包括请求的参数）
				String funcId = null;
				// A URL whose only slash is the leading one, such as /login, gives index 0 and
				// reaches the exception below unless the exception table matched its full path
				// above.
				if (index > 0) {
					// /manage/user/f001 gives module code F001 and parent path /manage/user, and
					// the parent path is then checked against the exception table.
					funcId = url.substring(index + 1).toUpperCase(); // URL最后一段（转为大写）作为模块编码
					url =url.substring(0, index);
					logger.info("IP为"+ipAddress +"的用户当前请求访问的URL为："+url+"，模块编码为："+funcId);
					if (noValidUrlMap.containsKey(url)) {		
						if("1".equals(noValidUrlMap.get(url).getMapValue())){
							checkFlag=CHECK_SESSION_URL;
						}else{
							checkFlag=SKIP_URL;
						}
					}
					// judgeUserRight reads this attribute when the request carries no funcId
					// parameter.
					request.setAttribute("funcId", funcId);
					//记录用户访问历史
					JSONObject paramMap=ConcurrentVisit.getIntance().getRequestParam(request);	
					VisitLoggerBean logBean=new VisitLoggerBean();
					logBean.setFuncId(funcId);
					UserSessionBean userSessBean=SessionInfoUtil.getUserSessBean(request.getSession());
					// Without a user session, the user ID comes from the userID request parameter
					// and the name is left empty.
					if(null==userSessBean){
						logBean.setUserID(paramMap.getString("userID"));
						logBean.setUserName("");
					}
					else{
						logBean.setUserName(userSessBean.getUserName());
						logBean.setUserID(userSessBean.getUserID());
					}
					logBean.setVisitUrl(url);
					logBean.setVisitParam(paramMap.toJSONString());
					logBean.setIpAddress(ipAddress);
					logBean.setBrowserInfo(request.getHeader("User-agent"));
					// Visits with no user ID are not stored locally, but they can still be pushed
					// below.
					if(StringTools.isNotEmpty(logBean.getUserID())){
						VisitLoggerUtil.getIntance().recordVisitLog(logBean);
					}
					if("1".equals(InitParamUtil.IS_LOG_PUSH_ON)){
						addLog(logBean);
					}
				} else {
					throw new Exception("The param of funcId is empty!");
				}
			}
			
		}
		return checkFlag;
	}
	
	public void addLog(VisitLoggerBean logBean){

		// The display name falls back to the raw module code. The lower-case lookup runs second,
		// so its hit overrides an upper-case one. getFuncId must be non-null, because these
		// lookups run outside the try block.
		String funcName=logBean.getFuncId();
		if(funcId2funcNameMap.get(logBean.getFuncId().toUpperCase())!=null){
			funcName=funcId2funcNameMap.get(logBean.getFuncId().toUpperCase()).getMapValue();
		}
		if(funcId2funcNameMap.get(logBean.getFuncId().toLowerCase())!=null){
			funcName=funcId2funcNameMap.get(logBean.getFuncId().toLowerCase()).getMapValue();
		}

		
		try {  
			
		   synchronized(lock){
			   if(null==logConfigContext) logConfigContext=ConfigurationContextFactory.createConfigurationContextFromFileSystem(null, null);
		   }
		   ServiceClient client = new ServiceClient(logConfigContext, null);  
		   Options options = client.getOptions();  
		   options.setTimeOutInMilliSeconds(100000);  
		   // The address, namespace and method name all come from InitParamUtil, so its
		   // constructor must have run before the first push.
		   EndpointReference targetEPR = new EndpointReference(InitParamUtil.LOG_SERVICE_ADDRESS);
		   options.setTo(targetEPR);  
	
		   //创建OMFactory对象  
		   OMFactory fac = OMAbstractFactory.getOMFactory();  
		   // 创建OMNamesapce对象  
		   OMNamespace oMNamespace = fac.createOMNamespace(InitParamUtil.LOG_SERVICE_NAMESPACE, "");  
		   OMElement method = fac.createOMElement(InitParamUtil.LOG_SERVICE_METHOD, oMNamespace);  
		  				  

		   // 指定方法的参数  
		   //=======================入参====================
		   OMElement log = fac.createOMElement(new QName("log"));
		   OMElement userId = fac.createOMElement(new QName("userId"));
		   	userId.setText(logBean.getUserID());
		   OMElement clientIp = fac.createOMElement(new QName("clientIp"));
		    	clientIp.setText(logBean.getIpAddress());
		   OMElement operType = fac.createOMElement(new QName("operType"));
		   	operType.setText("5");
		   OMElement appName = fac.createOMElement(new QName("appName"));
		   	appName.setText("DTS");
		   OMElement moduleName = fac.createOMElement(new QName("moduleName"));
		   	 moduleName.setText(funcName);
		   OMElement pageUrl = fac.createOMElement(new QName("pageUrl"));
		     pageUrl.setText(logBean.getVisitUrl());
		   OMElement operTime = fac.createOMElement(new QName("operTime"));
		   	operTime.setText(DateUtil.getToday("yyyy-MM-dd HH:mm:ss"));
		   OMElement operDetail = fac.createOMElement(new QName("operDetail"));
		   	operDetail.setText("用户:"+logBean.getUserName()+"("+logBean.getUserID()+")"+
		   			"在["+funcName+"]模块下进行操作，提交参数："+logBean.getVisitParam());
		   
		   log.addChild(appName);
		   log.addChild(clientIp);
		   log.addChild(moduleName);
		   log.addChild(operDetail);
		   log.addChild(operTime);
		   log.addChild(operType);
		   log.addChild(pageUrl);
		   log.addChild(userId);
		   method.addChild(log);
		   

		   // 异步调用服务，忽略返回结果  
		   client.sendReceiveNonBlocking(method, new AxisCallback() {  
		    @Override  
		    public void onMessage(MessageContext messageContext) {  
		    }  
		   
		 @Override  
		    public void onError(Exception exception) {  
		   }  
		    @Override  
		    public void onComplete() {      
		    	try { client.cleanupTransport(); client.cleanup(); } catch (Exception e) { } // 异步调用完成前保持client可达，完成后释放传输及client在共用配置中的匿名服务
		    } 
		    @Override
		    public void onFault(MessageContext messagecontext) {  
		    }
		   });  
		  } catch (Exception e) {  
		  }  
	}
	
	/**
	 * 判断用户是否有权限访问指定URL对应的资源
	 * 
	 */
	public boolean judgeUserRight(HttpServletRequest request, String urlType) throws Exception{
		boolean haveRight=false;
		// An explicit funcId parameter wins; otherwise the module code stored by
		// checkRequestSkipFlag is used.
		String funcId=request.getParameter("funcId");// 获得页面传过来的参数funcid
		if(StringTools.isEmpty(funcId)){
			funcId=(String) request.getAttribute("funcId");
		}
		boolean checkFlag = false;
		String userID = null;
		Map<String, Map<String,String>> funcRightMap=null;
		// For "M" the manage session bean is used, otherwise the user session bean. The chosen
		// bean must exist, because it is dereferenced directly.
		if(RequestUrlUtil.MANAGE_URL.equals(urlType)){
			ManageSessionBean manageSessBean=SessionInfoUtil.getManageSessBean(request.getSession());
			funcRightMap=manageSessBean.getFuncRightMap();//获得当前用户的所有菜单功能权限模块
			userID = manageSessBean.getUserID();
		}else{
			UserSessionBean userSessBean=SessionInfoUtil.getUserSessBean(request.getSession());
			funcRightMap=userSessBean.getFuncRightMap();//获得当前用户的所有菜单功能权限模块
			userID = userSessBean.getUserID();
		}
		//判定用户是否拥有该功能模块的权限

		Map<String,String> rightMap=funcRightMap.get(funcId);
		//当前菜单功能是否可见可访问
		if(null!=rightMap && "1".equals(rightMap.get("VIEW"))){
			checkFlag=true;
			request.setAttribute("rightMap", rightMap);//用户在当前功能模块下的操作权限
		}
		
		//判断资源请求路径的可访问性
		String url = request.getRequestURI(); //获取当前请求的相对URL
		// /app/manage/user/F001 with context /app gives /manage/user, the same parent path used as
		// a key in funcUrlMap.
		url = url.substring(request.getContextPath().length(), url.lastIndexOf("/")); //查找URL中结束路径（即URL最后"/"，不包括请求参数）
		
		if(checkFlag){
			// Access needs only some module mapped to this path that the user holds, not
			// necessarily funcId itself. For example, funcId F001 with VIEW "1", /manage/user
			// mapped to {F002}, and a user holding F002 returns true. An unmapped path returns
			// false.
			Map<String,String> funcIdMap=funcUrlMap.get(url);//指定URL对应的模块
			if(null!=funcIdMap){
				Iterator<String> it=funcIdMap.keySet().iterator();
				String key;
				while(it.hasNext()){
					key=it.next();
					if(funcRightMap.containsKey(key)){
						haveRight=true;
						break;
					}
				}
			}
		}
		if(!haveRight){
			logger.error("用户["+userID+"]没有功能模块["+funcId+"]下URL："+url+"的访问权限");
		}
		return haveRight;
	}	


	/***
	 * 判断当前URL路径是来自管理系统还是平台系统，如果是来自管理系统，则返回字符"M"
	 */
	public String judgeRequestType(HttpServletRequest request)
	{
		String url = request.getRequestURI();					//获取当前请求的相对URL
		url = url.substring(request.getContextPath().length()); //去除上下文路径（ContextPath）
		// /manage/user/list gives "M"; /manage without a trailing slash, like every other path,
		// gives "P".
		if(url.startsWith("/manage/"))
		{
			return MANAGE_URL;
		}
		return PLATFORM_URL;
	}
	
	
	/**
	 * 根据模块编码增加指定的URL对应的检查模块权限的MAP数据
	 * 
	 */
	public void addFuncUrlMap(String funcId)
	{	
		// Merges one module's rows into the live map in place instead of rebuilding it. An
		// existing set for a path gains the new code, and funcSysMap is not updated.
		List<LabelBean> funcUrlList=MybatisDao.getDAO().selectList("WebMapper.queryFuncCheckUrl",funcId);
		for(int i=0;i<funcUrlList.size();i++){
			LabelBean labelBean=funcUrlList.get(i);
			String checkUrl=labelBean.getLabelCode();
			String urlFuncId=labelBean.getLabelName();
			Map<String,String> urlMap=funcUrlMap.get(checkUrl);
			if(null==urlMap)
			{
				urlMap=new HashMap<String,String>();
			
			}
			urlMap.put(urlFuncId, null);
			synchronized(funcUrlMap){
				funcUrlMap.put(checkUrl, urlMap);
			}
		}		
	}
	/**
	 * 调整需要实时检查资源权限的URL的模块参数映射数据
	 * 
	 */
	public void refreshValidateUrlMap()
	{
		// Reloads the exception table and both URL-to-module tables but not funcId2funcNameMap.
		// Before the first getIntance call it does nothing.
		synchronized(lock){
			if(null!=urlUtil){
				urlUtil.refreshNoValidUrlMap();
				urlUtil.refreshFuncUrlMap();
			}
		}
	}
	
}
