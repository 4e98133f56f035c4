<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>重新登录</title></head>
<body>
<p>${ex}</p>
<p><a href="${pageContext.request.contextPath}/platform/login/page">重新登录</a></p>
</body>
</html>
