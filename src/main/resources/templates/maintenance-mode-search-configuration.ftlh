<!DOCTYPE html>
<html>
<head><title>Search configuration</title></head>
<body>
<h1>Search configuration</h1>
<#include "_messages.ftlh">
<form method="post" action="/maintenance-mode-search-configuration">
  <p><label>Search servers <input name="search.servers" value="${search.servers!}" size="60"></label></p>
  <p>Separate several servers with commas, for example http://localhost:9200.</p>
  <p><button type="submit">Submit</button></p>
</form>
</body>
</html>
