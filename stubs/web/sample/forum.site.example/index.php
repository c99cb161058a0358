<?xml version="1.0" encoding="UTF-8"?>
<rss version="2.0"><channel><title>Forum</title>
<item><title>Best riffs of the year</title><link>http://forum.site.example/t/1</link></item>
<item><title>Concert meet-up</title><link>http://forum.site.example/t/2</link></item>
</channel></rss>
