/*
 * Tracks in-flight HTTP requests in one static table keyed by the request object's hash code, so
 * the live count is the table size. addRequest records the time, client address, URI, user agent
 * and parameters. removeRequest drops the entry when the request ends. getRequestParam returns the
 * stored parameters for a registered request and otherwise builds them from the request, so all
 * three methods share the one table.
 */
package org.bi.webbace.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.bi.util.DateUtil;
import org.bi.webbace.bean.ConcurrentBean;

public class ConcurrentVisit {

    private static ConcurrentVisit util = null;

    /**
     * Hashtable synchronizes each single get, put and remove, and an entry stays until
     * removeRequest is called with the same request.
     */
    private static Hashtable<Long, ConcurrentBean> concurrentMap = new Hashtable<Long, ConcurrentBean>();

    private ConcurrentVisit(){

    }

    public static ConcurrentVisit getIntance(){
        if(null == util){
            util = new ConcurrentVisit();
        }
        return util;
    }

    public int getConcurrentNum(){
        return concurrentMap.size();
    }

    public void addRequest(HttpServletRequest request){
        long requestId = request.hashCode();
        String url = request.getRequestURI();
        JSONObject paramMap = getRequestParam(request);
        // The raw x-forwarded-for header is stored unchanged, and the socket address is used only
        // when that header is absent.
        String ipAddress = request.getHeader("x-forwarded-for");
        if(null == ipAddress){
            ipAddress = request.getRemoteAddr();
        }
        String browserInfo = request.getHeader("User-agent");
        ConcurrentBean oBean = new ConcurrentBean();
        oBean.setVisitTime(DateUtil.getToday("yyyy-MM-dd HH:mm:ss"));
        oBean.setVisitIp(ipAddress);
        oBean.setVisitUrl(url);
        oBean.setBrowserInfo(browserInfo);
        oBean.setVisitParam(paramMap);
        concurrentMap.put(requestId, oBean);
    }

    public void removeRequest(HttpServletRequest request){
        long requestId = request.hashCode();
        concurrentMap.remove(requestId);
    }

    public JSONObject getRequestParam(HttpServletRequest request){
        long requestId = request.hashCode();
        // A request that is already registered gets back the same JSONObject that addRequest
        // stored, not a newly built one.
        ConcurrentBean oBean = concurrentMap.get(requestId);
        if(null != oBean){
            return oBean.getVisitParam();
        }
        JSONObject paramMap = new JSONObject();
        Enumeration nameSet = request.getParameterNames();
        Map paramReq = request.getParameterMap();
        while(nameSet.hasMoreElements()){
            String key = nameSet.nextElement().toString();
            Object[] value = (Object[])paramReq.get(key);
            // A parameter with a single value becomes a string, and a repeated parameter becomes a
            // JSON array of strings.
            if(value.length <= 1){
                paramMap.put(key, value[0].toString());
            }else{
                JSONArray paramArray = new JSONArray();
                for(int i = 0; i < value.length; i++){
                    paramArray.add(value[i].toString());
                }
                paramMap.put(key, paramArray);
            }
        }
        String refererVal = request.getHeader("Referer");
        if(!paramMap.containsKey("pageNameTag") && null != refererVal){

            int locStart = refererVal.lastIndexOf("/") + 1;
            int locEnd = refererVal.indexOf("?");
            if(locEnd < 0) locEnd = refererVal.length();
            if(locStart > -1 && locEnd > 0 && locEnd > locStart){
                paramMap.put("pageNameTag", refererVal.substring(locStart, locEnd));
            }
        }
        return paramMap;
    }

}
