<#assign running = !failure && (singleton.futures["MaintenanceModeUpgradeActionFuture"])??>
<!DOCTYPE html>
<html>
<head>
<title>Database upgrade</title>
<#if running><meta http-equiv="refresh" content="2; url=/maintenance-mode-upgrade"></#if>
</head>
<body>
<h1>Database upgrade</h1>
<#include "_messages.ftlh">
<#if failure>
<p>The upgrade failed.</p>
<#elseif running>
<p>The upgrade is running.</p>
<#else>
<p>The database schema is out of date.</p>
<form method="post" action="/maintenance-mode-upgrade">
  <p><button type="submit">Upgrade</button></p>
</form>
</#if>
</body>
</html>
