<%@ page contentType="text/html;charset=UTF-8" %>
<html><body><p>placeholder ${service.name}</p></body></html>
