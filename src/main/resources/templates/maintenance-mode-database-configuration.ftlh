<!DOCTYPE html>
<html>
<head><title>Database configuration</title></head>
<body>
<h1>Database configuration</h1>
<#include "_messages.ftlh">
<p>The settings are written to ${database.configurationFile!}.</p>
<form method="post" action="/maintenance-mode-database-configuration">
  <p><label>Database <select name="database.dbType">
    <option value="postgresql"<#if (database.dbType!"") == "postgresql"> selected</#if>>PostgreSQL</option>
    <option value="mysql"<#if (database.dbType!"") == "mysql"> selected</#if>>MySQL</option>
  </select></label></p>
  <p><label>Host <input name="database.host" value="${database.host!}"></label></p>
  <p><label>Port <input name="database.port" value="${(database.port?c)!}"></label></p>
  <p><label>Database name <input name="database.database" value="${database.database!}"></label></p>
  <p><label>Username <input name="database.username" value="${database.username!}"></label></p>
  <p><label>Password <input name="database.password" value="${database.password!}"></label></p>
  <p><label><input type="checkbox" name="database.ssl" value="true"<#if database.ssl> checked</#if>> Use SSL</label></p>
  <p>A superuser creates the database, its user and the schema.</p>
  <p><label>Superuser <input name="rootUsername" value="${rootUsername!}"></label></p>
  <p><label>Superuser password <input type="password" name="rootPassword"></label></p>
  <p><button type="submit">Submit</button></p>
</form>
</body>
</html>
