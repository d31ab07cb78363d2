<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>Lead retrieval</title></head>
<body><h1>Lead retrieval</h1>
<p>Purchases are not available for this show.</p>
</body></html>
