{"list":{"rockstream_tv":{"is_online":false},"jazzclub_tv":{"is_online":true,"viewers":80,"title":"Late set","game":"Music"},
"gamearena_tv":{"is_online":true,"viewers":300,"title":"Semi-final","game":"Dota 2"}}}
