<!DOCTYPE html>
<html>
<head><title>Zalvono</title></head>
<body>
<h1>Zalvono</h1>
<p>The application is running.</p>
</body>
</html>
