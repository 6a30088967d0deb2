<%@ taglib prefix="cj" uri="http://cj.com/text/perspective" %>
<html><body>
<cj:perspective fontSize="200" css="color:navy;" link="index.jsp">
Each line
of this text
sits further
away
</cj:perspective>
<cj:perspective cond="false">
<p>With cond="false" this body is written unchanged.</p>
</cj:perspective>
</body></html>
