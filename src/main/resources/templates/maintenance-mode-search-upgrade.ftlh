<!DOCTYPE html>
<html>
<head><title>Search indexes</title></head>
<body>
<h1>Search indexes</h1>
<#include "_messages.ftlh">
<#if result??>
<p>Search status: ${result.status}<#if result.errorMessage??> (${result.errorMessage})</#if></p>
</#if>
<form method="post" action="/maintenance-mode-search-upgrade">
  <p><button type="submit">Create the indexes</button></p>
</form>
</body>
</html>
