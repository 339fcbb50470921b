<!DOCTYPE html>
<html>
<head>
<title>Setup complete</title>
<meta http-equiv="refresh" content="2; url=/maintenance-mode-done">
</head>
<body>
<h1>Setup complete</h1>
<p>The application is starting.</p>
</body>
</html>
