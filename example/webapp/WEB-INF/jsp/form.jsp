<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="ws" uri="http://elrolix.com/webservices/tags" %>
<html><body>
<form method="get" action="${pageContext.request.contextPath}/app/form">
<table><ws:gui service="${service}" workspace="${workspace}" requiredClass="required" input-width="30"/></table>
<input type="submit" value="Update"/>
</form>
<form method="post" action="${pageContext.request.contextPath}/login/end"><input type="submit" value="Log out"/></form>
</body></html>
