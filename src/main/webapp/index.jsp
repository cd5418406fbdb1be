<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector,javazoom.download.util.FileInfo" %>
<jsp:useBean id="downloadBean" class="javazoom.download.DownloadBean" scope="page"/>
<%
    // An ID of its own: the folder is registered and listed at the first visit.
    downloadBean.registerFolderConfig("page", "Download root", application.getRealPath("/WEB-INF/downloadroot"), null);
    downloadBean.setVirtualPath(request.getContextPath() + "/download");
    Vector files = downloadBean.getConfig().listFiles();
%>
<html>
<head><title><%= downloadBean.getConfig().getDescription() %></title></head>
<body>
<h1><%= downloadBean.getConfig().getDescription() %></h1>
<ul>
<% for (int i = 0; i < files.size(); i++) {
       String name = ((FileInfo) files.elementAt(i)).getUrlMapping(); %>
    <li><a href="<%= downloadBean.getDownloadLink(name) %>"><%= name %></a> (<%= downloadBean.getTotalDownload(name) %> downloads)</li>
<% } %>
</ul>
</body>
</html>
