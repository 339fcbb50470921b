<!DOCTYPE html>
<html>
<head><title>Silent configuration failed</title></head>
<body>
<h1>Silent configuration failed</h1>
<p>The application could not configure itself; the log tells why.</p>
<p><a href="/maintenance-mode-workflow">Open the setup wizard</a></p>
</body>
</html>
